/*
 * Backs a chat list with an in-memory list of ChatMessage items and draws each one as the local
 * player's bubble or the friend's bubble. A friend-typing placeholder is only ever kept as the
 * last element. setFriendTyping appends or drops that placeholder, and addMessage drops it before
 * appending, so the indicator disappears when a message arrives. Every change calls
 * notifyDataSetChanged so the list redraws.
 */
package com.brasatia.chinesechess.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasatia.chinesechess.R;
import com.brasatia.chinesechess.objects.ChatMessage;
import com.brasatia.chinesechess.utils.MyFont;

import java.util.ArrayList;

public class AdapterChat extends BaseAdapter {
    private Context mContext;

    /**
     * List order is display order. There is at most one typing placeholder, and only at the tail,
     * because checkIsTyping and removeTyping look only at the last element.
     */
    private ArrayList<ChatMessage> listMessage = new ArrayList<ChatMessage>();

    public AdapterChat(Context mContext) {
        super();
        this.mContext = mContext;

    }

    /**
     * Calling with true twice still adds only one placeholder, since the second call finds it at
     * the tail. Calling with false when the last item is a real message removes nothing.
     */
    public void setFriendTyping(boolean isTyping) {
        if (isTyping) {
            if (!checkIsTyping()) {
                ChatMessage m = new ChatMessage();
                m.setFrom(ChatMessage.FROM_TYPING);
                m.setMessage("            ");
                listMessage.add(m);
            }
        } else {
            removeTyping();
        }
        notifyDataSetChanged();
    }

    private boolean checkIsTyping() {
        int size = listMessage.size();
        if (size > 0) {
            ChatMessage m = listMessage.get(size - 1);
            if (m != null && m.getFrom() == ChatMessage.FROM_TYPING) {
                return true;
            }
        }
        return false;
    }

    private void removeTyping() {
        int size = listMessage.size();
        if (size > 0) {
            ChatMessage m = listMessage.get(size - 1);
            if (m != null && m.getFrom() == ChatMessage.FROM_TYPING) {
                listMessage.remove(size - 1);
            }
        }
    }

    /**
     * Removing the placeholder first keeps it from ending up above the new message. The typing
     * state is not restored afterwards.
     */
    public void addMessage(ChatMessage message) {
        removeTyping();
        listMessage.add(message);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listMessage.size();
    }

    @Override
    public Object getItem(int position) {
        return listMessage.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Rows are recycled, so the holder is cached in the view tag to avoid repeating
        // findViewById and font setup.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.items_chat_layout, parent, false);
            holder = new ViewHolder(mContext, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ChatMessage message = listMessage.get(position);
        // Each branch sets the visibility of both TextViews, because a recycled row may still show
        // the other bubble from its previous message.
        if (message.getFrom() == ChatMessage.FROM_ME) {
            holder.tvMyChat.setVisibility(View.VISIBLE);
            holder.tvFriendChat.setVisibility(View.GONE);
            holder.tvMyChat.setText(message.getMessage());
        } else if (message.getFrom() == ChatMessage.FROM_FRIEND) {
            holder.tvMyChat.setVisibility(View.GONE);
            holder.tvFriendChat.setVisibility(View.VISIBLE);
            // The background is reset here because a recycled view may still carry the typing
            // background.
            holder.tvFriendChat.setBackgroundResource(R.drawable.friend_chat);
            holder.tvFriendChat.setText(message.getMessage());
        } else {
            holder.tvMyChat.setVisibility(View.GONE);
            holder.tvFriendChat.setVisibility(View.VISIBLE);
            holder.tvFriendChat.setBackgroundResource(R.drawable.friend_typing);
            holder.tvFriendChat.setText(message.getMessage());
        }
        return convertView;
    }

    private class ViewHolder {
        TextView tvMyChat;
        TextView tvFriendChat;

        public ViewHolder(Context context, View v) {
            tvMyChat = (TextView) v.findViewById(R.id.items_chat_layout_my_chat);
            tvFriendChat = (TextView) v.findViewById(R.id.items_chat_layout_friend_chat);
            MyFont.changeFontHeveticaNeueRegular(context, tvMyChat);
            MyFont.changeFontHeveticaNeueRegular(context, tvFriendChat);
        }
    }
}

/*
 * Lists saved games by name and deletes them one at a time or all at once, removing each game's
 * database row and then its file. A toggle controls whether the per-row delete icons show. Tapping
 * an icon opens a confirmation dialog, and an "ok" answer deletes that row. The adapter holds its
 * own copy of the game list, and every change ends with notifyDataSetChanged.
 */
package com.brasatia.chinesechess.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telpoo.frame.delegate.Idelegate;
import com.brasatia.chinesechess.R;
import com.brasatia.chinesechess.databases.MyDatabase;
import com.brasatia.chinesechess.objects.GameObject;
import com.brasatia.chinesechess.utils.FileSupport;
import com.brasatia.chinesechess.utils.MyFont;
import com.brasatia.chinesechess.utils.Utils;

import common_widgets.API_AlertDialog;

import java.util.ArrayList;

public class AdapterListSaveGame extends BaseAdapter {
    private Activity mContext;
    /**
     * Starts false, is flipped by setShowDeleteIcon and is read on each getView.
     */
    private boolean showDeleteIcon;

    public ArrayList<GameObject> listGames;

    public AdapterListSaveGame(Activity activity) {
        super();
        this.mContext = activity;
        setListGames(new ArrayList<GameObject>());
        showDeleteIcon = false;
    }

    /**
     * Toggles rather than sets, so two calls restore the original state.
     */
    public void setShowDeleteIcon() {
        this.showDeleteIcon = !showDeleteIcon;
        notifyDataSetChanged();
    }

    /**
     * A game's file is deleted only when its database row was deleted. The list is then emptied
     * for every game, including any whose row delete returned false.
     */
    public void deleteAllGame() {
        MyDatabase db = new MyDatabase(mContext);
        for (GameObject game : listGames) {

            if (db.deleteGame(game.getId())) {
                FileSupport.deleteFile(mContext, game.getFile_name());
            }
        }
        listGames = new ArrayList<>();
        db.close();
        notifyDataSetChanged();
    }

    /**
     * Returns true only when the row delete succeeds, so callers remove the list entry only after
     * the database delete has gone through.
     */
    private boolean deleteGameObject(int position) {
        GameObject game = listGames.get(position);
        if (new MyDatabase(mContext).deleteGame(game.getId())) {
            FileSupport.deleteFile(mContext, game.getFile_name());
            return true;
        }
        return false;
    }


    /**
     * A null argument is ignored and the current list is kept. Otherwise the elements are copied
     * into a fresh list, so later changes to the caller's list don't alter the rows.
     */
    public void setListGames(ArrayList<GameObject> listGames) {

        if (listGames == null) return;
        this.listGames = new ArrayList<GameObject>();
        for (GameObject game : listGames) {
            this.listGames.add(game);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listGames.size();
    }

    @Override
    public Object getItem(int position) {
        return listGames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_save_game, parent, false);
            holder = new ViewHolder(mContext, convertView);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        GameObject game = listGames.get(position);

        holder.tvName.setText(game.getName());
        // The position is stored in the buttons' tags rather than captured, so a recycled row's
        // buttons act on the position it was last bound to. The listeners are replaced on each
        // bind for the same reason.
        holder.btnConfirmDelete.setTag(position);
        holder.btnDelete.setTag(position);
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                API_AlertDialog
                        .showAlertDialog(
                                mContext,
                                "Confirm",
                                "Do you want to delete this game?",
                                "Ok",
                                "Cancel",
                                true,
                                new Idelegate() {

                                    @Override
                                    public void callBack(Object object, int code) {
                                        // Deletion runs only when the callback object's string
                                        // form equals "ok" exactly. Any other result, such as
                                        // cancel, leaves the game in place.
                                        if (String.valueOf(object).equals("ok")) {
                                            int positon = (int) v.getTag();

                                            if (deleteGameObject(positon)) {
                                                // Removing an item shifts the later items up by one,
                                                // and getView rewrites the tags of visible rows on
                                                // redraw. For example, deleting position 1 of 3
                                                // makes the old position 2 become 1.
                                                listGames.remove(positon);
                                                notifyDataSetChanged();
                                            }
                                        }
                                    }
                                });
            }
        });
        if (showDeleteIcon) {
            holder.btnDelete.setVisibility(View.VISIBLE);
        } else {
            holder.btnDelete.setVisibility(View.GONE);
            holder.btnConfirmDelete.setVisibility(View.GONE);

        }

        holder.btnConfirmDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int p = (int) v.getTag();
                if (deleteGameObject(p)) {
                    listGames.remove(p);
                    notifyDataSetChanged();
                }
            }
        });
        // Runs on every bind, so the confirm button ends up hidden whatever showDeleteIcon is.
        holder.btnConfirmDelete.setVisibility(View.GONE);
        return convertView;
    }

    public class ViewHolder {

        TextView tvName;
        Button btnConfirmDelete;
        ImageView btnDelete;

        public ViewHolder(Context mContext, View convertView) {
            tvName = (TextView) convertView
                    .findViewById(R.id.item_save_game_tv_name);
            btnDelete = (ImageView) convertView
                    .findViewById(R.id.item_save_game_btn_delete);
            btnConfirmDelete = (Button) convertView
                    .findViewById(R.id.item_save_game_btn_confirm_delete);
            MyFont.changeFontHeveticaNeueRegular(mContext, tvName);
            Utils.hilightIv(new ImageView[]{btnDelete});
        }

    }
}

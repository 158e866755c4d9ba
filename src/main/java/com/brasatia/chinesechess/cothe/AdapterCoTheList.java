/*
 * Backs a list view of FenObject entries with one row per entry. Each row is labelled with a
 * localized prefix and its 1-based position, and is drawn red when the entry's status is 1 and
 * black otherwise. Rows are recycled through a ViewHolder stored in the view's tag.
 */
package com.brasatia.chinesechess.cothe;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasatia.chinesechess.R;
import com.brasatia.chinesechess.utils.MyFont;

import java.util.ArrayList;

public class AdapterCoTheList extends BaseAdapter {
	private Context mContext;
	private boolean showDeleteIcon;
	private ArrayList<FenObject> listGames;

	public AdapterCoTheList(Context mContext) {
		this.mContext = mContext;
		setListGames(new ArrayList<FenObject>());
		showDeleteIcon = false;
	}

	/**
	 * Toggles rather than sets the flag, so two calls restore the starting state; each call
	 * redraws the list.
	 */
	public void setShowDeleteIcon() {
		showDeleteIcon = !showDeleteIcon;
		notifyDataSetChanged();
	}

	/**
	 * Copies the items into a fresh list, so later changes to the caller's list don't reach the
	 * adapter; a null argument is ignored and the current items stay.
	 */
	public void setListGames(ArrayList<FenObject> listGames) {
		if (listGames == null) {
			return;
		}
		this.listGames = new ArrayList<FenObject>();
		for (FenObject fenObject : listGames) {
			this.listGames.add(fenObject);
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
		// The position is the id, so an id follows the row rather than the entry when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates a row and builds its holder only when no recycled view is given; a recycled row
		// reuses the holder in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_cothe_category, parent, false);
			holder = new ViewHolder(mContext, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The label counts rows, not stored ids: the third row shows the prefix followed by 3.
		holder.tvName.setText(mContext.getString(R.string.string_theco) + " "
				+ (position + 1));
		// Both colours are set explicitly because a recycled row keeps the colour of the entry it
		// showed before.
		if (((FenObject) getItem(position)).getStatus() == 1) {
			holder.tvName.setTextColor(Color.RED);
		} else {
			holder.tvName.setTextColor(Color.BLACK);
		}
		return convertView;
	}

	public class ViewHolder {
		TextView tvName;

		/**
		 * Looks up the name view and applies the font once per inflated row, so recycled rows skip
		 * both steps.
		 */
		public ViewHolder(Context context, View v) {
			tvName = (TextView) v.findViewById(R.id.item_cothe_category_tv_name);
			MyFont.changeFontHeveticaNeueRegular(context, tvName);
		}
	}
}

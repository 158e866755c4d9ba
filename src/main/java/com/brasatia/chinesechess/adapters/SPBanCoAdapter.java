/*
 * Renders SpinnerObject rows for a spinner, using one layout for both the closed selection and the
 * drop-down items. Each row shows an optional icon, a primary string and, when present, a
 * secondary string, all set in the same font.
 */
package com.brasatia.chinesechess.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasatia.chinesechess.R;
import com.brasatia.chinesechess.objects.SpinnerObject;
import com.brasatia.chinesechess.utils.MyFont;

import java.util.ArrayList;

public class SPBanCoAdapter extends ArrayAdapter<SpinnerObject> {
    private Context context;
    /**
     * The layout resource inflated for every row, both closed and drop-down.
     */
    private int res;

    public SPBanCoAdapter(Context context, int resource,
                          ArrayList<SpinnerObject> list) {
        super(context, resource, list);
        this.res = resource;
        this.context = context;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Inflates a new view on every call instead of reusing convertView, so each row starts from
     * the layout's defaults.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        SpinnerObject row = getItem(position);
        LayoutInflater inflater = LayoutInflater.from(context);
        View mySpinner = inflater.inflate(res, parent, false);

        ImageView left_icon = (ImageView) mySpinner.findViewById(R.id.image);
        // An icon resource of -1 hides the image instead of setting it.
        if (row.getIconRes() != -1)
            left_icon.setImageResource(row.getIconRes());
        else
            left_icon.setVisibility(View.GONE);
        TextView pString = (TextView) mySpinner.findViewById(R.id.p_string);
        pString.setText(row.getpString());
        pString.requestFocus();
        MyFont.changeFontHeveticaNeueRegular(context, pString);

        // When the secondary string is null, its TextView keeps whatever text the layout defines.
        if (row.getsString() != null) {
            TextView sString = (TextView) mySpinner.findViewById(R.id.s_string);
            MyFont.changeFontHeveticaNeueRegular(context, sString);
            sString.setText(row.getsString());
        }
        return mySpinner;
    }
}

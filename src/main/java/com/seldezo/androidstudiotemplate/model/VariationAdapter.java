/*
 * Shows each Variation as a "colour - size" row. In-stock rows use the default text colour and
 * show the arrow icon. Rows with no stock are greyed, show a red stock label and hide the icon.
 * Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.seldezo.androidstudiotemplate.model;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldezo.androidstudiotemplate.R;
import com.quanovo.libv2.util.Log;

public class VariationAdapter extends ArrayAdapter<Variation> {
    private static final String TAG = "PowerTypesAdapter";
    private final LayoutInflater mInflater;
    private final int mResource;
    private int defaultColor;

    private class ViewHolder {
        public TextView title;
        public TextView stock;
        public ImageView allow;
    }

    public VariationAdapter(Context context, int resource) {
        super(context, resource);
        mInflater = LayoutInflater.from(context);
        mResource = resource;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(mResource, null);
            holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.list_row_variation_text_name);
            holder.stock = (TextView) view.findViewById(R.id.list_row_variation_text_stock);
            holder.allow = (ImageView) view.findViewById(R.id.list_row_variation_allow_icon);
            // The title's original text colour is captured when a row is first inflated. It is
            // used to restore recycled rows that were greyed earlier.
            if (holder.title != null)
                defaultColor = holder.title.getCurrentTextColor();
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }

        Variation data  = getItem(position);
        if (data != null) {
            Log.d(TAG, "set image");
            try {
                // A null colour or size prints as "null". For example, "Red - M" shows normally,
                // and a missing size gives "Red - null".
                holder.title.setText(data.getColor() + " - " + data.getSize());
                // A stock of 0 or less takes the out-of-stock branch. A clickable row consumes its
                // own touches, so a row with no stock does not trigger the list's item click. An
                // in-stock row is not clickable and lets the click pass through to the list.
                if (data.getStock_quantity() > 0) {
                    view.setClickable(false);
                    holder.title.setTextColor(defaultColor);
                    holder.stock.setVisibility(View.GONE);
                    holder.allow.setVisibility(View.VISIBLE);
                }
                else {
                    view.setClickable(true);
                    holder.title.setTextColor(Color.rgb(0xcc, 0xcc, 0xcc));
                    holder.stock.setVisibility(View.VISIBLE);
                    holder.stock.setText(R.string.stock_free);
                    // The resource text is parsed as HTML so any markup in it is rendered as
                    // styled text.
                    Spanned spanned = Html.fromHtml(holder.stock.getText().toString());
                    holder.stock.setText(spanned);
                    holder.stock.setTextColor(Color.RED);
                    // INVISIBLE rather than GONE keeps the icon's space, so the row layout does
                    // not shift between the two states.
                    holder.allow.setVisibility(View.INVISIBLE);
                }
            } catch  (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        return view;
    }
}

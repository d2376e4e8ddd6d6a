/*
 * A checkbox list adapter for choosing tag types. Each TagsData is wrapped in a TypeDataSelect,
 * which carries a checked flag. A checkbox click stores the new state on the item, then reports
 * the item and the total checked count to the listener. getTypes joins the checked items'
 * pathnames with commas, and setChecked(String) restores a flag from such a string.
 */
package com.seldezo.androidstudiotemplate.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.seldezo.androidstudiotemplate.R;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.util.Log;

import java.util.Arrays;
import java.util.List;

public class TypeAdapter extends ArrayAdapter<TypeAdapter.TypeDataSelect> {
    private static final String TAG = "TypeAdapter";
    private final LayoutInflater mInflater;
    private final int mResource;

    private final OnTypeClickListener mListener;

    private final HttpImageCacheManager mHICM;

    private class ViewHolder {
        public TextView title;
        public CheckBox checkbox;
    }

    /**
     * As an inner class, a TypeDataSelect needs an adapter instance to be created; getInstance
     * provides one. Only the id, name and pathname are copied; the title, display level and
     * children stay unset. Each item starts unchecked.
     */
    public class TypeDataSelect extends TagsListModel.TagsData {
        private boolean isChecked;

        public TypeDataSelect(TagsListModel.TagsData data) {
            super.setId(data.getId());
            super.setName(data.getName());
            // The source's getPathname returns the URL-encoded form, so that encoded form is what
            // gets stored here.
            super.setPathname(data.getPathname());

            isChecked = false;
        }

        public boolean isChecked() {
            return isChecked;
        }
        public void setChecked(boolean flag) {
            this.isChecked = flag;
        }

        /**
         * The flag is reset first, then set only when one comma-separated entry exactly matches
         * this item's getPathname. For example, "a,b" checks an item whose value is "b", and null
         * leaves it unchecked. Entries are not trimmed, so "a, b" does not match "b".
         */
        public void setChecked(String pathnames) {
            isChecked = false;

            if (pathnames != null) {
                String[] list_tmp = pathnames.split(",");
                if (list_tmp != null) {
                    List<String> list = Arrays.asList(list_tmp);
                    if (list.contains(super.getPathname())) {
                        isChecked = true;
                    }
                }
            }
        }
    }

    public interface OnTypeClickListener {
        public void onClick(View view, TypeDataSelect item, int check_count);
    }

    public TypeAdapter(Context context, int resource, OnTypeClickListener listerner) {
        super(context, resource);
        mInflater = LayoutInflater.from(context);
        mResource = resource;
        mHICM = null;
        mListener = listerner;
    }

    public TypeAdapter(Context context, int resource, HttpImageCacheManager hicm, OnTypeClickListener listerner) {
        super(context, resource);
        mInflater = LayoutInflater.from(context);
        mResource = resource;
        mHICM = hicm;
        mListener = listerner;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(mResource, null);
            holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.list_row_simple_checkbox_text);
            holder.checkbox = (CheckBox) view.findViewById(R.id.list_row_simple_checkbox);
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }

        final TypeDataSelect item = getItem(position);

        Log.d(TAG, "item verbose: " + (item != null ? item.toVerboseString() : null));

        if (item != null) {
            Log.d(TAG, "set image");
            try {
                holder.title.setText(item.getName());
                holder.checkbox.setChecked(item.isChecked());
                // A new listener is attached on every bind so that a recycled checkbox reports the
                // item at its current position, not one from an earlier bind.
                holder.checkbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When onClick fires, the CheckBox has already toggled. Its new state is
                        // copied to the item first, so the count passed to the listener includes
                        // this click.
                        item.setChecked(((CheckBox) v).isChecked());

                        if (mListener != null)
                            mListener.onClick(v, item, getCheckedCount());
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        return view;
    }

    /**
     * Counts the checked items across the whole adapter, not just the rows on screen.
     */
    public int getCheckedCount() {
        int result = 0;
        for (int i = 0; i < getCount(); i++) {
            TypeDataSelect item = getItem(i);
            if (item != null) {
                if (item.isChecked()) {
                    result++;
                }
            }
        }
        return result;
    }

    /**
     * For example, checked items "x" and "y" give "x,y", and no checked items give "". This format
     * can be passed back into setChecked(String).
     */
    public String getTypes() {
        StringBuffer sb = new StringBuffer("");
        for (int i = 0; i < getCount(); i++) {
            TypeDataSelect item = getItem(i);
            if (item != null) {
                if (item.isChecked()) {
                    if (!"".equals(sb.toString()))
                        sb.append(",");
                    sb.append(item.getPathname());
                }
            }
        }
        return sb.toString();
    }

    /**
     * Used by callers outside the adapter, because an inner class needs an enclosing adapter to be
     * created.
     */
    public TypeDataSelect getInstance(TagsListModel.TagsData item) {
        return new TypeDataSelect(item);
    }
}

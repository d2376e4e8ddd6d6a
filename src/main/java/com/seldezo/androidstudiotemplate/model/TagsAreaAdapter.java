/*
 * Binds TagsData items to area list rows. An item with at least one child is treated as a group
 * entry: its row content is hidden and it cannot be selected. A leaf item shows its name and can
 * be selected. getView and isEnabled use the same children test, so what is visible and what is
 * clickable stay consistent. The name, path name and title fields are only stored for callers.
 */
package com.seldezo.androidstudiotemplate.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.seldezo.androidstudiotemplate.R;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.util.Log;

public class TagsAreaAdapter extends ArrayAdapter<TagsListModel.TagsData> {
    private static final String TAG = "TypeAdapter";
    private final LayoutInflater mInflater;
    private final int mResource;

    private String mName;
    private String mPathName;
    private String mTitle;

    private final HttpImageCacheManager mHICM;

    private class ViewHolder {
        public TextView section;
        public TextView title;
        public ViewGroup row;
    }

    public TagsAreaAdapter(Context context, int resource) {
        super(context, resource);
        mInflater = LayoutInflater.from(context);
        mResource = resource;
        mHICM = null;
    }

    public TagsAreaAdapter(Context context, int resource, HttpImageCacheManager hicm) {
        super(context, resource);
        mInflater = LayoutInflater.from(context);
        mResource = resource;
        mHICM = hicm;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        // A row is inflated only when there is no recycled view. The three looked-up views are
        // kept in a holder stored in the view's tag.
        if (view == null) {
            view = mInflater.inflate(mResource, null);
            holder = new ViewHolder();
            holder.section = (TextView) view.findViewById(R.id.list_row_shop_area_text_section);
            holder.row = (ViewGroup) view.findViewById(R.id.list_row_shop_area_group);
            holder.title = (TextView) view.findViewById(R.id.list_row_shop_area_text_area);
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }

        TagsListModel.TagsData data = getItem(position);

        Log.d(TAG, "item verbose: " + (data != null ? data.toVerboseString() : null));

        if (data != null) {
            Log.d(TAG, "set image");
            try {
                // For a group entry, the title is written into the section view, but both the
                // section and the row are set GONE, so the row shows nothing.
                if (data.getChildren() != null && data.getChildren().size() > 0) {
                    holder.section.setVisibility(View.GONE);
                    holder.section.setText(data.getTitle());
                    holder.row.setVisibility(View.GONE);
                }
                else {
                    // Visibility is set explicitly because a recycled view may have been hidden
                    // for a group entry earlier.
                    holder.section.setVisibility(View.GONE);
                    holder.row.setVisibility(View.VISIBLE);
                    holder.title.setText(data.getName());
                }
            } catch  (Exception e) {
                // A binding error is logged and the view is still returned.
                Log.e(TAG, e.getMessage(), e);
            }
        }

        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        boolean status = true;

        TagsListModel.TagsData data = getItem(position);
        if (data != null) {
            status = (data.getChildren() == null || data.getChildren().size() <= 0);
        }
        else {
            status = false;
        }

        return status;
    }

    /**
     * The path name, name and title below are not read anywhere in this adapter; they are only
     * kept for the caller.
     */
    public String getPathName() {
        return mPathName;
    }

    public void setPathName(String id) {
        this.mPathName = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }
}

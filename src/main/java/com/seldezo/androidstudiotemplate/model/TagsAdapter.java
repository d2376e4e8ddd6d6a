/*
 * Binds TagsData items to single-text list rows. Depending on the mode, each row shows either the
 * tag's name or its title. When AppConfig enables even-line colouring, alternate rows get a stripe
 * colour. Rows are recycled through a ViewHolder kept in the view's tag. The name and path name
 * fields are only stored for callers; getView does not read them.
 */
package com.seldezo.androidstudiotemplate.model;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.seldezo.androidstudiotemplate.AppConfig;
import com.seldezo.androidstudiotemplate.R;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.util.Log;

public class TagsAdapter extends ArrayAdapter<TagsListModel.TagsData> {
    private static final String TAG = "TagsAdapter";
    private final LayoutInflater mInflater;
    private final int mResource;
    private final HttpImageCacheManager mHICM;

    private String mName;
    private String mPathName;

    /**
     * The mode defaults to TAG_TITLE.
     */
    private Mode mMode = Mode.TAG_TITLE;
    public enum Mode {
        TAG_NAME, TAG_TITLE
    }

    private class ViewHolder {
        public TextView title;
    }

    public TagsAdapter(Context context, int resource) {
        super(context, resource);
        mInflater = LayoutInflater.from(context);
        mResource = resource;
        mHICM = null;
    }

    public TagsAdapter(Context context, int resource, HttpImageCacheManager hicm) {
        super(context, resource);
        mInflater = LayoutInflater.from(context);
        mResource = resource;
        mHICM = hicm;
    }

    /**
     * Delegates to the two-argument constructor, then stores the id as the path name.
     */
    public TagsAdapter(Context context, int resource, String id, String name) {
        this(context, resource);
        mPathName = id;
        mName = name;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        // A row is inflated only when there is no recycled view. A recycled view already carries
        // its holder in its tag.
        if (view == null) {
            view = mInflater.inflate(mResource, null);
            holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.list_row_simple_allow_text);
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }

        TagsListModel.TagsData data = getItem(position);

        // For a null item this logs "null" and returns the view without binding text or colour.
        Log.d(TAG, "item verbose: " + (data != null ? data.toVerboseString() : null));

        if (data != null) {
            Log.d(TAG, "set image");
            try {
                // The default branch renders the same way as TAG_TITLE.
                switch (mMode) {
                    case TAG_NAME:
                        holder.title.setText(data.getName());
                        break;
                    case TAG_TITLE:
                        holder.title.setText(data.getTitle());
                        break;
                    default:
                        holder.title.setText(data.getTitle());
                        break;
                }

                // 偶数行の色変え
                if(AppConfig.getConfig().isEvenLineColor && position % 2 != 0) {
                    //色をつける
                    if(Build.VERSION.SDK_INT >= 24) { //API24以降
                        // Position is zero-based, so position % 2 != 0 stripes the 2nd, 4th, …
                        // rows on screen. For example, position 3 gets the stripe and position 2
                        // does not. SDK 24 and above use the getColor overload that takes a theme,
                        // here null.
                        view.setBackgroundColor(getContext().getResources().getColor(R.color.even_number_rows_bg, null));
                    }else{
                        view.setBackgroundColor(getContext().getResources().getColor(R.color.even_number_rows_bg));
                    }
                }else{
                    // Unstriped rows are reset to white explicitly, because a recycled view may
                    // still carry the stripe from a different position.
                    if(Build.VERSION.SDK_INT >= 24) { //API24以降
                        view.setBackgroundColor(getContext().getResources().getColor(R.color.white, null));
                    }else{
                        view.setBackgroundColor(getContext().getResources().getColor(R.color.white));

                    }
                }
            } catch  (Exception e) {
                // Any binding error is logged and the view is still returned, so one bad item does
                // not stop the list from drawing.
                Log.e(TAG, e.getMessage(), e);
            }
        }

        return view;
    }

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

    /**
     * Affects only rows bound after this call. Rows already on screen keep their text until
     * getView runs for them again.
     */
    public void setMode(Mode mode) {
        mMode = mode;
    }
}

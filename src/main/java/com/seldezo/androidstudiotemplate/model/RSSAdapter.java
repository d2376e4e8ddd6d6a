/*
 * Binds RSSItem entries into list rows. Recycled rows are reused through a ViewHolder kept in the
 * view's tag. Each row gets a title and a date formatted with the format_date pattern. It also
 * gets a thumbnail from the item's first image, or an empty-thumb drawable, plus the description
 * with tags removed and the creator. A new-mark follows the optional NewStatusHandler.
 */
package com.seldezo.androidstudiotemplate.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldezo.androidstudiotemplate.R;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RSSAdapter extends ArrayAdapter<RSSItem> {
	private static final String TAG = "RSSAdapter";
	
	private LayoutInflater mInflater;
	private int mResource;
	private HttpImageCacheManager mHICM;
	private NewStatusHandler mHandler;
	private SimpleDateFormat mFormatForNews;
	private String mBaseURL;
	
	public RSSAdapter(Context context, int resource, HttpImageCacheManager hicm, NewStatusHandler handler, String baseURL) {
		super(context, resource);
		mInflater = LayoutInflater.from(context);
		mResource = resource;
		mHICM = hicm;
		mHandler = handler;
		mFormatForNews = new SimpleDateFormat(context.getResources().getString(R.string.format_date));
		mBaseURL = baseURL;
		
		mInflater.inflate(mResource, null);
	}
	
	private class ViewHolder {
		public TextView title;
		public TextView date;
		public TextView detail;
		public TextView media;
		public ImageView logo;
		public ImageView newIcon;
		public ProgressBar logoPb;
		public ImageView thumb;
		public ProgressBar pb;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;
        // Child views are looked up only on first inflation; recycled rows take their holder back
        // from the tag.
        if (convertView == null) {
            view = mInflater.inflate(mResource, null);
            
            holder = new ViewHolder();
            
            holder.thumb = (ImageView)view.findViewById(R.id.list_row_rss_image_thumb);
            holder.logo = null;
            holder.logoPb = null;
            holder.newIcon = (ImageView)view.findViewById(R.id.list_row_rss_image_new);
            holder.title = (TextView)view.findViewById(R.id.list_row_rss_text_title);
            holder.date = (TextView)view.findViewById(R.id.list_row_rss_text_date);
            holder.detail = (TextView)view.findViewById(R.id.list_row_rss_text_detail);
            holder.media = (TextView)view.findViewById(R.id.list_row_rss_text_media);
            
            view.setTag(holder);
        } else {
        	view = convertView;
        	holder = (ViewHolder)view.getTag();
        }
        
        RSSItem item = getItem(position);
        // Logging concatenates the item, so this uses RSSItem's default toString, not
        // toVerboseString.
        Log.d(TAG, "item verbose: " + item);
        if (item != null) {
        	Log.d(TAG, "set image");
        	// タイトル
	        holder.title.setText(item.getTitle());
	        // 日付
	        Date date = item.getPubDateInDate();
	        if (date != null) {
	        String v = mFormatForNews.format(date);
	        holder.date.setText(v);
	        }
	     // サムネイル
	        try {
		        List<ImageData> images = item.getImages();
		        // With images, the nonimage drawable shows until the request for the first URL
		        // completes; without any, thumb_empty is set, so recycled rows never keep an old
		        // picture.
		        if (images != null && images.size() > 0) {
		        	holder.thumb.setImageResource(R.drawable.nonimage);
		        	String url = images.get(0).getUrl();
		        	Log.d("TEST", "iamge:" + url);
		        	mHICM.request(url, holder.thumb, R.anim.image_faidin, false);
		        } else {
		        	holder.thumb.setImageResource(R.drawable.thumb_empty);
		        }
	        } catch (Exception e) {
	        	Log.e(TAG, e.getMessage(), e);
	        }
	        // The tag-free text is computed once in the RSSItem constructor, so binding does no
	        // regex work.
	        holder.detail.setText(item.getDescriptionHtmlTagRemover());
	        
	        // new icon settings
	        if (mHandler == null) {
	        	// A missing handler shows the same INVISIBLE state as a not-new item, so the row
	        	// layout keeps the icon's space either way.
	        	holder.newIcon.setVisibility(View.INVISIBLE);
	        } else {
		        if (! mHandler.isNew(item.getId())) {
		        	holder.newIcon.setVisibility(View.INVISIBLE);
		        } else {
		        	holder.newIcon.setVisibility(View.VISIBLE);
		        }
	        }
	        
	        // The creator comes from the item's dc:creator element and may be null.
	        holder.media.setText(item.getCreator());
        }
        
        return view;
	}
	
	/**
	 * isNew receives RSSItem.getId, which is the path part of the item's link.
	 */
	public interface NewStatusHandler {
		public boolean isNew(String id);
	}
	private class Item {
	} 
}

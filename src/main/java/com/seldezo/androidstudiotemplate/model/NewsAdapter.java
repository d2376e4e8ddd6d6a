/*
 * Binds content items of type T into list rows. getView inflates the row layout only when no
 * recycled view is given, and it keeps the child views in a ViewHolder stored as the view's tag.
 * It then fills in the title and the publish date, formatted with the format_date_3 pattern. It
 * also fills a thumbnail loaded through the shared HttpImageCacheManager and a brand-and-shop
 * line. Last, it sets a new-mark whose visibility comes from the optional NewStatusHandler, and a
 * background color chosen from AppConfig and the row position.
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

import com.seldezo.androidstudiotemplate.AppConfig;
import com.seldezo.androidstudiotemplate.R;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.util.Log;
import com.quanovo.libv2.util.S3ImageUrl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The ContentModelMarker bound gives getView the accessors it relies on: getTitle,
 * getPublicAtInDate, getImages, getBrands, getShops and getId.
 */
public class NewsAdapter<T extends ContentModelMarker> extends ArrayAdapter<T> {
	private static final String TAG = "NewsAdapter";
	
	private LayoutInflater mInflater;
	private int mResource;
	private HttpImageCacheManager mHICM;
	/**
	 * May be null; then every row hides the new-mark with GONE instead of deciding per item.
	 */
	private NewStatusHandler mHandler;
	private SimpleDateFormat mFormatForNews;
	
	public NewsAdapter(Context context, int resource, HttpImageCacheManager hicm, NewStatusHandler handler) {
		super(context, resource);
		mInflater = LayoutInflater.from(context);
		mResource = resource;
		mHICM = hicm;
		mHandler = handler;
		// The date pattern is read from resources once, at construction, and the same formatter is
		// reused for every row.
		mFormatForNews = new SimpleDateFormat(context.getResources().getString(R.string.format_date_3));
		
		mInflater.inflate(mResource, null);
	}
	
	private class ViewHolder {
		public TextView title;
		public TextView content;
		public TextView brandName;
		public TextView newText;
		public TextView date;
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
        // Child views are looked up only when a row is first inflated; recycled rows get them back
        // from the tag, so scrolling skips findViewById.
        if (convertView == null) {
            view = mInflater.inflate(mResource, null);
            
            holder = new ViewHolder();
            
            holder.thumb = (ImageView)view.findViewById(R.id.list_row_news_image_thumb);
            holder.logo = null;
            holder.logoPb = null;
            holder.newIcon = (ImageView)view.findViewById(R.id.list_row_news_image_new);
            holder.title = (TextView)view.findViewById(R.id.list_row_news_text_title);
            holder.date = (TextView)view.findViewById(R.id.list_row_news_text_date);
            holder.brandName = (TextView)view.findViewById(R.id.list_row_news_text_brand_and_shop);
            
            view.setTag(holder);
        } else {
        	view = convertView;
        	holder = (ViewHolder)view.getTag();
        }
        
        // A null item leaves the row's contents as they are and only returns the view.
        T item = getItem(position);
        Log.d(TAG, "item verbose: " + (item != null ? item.toVerboseString() : null));
        if (item != null) {
        	Log.d(TAG, "set image");
        	// タイトル
	        holder.title.setText(item.getTitle());
	        // 日付
	        Date date = item.getPublicAtInDate();
	        if (date != null) {
	        String v = mFormatForNews.format(date);
	        holder.date.setText(v);
	        }
	     // サムネイル
	        holder.thumb.setImageResource(R.drawable.nowloading);
	        // The nowloading placeholder is set just before this, so a recycled row does not keep
	        // the previous item's picture while the request runs; only the first image is used.
	        try {
	        	ArrayList<ImageData> imageList = item.getImages();
	        	if (imageList != null && imageList.size() > 0) {
	        		String url = imageList.get(0).getUrl();
	        		// The first image's URL goes through S3ImageUrl.changeToThumbImage before the
	        		// request; any exception is logged and the placeholder stays.
	        		url = S3ImageUrl.changeToThumbImage(url); // サムネイルID
	        		// request image
	        		mHICM.request(url, holder.thumb, R.anim.image_faidin);
	        	}
	        } catch (Exception e) {
	        	Log.e(TAG, e.getMessage(), e);
	        }
	        
	        // ブランド名
	        String brandName = "";
	        try {
		        if (item.getBrands() != null && item.getBrands().size() > 0 &&
		        		item.getBrands().get(0).getName() != null && 
		        		item.getBrands().get(0).getName().length() > 0) 
		        {
		        	brandName = item.getBrands().get(0).getName() + "　";
		        }
		        
		        ArrayList<ShopListModel.ShopData> shops = item.getShops();
	        	if (shops != null && shops.size() > 0) {
	        		ShopListModel.ShopData shop = shops.get(0);
	        		if (shop.getName() != null) {
		        		brandName += shop.getName();
	        		}
	        	}
	        } catch (Exception e) {
	        	// On an exception, whatever was built so far is still shown by the setText below.
	        	Log.e(TAG, e.getMessage(), e);
	        }
	        holder.brandName.setText(brandName);
	        // new icon settings
	        if (mHandler == null) {
	        	holder.newIcon.setVisibility(View.GONE);
	        } else {
		        // An item that is not new becomes INVISIBLE, which keeps its layout space, while a
		        // null handler uses GONE, which collapses it.
		        if (! mHandler.isNew(item.getId())) {
		        	holder.newIcon.setVisibility(View.INVISIBLE);
		        } else {
		        	holder.newIcon.setVisibility(View.VISIBLE);
		        }
	        }
	        // 設定によって偶数行の色を変える
	        if (AppConfig.getConfig().isEvenLineColor && position % 2 != 0) {
	        	// From API level 24 the theme-aware getColor overload is used; older levels fall
	        	// back to the single-argument form.
	        	if (android.os.Build.VERSION.SDK_INT >= 24) {
	        		((convertView == null) ? view : convertView).setBackgroundColor(getContext().getResources().getColor(R.color.even_number_rows_bg, null));
	        	} else {
	        		((convertView == null) ? view : convertView).setBackgroundColor(getContext().getResources().getColor(R.color.even_number_rows_bg));
	        	}
	        } else {
	        	// Every other row is set back to white, so a recycled view does not keep the
	        	// shaded color from its last position.
	        	if (android.os.Build.VERSION.SDK_INT >= 24) {
	        		((convertView == null) ? view : convertView).setBackgroundColor(getContext().getResources().getColor(R.color.white, null));
	        	} else {
	        		((convertView == null) ? view : convertView).setBackgroundColor(getContext().getResources().getColor(R.color.white));
	        	}
	        }
        }
        
        return view;
	}
	
	public interface NewStatusHandler {
		public boolean isNew(String id);
	}
}

/*
 * List adapter that renders message rows: the title, a date text, the sending brand and shop, and
 * a read or unread look. getView inflates a row once, keeps its views in a ViewHolder tag and
 * rebinds them from the MessageData at the position; getDate picks the date text by how long
 * before now the message's day is. Items must be MessageData even though the type parameter only
 * asks for ContentModelMarker, since getView casts to it.
 */
package com.seldezo.androidstudiotemplate.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldezo.androidstudiotemplate.R;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.util.Log;

import java.text.SimpleDateFormat;

public class MessageAdapter<T extends ContentModelMarker> extends ArrayAdapter<T> {
	/**
	 * create row view proxy.
	 * @param context
	 * @param viewResourceId row view resource id.
	 * @param HICM image cache manager.
	 * @param handler new status handler.
	 */
	public MessageAdapter(Context context, int viewResourceId, HttpImageCacheManager HICM, NewStatusHandler handler) {
		// The three date formats are read from string resources and built once here, then reused
		// for every row.
		super(context, viewResourceId);
		mInflater = LayoutInflater.from(context);
		mResource = viewResourceId;
		mHICM = HICM;
		mHandler = handler;
		mFormatForMessage = new SimpleDateFormat(context.getResources().getString(R.string.format_date_3));
		mFormatForMessage2 = new SimpleDateFormat(context.getResources().getString(R.string.format_date_4));
		mFormatForMessage3 = new SimpleDateFormat(context.getResources().getString(R.string.format_date_5));
		mInflater.inflate(mResource, null);	
	}

	/**
	 * Callback that answers whether an item id counts as new; it is kept in mHandler.
	 */
	public interface NewStatusHandler {
		public boolean isNew(String itemId);
	}

	/**
	 * ViewHolder for a row
	 *
	 */
	private class ViewHolder {
		public FrameLayout gpArea;
		public ImageView logo;
		public TextView date;
		public TextView title;
		public TextView BrandShopName;
		public ProgressBar pb;
		public ProgressBar logoPb;
		public ImageView newIcon;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		
		if (convertView == null) {
			view = mInflater.inflate(mResource, null);
			holder = new ViewHolder();		
			holder.gpArea = (FrameLayout) view.findViewById(R.id.list_row_group_area);
			// This row layout has no logo views, so logo and logoPb stay null.
			holder.logo = null;
			holder.logoPb = null;
			holder.newIcon = (ImageView) view.findViewById(R.id.list_row_message_image_new);
			holder.title = (TextView) view.findViewById(R.id.list_row_message_text_title);
			holder.date = (TextView) view.findViewById(R.id.list_row_message_text_date);
			holder.BrandShopName = (TextView) view.findViewById(R.id.list_row_message_text_name);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		
		final MessageData item = (MessageData) getItem(position);
		Log.d(TAG, "item verbose: " + (item != null ? item.toVerboseString() : null));
		
		// set image
		if (item != null) {
			Log.d(TAG, "set image");

			// An empty title shows the unknown-message text instead; getTitle must not return null
			// here.
			if(!item.getTitle().equals("")){
				holder.title.setText(item.getTitle());
			}else{
				holder.title.setText(getContext().getResources().getString(R.string.message_unknown_text));
			}
			String date = getDate(item);
			holder.date.setText(date);
			
			String brandStr = "";
			String shopStr = "";
			try {
				// Only the first brand and first shop are named; an exception while reading either
				// is logged and leaves that name empty.
				if(item.getBrands() != null && item.getBrands().size() > 0){
					brandStr = item.getBrands().get(0).getName();
				}				
			}catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
			try {
				if(item.getShops() != null && item.getShops().size() > 0){
					shopStr = item.getShops().get(0).getName();
				}				
			}catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
			
			// No brand and no shop gives the unknown text, a brand alone gives the from text and
			// the brand, and any shop name gives the from text, brand, punctuation text and shop.
			if(brandStr.equals("") && shopStr.equals("")){
				holder.BrandShopName.setText(getContext().getResources().getString(R.string.message_unknown_text));
			}else if(shopStr.equals("")){
				holder.BrandShopName.setText(getContext().getResources().getString(R.string.message_from_text) + " " + brandStr);
			}else{
				holder.BrandShopName.setText(getContext().getResources().getString(R.string.message_from_text) + " "
													+ brandStr + " "
													+ getContext().getResources().getString(R.string.message_punctuation_text) + " "
													+ shopStr);
			}
			
			// When is_read is null the icon and colors are left as they were, which on a recycled
			// view means the previous row's look.
			if (item.getIs_read() != null){
				if(item.getIs_read()){
					holder.newIcon.setVisibility(View.GONE);
					holder.gpArea.setBackgroundColor(getContext().getResources().getColor(R.color.lightgray_massage_isread_bgcolor));
					holder.title.setTextColor(getContext().getResources().getColor(R.color.lightgray_massage_isread_textcolor));
				}else{
					holder.newIcon.setVisibility(View.VISIBLE);
					holder.gpArea.setBackgroundColor(getContext().getResources().getColor(R.color.white));
					holder.title.setTextColor(getContext().getResources().getColor(R.color.gray));
				}
			}

		}
		return view;
	}
	
	/**
	 * Returns an empty string for null; otherwise measures from getPublicAtInDateOnlyDay to now
	 * but formats the full getPublicAtInDate value.
	 */
	public String getDate(MessageData security){
		
		String dateText = "";
		
		if(security == null){
			return dateText;
		}
		
		final long today = System.currentTimeMillis();
		final long targetTemp = security.getPublicAtInDateOnlyDay().getTime();
		final long target = targetTemp;
		final long diff = today - target;
        
		// Thresholds are in milliseconds: under 86,400,000 uses format_date_4, under 172,800,000
		// the yesterday text, under seven days format_date_5, and older format_date_3. A day value
		// 33 hours before now gives 118,800,000, so the yesterday text.
		if(diff < 1 * 24 * 60 * 60 * 1000){	
			dateText = mFormatForMessage2.format(
					security.getPublicAtInDate());
		}else if(diff < 2 * 24 * 60 * 60 * 1000){
			dateText = getContext().getResources().getString(R.string.message_date_text_yesterday);
		}else if(diff < 7 * 24 * 60 * 60 * 1000){
			dateText = mFormatForMessage3.format(
					security.getPublicAtInDate());
		}else{
			dateText = mFormatForMessage.format(
					security.getPublicAtInDate());
		}
		return dateText;
	}
	
	private static final String TAG ="NewsAdapter"; 
    
    private int mResource;
    
	private HttpImageCacheManager mHICM;
	private SimpleDateFormat mFormatForMessage;
	private SimpleDateFormat mFormatForMessage2;
	private SimpleDateFormat mFormatForMessage3;
	private NewStatusHandler mHandler;
	private LayoutInflater mInflater;
}

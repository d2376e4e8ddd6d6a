/*
 * Binds coupon items to list rows for one of three row layouts chosen at construction. getView
 * inflates or reuses a row and caches its views in a ViewHolder tag. It then fills the title and
 * thumbnail from the coupon's getBefore state, sets the new icon through NewStatusHandler, and
 * builds a date line from the layout, the current time, the coupon's start and limit, single-use
 * status and follow state. An optional RequestPoolManager decides the follow state, and row
 * backgrounds alternate when the app config asks for it.
 */
package com.seldezo.androidstudiotemplate.model;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldezo.androidstudiotemplate.AppConfig;
import com.seldezo.androidstudiotemplate.R;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.net.RequestPoolManager;
import com.quanovo.libv2.util.Log;
import com.quanovo.libv2.util.S3ImageUrl;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CouponAdapter extends ArrayAdapter<CouponModel.CouponData> {
	private static final String TAG = "CouponAdapter";
	/**
	 * Built once from the format_date_3 string resource with the default locale; used only for the
	 * updated-at line of list_row_coupon1 rows.
	 */
	private SimpleDateFormat mFormatForCoupon;
	
	/**
	 * getView passes each coupon id to it; with a null handler the new icon is always hidden.
	 */
	public interface NewStatusHandler {
		/**
		 * 新規過去データのものか否かを判定
		 */
		public boolean isNew(String id);
	}

	private NewStatusHandler mHandler;
	
	private Context mContext;
	private final LayoutInflater mInflater;
	private final int mResource;
	private HttpImageCacheManager mHICM;
	/**
	 * Null when built with the first constructor; otherwise getView asks it for the follow state
	 * with the coupon id and its isShown value, instead of using isShown alone.
	 */
	private RequestPoolManager mRPM;
	


	public CouponAdapter(Context context, int resource,
			HttpImageCacheManager hICM, NewStatusHandler handler
			) {
		// ArrayAdapter starts with an empty item list, so items arrive through its add methods;
		// resource should be one of the three row layouts handled in getView.
		super(context, resource);

		mInflater = LayoutInflater.from(context);
		mResource = resource;
		mHICM = hICM;
		mHandler = handler;
		mContext = context;
		mRPM = null;
		mFormatForCoupon = new SimpleDateFormat(context.getResources().getString(R.string.format_date_3));
	}

	public CouponAdapter(Context context, int resource,
			HttpImageCacheManager hICM, NewStatusHandler handler
			,RequestPoolManager rPM
			) {
		super(context, resource);

		mInflater = LayoutInflater.from(context);
		mResource = resource;
		mHICM = hICM;
		mHandler = handler;
		mContext = context;
		mRPM = rPM;
		mFormatForCoupon = new SimpleDateFormat(context.getResources().getString(R.string.format_date_3));
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder;
		// A view is inflated only when none is offered for reuse; a recycled view keeps the
		// ViewHolder in its tag, which matches because mResource is fixed for the adapter's life.
		// With any other layout the holder fields stay null, so the first setText throws and the
		// outer catch logs it.
		if (convertView == null) {
			view = mInflater.inflate(mResource, null);
			holder = new ViewHolder();
			if (R.layout.list_row_coupon1 == mResource ) {
				holder.thumb = (ImageView) view
						.findViewById(R.id.list_row_coupon_image_thumb);
				holder.newIcon = (ImageView) view
						.findViewById(R.id.list_row_coupon_image_new);

				holder.title = (TextView) view
						.findViewById(R.id.list_row_coupon_text_title);
				holder.brand = (TextView) view
						.findViewById(R.id.list_row_coupon_text_brand);
				holder.date = (TextView) view
						.findViewById(R.id.list_row_coupon_text_date);
			}

			if (R.layout.list_row_coupon2 == mResource ) {
				holder.thumb = (ImageView) view
						.findViewById(R.id.list_row_coupon_image_thumb);
				holder.newIcon = (ImageView) view
						.findViewById(R.id.list_row_coupon_image_new);

				holder.title = (TextView) view
						.findViewById(R.id.list_row_coupon_text_title);
				holder.date = (TextView) view
						.findViewById(R.id.list_row_coupon_text_date);
			}

			if (R.layout.list_row_member_extra == mResource ) {
				holder.thumb = (ImageView) view
						.findViewById(R.id.list_row_member_extra_image_thumb);
				holder.newIcon = null;// レイアウトに無い
				holder.title = (TextView) view
						.findViewById(R.id.list_row_member_extra_text_title);
				holder.date = (TextView) view
						.findViewById(R.id.list_row_member_extra_text_date);
			}
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) convertView.getTag();
		}
		final CouponModel.CouponData couponData = getItem(position);
		final CouponModel.CouponState state = couponData.getBefore();
		Log.d(TAG,"item verbose: "+ couponData.toVerboseString());
		if (couponData != null) {
			Log.d(TAG,"set image");
			try {
				holder.title.setText(state.getTitle());

				// Shows the loading placeholder first so a recycled row does not keep the previous
				// coupon's picture while the new one is requested.
				holder.thumb.setImageResource(R.drawable.nowloading);
				try {
					// Failures in building or requesting the image URL are only logged, so the
					// rest of the row still binds.
					String imageUrl = S3ImageUrl.changeToDefaultImage(state.getImageurl());
					mHICM.request(imageUrl, holder.thumb,
							R.anim.image_faidin);
				} catch (Exception e) {
					Log.e(TAG,e.getMessage(), e);
				}
				// ニューアイコン表示
				if (holder.newIcon != null) {
					if (mHandler != null && mHandler.isNew(couponData.getId())) {
						holder.newIcon.setVisibility(View.VISIBLE);
					} else {
						holder.newIcon.setVisibility(View.INVISIBLE);
					}
				}
				// Only list_row_coupon1 has a brand view; it gets the first brand's name, and with
				// no brands or a null name the text is left unchanged.
				if (R.layout.list_row_coupon1 == mResource ) {
					if (couponData.getBrands() != null && couponData.getBrands().size() > 0) {
						if(couponData.getBrands().get(0).getName() != null){
							holder.brand.setText(couponData.getBrands().get(0).getName());
						}
					}
				}
				// ニューアイコン表示
				if (holder.newIcon != null) {
					if (mHandler == null) {
						holder.newIcon.setVisibility(View.INVISIBLE);
					} else {
						if (!mHandler.isNew(couponData.getId())) {
							holder.newIcon.setVisibility(View.INVISIBLE);
						} else {
							holder.newIcon.setVisibility(View.VISIBLE);
						}
					}
				}
				final long now = System.currentTimeMillis();
				final Date start = couponData.getCouponstartInDate();
				final Date limit = couponData.getCouponlimitInDate();
				final boolean isUseManyTimes = couponData.canUseManyTimes();
				boolean isFollow;
				if (mRPM != null) {
					isFollow = mRPM.isFollow(couponData
							.getId(),couponData
							.isShown());
				} else {
					isFollow =  couponData
							.isShown();
				}
				String date = null;
				
				if (R.layout.list_row_coupon1 == mResource) {
					final Date updTime = couponData.getUpdatedAtInDate();
					if (updTime != null) {
						date = mFormatForCoupon.format(updTime);
						holder.date.setText(date);
						holder.date.setVisibility(View.VISIBLE);
					}
				}else if(R.layout.list_row_coupon2 == mResource){
					// A single-use coupon that is followed shows the fixed coupon_list_comment_1
					// text instead of any date.
					if (! isUseManyTimes && isFollow ) {
						date = mContext.getString(R.string.coupon_list_comment_1);
					} else {
						// Created per call with the default locale and time zone; the day and time
						// parts become the two format arguments of comment_2 or comment_4.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 ");
						SimpleDateFormat sdf2 = new SimpleDateFormat("HH時mm分");
						// Before start: show the start date and time. At or after limit: expired.
						// Otherwise show the limit, or nothing when the coupon has no limit.
						if (start != null && now < start.getTime()) {
							// Example: with now = 1000 ms and start = 5000 ms, 1000 < 5000, so the
							// start is shown; with no start and limit = 900 ms, 1000 >= 900 gives
							// the expired text.
							date = sdf.format(start);
							String date2 = sdf2.format(start);
							date = String.format(
									mContext.getString(R.string.coupon_list_comment_2), date,date2);
						} else if (limit != null && now >= limit.getTime()) {
							date = mContext.getString(R.string.coupon_list_comment_3);
						} else if (limit != null) {
							date = sdf.format(limit);
							String date2 = sdf2.format(limit);
							date = String.format(
									mContext.getString(R.string.coupon_list_comment_4), date,date2);
						} else {
							date = "";
						}
					}
				} else if (R.layout.list_row_member_extra == mResource) {
					// Same order of checks as list_row_coupon2, but the dates come from the
					// coupon's start and limit strings joined by 〜, and the last branch shows that
					// range even when limit is null.
					if (!isUseManyTimes && isFollow) {
						date = mContext.getString(R.string.extra_list_comment_1);
					} else if (start != null && now < start.getTime()) {
						date = String.format(mContext
								.getString(R.string.extra_list_comment_2),couponData.getStartDateString()+"〜"+couponData.getLimitDateString());
					} else if (limit != null && now >= limit.getTime()) {
						date = mContext.getString(R.string.extra_list_comment_3);
					} else {
						date = String.format(mContext.getString(R.string.extra_list_comment_4),couponData.getStartDateString()+"〜"+couponData.getLimitDateString());
					}
				}
				// Runs for every layout, so the plain text coupon1 set above is replaced by the
				// Html.fromHtml form of the same string, which lets string resources carry markup.
				holder.date.setText(Html.fromHtml(date));
				// Zero-based odd positions get the stripe: position 1 is the second row, 3 the
				// fourth. The white branch is needed because a recycled view would otherwise keep
				// the stripe colour.
				if (AppConfig.getConfig().isEvenLineColor && position%2 != 0) {
					if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){
					view.setBackgroundColor(getContext().getResources().getColor(R.color.even_number_rows_bg,null));
					}else{
					view.setBackgroundColor(getContext().getResources().getColor(R.color.even_number_rows_bg));	
					}
				} else {
					if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){
					view.setBackgroundColor(getContext().getResources().getColor( R.color.white,null));
					}else{
					view.setBackgroundColor(getContext().getResources().getColor( R.color.white));	
					}
				}
		
			} catch (Exception e) {
				Log.e(TAG,e.getMessage(), e);
			}
		}

		return view;
	}
	
	public String makeDate(Date date){
		return null;
	}
	
	/**
	 * Caches view lookups per row; which fields are filled depends on the layout, with brand set
	 * only for coupon1 and newIcon null for member_extra.
	 */
	private class ViewHolder {
		public TextView shopName;
		public TextView date;
		public TextView title;
		public TextView brand;
		public ImageView newIcon;
		public ImageView thumb;

	}

}

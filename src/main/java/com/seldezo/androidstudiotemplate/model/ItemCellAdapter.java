/*
 * Row adapter that shows several item thumbnails per list row, one slot per entry of the image
 * view id array. Each row binds the CellDatas group at its position and fills slot i from
 * getCellData(i), hiding slots that have no item. Row views are inflated once and reused through a
 * ViewHolder stored as the view's tag, and thumbnails load through the image cache manager. A tap
 * on a filled slot is forwarded to the parent ListView as an item click.
 */
package com.seldezo.androidstudiotemplate.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.seldezo.androidstudiotemplate.R;
import com.seldezo.androidstudiotemplate.base.EFCellAdapter;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.util.Log;
import com.quanovo.libv2.util.S3ImageUrl;

public class ItemCellAdapter extends EFCellAdapter<ItemListModel.ItemData> {
	/**
	 * create row view proxy.
	 * @param context
	 * @param viewResourceId row view resource id.
	 * @param imageResId image view resource ids.
	 * @param imageLayerResId image layer resource ids.
	 * @param HICM image cache manager.
	 */
	public ItemCellAdapter(Context context, int viewResourceId,int[] imageResId,int[] imageLayerResId,
			HttpImageCacheManager HICM) {
		// imageResId and imageLayerResId are read with the same index in getView, so the layer
		// array must be at least as long as the image array.
		super(context, viewResourceId,imageResId);
		mInflater = LayoutInflater.from(context);
		mResource = viewResourceId;
		mHICM = HICM;
		mImageResId = imageResId;
		mImageLayerResId = imageLayerResId;	
	}
	
	/**
	 * False for every position keeps whole rows from being selected; clicks reach the list only
	 * through the per-image handlers.
	 */
	@Override
	public boolean isEnabled (int position){
		return false;
	}
	
	/**
	 * ViewHolder for a row
	 *
	 */
	public class ViewHolder {
		public int position;
		/**
		 * The arrays are sized from mImageResId when a holder is created in getView, after the
		 * constructor has assigned it.
		 */
		public ViewGroup[] cell = new ViewGroup[mImageResId.length];
		public ImageView[] imageView = new ImageView[mImageResId.length];
		public ViewGroup[] imageLayer = new ViewGroup[mImageResId.length];
		public AdapterOnClickListener[] listener = new AdapterOnClickListener[mImageResId.length];
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		View view;
		final ViewHolder holder;
		
		
		if (convertView == null) {
			view = mInflater.inflate(mResource, null);
			holder = new ViewHolder();

			// Looks up each slot's image and layer views by id; parent is captured so clicks can
			// be passed to the list.
			for(int i=0;i<mImageResId.length;i++){
				holder.imageView[i] = (ImageView) view.findViewById(mImageResId[i]);
				holder.imageLayer[i] = (ViewGroup) view.findViewById(mImageLayerResId[i]);
				holder.listener[i] = new AdapterOnClickListener(parent);
				holder.imageView[i].setOnClickListener(holder.listener[i]);				
			}
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		
		// getItem is cast to a CellDatas group, so the backing list must hold CellDatas objects,
		// one per row.
		final CellDatas<ItemListModel.ItemData> items = (CellDatas<ItemListModel.ItemData>) getItem(position);
		// set image
		if (items != null){
			for(int i=0;i<mImageResId.length;i++){
				final ItemListModel.ItemData item = items.getCellData(i);
				// Set anew on every bind; it calls performItemClick on the parent ListView with
				// the row position and the tapped view's id, and ignores taps on an empty slot.
				holder.imageView[i].setOnClickListener (new View.OnClickListener() {
					public void onClick(View v){
						if (item != null){
							((ListView)parent).performItemClick(v, position ,v.getId()); 
						}
					}
				});

				if (item != null) {
					Log.d(TAG, "set image");
					try {
						// Resets to the placeholder before requesting the thumbnail, so a recycled
						// view does not keep showing the previous row's image while loading.
						holder.imageView[i].setImageResource(R.drawable.nonimage);
						holder.listener[i].position = indexOf(item);
						holder.imageView[i].setVisibility(View.VISIBLE);
						holder.imageLayer[i].setVisibility(View.VISIBLE);

						if (item.getImages() != null && item.getImages().size() > 0) {
				    		// Only the first image is shown, converted to its thumbnail URL.
				    		String url = S3ImageUrl.changeToThumbImage(item.getImages().get(0).getUrl());

							mHICM.request(url, holder.imageView[i], R.anim.image_faidin);
				    	}
					} catch (Exception e) {
						Log.e(TAG, e.getMessage(), e);
					}
				} else {
					holder.imageView[i].setImageResource(R.drawable.nonimage);
					holder.imageView[i].setVisibility(View.GONE);
					holder.imageLayer[i].setVisibility(View.GONE);
					// -1 makes AdapterOnClickListener ignore clicks on this slot.
					holder.listener[i].position = -1;
				}
			}
		}
		return view;
	}

	/**
	 * Static, so it keeps no reference to the adapter; parent must be a ListView or the cast in
	 * onClick throws ClassCastException.
	 */
	public static class AdapterOnClickListener implements View.OnClickListener{
		
		public int position;
		private ViewGroup parent;
		
		public AdapterOnClickListener(ViewGroup parent){
			this.parent = parent;
		}

		public void onClick(View v) {
			if (position >= 0){
				((ListView)parent).performItemClick(v, position ,v.getId());
			}
		}		
	}
	private int[] mImageLayerResId;
	private static final String TAG = "SnapArrayAdapter";
    
    private int mResource;
    /**
     * Its length sets how many items each row shows and the size of every ViewHolder array.
     */
    private int[] mImageResId;
    
	private HttpImageCacheManager mHICM;
	private LayoutInflater mInflater;
}

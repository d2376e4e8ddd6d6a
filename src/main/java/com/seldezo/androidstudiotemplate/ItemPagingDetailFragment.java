/*
 * Shows a horizontal pager of item details, one page per item. Each page holds a vertical image
 * list with dot indicators, name and price text, like, stock and online-store buttons, and a
 * sliding detail overlay. reloadWithData fills the pager adapter from a stack entry or bridged
 * list and records the start position, mode and list request URL; onCreateView then builds the
 * header, wires pull-up loading and selects the starting page.
 * SwipePhotoPagingAdapter.instantiateItem builds each page, registers its ItemViewHolder in
 * mViewHolders by position and calls setImages and requestDetailInfo, which fetches missing
 * product and like data and fills the images once products arrive. Page selection updates
 * mCurrentItemData, the stored stack index and page-view logging, while the vertical image index
 * mPagePosison is shared across all pages.
 */
package com.seldezo.androidstudiotemplate;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.base.StackEntry.StackEntryHolder;
import com.seldezo.androidstudiotemplate.model.BrandData;
import com.seldezo.androidstudiotemplate.model.ImageData;
import com.seldezo.androidstudiotemplate.model.ItemDetailModel;
import com.seldezo.androidstudiotemplate.model.ItemListModel;
import com.seldezo.androidstudiotemplate.model.PowertypeData;
import com.seldezo.androidstudiotemplate.model.ProductData;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;
import com.seldezo.androidstudiotemplate.util.ActivityBridgeData;
import com.seldezo.androidstudiotemplate.util.AddParameterUtil;
import com.seldezo.androidstudiotemplate.util.EverforthSendLog;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.seldezo.androidstudiotemplate.util.SLConst.UAConst;
import com.seldezo.androidstudiotemplate.util.SLConst.UAConst.Kind;
import com.seldezo.androidstudiotemplate.util.SLConst.UAConst.MediaContext;
import com.seldezo.androidstudiotemplate.util.SLConst.UAConst.Mediator;
import com.seldezo.androidstudiotemplate.util.SLConst.UAConst.Resouce;
import com.seldezo.androidstudiotemplate.util.SLConst.UAConst.TriggerOperation;
import com.seldezo.androidstudiotemplate.util.SendLogModelBuilder;
import com.seldezo.androidstudiotemplate.util.SetTypeFaceUtil;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.model.BaseCacheModel;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.util.Log;
import com.quanovo.libv2.util.S3ImageUrl;
import com.quanovo.libv2.view.InBoxImageView;
import com.quanovo.libv2.view.PagingListView;
import com.quanovo.libv2.view.PagingListView.OnPagingListener;
import com.quanovo.libv2.view.drampicker.Util;
import com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ItemPagingDetailFragment extends EFBaseFragment{
	
	private static final String TAG = "ItemPagingDetailFragment";
	
	public static final String SHOW_NOIMAGE = "showNoImage";
	
	private static final int DOT_GRAPHIC_HEIGHT_DP = 16;
	private static final int ITEM_TITLE_BAR_HEIGHT_DP = 62;
	private static final int NAVIGATION_BAR_HEIGHT_DP = 46;
	private static final int BOTTOM_BUTTON_PADDING_DP = 70;
	/**
	 * The ratio constants below are multiplied by the available pager height in
	 * radioButtonGroupMargin to size the blank space above and below the dot column, with a
	 * smaller ratio for larger dot counts.
	 */
	private static final float IOS_PAGE_CONTROL_MAX_HEIGHT = 374.0f;
	private static final float PAGE_CONTROL_MARGIN_XXL_RATIO = 0.42780748f;
	private static final float PAGE_CONTROL_MARGIN_XL_RATIO = 0.40106952f;
	private static final float PAGE_CONTROL_MARGIN_L_RATIO = 0.32085562f;
	private static final float PAGE_CONTROL_MARGIN_M_RATIO = 0.21390374f;
	private static final float PAGE_CONTROL_MARGIN_S_RATIO = 0.026737968f;
	
	/**
	 * 呼び出し元のフラグメントの種類(アイテムの絞り込み方)
	 */
	public static enum Mode{
		FOLLOW,//アイテムフォロー
		ALL,//アイテム一覧
		LIKE,//お気に入り
		SEARCH,//アイテム検索
		SCAN;//アイテムスキャン
	}
	/**
	 *ヘッダー下に表示する詳細の情報に、色検索の色情報を表示するかどうかを決める
	 */
	public static final String EXTRAS_SEARCH_COLOR = "search_color";
	
	/**
	 * リストを取得する際に使うGETメソッドの文字列
	 */
	public static final String EXTRAS_GET_URL = "extras_get_url";
	
	/**
	 * リスの出現位置を取得する
	 */
	public static final String EXTRAS_CURRENT_POSITION = "extras_current_position";
	
	/**
	 * アイテムデータの開始位置となるインデックスの取得
	 */
	public static final String EXTRAS_POSITION_OF_START_OF_HAVING_DATA =
			"extras_position_of_start_of_having_data";
	
	/**
	 * アイテム詳細データの取得に使うIDの取得
	 */
	public static final String EXTRAS_ID = "extras_id";
	
	/**
	 * リクエスト件数
	 */
	public static final String EXTRAS_LIMIT_REQUEST = "extras_limit_request";
	
	/**
	 * リクエストのモード
	 */
	public static final String EXTRAS_MODE_FOLLOW = "extras_mode_follow";
	public static final String EXTRAS_MODE_ALL = "extras_mode_all";
	public static final String EXTRAS_MODE_LIKE = "extras_mode_like";
	public static final String EXTRAS_MODE_SEARCH = "extras_mode_search";
	public static final String EXTRAS_MODE_SCAN = "extras_mode_scan";
	
	/**
	 * Read with a default of true in reloadWithData, so pull-up loading of further items stays off
	 * unless the caller passes false explicitly.
	 */
	public static final String EXTRAS_END_OF_FILE = "extras_end_of_file";
	
	/**
	 * 最終ページかチェックするフラグ false:最終ページではない。true:最終ページ
	 */
	private boolean mEndOfFile;
	
	/**
	 * 縦スクロールの現在ページ
	 */
	private int mPagePosison;
	
	/**
	 * 直前に選択されていたページ位置
	 */
	public int mOffSetPosition;
	
	/**
	 * 取得していいるMode
	 */
	private String mModeString;
	private Mode mMode;
	
	public static final String EXTRAS_USE_BRIDGE_DATA_FOR_ITEM = "extras_use_bridge_data_for_item";
	/**
	 * リスの出現位置
	 */
	private int mPosition;
	
	/**
	 * Item of the selected pager page; overlay, stock, online-store and logging code read it at
	 * click or scroll time instead of the page's own item.
	 */
	private ItemListModel.ItemData mCurrentItemData;
	
	/**
	 * 1回のリクエスト件数
	 */
	private int mLimitRquest;
	/**
	 * アイテムデータの開始位置となるインデックス
	 */
	private int mPositionOfStartOfHavingData;
	
	private String mItemId;
	
	public TextView mTitle;
	private ImageView mHeaderImageLogo;
	private ViewGroup mGroupLoading;
	private ViewGroup mGroupBody;
	private ViewGroup mGroupEmpty;
	
	/**
	 * アイテムリスト
	 */
	private ArrayList<ItemListModel.ItemData> mItems;
	/**
	 * 最後にブリッジから受け取ったアイテムリスト（同じ引数での再生成時に使う）
	 */
	private static ArrayList<ItemListModel.ItemData> sBridgeItems;
	/**
	 * Pagerアダプター
	 */
	private SwipePhotoPagingAdapter<ItemListModel.ItemData> mAdapter;
	/**
	 * NWリクエスト情報
	 */
	private RequestUrlUtil mRequestURL;
	/**
	 * ViewPager
	 */
	private PullToRefreshViewPager mViewPager;
	/**
	 * 詳細オーバーレイ表示フラグ
	 */
	private boolean mSlideOpen;
	/**
	 * タブの設定(タイトルとBackgroundなど)
	 */
	private TCommonSettingModel mTabSetting;
	
	/**
	 * 新着表示
	 */
	private boolean mNewIconFlag;
	
	/**
	 * 色検索の色情報を表示するかどうか
	 */
	private boolean mSearchColor;
	
	/**
	 * Creates the pager adapter before reloadWithData runs, because reloadWithData pushes the
	 * received item list straight into it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mTabSetting = AppConfig.getConfig().itemSettings;
		mPositionOfStartOfHavingData = 0;
		
		Bundle args = getArguments();
		mAdapter = new SwipePhotoPagingAdapter<ItemListModel.ItemData>(
				getActivity(), R.layout.pager_item_paging, mHICM);
		
		if(null != args){
			Log.d(TAG,  "has list");
			reloadWithData(args);
			
		}else {
			Log.d(TAG, "no list");
			mPositionOfStartOfHavingData = 0;
			mCurrentItemData = null;
		}
		
	}
	
	/**
	 * Backs each page's vertical image list with image URLs; every row shows a placeholder and
	 * then loads the URL asynchronously into a square-ish image sized from the list width.
	 */
	public class PagingAdapter extends ArrayAdapter<String>{
		//TAG
		private static final String TAG = "PagingAdapter";
		private final PagingListView mList;
		private final HttpImageCacheManager mHICM;
		private final View.OnClickListener mListener;
		private LayoutInflater mInflater;
		private final int mResource;
		/**
		 * コンストラクタ
		 * @param context
		 * @param resource
		 * @param hicm
		 * @param list
		 * @param page_control
		 * @param l
		 */
		public PagingAdapter(Context context, int resource,
				HttpImageCacheManager hicm, PagingListView list,
				RadioGroup page_control, View.OnClickListener l){
			super(context, resource);
			mInflater = LayoutInflater.from(context);
			mResource = resource;
			mHICM = hicm;
			mList = list;
			mListener = l;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			ViewHolder holder;
			if(null == convertView){
				convertView = mInflater.inflate(mResource, null);
				SetTypeFaceUtil.setSANS_SERIF(convertView);
				// Row sizing: image height is list width minus 20dp and the row body is 20dp
				// taller than the image; for a 1080px list at density 3 that gives 1020px and
				// 1080px.
				float density = Util.getDisplayScale(getActivity());
				int imsperInt = (int)((mList.getWidth() * 1.0) - (20 * density));
				
				holder = new ViewHolder();
				holder.iv = (InBoxImageView) convertView.findViewById(R.id.pager_simple_photo_image);
				
				ViewGroup.MarginLayoutParams param = 
						(ViewGroup.MarginLayoutParams) holder.iv.getLayoutParams();
				param.height = imsperInt;
				holder.iv.setLayoutParams(param);
				
				// The holder is tagged on the row so recycled rows skip inflation and resizing and
				// only rebind the image.
				convertView.setTag(holder);
				
				holder.body = (ViewGroup) convertView.findViewById(R.id.pager_simple_photo_body);
				ViewGroup.MarginLayoutParams param2 = 
						(ViewGroup.MarginLayoutParams) holder.body.getLayoutParams();
				param2.height = (int) (imsperInt + (20 * density));
				holder.body.setLayoutParams(param2);
				
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			// The image carries its position tag and the shared click listener, which toggles the
			// detail overlay of the owning page.
			holder.iv.setTag(Integer.valueOf(position));
			holder.iv.setOnClickListener(mListener);
			
			String url = getItem(position);
			
			if(null != url){
				Log.d(TAG, "set image");
				
					try {
						
						// Shows the shared placeholder bitmap first, if one exists, so a recycled
						// row does not keep showing the previous image while the new one loads.
						if(null != ItemGridFragment.mNonImageBmp){
							holder.iv.setImageBitmap(ItemGridFragment.mNonImageBmp);
						}
						
						try{
							// The URL is converted by S3ImageUrl before the request; the cache
							// manager then loads it into the view with the fade-in animation.
							url = S3ImageUrl.changeToDefaultImage(url);
							mHICM.request(url, holder.iv, R.anim.image_faidin);
						}catch(Exception e){
							Log.e(TAG, e.getMessage(), e);
						}
						
					}catch(Exception e){
						Log.e(TAG , e.getMessage(), e);
					}
				
				
			}
			
			return convertView;
		}
		
		private class ViewHolder{
			public InBoxImageView iv;
			public ViewGroup body;
		}
	}
	
	
	
	/**
	 * Bundles one pager page's views and item so page selection, detail loading, overlay switching
	 * and logging can find them through mViewHolders or the slide button's tag.
	 */
	public class ItemViewHolder{
		public ItemListModel.ItemData itemData;
		public ImageButton button;
		public SlidingDrawer slidingDrawer;
		public ItemOverlay itemOverlay;
		public ViewGroup groupSlidingHandle;
		public PagingListView pagingListView;
		public PagingAdapter adapter;
		public RadioGroup radioGroup;
		public ToggleButton buttonLike;
		/**
		 * Last path segment of each image URL, kept at the same indices as the adapter's image
		 * list so a vertical page index maps to a file name for swipe logging.
		 */
		public List<String> imagesUrlEnd;
		/**
		 * Image URLs passed to the detail overlay when it opens; filled by setImages.
		 */
		public ArrayList<String> colorVariations;
		public ImageView newImageView;
		
		/**
		 * コンストラクタ
		 * @param itemData
		 * @param button
		 * @param slidingDrawer
		 * @param itemOverlay
		 * @param groupSlidingHandle
		 * @param pagingList
		 * @param adapter
		 * @param radioGroup
		 * @param buttonLike
		 * @param newImageView
		 */
		public ItemViewHolder(ItemListModel.ItemData itemData, ImageButton button, 
				SlidingDrawer slidingDrawer,
				ItemOverlay itemOverlay, ViewGroup groupSlidingHandle, 
				PagingListView pagingList,
				PagingAdapter adapter, RadioGroup radioGroup, ToggleButton buttonLike,
				ImageView newImageView){
			this.itemData = itemData;
			this.button = button;
			this.slidingDrawer = slidingDrawer;
			this.itemOverlay = itemOverlay;
			this.groupSlidingHandle = groupSlidingHandle;
			this.pagingListView = pagingList;
			this.adapter = adapter;
			this.radioGroup = radioGroup;
			this.buttonLike = buttonLike;
			
			// The overlay starts loading its styling data as soon as the holder is built, before
			// the page is shown.
			itemOverlay.requestStylingData(itemData);
			this.newImageView = newImageView;
		}
		
		/**
		 *これ以上使わないので全クリア
		 */
		public void clear(){
			if(null != button){
				button.setOnClickListener(null);
				button = null;
			}
			if(null != buttonLike){
				buttonLike.setOnClickListener(null);
				buttonLike = null;
			}
			groupSlidingHandle = null;
			
			if(null != adapter){
				adapter.clear();
				adapter.notifyDataSetChanged();
				
			}
			if(null != pagingListView){
				pagingListView.setAdapter(null);
				pagingListView.setOnPagingListener(null);
				pagingListView = null;
				
			}
			adapter = null;
			slidingDrawer = null;
			itemOverlay = null;
			itemData = null;
		}
		
		
	}
	/**
	 * ViewPagerのアダプター
	 * 
	 * @param <T>
	 */
	public class SwipePhotoPagingAdapter<T> extends PagerAdapter{
		
		private Context mContext;
		private ArrayList<T> mList;
		private int mLayoutResource;
		private HttpImageCacheManager mHICM;
		private LayoutInflater mInflater;
		
		//コンストラクタ
		public SwipePhotoPagingAdapter(Context context, int layout_resource, HttpImageCacheManager hicm){
			mContext = context;
			mList = new ArrayList<T>();
			mLayoutResource = layout_resource;
			mHICM = hicm;
			mInflater = LayoutInflater.from(context);
		}
		/**
		 * 要素の追加（単数）
		 */
		public void add(T values){
			mList.add(values);
		}
		
		/**
		 * 要素の置き換え（複数）
		 */
		public void addAll(ArrayList<T> values){
			mList = values;
		}
		
		/**
		 * Returns null only when the list is null; an index outside the list is passed straight to
		 * ArrayList.get.
		 */
		public T getItemAtPosition(int position){
			if(null != mList){
				return mList.get(position);
			}
			return null;
		}
		
		//MEMO:InstantiateItemはViewがまだできていないときに呼び出される。画面上にViewが表示されるわけではない。
		//何かのViewを取得してViewPagerに登録する
		@Override
		public Object instantiateItem(ViewGroup container, int position){
			Object data = mList.get(position);
			Log.d(TAG, "instantiateItem() item: " + data);
			ItemListModel.ItemData item = null;
			if(data instanceof ItemListModel.ItemData){
				item = (ItemListModel.ItemData)data;
			}
			
			ViewPager pager = ((ViewPager)container);
			
			View view = null;
			
			view =mInflater.inflate(mLayoutResource, pager, false);
			SetTypeFaceUtil.setSANS_SERIF(view);
			ToggleButton likeButton = null;
			likeButton = (ToggleButton) view.findViewById(R.id.detail_detail_button_like);
			// A null like state from the list shows as unchecked until requestDetailInfo fetches
			// the real value.
			likeButton.setChecked(item.isLike() != null ? item.isLike() : false);
			final ItemListModel.ItemData likeItemData = item;
			
			// お気に入りの更新
			likeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final ToggleButton buttonLike = (ToggleButton) v;
					final boolean isChecked = buttonLike.isChecked();
					
					final String product_id = likeItemData.getId();
					EverforthSendLog.getInstance(getActivity()).sendAction(getActivity(),
							SendLogModelBuilder.getActionLogModel(isChecked ? Kind.LIKE : Kind.UNLIKE,
									UAConst.MediaContext.PRODUCT_DETAIL, 
									UAConst.Resouce.PRODUCTCLASS, product_id));
					likeItemData.setLike(isChecked);

					final ItemListModel.ItemData item = likeItemData;
					String url = AppConfig.getURLItemLikeBaseForPOST() + product_id;
					final HashMap<String, String> data = new HashMap<String, String>();
					
					if (isChecked) {
						Log.d(TAG, "checked");
						data.put("like", "true");
						
					} else {
						Log.d(TAG, "unchecked");
						data.put("like", "false");
					}
					
					mClient.requestPut(url, BaseCacheModel.class, data,
							new FailOverOnLoadListener<BaseCacheModel>(getActivity(), mClient) {
						@Override
						public void onFailAccess(String url, String message, int statusCode, boolean needRetry) {
							super.onFailAccess(url, message, statusCode, needRetry);
							
							// 送信に失敗していたらトグルボタンの状態を戻す
							buttonLike.setChecked(!isChecked);
							// データ側にも反映
							if(null != likeItemData) {
								likeItemData.setLike(!isChecked);
								likeItemData.setLiked(!isChecked);

							}
						}
						
						@Override
						public void onLoad(String url, BaseCacheModel result) {
							// Only an OK status marks the like list as needing refresh; any other
							// result resets the item's like flag to the previous value.
							if (null != result && "OK".equals(result.getStatus())) {
								Log.d(TAG, "like updated");
								mSetting.setBoolean("need_to_refresh_item_like", true);
							} else {
								// データ側にも反映
								item.setLike(!isChecked);
							}
						}
					});
				}
			});
			
			//在庫ボタン
			view.findViewById(R.id.pager_detail_button_stock).setVisibility(View.GONE);
			if (mCurrentItemData.getBrands() != null && mCurrentItemData.getBrands().size() != 0) {     //nullチェック
				
				view.findViewById(R.id.pager_detail_button_stock)
					.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle args = new Bundle();
						ItemDetailModel model = new ItemDetailModel();
						model.setData(mCurrentItemData);
						
						args.putString("extras_item_id", 
								mCurrentItemData.getId());
						args.putString("extras_brand_id", 
								mCurrentItemData.getBrands().get(0).getId());
						
						StockVariationListFragment f = new StockVariationListFragment();
						f.setArguments(args);
						
						StackEntry entry = new StackEntry(f.getClass().getSimpleName(), args);
						entry.itemDetail = model;
						
						ActivityBridgeData.itemDetail = entry.itemDetail;
						
						showSubFragment(f, entry);
					}
				});
			}
			
			//オンラインストアボタン
			view.findViewById(R.id.pager_detail_button_onlinestore).setVisibility(View.VISIBLE);
			view.findViewById(R.id.pager_detail_button_onlinestore).setOnClickListener(new View.OnClickListener() {
				
				
				@Override
				public void onClick(View v) {
			
					if(mCurrentItemData.getUrl() != null && !mCurrentItemData.getUrl().equals("")&&
							(mCurrentItemData.getUrl().startsWith("http://") ||mCurrentItemData.getUrl().startsWith("https://"))) {
						
						String itemUrl = AddParameterUtil.urlWithExtraParams(mCurrentItemData.getUrl(),AppCustomizedConfig.URL_PARAMS_FOR_ITEM_DETAILS_ALL_NEW);
						
						EverforthSendLog.getInstance(getActivity()).sendLinkAction(getActivity(),
								SendLogModelBuilder.getActionLinkTapLogModel(MediaContext.PRODUCT_DETAIL, 
										itemUrl, 
										Mediator.PRODUCTCLASS, 
										mCurrentItemData.getId()));
						Bundle bundle = new Bundle();
						bundle.putBoolean("show_menu", false);
						bundle.putString("title",mCurrentItemData.getProduct_name());
						bundle.putString("url", itemUrl);
						bundle.putString("item_id", mCurrentItemData.getId());
						
						Fragment f = new InAppBrowzerFragment();
						f.setArguments(bundle); 
						
						StackEntry entry = new StackEntry(f.getClass().getSimpleName(), bundle);

						showSubFragment(f, entry);
					}
				}
			});
			// The slide button's tag is set to this page's holder below, which is how
			// mDetailOnClickListener knows which page's drawer to switch.
			final ImageButton bt;
			bt = (ImageButton) view.findViewById(R.id.pager_detail_button_slide);
			bt.setOnClickListener(mDetailOnClickListener);
			
			// Shared by the overlay and image rows: a non-null view toggles the overlay through
			// the slide button, while a null view only sets mSlideOpen without touching any
			// drawer.
			View.OnClickListener l = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(null != v) {
						mDetailOnClickListener.onClick(bt);							
					}else {
						mSlideOpen = true;
					}
				}
			};

			SlidingDrawer sd = (SlidingDrawer) view.findViewById(R.id.slidingdrawer);

			ItemOverlay overlay = new ItemOverlay(getActivity(), view, l);

			ViewGroup groupSlidingHandle = (ViewGroup) view.findViewById(R.id.handle);
			
			PagingListView pagingList = (PagingListView) view.findViewById(R.id.pager_pading_list);
			RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.pager_page_control);
			
			// Each page gets its own image adapter bound to its list and dot group; it stays empty
			// until setImages fills it.
			PagingAdapter pagingAdapter = new PagingAdapter(mContext, R.layout.pager_paging_simple_photo, mHICM,
																			pagingList, radioGroup, l);
		
			
			
			pagingList.setAdapter(pagingAdapter);
			
			TextView brandNameText = (TextView) view
					.findViewById(R.id.detail_brand_name_text);
			// The brand name view stays hidden even though its text is set below.
			brandNameText.setVisibility(View.GONE);
			
			TextView itemNameText = (TextView) view
					.findViewById(R.id.detail_item_name_text);
			itemNameText.setTypeface(Typeface.DEFAULT_BOLD);
			
			TextView itemPriceText = (TextView) view
					.findViewById(R.id.detail_item_price_text);
			
			TextView itemSallPriceText = (TextView) view
					.findViewById(R.id.detail_item_sall_price_text);
			
			TextView itemNumberText = (TextView) view
					.findViewById(R.id.detail_item_item_number_text);
			
			try {
				if(null != item){
					BrandData brand = item.getBrands() == null ? 
							null: item.getBrands().size() > 0 ? item.getBrands().get(0) : null;
					if(null != brand && null != brand.getName()) {
						brandNameText.setText(brand.getName());
					}else {
						brandNameText.setText("");
					}
					
					itemNameText.setText(item.getProduct_name());
					
					itemPriceText.setVisibility(View.VISIBLE);
					if(null != item.getSell_price() && item.getSell_price() >= 0) {
						// Formats the sell price with grouping, so 12800 shows as 12,800円 followed
						// by the small tax note; a null or negative price shows dashes instead.
						itemPriceText.setText(Html.fromHtml(String.format("%1$,3d円<small>（税込）</small> ", item.getSell_price())));
					}else {
						itemPriceText.setText(Html.fromHtml("---円<small>（税込）</small>"));
					}
					// While isSellPriceOnly keeps its default of true this sale block is skipped;
					// otherwise a sale item shows the red sale price, strikes through the regular
					// price and disables the stock button.
					if(item.isOn_sale() && !isSellPriceOnly){
						if(null != item.getSale_price() && item.getSale_price() >= 0) {
							itemSallPriceText.setText(String.format("セール価格：%1$,3d円（税込）", item.getSale_price()));
							itemPriceText.setPaintFlags(itemPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						}else {
							itemSallPriceText.setText("セール価格：---円（税込）");
						}
						
						itemSallPriceText.setVisibility(View.VISIBLE);
						itemSallPriceText.setTextColor(getResources().getColor(R.color.red));
						
						view.findViewById(R.id.pager_detail_button_stock).setEnabled(false);
						view.findViewById(R.id.pager_detail_button_stock).setBackgroundResource(R.drawable.btn_item_stock_np);
					}
					if(!TextUtils.isEmpty(item.getProduct_number())){
						itemNumberText.setText(String.format("メーカー品番：%s ", item.getProduct_number()));
					}
					
				}
			} catch (Exception e) {
				Log.e(TAG, "項目がありません。", e);
			}	
			
			//新着アイコンの処理
			final ImageView newImageView = (ImageView)view.findViewById(R.id.detail_item_image_new);
			
			TopActivity activity = (TopActivity) getActivity();

			// The new badge shows for items the activity's new-item manager reports as new; only
			// the page at mPosition consumes that state here, lowering the stored counter by one
			// but never below zero, so a count of 0 stays 0.
			if(activity.mNewItemMan != null && activity.mNewItemMan.isNew(item.getId())){
				newImageView.setVisibility(View.VISIBLE);
				
				//現在選択中の画像に関しては新着管理User Defaultから　情報を削除
				if(position==mPosition){
					activity.mNewItemMan.consume(item.getId());
					int new_count = Math.max(0, mSetting.getInt("key_last_item_list_number")-1);
					mSetting.setInt("key_last_item_list_number", new_count);
				}
				
			}else{
				newImageView.setVisibility(View.GONE);
			}
				
			
			// Registering the holder under its position lets onPageSelected, destroyItem and swipe
			// logging reach this page later.
			ItemViewHolder ivh = new ItemViewHolder(item, bt, 
					sd , overlay ,
					groupSlidingHandle , 
					pagingList , 
					pagingAdapter , radioGroup ,
					likeButton ,newImageView);
			bt.setTag(ivh);
			
			if(null != mViewHolders){
				mViewHolders.put(Integer.valueOf(position), ivh);
			}
			
			// May do nothing yet if products are still missing; requestDetailInfo calls it again
			// once they load.
			setImages(ivh);
			{
				
				// Every page starts at its first image; only the selected page restores
				// mPagePosison, reopens the overlay if it was open, and gets a listener that
				// tracks and logs vertical scrolling.
				pagingAdapter.notifyDataSetChanged();
				//初期スライド
				pagingList.setNowPage(0);
				if(mPosition == position){
					if(mSlideOpen){
						switchDetailOverlay(ivh);
					}
					pagingList.setNowPage(mPagePosison);
					// Dot ids equal image indices (set in setImages), so checking the page number
					// selects the matching dot.
					radioGroup.check(mPagePosison);
					pagingList.setOnPagingListener(new OnPagingListener() {
						@Override
						public void onScrollStart(int firtstVisibleItem) {
						}
						
						@Override
						public void onNextListLoad(int nowPage) {
						}

						@Override
						public void onScrollFinish(int _nowPage) {
							Log.v("PowerTypeLog", "=============");
							Log.v("PowerTypeLog", "_nowPag：\u3000"+ String.valueOf(_nowPage));
							
							mPagePosison = _nowPage;

							radioGroup.check(_nowPage);
							
							//long swipe 
							sendLogLongitudinalSwipeLog(_nowPage);
						}
						
					});	
				}
			}
		
			// Adding at index 0 puts the page into the pager's view group; the pager orders pages
			// by position, not by child order.
			pager.addView(view,0);

			requestDetailInfo(ivh);
			return view;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object){
			container.removeView((View) object);
			if(null != mViewHolders){
				ItemViewHolder gvh =
						mViewHolders.remove(Integer.valueOf(position));
				if(null != gvh){
					synchronized (gvh.itemData) {
						gvh.clear();
					}
				}	
			}
			Log.d("TEST", "vh count:" + mViewHolders.size());
		}
		
		@Override
		public int getCount(){
			return (null != mList) ? mList.size() : 0;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object){
			// Pages are keyed by their own root view, which instantiateItem returns.
			return view.equals((View) object);
		}
	}
	
	/**
	 * Defaults to true, which hides sale pricing in instantiateItem; nothing shown here changes
	 * it.
	 */
	boolean isSellPriceOnly = true;
	
	/**
	 * Looks up the page holder from the clicked button's tag and toggles that page's overlay; the
	 * tag must be an ItemViewHolder.
	 */
	private View.OnClickListener mDetailOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//ImgeButtonとViewHolderが紐づいている
			switchDetailOverlay((ItemViewHolder)(v.getTag()));
		}
	};
	
	/**
	 * Live page holders keyed by pager position; created in onCreateView and cleared and nulled in
	 * onDestroyView, so code using it must run between those calls.
	 */
	private ConcurrentHashMap<Integer, ItemViewHolder> mViewHolders;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		// Reloads the tab settings in case onCreate did not set them, since the header setup below
		// dereferences them.
		if(null == mTabSetting){
			mTabSetting = AppConfig.getConfig().itemSettings;

		}
		
		View view = inflater.inflate(R.layout.fragment_item_detail, container, false);
		SetTypeFaceUtil.setSANS_SERIF(view);
		
		mGroupLoading = (ViewGroup) view.findViewById(R.id.group_loading);
		// The view starts in the loading state; onResume and the list listener switch to the body.
		mGroupLoading.setVisibility(View.VISIBLE);
		
		mGroupBody = (ViewGroup) view.findViewById(R.id.group_body);
		mGroupBody.setVisibility(View.GONE);
		
		mGroupEmpty = (ViewGroup) view.findViewById(R.id.body_empty);
		mGroupEmpty.setVisibility(View.GONE);
		
		//ShopMenu(ヘッダー左の画像）
		view.findViewById(R.id.header_button_shop).setVisibility(View.GONE);
		
		if(!AppConfig.getConfig().isDisplaySideMenu){
			view.findViewById(R.id.header_button_menu).setVisibility(View.GONE);
			
		}
		
		view.findViewById(R.id.header_button_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view){
				((EFBaseActivity)getActivity()).sideMenuOpen(view);
			}
		});
		
		view.findViewById(R.id.header_button_back).setVisibility(View.VISIBLE);
		view.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goBack();
			}
		});
		
		view.findViewById(R.id.header_button_search).setVisibility(View.GONE);

		view.findViewById(R.id.header_button_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle args = new Bundle();
				StackEntry entry = new StackEntry("ItemSearchFragment", args);
				((StackEntryHolder)mActivity).addSubFragment(entry);
			}
		});

		FrameLayout headerBackground = (FrameLayout) view.findViewById(R.id.group_title);
		ImageView  headerImageLogo=(ImageView)view.findViewById(R.id.header_image_info);
		mTitle =(TextView)view.findViewById(R.id.header_text_title);
		
		// A header background image takes precedence over the color, and a title image over the
		// title text, size and color.
		if(mTabSetting.header.backgroundImage!=null){
			headerBackground.setBackground(getDrawableExtra(getResources(),mTabSetting.header.backgroundImage));
			
		}else{
			headerBackground.setBackgroundColor(mTabSetting.header.backgroundColor);
			
		}
		
		
		if(mTabSetting.header.titleImage!=null){
			headerImageLogo.setVisibility(View.VISIBLE);
			headerImageLogo.setImageDrawable(getDrawableExtra(getResources(),mTabSetting.header.titleImage));
			
		}else{
			mTitle.setVisibility(View.VISIBLE);
			mTitle.setText(mTabSetting.header.titleText);
			mTitle.setTextSize(mTabSetting.header.titleFontSize.intValue());
			mTitle.setTextColor(mTabSetting.header.titleFontColor.intValue());
		}
		
		
		
		
		mViewHolders = new ConcurrentHashMap<Integer, ItemViewHolder>();
		
		
		mViewPager = (PullToRefreshViewPager) view.findViewById(R.id.fragment_item_detail_viewpager);
		// Pull-down just ends the refresh; pull-up asks for the next batch starting after the
		// items already held, or ends the refresh and shows the body when there is no URL or the
		// list is at its end.
		mViewPager.setOnRefreshListener(new OnRefreshListener2<ViewPager>(){
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ViewPager> refreshView){
				Log.d("ItemPagingDetailFragment", "onPullDownToRefresh()");
				
				mViewPager.onRefreshComplete();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ViewPager> refreshView){
				Log.d("ItemPagingDetailFragment", "onPullUpToRefresh");
				
				if(null != mRequestURL && !mEndOfFile){
					mRequestURL.putParam("start", getCurrentStart());
					mRequestURL.putParam("limit", mLimitRquest);
					
					mClient.requestGet(
							mRequestURL.getGetUrl(), ItemListModel.class, mItemPagerListener);
					
				}else{
					mGroupLoading.setVisibility(View.GONE);
					mGroupBody.setVisibility(View.VISIBLE);
					mViewPager.onRefreshComplete();
				}
				
			}
			
		});
		
		// The adapter already holds the items from reloadWithData, so pages can be built as soon
		// as the view is laid out.
		mViewPager.getRefreshableView().setAdapter(mAdapter);
		
		mViewPager.getRefreshableView().setOnPageChangeListener(
				new ViewPager.SimpleOnPageChangeListener() {
					
					@Override
					public void onPageSelected(int position){
						Log.v(TAG, "onPageSelected position=" + position);
						// Runs on every page change: sets the selected item, consumes its new
						// state and lowers the new-item counter (never below zero), records the
						// position in the stack entry, then rebinds the page's images, like button
						// and scroll listener.
						mCurrentItemData = mAdapter.getItemAtPosition(position);
						
						TopActivity a = (TopActivity) getActivity();
						if(null != a.mNewItemMan && a.mNewItemMan.isNew(mCurrentItemData.getId())){
							a.mNewItemMan.consume(mCurrentItemData.getId());
							
							int new_count = Math.max(0, mSetting.getInt("key_last_item_list_number")-1);
							mSetting.setInt("key_last_item_list_number", new_count);
						}
						
						
						mPosition = position;
						setStackEntryItemIndex(position);
		
						if(null != mViewPager){
							ItemViewHolder _vh = (ItemViewHolder) mViewHolders.get(mOffSetPosition);
							mOffSetPosition = position;
							ItemViewHolder vh = mViewHolders.get(position);
							if(null != vh){
								
								setImages(vh);
								if(null != vh.adapter){
									vh.adapter.notifyDataSetChanged();
								}
								if(null != vh.buttonLike){
									vh.buttonLike.setChecked(
											mCurrentItemData.isLike() != null ? 
													mCurrentItemData.isLike() : false);
									vh.buttonLike.setEnabled(true);
									
								}
								
								final RadioGroup rg = vh.radioGroup;
								
								// Replaces the page's scroll listener so vertical scrolling on the
								// newly selected page updates the shared page index, its dots and
								// the swipe log.
								vh.pagingListView.setOnPagingListener(new OnPagingListener() {
									
									@Override
									public void onScrollStart(int _s) {
									}
									
									@Override
									public void onNextListLoad(int _a) {
									}
									
									@Override
									public void onScrollFinish(int _nowPage) {
										mPagePosison = _nowPage;
										rg.check(_nowPage);
										
										//long swipe
										sendLogLongitudinalSwipeLog(_nowPage);
									}
								});
								
							}
						}
					}
					
					@Override
					public void onPageScrollStateChanged(int state){
						super.onPageScrollStateChanged(state);
						
						// A page-view log is sent each time scrolling settles; missing fields fall
						// back to empty strings and the extra text joins publish date, product
						// name and id with commas.
						if(state == ViewPager.SCROLL_STATE_IDLE){
							String public_at ="";
						String product_name = "";
						String id = "";
							try{
									if(null != mCurrentItemData.getPublic_at()) public_at = mCurrentItemData.getPublic_at();
									if(null != mCurrentItemData.getProduct_name()) product_name = mCurrentItemData.getProduct_name();
									id  = !mCurrentItemData.getId().isEmpty() ? mCurrentItemData.getId() : "";
							}catch(Exception e){
									e.getStackTrace();
						}
							
							
							EverforthSendLog.getInstance(getActivity()).sendViewWithAction(getActivity(), 
									SendLogModelBuilder.getPageViewLogModel(Kind.PAGEVIEW,
										MediaContext.PRODUCT_DETAIL, 
										TriggerOperation.SLIDE, 
										Resouce.PRODUCTCLASS, 
										id), 
										public_at+ "," +product_name + "," + id);
						}
					}
				}
		);
		// Sets the selected item before the first page is shown; the page index comes from the
		// arguments read in reloadWithData.
		mCurrentItemData = mAdapter.getItemAtPosition(mPosition);
		{	
			// ViewPagerを初期化
			mViewPager.getRefreshableView().setCurrentItem(mPosition);
		}
		
		// Listeners are created here, after the view exists, because the list listener touches the
		// loading, body and empty groups; initUI then needs mViewPager to set the pull mode.
		setupListeners();
		initUI();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Detaching the adapter and nulling view fields lets the view tree be released; the
		// listeners check mViewPager for null so late network replies do not touch the removed
		// views.
		if(null != mViewPager){
			mViewPager.getRefreshableView().setAdapter(null);
			mViewPager = null;
		}
		
		mGroupBody = null;
		mGroupEmpty = null;
		mGroupLoading = null;
		mCurrentItemData = null;	
		
		if(null != mViewHolders){
			mViewHolders.clear();
			mViewHolders = null;
		}
		
	}
	
	
	/**
	 * リスナーの設定
	 */
	private void setupListeners() {
		
		// Handles pull-up list requests: on success appends each returned item to the pager
		// adapter; in both outcomes, if the view still exists, hides loading, shows the body,
		// shows the empty view when the adapter has no items, and completes the refresh.
		mItemPagerListener = new FailOverOnLoadListener<ItemListModel>(getActivity(), mClient) {
			
			@Override
			public void onFailAccess( String url, String errorMessage, int errorCode, boolean needRetry) {
				super.onFailAccess(url, errorMessage, errorCode, needRetry);
				if(null != mViewPager){
					//リストの最後に読み込み中の表示を消す
					mGroupLoading.setVisibility(View.GONE);
					mGroupBody.setVisibility(View.VISIBLE);
					if (adapterIsEmpty()) {
						mGroupEmpty.setVisibility(View.VISIBLE);
					} else {
						mGroupEmpty.setVisibility(View.GONE);
					}
					mViewPager.onRefreshComplete();	
				}
			}
			@Override
			public void onLoad( String url, ItemListModel result){
				Log.d(TAG, "onLoad()");
				
				for(ItemListModel.ItemData item : result.getData()){
					mAdapter.add(item);
				}
				mAdapter.notifyDataSetChanged();
			
				if(null != mViewPager){
					//リストの最後に読み込み中の表示を消す
					mGroupLoading.setVisibility(View.GONE);
					mGroupBody.setVisibility(View.VISIBLE);
					if (adapterIsEmpty()) {
						mGroupEmpty.setVisibility(View.VISIBLE);
					} else {
						mGroupEmpty.setVisibility(View.GONE);
					}
					mViewPager.onRefreshComplete();
				}
				
			}

			
		};
	
	}
	
	private FailOverOnLoadListener<ItemListModel> mItemPagerListener;
	
	/**
	 * Ignored while the drawer is animating; otherwise closes an open drawer and shows the slide
	 * button, or opens the overlay with the holder's color images, hides the button and logs a
	 * full-screen focus action. The handle click drives the actual drawer movement.
	 */
	private void switchDetailOverlay(ItemViewHolder vh){
		if(null != vh){
			if(vh.slidingDrawer.isMoving()) return;
			if(vh.slidingDrawer.isOpened()){
				vh.itemOverlay.hide();
				vh.groupSlidingHandle.performClick();
				vh.button.setVisibility(View.VISIBLE);
				
				mSlideOpen = false;
				
			}else{
				vh.itemOverlay.show(mCurrentItemData, vh.colorVariations,getActivity());
				vh.groupSlidingHandle.performClick();
				vh.button.setVisibility(View.GONE);
				
				mSlideOpen = true;
				
				//商品_全画面
				
				 String product_id ="";
				 if(mCurrentItemData.getId() != null) product_id = mCurrentItemData.getId();
			 EverforthSendLog.getInstance(getActivity()).sendAction(getActivity(), 
				SendLogModelBuilder.getActionLogModel(Kind.FOCUS, MediaContext.PRODUCT_DETAIL_FULL, 
					Resouce.PRODUCTCLASS, product_id));

			}
			
		}
	}
	
	/**
	 * Next list offset: with data starting at 40 and 20 items loaded, the next request uses start
	 * 60.
	 */
	private int getCurrentStart(){
		return mPositionOfStartOfHavingData + mAdapter.getCount();
	}
	
	/**
	 * Requests only what the item lacks, under the item's lock: "product,powertypeinstance" when
	 * products are null, plus "like" when the like state is null, giving
	 * "product,powertypeinstance,like" when both are missing. Nothing is sent when both are
	 * already present.
	 */
	private void requestDetailInfo(final ItemViewHolder ivh){
		final ItemListModel.ItemData itemData = ivh.itemData;
		if(null != itemData){
			synchronized (itemData) {
				
				final boolean requestProducts =(itemData.getProducts() == null);
				final boolean requestLike = (itemData.isLike() == null);
				if(requestLike){
					// お気に入り状態の取得が終わるまでボタンを無効にする
					ivh.buttonLike.setEnabled(false);
				}
				
				if(requestProducts || requestLike){
					
					RequestUrlUtil request = new RequestUrlUtil();
					request.setUrl(AppConfig.getURLItemDetailBaseForGET() + itemData.getId());
					request.putParam("_execution_mode", "production");
					
					StringBuffer rtn = new StringBuffer("");
					if(requestProducts){
						rtn.append("product,powertypeinstance");
					}
					if(requestLike){
						if(!"".equals(rtn.toString())){
							rtn.append(",");
						}
						rtn.append("like");
					}
					
					request.putParam("with", rtn.toString());
					
					
					// The cacheless request keeps product and like data fresh; the callback stores
					// the results on the shared item and updates images and the like button only
					// if that item is still the selected one.
					mClient.requestCachelessGet(request.getGetUrl(), 
							
						ItemDetailModel.class ,
							
						new FailOverOnLoadListener<ItemDetailModel>(getActivity(), mClient) {
						
							@Override
							public void onLoad( String url, ItemDetailModel result){
								Log.d(TAG, "onLoad()");
								final ItemListModel.ItemData newItemData = result.getData();
								synchronized (itemData) {
									if(requestProducts) {
										itemData.setProducts(newItemData.getProducts());
										
										if(mCurrentItemData == itemData){
											setImages(ivh);
											
											if(ivh.adapter != null){
												ivh.adapter.notifyDataSetChanged();
											}
										}
									}
									
									// お気に入り設定取得
									if(requestLike){
										itemData.setLike(newItemData.isLike());
										if(mCurrentItemData == itemData){
											// お気に入りの設定を反映
											if(ivh.buttonLike != null){
												ivh.buttonLike.setEnabled(true);
												ivh.buttonLike.setChecked(
														newItemData.isLike() != null ? newItemData.isLike() : false);
											}
											
										}
									}

								}
							}
							
						});
				}
			}
			
		}
	}
	
	private boolean adapterIsEmpty(){
		return (null == mAdapter || mAdapter.getCount() == 0);
	}
	
	/**
	 * Fills a page's image list and dots from the item's products. It returns early while products
	 * are null, when no adapter exists, or when the adapter already holds more than one image
	 * (more than zero in color-search mode), so repeat calls after images are built do nothing.
	 */
	private void setImages(ItemViewHolder vh){
		final ItemListModel.ItemData itemData = vh.itemData;
		PagingAdapter adapter = vh.adapter;
		RadioGroup radioGroup = vh.radioGroup;

		if(null != itemData){

			synchronized (itemData) {
				
				if(itemData.getProducts() == null)return;
				if(adapter == null || adapter.getCount() > ((!mSearchColor) ? 1 :0)) 

					return;
					
				Log.d(TAG, "setImages: " + itemData.getId());

				ArrayList<String> images = new ArrayList<String>();
				vh.imagesUrlEnd = new ArrayList<String>();
				ArrayList<String> powertype_imgs = new ArrayList<String>();
				vh.colorVariations =new ArrayList<String>();

				// From product powertypes, takes the first image of each powertype name not yet
				// seen; names starting with color-variation also add that image URL to
				// colorVariations once.
				for (ProductData product : itemData.getProducts()){
					for (PowertypeData type : product.getPowertypes()){
						if (!powertype_imgs.contains(type.getName())
								&& type.getImages().size() > 0){
							powertype_imgs.add(type.getName());
							
							ImageData  id =type.getImages().get(0);
							String url = type.getImages().get(0).getUrl();
							//print the end url
							String urlEnd = null;
							// The file name is the last path segment; a URL with no slash leaves
							// it null so the image and name lists keep equal length.
							String[] uarlEnds =  url.split("/");
							if(null != uarlEnds && uarlEnds.length >1){
								urlEnd = uarlEnds[uarlEnds.length -1];
								
							}
							
							
							images.add(type.getImages().get(0).getUrl());
							vh.imagesUrlEnd.add(urlEnd);
							
							if(type.getName().startsWith("color-variation")){
								final String uri = id.getUrl();
								if (null != uri && !"".equals(uri)) {
									if (!vh.colorVariations.contains(uri)) {
										vh.colorVariations.add(uri);
									}
								}
								
							}
							
							
						}
						
					}
					
				}
				// Item-level powertypes add every image of each name not already used by the
				// product loop, in order.
				if(itemData.getPowertypes() != null && itemData.getPowertypes().size() > 0){
					for (PowertypeData type : itemData.getPowertypes()){
						if(!powertype_imgs.contains(type.getName())
								&& type.getImages().size()>0){
							powertype_imgs.add(type.getName());
							for(ImageData data : type.getImages()){
								String url = data.getUrl();
								
								String urlEnd =null;
								String[] urlEnds = url.split("/");
								if(null !=urlEnds && urlEnds.length >1){
									//got file name ...
									urlEnd = urlEnds[urlEnds.length -1];
									
								}
								
								
								images.add(data.getUrl());
								vh.imagesUrlEnd.add(urlEnd);
								
							}
						}
					}
				}

				// When the item has a non-empty first image URL, that image is used alone if
				// nothing else was found; either way the image whose file name matches it is moved
				// to the front of both parallel lists.
				if(itemData.getImages() != null && 
				      itemData.getImages().size() != 0 &&
				    !"".equals(itemData.getImages().get(0).getUrl()) &&
				    itemData.getImages().get(0).getUrl().length() > 0 ){
					
					if (images.size() == 0) {
						
						String defaultImageUrl;
						
						defaultImageUrl = itemData.getImages().get(0).getUrl();
						
						String endName = null ;
						String[] urlEnds = defaultImageUrl.split("/");
						if(null != urlEnds && urlEnds.length > 1){
							endName= urlEnds[urlEnds.length - 1];
							
						}
						images.add(defaultImageUrl);
						vh.imagesUrlEnd.add(0, endName);
					}
					
					
					// ItemData.imagesの先頭画像と同じファイル名の画像を先頭に移動する
					String originalImageUrl = itemData.getImages().get(0).getUrl();
					
					String redName = null;
					String[] originalUrls = originalImageUrl.split("/");
					
					if(null != originalUrls && originalUrls.length>1){
						redName = originalUrls[originalUrls.length -1];
					}
					
					for (int i = 0; images.size() > i; i++)	{
						String cmpUrl = images.get(i);
						
						String cmpName = null;
						String[] cmpUrls = cmpUrl.split("/");
						if(null != cmpUrls && cmpUrls.length > 1){
							cmpName = cmpUrls[cmpUrls.length -1];
						}
						
						// Removing and reinserting at index 0 in both lists keeps images and
						// imagesUrlEnd aligned; the loop stops after the first match.
						if(redName.equals(cmpName)){
							images.remove(i);
							images.add(0, cmpUrl);
							
							vh.imagesUrlEnd.remove(i);
							vh.imagesUrlEnd.add(0, cmpName);
							break;
						}
					}
				}else if(images.size()==0){
					//画像はノンイメージ
					images.add(SHOW_NOIMAGE);
					vh.imagesUrlEnd.add(0, SHOW_NOIMAGE);
				}
				

				
				// Rebuilds the adapter contents; every real image URL is also appended to
				// colorVariations for the overlay.
				adapter.clear();
				
				for (int i = 0; images.size() > i; i++)
				{
					adapter.add(images.get(i));
					if(!images.get(i).equals(SHOW_NOIMAGE)){
						vh.colorVariations.add(images.get(i));
					}
				}

				// Dots are made only for two or more images: each is a disabled radio 9dp wide
				// whose id is its image index, with the first checked, and the height comes from
				// radioButtonHeight.
				if (radioGroup != null && adapter != null
						&& adapter.getCount() > 1){
					float r = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, getResources().getDisplayMetrics());
					float buttonHeight = radioButtonHeight(adapter.getCount());
					for(int i = 0; i < adapter.getCount(); i++){
						RadioButton radio = new RadioButton(getActivity());
						radio.setButtonDrawable(R.drawable.icon_paging);
						radio.setEnabled(false);
						radio.setId(i);
						ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((int) r, (int) buttonHeight);
						radio.setLayoutParams(layoutParams);
						
						if(i == 0){
							radio.setChecked(true);
						}

						if (radioGroup != null){
							radioGroup.addView(radio);
						}
					}
					if (radioGroup != null){
						radioGroup.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Splits the pager height into equal dot heights. Example at density 3 with a 1920px content
	 * view: 1920-138-186-210 leaves 1386px; four dots take a margin of 0.40106952*1386, about
	 * 555.88px, leaving 274.24px usable, so each dot gets about 68.56px.
	 */
	private float radioButtonHeight(int rbtncount) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Log.d("ItemDetailPager", "==================================================");
		Log.d("ItemDetailPager", "radioButtonHeight for " + rbtncount + " buttons");
		Window window = getActivity().getWindow();
		// Uses the measured height of the window content view, so the result depends on layout
		// having run.
		float contentViewHeight = 
				window.findViewById(android.R.id.content).getHeight();
		Log.d("ItemDetailPager",
				"contentViewHeight: " + contentViewHeight + "px, " +
				(int) (contentViewHeight / 3f) + "dp");
		float brandTitleHeight = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, NAVIGATION_BAR_HEIGHT_DP, dm);
		Log.d("ItemDetailPager",
				"brandTitleHeight: " + brandTitleHeight + "px, " +
						(int) (brandTitleHeight / 3f) + "dp");
		float itemTitleHeight = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, ITEM_TITLE_BAR_HEIGHT_DP, dm);
		Log.d("ItemDetailPager",
				"itemTitleHeight: " + itemTitleHeight + "px, " +
						(int) (itemTitleHeight / 3f) + "dp");
		float bottomButtonPaddingRaw = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, BOTTOM_BUTTON_PADDING_DP, dm);
		Log.d("ItemDetailPager",
				"bottomButtonPaddingRaw: " + bottomButtonPaddingRaw + "px, " +
						(int) (bottomButtonPaddingRaw / 3f) + "dp");
		float pagerMaxHeight = contentViewHeight - brandTitleHeight - itemTitleHeight
				- bottomButtonPaddingRaw;
		float pagerMargin = radioButtonGroupMargin(dm, rbtncount, pagerMaxHeight);
		
		float pagerUsableHeight = pagerMaxHeight - 2.0f * pagerMargin;
		float buttonHeight = (pagerUsableHeight / rbtncount);
		
		Log.d("ItemDetailPager", "pagerMaxHeight: " + pagerMaxHeight + "px");
		Log.d("ItemDetailPager", "pagerMargin: " + 
				pagerMargin + "px");
		Log.d("ItemDetailPager", "pagerUsableHeight: " + pagerUsableHeight + "px");
		Log.d("ItemDetailPager", "buttonHeight: " + buttonHeight + "px");
		
		return buttonHeight;
	}

	/**
	 * Picks a margin ratio by dot count in bands of up to 3, 5, 10, 20 and 30 dots and multiplies
	 * it by the pager height; 31 or more dots get no margin.
	 */
	private static float radioButtonGroupMargin(
			DisplayMetrics dm, int numberOfDots, float pagerMaxHeight) {
		float leastDesignatedMargin;
		if (numberOfDots <= 3) {
			leastDesignatedMargin = PAGE_CONTROL_MARGIN_XXL_RATIO * pagerMaxHeight;
			Log.d("ItemDetailPager", "margin ratio: " + PAGE_CONTROL_MARGIN_XXL_RATIO);
		} else if (numberOfDots <= 5) {
			leastDesignatedMargin = PAGE_CONTROL_MARGIN_XL_RATIO * pagerMaxHeight;
			Log.d("ItemDetailPager", "margin ratio: " + PAGE_CONTROL_MARGIN_XL_RATIO);
		} else if (numberOfDots <= 10) {
			leastDesignatedMargin = PAGE_CONTROL_MARGIN_L_RATIO * pagerMaxHeight;
			Log.d("ItemDetailPager", "margin ratio: " + PAGE_CONTROL_MARGIN_L_RATIO);
		} else if (numberOfDots <= 20) {
			leastDesignatedMargin = PAGE_CONTROL_MARGIN_M_RATIO * pagerMaxHeight;
			Log.d("ItemDetailPager", "margin ratio: " + PAGE_CONTROL_MARGIN_M_RATIO);
		} else if (numberOfDots <= 30) {
			leastDesignatedMargin = PAGE_CONTROL_MARGIN_S_RATIO * pagerMaxHeight;
			Log.d("ItemDetailPager", "margin ratio: " + PAGE_CONTROL_MARGIN_S_RATIO);
		} else {
			// Set not to provide margin with "greater than" 31 dots
			return 0.0f;
		}
		return leastDesignatedMargin;
	}
	
	/**
	 * Writes the selected position back into this fragment's stack entry so rebuilding from the
	 * entry starts on the same item.
	 */
	public void setStackEntryItemIndex(int position){
		StackEntry entry = ((StackEntryHolder) mActivity).getStackEntry(stackEntryPosition);
		entry.params.putInt(ItemPagingDetailFragment.EXTRAS_CURRENT_POSITION, position);
	}
	@Override
	public void reloadWithData(Bundle args){
		Log.d(TAG, "reloadWithData");
		
		int stack_position =args.getInt("params_stack_position", -1);
		if(stack_position != -1){
			Log.d("StackEntry", "using product data from stack entry");
			StackEntry stackEntry = ((StackEntryHolder) mActivity).getStackEntry(stack_position);
			mItems = stackEntry.itemList;
		}else{
			Log.d("StackEntry", "using product data from activity bridge");
			if(null != ActivityBridgeData.items){
				sBridgeItems = ActivityBridgeData.items;
				ActivityBridgeData.items = null;
			}
			mItems = sBridgeItems;
		}
		
		ArrayList<ItemListModel.ItemData> itemList =  new ArrayList<ItemListModel.ItemData>(mItems);
		
		mAdapter.addAll(itemList);
		mAdapter.notifyDataSetChanged();
		mPositionOfStartOfHavingData = args.getInt(
				EXTRAS_POSITION_OF_START_OF_HAVING_DATA, 0);
		mPosition = args.getInt(EXTRAS_CURRENT_POSITION, 0);
		
		mModeString = args.getString("extra_mode");
		mItemId = args.getString(EXTRAS_ID);
		
		// Unmatched or missing mode strings leave mMode unchanged.
		if(EXTRAS_MODE_FOLLOW.equals(mModeString)){
			mMode = Mode.FOLLOW;
		}else if (EXTRAS_MODE_ALL.equals(mModeString)) {
			mMode = Mode.ALL;
		}else if (EXTRAS_MODE_LIKE.equals(mModeString)) {
			mMode = Mode.LIKE;
		}else if (EXTRAS_MODE_SEARCH.equals(mModeString)) {
			mMode = Mode.SEARCH;
		}else if (EXTRAS_MODE_SCAN.equals(mModeString)) {
			mMode = Mode.SCAN;
		}
		mOffSetPosition = mPosition;
		
		mRequestURL = new RequestUrlUtil();
		
		// With an item id, the request URL is that item's detail endpoint; otherwise the caller's
		// list GET URL is used.
		if(null != mItemId){
			mRequestURL.setUrl(AppConfig.getURLItemDetailBaseForGET()+mItemId);
			
		}else{
			mRequestURL.setGetUrl(args.getString(EXTRAS_GET_URL));
		}
		mLimitRquest = args.getInt(EXTRAS_LIMIT_REQUEST, 20);
		mEndOfFile = args.getBoolean(EXTRAS_END_OF_FILE, true);
		mSearchColor = args.getBoolean(EXTRAS_SEARCH_COLOR, false);
		mNewIconFlag = args.getBoolean("extra_new_icon", false);
		
	}
	
	@Override
	public void initUI(){
		// Scan mode disables both pull directions; every other mode allows pull-down and pull-up.
		if(Mode.SCAN == mMode){
			mViewPager.setMode(PullToRefreshBase.Mode.DISABLED);
		}else {
			mViewPager.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}
	
	/**
	 * Maps the vertical page index to the image file name of the selected item's page, resolves
	 * its powertype id through the item, and sends a page-view log only when that id is non-empty.
	 */
	private void sendLogLongitudinalSwipeLog(int _nowPage) {
		// 縦スワイプした画像ごとにログを送信する
		
		List<String> imgUrls = mViewHolders.get(mPosition).imagesUrlEnd;
		
		String img = imgUrls.get(_nowPage);
		String powerTypeId = mCurrentItemData.getPowertypeId(img);
		
		Log.v("PowerTypeLog", "=============");
		Log.v("PowerTypeLog", "image: " + img);
		Log.v("PowerTypeLog", "powerTypeID: " + powerTypeId);
		
		if(!powerTypeId.equals("")){
			EverforthSendLog.getInstance(getActivity()).sendViewWithAction(getActivity(), 
					SendLogModelBuilder.getPageViewLogModelWithMediator(Kind.PAGEVIEW, 
							MediaContext.PRODUCT_DETAIL, 
							TriggerOperation.SLIDE, 
							Resouce.POWERTYPES, powerTypeId, 
							Mediator.PRODUCTCLASS, mCurrentItemData.getId()), 
							mCurrentItemData.getName()+","+mCurrentItemData.getId());
		}
	}

	@Override
	public void onStart(){
		super.onStart();
		if(null != getActivity()){
			((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(false);
		}
		
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	/**
	 * Switches from the loading group to the body whenever the fragment resumes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume()");
		mGroupLoading.setVisibility(View.GONE);
		mGroupBody.setVisibility(View.VISIBLE);
	}
	
	
	
	private Drawable getDrawableExtra(Resources res, int id)
	{

		return ResourcesCompat.getDrawable(res, id, null);

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		TopActivity a = (TopActivity) getActivity();
		if((null != a.mNewItemMan) && (null != getActivity())){
			((EFBaseActivity)getActivity()).setTabMenuNew(
					"pref_new_item_list_manager" , a.mNewItemMan.count() >0);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}

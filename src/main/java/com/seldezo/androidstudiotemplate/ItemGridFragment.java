/*
 * Shows product items in a two-column grid inside a pull-to-refresh list, loading them page by
 * page from the items API with a filter chosen by the fragment arguments. reloadWithData picks the
 * mode and builds the request URL, and requestListData asks for one page plus a prefetch of the
 * next. setAdapterData packs each returned page into two-item CellDatas rows, decides whether more
 * pages remain, and switches between the loading, empty and body views. A list header holds an
 * expandable list of categories and specials, fetched by two chained requests, and its height is
 * recomputed whenever a group is toggled. Tapping a photo opens a paging detail fragment, which
 * gets the loaded items and the paging state. The adapter, the item list and the header state live
 * on the fragment and outlive its views, so callbacks check mList before they touch views that
 * onDestroyView has released.
 */
package com.seldezo.androidstudiotemplate;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.model.ImageData;
import com.seldezo.androidstudiotemplate.model.ItemListModel;
import com.seldezo.androidstudiotemplate.model.NewsAdapter;
import com.seldezo.androidstudiotemplate.model.NonImageModel;
import com.seldezo.androidstudiotemplate.model.PowertypeData;
import com.seldezo.androidstudiotemplate.model.ProductData;
import com.seldezo.androidstudiotemplate.util.ActivityBridgeData;
import com.seldezo.androidstudiotemplate.util.EverforthSendLog;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.seldezo.androidstudiotemplate.util.SLConst;
import com.seldezo.androidstudiotemplate.util.SendLogModelBuilder;
import com.seldezo.androidstudiotemplate.util.SetTypeFaceUtil;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.model.BaseCacheModel;
import com.quanovo.libv2.model.NewIconShowable;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.util.Log;
import com.quanovo.libv2.util.NewStatusManager;
import com.quanovo.libv2.util.S3ImageUrl;
import com.quanovo.libv2.view.drampicker.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import timber.log.Timber;

/**
 * An Fragment with ListView.<br>
 */

public class ItemGridFragment extends EFBaseFragment {
	/**
	 * Filter the grid is opened with, set by reloadWithData from the "extra_mode" argument. It
	 * chooses the query parameters in requestListData, the logging context, the refresh flag read
	 * in onResume and which empty view is shown.
	 */
	public enum Mode {
		ALL,
		FOLLOWBRAND,
		FOLLOWSHOP,
		LIKE,
		SEARCH,
		CATEGORY_FOLLOW,
		CATEGORY_ALL
	}

	/**
	 * Number of items per list row. It sizes each CellDatas, divides the screen width in getView
	 * and bounds the column loops.
	 */
	private static final int ITEM_GRID_CELL_HORIZONTAL_COUNT = 2;
	/**
	 * Width divided by height of a cell photo, so 1.0 gives square photos.
	 */
	private final static double PHOTO_WIDTH_DIV_HEIGHT_RATIO = 1.0;
	
	/** 商品画像の四方周囲のpadding & 画像間のパディングの総和 */
    private final static int CELL_PADDING_AND_MARGIN = 10;
    /**
     * Added to twice CELL_PADDING_AND_MARGIN and scaled when getView computes the photo width.
     */
    private static final int LIST_ROW_PADDING = 2;
	private static final String TAG = "ItemGridFragment";

	/**
	 * Placeholder bitmap shared by every instance. getView draws it in each cell before the real
	 * photo arrives, and in empty cells.
	 */
	public static Bitmap mNonImageBmp;
	/** 商品一覧を開くModeの違い */
	public static final String MODE_ALL = "mode_all";
	public static final String MODE_FOLLOWBRAND = "mode_followbrand";
	public static final String MODE_LIKE = "mode_like";
	public static final String MODE_SEARCH = "mode_search";
	public static final String MODE_CATEGORY_FOLLOW = "mode_category_follow";
	public static final String MODE_CATEGORY_ALL = "mode_category_all";
	/** restでリクエストするカテゴリを指定する値 */
	public static final String EXTRAS_CATEGORY = "extras_category";
	public static final String EXTRAS_CATEGORY_NAME = "extras_category_name";
	public static final String EXTRAS_SEARCH = "extras_search";
	public static final String EXTRAS_SEARCH_COLOR = "search_color";

	public static final String EXTRAS_SHOW_TITLE = "extra_show_title";
	public static final String EXTRAS_SHOW_MENU = "extra_show_menu";

	private String mCategory;
	private String mCategoryName;
	private String mSearchCriteria;
	private boolean mSearchColor;
	private Mode mMode = Mode.ALL;
	/**
	 * Page size sent as the limit parameter. setAdapterData also treats any page shorter than this
	 * as the last page.
	 */
	private int mLimitRequest;
	private FailOverOnLoadListener<ItemListModel> mItemGridListener;
	private RequestUrlUtil mRequestURL;
	private ItemArrayAdapter mAdapter;
	private PullToRefreshListView mList;
	private ViewGroup mGroupBody;
	private ViewGroup mGroupEmpty;
	private ViewGroup mGroupFollowBrandEmpty;
	private ViewGroup mGroupFollowShopEmpty;
	private ViewGroup mGroupFollowItemEmpty;
	private ViewGroup mGroupCategoryEmpty;
	private ViewGroup mGroupItemSearchEmpty;
	private ViewGroup mGroupLoading;
	private ViewGroup mFooterLoading;
	private ViewGroup mFooterBottom;
	private ViewGroup mGroupTitle;
	private ImageButton mFollowBrand;
	private ImageButton mFollowShop;
	private TextView mEmptyText;
	private TextView mLikeEmptyTitle;
	private TextView mItemEmptyLabel;
	private TextView mItemName;
	private String mModeString;
	/**
	 * Image view ids indexed by column. onItemClick finds the tapped column by matching a clicked
	 * view's id against this array, so the order must match the column index.
	 */
	private int[] mCellImageResId = {
			R.id.grid_cell_simple_photo_image1,
			R.id.grid_cell_simple_photo_image2
	};
	private int[] mCellImageLayerResId = {
			R.id.grid_cell_simple_photo_image_layer1,
			R.id.grid_cell_simple_photo_image_layer2
	};

	private int[] mCellNewImageLayerResId = {
			R.id.grid_cell_item_image_new1,
			R.id.grid_cell_item_image_new2
	};
	
	/**
	 * True once a page comes back empty or short. It stops onScroll from requesting more and hides
	 * the footer spinner.
	 */
	private boolean mEndOfFile;
	private boolean mOnceRequest;
	/**
	 * Set while a pull-to-refresh request is in flight. It makes requestListData ask from offset 0
	 * and makes setAdapterData clear the old rows before adding the new page.
	 */
	private boolean mPullToRefresh;
	/**
	 * Offset added to mItems.size() to get the next start index. It is also passed on to the
	 * detail fragment.
	 */
	private int mPositionOfStartOfHavingData;
	/**
	 * Guards against overlapping page requests. requestListData sets it, and both listener
	 * outcomes clear it.
	 */
	private boolean mLoading;
	private View mRootView;
	private boolean mEnableTitle = true;
	private boolean mEnableMenu = true;
	private boolean mEnableRefresh = true;
	/**
	 * Created at field initialization, so it posts to the looper of the thread that builds the
	 * fragment. requestListData uses it to delay the prefetch request.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Flat list of every loaded item in server order. Item k sits in adapter row k / 2 at column k
	 * % 2, which is the same mapping onItemClick uses to build its "number".
	 */
	private ArrayList<ItemListModel.ItemData> mItems;

	/**
	 * Tracks which item ids count as new. setAdapterData registers each page here, and its count
	 * drives the tab badge.
	 */
	private NewStatusManager	mNewMan;

	private ExpandableListView expandableListView;
	private ItemGridHeaderAdapter itemGridHeaderAdapter = null;

	/**
	 * Expansion state of the header groups: Special is group 1 and Category is group 0. It
	 * outlives view recreation, so onCreateView can expand the groups again and
	 * calcHeaderViewHeight can size the header.
	 */
	private boolean isExpandSpecial = false;
	private boolean isExpandCategory = false ;


	/**
	 * Header data from the ItemCategory and ItemSpecial requests, null until getCategoryAndSpecial
	 * succeeds.
	 */
	private ArrayList<ImageData> allCategory;
	private ArrayList<ImageData> allSpecial;


	/**
	 * Loads the placeholder bitmap, first from the app's private file "nonImage.png" and then, if
	 * that file is absent, from the bundled asset. It also creates the adapter and the item list
	 * once for the fragment's lifetime, so rows survive view recreation. reloadWithData must run
	 * here because requestListData and the click handler rely on the mRequestURL it creates.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			mNonImageBmp = BitmapFactory.decodeStream(getActivity().openFileInput("nonImage.png"));
		} catch(FileNotFoundException e) {
			try{
				mNonImageBmp = BitmapFactory.decodeStream(getResources().getAssets().open("noimage_item.png"));
			} catch(IOException ex) {
				ex.printStackTrace();
			}
		}
		AppConfig.getConfig();
		mNewMan = new NewStatusManager(getActivity(), "pref_new_item_manager", 432000000L);

		// mHICM is inherited. The adapter uses it to fetch the cell photos asynchronously.
		mAdapter = new ItemArrayAdapter(
				getActivity(),
				R.layout.list_row_cell_photo,
				android.R.layout.simple_list_item_multiple_choice,
				mHICM);
		mItems = new ArrayList<ItemListModel.ItemData>();
		mLimitRequest = 40;
		reloadWithData(getArguments());
	}

	/**
	 * One list row: a fixed-size slot array of numColumns items. The one-argument setCellData
	 * fills the slots left to right, and mNum counts how many are filled. setAdapterData keeps the
	 * last row open while it has room, so the next page can fill it.
	 */
	public class CellDatas<T> {
		private Object[] cellDatas;
		private int mNumColumns;
		private int mNum = 0;
		
		public CellDatas(int numColumns) {
			mNumColumns = numColumns;
			cellDatas = new Object[mNumColumns];
			mNum = 0;
		}
		
		/**
		 * True while the row has a free slot. With 2 columns it returns true for mNum 0 or 1 and
		 * false for 2.
		 */
		public boolean checkCellData() {
			return (mNum < mNumColumns)? true : false;
		}

		/**
		 * True only when index is within the column count and that slot is still empty.
		 */
		public boolean checkCellData(int index) {
			return  (index < mNumColumns)? (cellDatas[index]==null) : false;
		}
		
		/**
		 * Appends to the next free slot. It returns false and leaves the row unchanged when the
		 * row is full.
		 */
		public boolean setCellData(T cellData) {
			if (checkCellData()) {
				cellDatas[mNum] = cellData;
				mNum++;
				return true;
			} else {
				return false;
			}
		}
		
		/**
		 * Writes a specific slot. With prev set, it only needs the row to have room; without it,
		 * the target slot must be empty.
		 */
		public boolean setCellData(T cellData, int index, boolean prev) {
			if (prev && checkCellData()) {
				cellDatas[index] = cellData;
				if (mNum < index) mNum = index + 1;
				return true;
			} else if (checkCellData(index)) {
				cellDatas[index] = cellData;
				if (mNum < index) mNum = index + 1;
				return true;
			} else {
				return false;
			}
		}
		
		@SuppressWarnings("unchecked")
		public T getCellData(int index) {
			return (T)cellDatas[index];
		}

		@SuppressWarnings("unchecked")
		public T[] getCellDatas() {
			return (T[])cellDatas;
		}
	}


	/**
	 * Sets the header height in dp, then converts it to pixels. A collapsed header is 150. An
	 * expanded category group adds 50 per category to that base, and an expanded special group
	 * adds 120 per row of two plus 10. For example, 4 categories and 5 specials both expanded give
	 * 4*50+150 = 350 plus 3*120+10 = 370, so 720 dp in total. The header is removed and added
	 * again so the ListView picks up the new size.
	 */
	private void calcHeaderViewHeight() {

		float headerViewHeight = 0;
		float shopViewHeightUnit = 50;
		AbsListView.LayoutParams params = (AbsListView.LayoutParams) headerView.getLayoutParams();
		float base = 150;
		if (isExpandCategory) {
			headerViewHeight = allCategory.size() * shopViewHeightUnit + 150;
		} else {
			headerViewHeight = base;
		}

		int itemColumn = 2;
		int padding = 10;
		int imageFixedHeight = 120;
		if (isExpandSpecial) {
			int specialSize = allSpecial.size();
			// Rounds up to whole rows for two columns. For 5 specials that is 5/2 + 5%2 = 2 + 1 =
			// 3.
			int rowNum = specialSize / itemColumn + specialSize % itemColumn;
			headerViewHeight = headerViewHeight + rowNum * imageFixedHeight + padding;
		}
		// At density 2.0, for example, 720 dp becomes 1440 px.
		params.height = (int)convertDp2Px(headerViewHeight, getContext());
		headerView.setLayoutParams(params);
		mList.getRefreshableView().removeHeaderView(headerView);
		mList.getRefreshableView().addHeaderView(headerView);

		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Fetches the category list, and only after it succeeds fetches the special list. Then it
	 * builds the header adapter with both and wires the group and child click handlers. If either
	 * response fails, it pauses the current thread for 100 ms and starts over from the category
	 * request, repeating until both succeed. If a response lacks data, nothing is set,
	 * itemGridHeaderAdapter stays null, and the next onCreateView calls this again.
	 */
	private void getCategoryAndSpecial() {

		RequestUrlUtil requestURLCategory = new RequestUrlUtil();
		requestURLCategory.setUrl(AppConfig.getURLFreeContentsBaseForGET()+"ItemCategory?_execution_mode=test");
		mClient.requestCachelessGet(requestURLCategory.getGetUrl(), NonImageModel.class,
				new FailOverOnLoadListener<NonImageModel>(getContext(), mClient) {
					@Override
					public void onLoad(String url, NonImageModel model) {
						// Proceeds only when the response carries an image list. Otherwise
						// allCategory keeps its earlier value and the special request is not made.
						if (model != null && model.getData() != null &&
								!model.getData().equals("") && model.getData().getImages() !=null
								&& !model.getData().getImages().equals("")) {

							allCategory = model.getData().getImages();

							RequestUrlUtil requestURLSpecial = new RequestUrlUtil();
							requestURLSpecial.setUrl(AppConfig.getURLFreeContentsBaseForGET()+"ItemSpecial?_execution_mode=test");
							ItemGridFragment.this.mClient.requestCachelessGet(requestURLSpecial.getGetUrl(), NonImageModel.class,
									new FailOverOnLoadListener<NonImageModel>(ItemGridFragment.this.getContext(), ItemGridFragment.this.mClient) {
										@Override
										public void onLoad(String url, NonImageModel model) {
											if (model != null && model.getData() != null &&
													!model.getData().equals("") && model.getData().getImages() !=null
													&& !model.getData().getImages().equals("")) {
												allSpecial = model.getData().getImages();


												// The header adapter also gets the grid adapter and
												// the hosting TopActivity. getActivity() must still
												// be a TopActivity when the reply arrives.
												itemGridHeaderAdapter=new ItemGridHeaderAdapter(mAdapter, (TopActivity) getActivity(), ItemGridFragment.this.getContext(), allCategory, allSpecial);
												expandableListView.setAdapter(itemGridHeaderAdapter);
												expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
													@Override
													public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long l) {

														if (groupPosition == 0) {
															// isGroupExpanded reports the state before this
															// click, so the negation is the state after the
															// default toggle. Returning false below lets
															// ExpandableListView perform that toggle.
															isExpandCategory = !expandableListView.isGroupExpanded(groupPosition);
														} else {
															isExpandSpecial = !expandableListView.isGroupExpanded(groupPosition);
														}

														calcHeaderViewHeight();
														itemGridHeaderAdapter.notifyDataSetChanged();

														return false;
													}
												});

												expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
													@Override
													public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
														// Only children of the category group open
														// something: the in-app browser, pushed as a
														// StackEntry that carries the child's link. Taps on
														// special children do nothing here.
														if (groupPosition == 0) {
															ImageData selectedChild = (ImageData) itemGridHeaderAdapter.getChild(groupPosition, childPosition);
															final Bundle args = new Bundle();
															args.putString("url", selectedChild.getUrl_link());
															InAppBrowzerFragmentForOnlineStore fragment = new InAppBrowzerFragmentForOnlineStore();
															fragment.setArguments(args);
															((TopActivity) getActivity()).addSubFragment(new StackEntry("InAppBrowzerFragmentForOnlineStore", args));
														}
														return false;
													}
												});

												// Reapplies expansion that was remembered from an
												// earlier view, because a new adapter starts with
												// its groups collapsed.
												if (isExpandCategory) {
													expandableListView.expandGroup(0);
												}
												if (isExpandSpecial) {
													expandableListView.expandGroup(1);
												}

												// The reply can come after onDestroyView; the next
												// onCreateView sizes the header then.
												if (mList != null) {
													calcHeaderViewHeight();
												}

											}

										}
										@Override
										public void onFailAccess(String url, String errorMsg, int errorStatusCode,
																 boolean errorInServer) {
											Log.d("","");
											try{
												Thread.sleep(100);
											}catch (InterruptedException e){

											}

											// Restarts the whole chain, so the category list is
											// fetched again as well.
											getCategoryAndSpecial();
										}
									}
							);

						}

					}
					@Override
					public void onFailAccess(String url, String errorMsg, int errorStatusCode,
											 boolean errorInServer) {
						Log.d("","");
						try{
							Thread.sleep(100);
						}catch (InterruptedException e){

						}

						// Retries in the same way as the special request: pause, then start over.
						getCategoryAndSpecial();
					}
				}
		);
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_item_grid, container, false);
		SetTypeFaceUtil.setSANS_SERIF(rootView);
		mGroupLoading = (ViewGroup)rootView.findViewById(R.id.group_loading);
		// Starts in the loading state. setAdapterData or onResume later reveals the body or an
		// empty view.
		mGroupLoading.setVisibility(View.VISIBLE);
		TextView textView = (TextView) rootView.findViewById(R.id.group_loading_text);
		textView.setTypeface(Typeface.DEFAULT_BOLD );
		mGroupBody = (ViewGroup)rootView.findViewById(R.id.group_body);
		mGroupBody.setVisibility(View.GONE);
		mGroupEmpty = (ViewGroup)rootView.findViewById(R.id.body_empty);
		mGroupEmpty.setVisibility(View.GONE);
		mGroupFollowItemEmpty = (ViewGroup)rootView.findViewById(R.id.group_like_empty);
		mGroupFollowItemEmpty.setVisibility(View.GONE);


		mGroupItemSearchEmpty = (ViewGroup)rootView.findViewById(R.id.group_categorysearch_empty);
		mGroupItemSearchEmpty.setVisibility(View.GONE);


		mGroupFollowBrandEmpty = (ViewGroup)rootView.findViewById(R.id.group_brand_empty);
		mGroupFollowBrandEmpty.setVisibility(View.GONE);
		mFollowBrand = (ImageButton)rootView.findViewById(R.id.fragment_top_button_addfollowedbrand);
		mGroupFollowShopEmpty = (ViewGroup)rootView.findViewById(R.id.group_shop_empty);
		mGroupFollowShopEmpty.setVisibility(View.GONE);
		mFollowShop = (ImageButton)rootView.findViewById(R.id.fragment_top_button_addfollowedshop);

		mGroupCategoryEmpty = (ViewGroup)rootView.findViewById(R.id.group_category_empty);
		mGroupCategoryEmpty.setVisibility(View.GONE);
		mEmptyText = (TextView)rootView.findViewById(R.id.body_empty_text);
		if (mFollowBrand != null) {
			mFollowBrand.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BrandListFragment next = new BrandListFragment();
					Bundle args_next = new Bundle();
					next.setArguments(args_next);
					((EFBaseActivity) getActivity()).showFragment(next);
				}
			});
		}
		if (mFollowShop != null) {
			mFollowShop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ショップメニューへ
					final Bundle args_next = new Bundle();
					args_next.putBoolean("extras_follow", true);
					args_next.putBoolean("extras_navigationdown", true);
					Fragment next = new ShopMenuFragment();
					next.setArguments(args_next);

					final StackEntry stack = new StackEntry(next.getClass().getSimpleName(), args_next);
					showSubFragment(next, stack);
				}
			});
		}
		mLikeEmptyTitle = (TextView)rootView.findViewById(R.id.like_empty_title);
		mLikeEmptyTitle.setText(getResources().getString(R.string.item_fav_empty_message_label));
		mItemEmptyLabel = (TextView)rootView.findViewById(R.id.like_empty_text);
		ImageSpan imageSpan = new ImageSpan(getActivity(), R.drawable.icon_star, ImageSpan.ALIGN_BASELINE);
		String convertSign = getResources().getString(R.string.empty_convert_text);
		SpannableString spannableString = new SpannableString(getResources().getString(R.string.item_fav_empty_message));
		// Replaces the first occurrence of the placeholder text with the star icon. The message
		// must contain convertSign, otherwise indexOf gives -1 and setSpan rejects the range.
		spannableString.setSpan(imageSpan, spannableString.toString().indexOf(convertSign), spannableString.toString().indexOf(convertSign) + convertSign.length(), 0);
		mItemEmptyLabel.setText(spannableString);
		mGroupTitle = (ViewGroup)rootView.findViewById(R.id.group_title);
		View header_button_skop = rootView.findViewById(R.id.header_button_shop);
		header_button_skop.setVisibility(View.GONE);
		mItemName = (TextView)rootView.findViewById(R.id.header_text_title);
		mItemName.setVisibility(View.GONE);
		ImageView imageView = (ImageView)rootView.findViewById(R.id.header_image_info);
		imageView.setVisibility(View.VISIBLE);
		imageView.setImageDrawable(getDrawableExtra(
				getResources(), AppConfig.getConfig().itemSettings.header.titleImage));
		// Sets the category name into the title view, which is hidden just above.
		if (mMode != null && Mode.CATEGORY_ALL.equals(mMode) && mCategoryName != null && mCategoryName.length() > 0) {
			mItemName.setText(mCategoryName);
		}

		mList = (PullToRefreshListView)rootView.findViewById(R.id.fragment_item_list_grid);
		mList.setShowIndicator(false);
		mList.setFadingEdgeLength(0);
		// Disables the list's scrolling cache.
		mList.getRefreshableView().setScrollingCacheEnabled(false);

		//add category & special list in header
		headerView = (View) inflater.inflate(R.layout.list_header_cell, mList.getRefreshableView(),false);
		AbsListView.LayoutParams params = (AbsListView.LayoutParams) headerView.getLayoutParams();
		// Temporary height in raw pixels until calcHeaderViewHeight, first run in onResume, sets
		// the dp-based height.
		params.height = 500;
		headerView.setLayoutParams(params);
		// Added as not selectable, so taps on the header area do not reach onItemClick.
		mList.getRefreshableView().addHeaderView(headerView, null, false);
		SetTypeFaceUtil.setSANS_SERIF(headerView);

		expandableListView=(ExpandableListView) headerView.findViewById(R.id.headerListView);


        // The footer holds the paging spinner, shown while more pages may follow, and a bottom
        // spacer that initUI shows only when the tab menu is visible.
        View footerView = inflater.inflate(R.layout.list_footer_cell, null);
        SetTypeFaceUtil.setSANS_SERIF(footerView);
        mList.getRefreshableView().addFooterView(footerView, null, false);
        mFooterLoading = (ViewGroup)footerView.findViewById(R.id.list_footer_loading);
        mFooterBottom = (ViewGroup)footerView.findViewById(R.id.list_footer_bottom);

        // Loads the next page once the last list entry, footer included, is on screen. Requests
        // are made only when rows already exist and no request is running, and only until the end
        // of the data is reached.
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override


			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                  if (!adapterIsEmpty()) {
                	  if (totalItemCount > 0) {
                		  if (totalItemCount == (firstVisibleItem + visibleItemCount)) {
                			  // 末尾までスクロールしたら次のページを読み込む
                			  if (!mOnceRequest && !mLoading && !mEndOfFile) {
                				  // mLoading is set inside requestListData, so further scroll
                				  // events ignore the bottom until the response arrives.
                				  requestListData();
	                              String mediaContext = SLConst.UAConst.MediaContext.PRODUCT_LIST;
	                              String resourceFilter = "";

	      						if (mMode == Mode.FOLLOWBRAND ) {
	      							mediaContext = SLConst.UAConst.MediaContext.PRODUCT_LIST_FOLLOW_BRAND;
	      							resourceFilter = SLConst.UAConst.ResouceFilter.FOLLOW_BRAND;
	                              } else if (mMode == Mode.LIKE) {
	      							mediaContext = SLConst.UAConst.MediaContext.PRODUCT_LIST_LIKE;
	      							resourceFilter = SLConst.UAConst.ResouceFilter.LIKE;
	      						}

	                              EverforthSendLog.getInstance(getActivity()).sendView(
	                              		getActivity(),
	                                	SendLogModelBuilder.getListViewLogModel(
	                                			SLConst.UAConst.Kind.LISTVIEW,
	                                			mediaContext,
	                                			SLConst.UAConst.TriggerOperation.SCROLL,
	                                			SLConst.UAConst.Resouce.PRODUCTCLASS,
	                                			resourceFilter)
	                                );
	                            }
                            }
                        }
                    }
                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                	switch(scrollState) {
                    	case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    		if (mEnableMenu) {
                    		}
                    		break;
                        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        	if (mEnableMenu) {
                        	}
                            break;
                        case AbsListView.OnScrollListener.SCROLL_STATE_FLING: // ignore
                            break;
                        default:
                            break;
                    }
                }
            });

		// Clicks arrive from AdapterOnClickListener with the adapter row position and the tapped
		// image view, because rows themselves are disabled. The view id picks the column, and only
		// an item with a non-empty first image URL opens the detail screen.
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int index;

				for (index = 0; index < ITEM_GRID_CELL_HORIZONTAL_COUNT; index++) {
					if (mCellImageResId[index] == view.getId()) {
						break;
					}
				}

				CellDatas<ItemListModel.ItemData> cellData = mAdapter.getItem(position);
				ItemListModel.ItemData data = cellData.getCellData(index);
				// Index in mItems of the tapped item. For example, row 3 and column 1 give 3*2+1 =
				// 7.
				int number = position * 2 + index;
				if ( data != null && data.getImages() != null &&
						data.getImages().size() != 0 && data.getImages().get(0) != null &&
						data.getImages().get(0).getUrl() != null) {
					String url = data.getImages().get(0).getUrl();
					if (!url.equals("")) {
						Bundle args = new Bundle();
						// Hands over the paging state so the detail fragment can continue loading
						// from the same URL and offset.
						args.putInt("extras_position_of_start_of_having_data", mPositionOfStartOfHavingData);
						args.putInt("extras_current_position", number);
						args.putBoolean("extras_use_bridge_data_for_item", true);
						args.putString("extra_mode", mModeString);
						args.putString("extras_get_url", mRequestURL.getGetUrl());
						args.putInt("extras_limit_request", mLimitRequest);
						args.putBoolean("extras_end_of_file", mEndOfFile);
						args.putBoolean(EXTRAS_SEARCH_COLOR, mSearchColor);
						Fragment next = new ItemPagingDetailFragment();
						next.setArguments(args);
						final StackEntry stack = new StackEntry(next.getClass().getSimpleName(), args);
						stack.itemList = mItems;
						// The detail fragment gets the same list instance through both the
						// StackEntry and the static bridge.
						ActivityBridgeData.items=mItems;
						TopActivity top = (TopActivity)getActivity();
						if (top.mNewItemMan != null && top.mNewItemMan.isNew(data.getId())) {
							AppConfig.getConfig();
							args.putBoolean("extra_new_icon", top.mNewItemMan.isNew(data.getId()));
						}

						showSubFragment(next, stack);

						// Null fields are sent as empty strings, so the action string always has
						// three comma-separated parts.
						String public_at="";
						String product_name="";
						String product_id="";
						try {
							if(data.getPublic_at()!=null)
							{
								public_at=data.getPublic_at();
							}
							if(data.getProduct_name()!=null)
							{
								product_name=data.getProduct_name();
							}
							if(data.getId()!=null)
							{
								product_id=data.getId();
							}
						}catch (Exception e)
						{
							e.getStackTrace();
						}
						// 商品詳細への遷移を送信
						EverforthSendLog.getInstance(getActivity()).sendViewWithAction(
								getActivity(),
								SendLogModelBuilder.getPageViewLogModel(
										SLConst.UAConst.Kind.PAGEVIEW,
										SLConst.UAConst.MediaContext.PRODUCT_DETAIL,
										SLConst.UAConst.TriggerOperation.SELECTION,
										SLConst.UAConst.Resouce.PRODUCTCLASS,
										product_id
								),
								public_at+","+product_name+","+product_id);
					}
				}
			}
		});
		// The adapter already holds rows when the view is recreated, so they show at once without
		// a new request.
		mList.setAdapter(mAdapter);

		// Rebuilds mItemGridListener after the list is set up. Requests made later report to this
		// listener.
		setupListeners();

		// Header data is fetched only once per fragment. When it is already present, the existing
		// adapter is attached again and the same handlers as in getCategoryAndSpecial are wired to
		// the new ExpandableListView.
		if (itemGridHeaderAdapter == null) {
			getCategoryAndSpecial();
		} else {
			expandableListView.setAdapter(itemGridHeaderAdapter);
			expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long l) {
					if (groupPosition == 0) {
						isExpandCategory = !expandableListView.isGroupExpanded(groupPosition);
					} else {
						isExpandSpecial = !expandableListView.isGroupExpanded(groupPosition);
					}


					calcHeaderViewHeight();
					itemGridHeaderAdapter.notifyDataSetChanged();

					return false;
				}
			});

			expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
					if (groupPosition == 0) {
						ImageData selectedChild = (ImageData)itemGridHeaderAdapter.getChild(groupPosition, childPosition);
						final Bundle args = new Bundle();
						args.putString("url", selectedChild.getUrl_link());
						InAppBrowzerFragmentForOnlineStore fragment = new InAppBrowzerFragmentForOnlineStore();
						fragment.setArguments(args);
						((TopActivity)getActivity()).addSubFragment(new StackEntry("InAppBrowzerFragmentForOnlineStore", args));
					}
					return false;
				}
			});

			itemGridHeaderAdapter.notifyDataSetChanged();

			if (isExpandCategory) {
				expandableListView.expandGroup(0);
			}
			if (isExpandSpecial) {
				expandableListView.expandGroup(1);
			}
		}

		// initUI reads mRootView, so the view must be stored first.
		mRootView = rootView;
		initUI();

		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		// Detaches the adapter and listeners, then nulls the view references. Callbacks that
		// arrive later check mList and skip any view work.
		super.onDestroyView();
		
        mList.getRefreshableView().setAdapter(null);
        mList.setAdapter(null);
        mList.setOnRefreshListener((PullToRefreshBase.OnRefreshListener2<ListView>) null);
        mList.setOnScrollListener(null);
        mList.setOnItemClickListener(null);
        mList = null;

        mGroupBody = null;
		mGroupEmpty = null;
		mGroupCategoryEmpty = null;
		mGroupItemSearchEmpty = null;

		mGroupFollowItemEmpty = null;

		mGroupFollowBrandEmpty = null;
		mGroupFollowShopEmpty = null;
		mGroupLoading = null;
        mFooterLoading = null;
        mFooterBottom = null;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Search lists log an extra list-view event on every start, on top of the tab view event
		// below.
		if(mMode == Mode.SEARCH){
    	    		    EverforthSendLog.getInstance(getActivity()).sendView(
    	    		    		getActivity(),
      	    		    SendLogModelBuilder.getListViewLogModel(
      	    		    		SLConst.UAConst.Kind.LISTVIEW,
      	    		    		SLConst.UAConst.MediaContext.PRODUCT_SEARCH_LIST,
      	    		    		"",
      	    		    		SLConst.UAConst.Resouce.PRODUCTCLASS,
      	    		    		""
      	    		    		)
      	    		    );
		}
		// Every start logs a tab view with REFRESH as its trigger.
		sendTabViewUserAction(SLConst.UAConst.TriggerOperation.REFRESH);

		// Shows or hides the activity's tab menu to match this screen. onStop shows it again when
		// it was hidden.
		if(mEnableMenu){
			if(getActivity() != null) {
				((EFBaseActivity)getActivity()).setVisibleTabMenuWithAnim(true);
			}
		}else{
			if(getActivity() != null){
				((EFBaseActivity)getActivity()).setVisibleTabMenuWithAnim(false);
			}
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if(!mEnableMenu){
			if(getActivity() != null) {
				((EFBaseActivity)getActivity()).setVisibleTabMenuWithAnim(true);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume()");
		// Resizes the header for the current expansion state. The header was added with a raw 500
		// px height in onCreateView.
		calcHeaderViewHeight();
		boolean refresh = false;
		// Each mode except SEARCH has its own "need to refresh" setting. It is consumed here:
		// read, then cleared, so a refresh happens only once per request for one.
		if (mMode == Mode.ALL) {
			if (mSetting.getBoolean("need_to_refresh_item_all")) {
				refresh = true;
				mSetting.setBoolean("need_to_refresh_item_all", false);  //未リフレッシュフラグをOFFにする
			}
		} else if (mMode == Mode.FOLLOWBRAND) {
			if (mSetting.getBoolean("need_to_refresh_item_followbrand")) {
				refresh = true;
				mSetting.setBoolean("need_to_refresh_item_followbrand", false);
			}
		} else if (mMode == Mode.FOLLOWSHOP) {
			if (mSetting.getBoolean("need_to_refresh_item_followshop")) {
				refresh = true;
				mSetting.setBoolean("need_to_refresh_item_followshop", false);
			}
		} else if (mMode == Mode.LIKE) {
			if (mSetting.getBoolean("need_to_refresh_item_like")) {
				refresh = true;
				mSetting.setBoolean("need_to_refresh_item_like", false);
			}
		} else if (mMode == Mode.CATEGORY_FOLLOW) {
			if (mSetting.getBoolean("need_to_refresh_item_category_follow")) {
				refresh = true;
				mSetting.setBoolean("need_to_refresh_item_category_follow", false);
			}
		} else if (mMode == Mode.CATEGORY_ALL) {
			if (mSetting.getBoolean("need_to_refresh_item_category_all")) {
				refresh = true;
				mSetting.setBoolean("need_to_refresh_item_category_all", false);
			}
		}

		// A forced refresh empties both the rows and the flat list, allows a new request, and
		// calls clearStartWith on the client with the URL from getClearUrl. The request that
		// follows then starts from offset 0.
		if (refresh) {
			mAdapter.clear();
			mItems.clear();
			mLoading = false;
			mEndOfFile = false;
			mClient.clearStartWith(mRequestURL.getClearUrl());
		}
		// Requests only when nothing is loaded and no request is running. Otherwise, unless a
		// pull-to-refresh is pending, it shows the existing rows and hides every empty view.
		if (adapterIsEmpty() && !mLoading) {
			requestListData();
		} else if (!mPullToRefresh && !adapterIsEmpty()) {
			mGroupLoading.setVisibility(View.GONE);
			mGroupBody.setVisibility(View.VISIBLE);
			mGroupEmpty.setVisibility(View.GONE);

			mGroupFollowItemEmpty.setVisibility(View.GONE);

			mGroupCategoryEmpty.setVisibility(View.GONE);
			mGroupItemSearchEmpty.setVisibility(View.GONE);
			mGroupFollowBrandEmpty.setVisibility(View.GONE);
			mGroupFollowShopEmpty.setVisibility(View.GONE);
		}
		// Clears the item-list badge on the tab menu. The check on mNewItemListMan casts
		// getActivity() before the null check that follows it.
		if (((TopActivity)getActivity()).mNewItemListMan != null) {
			if(getActivity() != null) {
				((EFBaseActivity)getActivity()).setTabMenuNew("pref_new_item_list_manager", false);
			}
		}
	}
	
	/**
	 * Builds the page URL for the current mode and sends it to mItemGridListener. It then reuses
	 * the same URL object to fire a second request for the following page with no listener. The
	 * start offset is mPositionOfStartOfHavingData + mItems.size(), or 0 during pull-to-refresh.
	 * For example, with 40 items loaded and a limit of 40, the page requests start 40 and the
	 * prefetch requests start 80.
	 */
	private void requestListData() {
		mLoading = true;
		int start;
		start = getCurrentStart();
    	ArrayList<String> with = new ArrayList<String>();
    	with.add("powertypeinstance");
    	with.add("content");
		// Every mode uses the same endpoint and adds "product" to the with list. The modes differ
		// in their filter parameters: follow flags, like with like ordering, category criteria, or
		// the search criteria string.
		switch (mMode) {
			case ALL:
				mRequestURL.setUrl(AppConfig.getURLItemsForGET());
				mRequestURL.putParam("_execution_mode", "production");
				with.add("product");
				break;
			case FOLLOWBRAND:
				mRequestURL.setUrl(AppConfig.getURLItemsForGET());
				mRequestURL.putParam("_execution_mode", "production");
				mRequestURL.putParam("followbrand", "true");
				with.add("product");
				break;
			case FOLLOWSHOP:
				mRequestURL.setUrl(AppConfig.getURLItemsForGET());
				mRequestURL.putParam("_execution_mode", "production");
				mRequestURL.putParam("followshop", "true");
				with.add("product");
				break;
			case LIKE:
				mRequestURL.setUrl(AppConfig.getURLItemsForGET());
				mRequestURL.putParam("_execution_mode", "production");
				mRequestURL.putParam("like", "true");
				with.add("product");
				with.add("like");
				mRequestURL.putParam("orderby", "like");
				break;

			case CATEGORY_FOLLOW:
				mRequestURL.setUrl(AppConfig.getURLItemsForGET());
				mRequestURL.putParam("_execution_mode", "production");
				mRequestURL.putParam(mCategory);
				mRequestURL.putParam("followshop", "true");
				with.add("product");
				break;
			case CATEGORY_ALL:
				mRequestURL.setUrl(AppConfig.getURLItemsForGET());
				mRequestURL.putParam("_execution_mode", "production");
				mRequestURL.putParam(mCategory);
				with.add("product");
				break;
			case SEARCH:
				mRequestURL.setUrl(AppConfig.getURLItemsForGET());
				mRequestURL.putParam("_execution_mode", "production");
				mRequestURL.putParam(mSearchCriteria);
				with.add("product");
				break;
			default:
				break;
		}
    	// Joined into one parameter, for example "powertypeinstance,content,product".
    	mRequestURL.putParam("with", TextUtils.join(",", with));
    	mRequestURL.putParam("start", mPullToRefresh ? 0 : start);
    	mRequestURL.putParam("limit", mLimitRequest);
		// requestGet goes through the client. The null listener below means the prefetch result is
		// not handed to this fragment.
		mClient.requestGet(mRequestURL.getGetUrl(), ItemListModel.class, mItemGridListener);
		//先読みRequest発行用のダミーリクエスト
 	   	mRequestURL.putParam("start", (mPullToRefresh ? 0 : start) + mLimitRequest);
 	   	// This overwrites start on the shared mRequestURL. The click handler later passes
 	   	// mRequestURL.getGetUrl() to the detail fragment, so that URL carries the prefetch offset.
 	   	mRequestURL.putParam("limit", mLimitRequest);
   	    final String getNextPageUrl = mRequestURL.getGetUrl();
		// The prefetch is delayed 2000 ms on the first page (start 0) and posted without delay
		// otherwise.
		mHandler.postDelayed(
        new Runnable() {
            @Override
            public void run() {
         	   		mClient.requestGet(getNextPageUrl, ItemListModel.class, null);
            }
        }, start == 0 ? 2000 : 0); // 先読みRequest発行用のダミーリクエスト（初回時だけ待つ）
	}

	/**
	 * Creates the page listener. A successful load goes to setAdapterData. A failure clears
	 * mLoading and shows the body with the empty view if there are no rows, then ends any pending
	 * pull-to-refresh.
	 */
	private void setupListeners() {
		mItemGridListener =
			new FailOverOnLoadListener<ItemListModel>(getActivity(), mClient) {
				@Override
				public void onFailAccess(String apiName, String errorMsg, int errorStatusCode, boolean errorInServer) {
					super.onFailAccess(apiName, errorMsg, errorStatusCode, errorInServer);
					mLoading = false;
					mAdapter.notifyDataSetChanged();
					// The view may have been destroyed while the request was in flight. In that
					// case only the pull-to-refresh flag is reset.
					if (mList != null) {
						mGroupLoading.setVisibility(View.GONE);
						mGroupBody.setVisibility(View.VISIBLE);
						mFooterLoading.setVisibility(mEndOfFile || mOnceRequest ? View.GONE : View.VISIBLE);
						if (adapterIsEmpty()) {
							mGroupEmpty.setVisibility(View.VISIBLE);
							mFooterLoading.setVisibility(View.GONE);
						} else {
							mGroupEmpty.setVisibility(View.GONE);
						}
						if (mPullToRefresh) {
							mPullToRefresh = false;
							mList.onRefreshComplete();
						}
					} else {
						mPullToRefresh = false;
					}
				}
				@Override
				public void onLoad(String apiName, ItemListModel model) {
					Log.d(TAG, "onLoad()");
				    setAdapterData(model);
				}
			};
	}
	
	/**
	 * Merges a page into the adapter. A pull-to-refresh first clears everything. Then the last row
	 * is reopened if it has a free slot, each item is appended to mItems and to the current row,
	 * and each row that fills up is added. Finally it decides whether more pages remain, updates
	 * the new-item badge and switches the visible view group.
	 */
	private void setAdapterData(BaseCacheModel model) {
		ArrayList<ItemListModel.ItemData> Items = ((ItemListModel) model).getData();
		boolean accessFlg = false; // 1件以上取得できたか
		if (mPullToRefresh) {
			mEndOfFile = false;
			mAdapter.clear();
			mItems.clear();
		}
		// Scrolls back to the top when the grid starts from empty, for example after a refresh.
		if (adapterIsEmpty() && mList != null) {
	  	  	mList.getRefreshableView().setSelection(0);
		}
		
		if (Items != null) {

			// A partly filled last row is taken out and refilled. For example, if the last row
			// holds one item, the first item of the new page goes into its second slot, and the
			// row is then added back at the end.
			CellDatas<ItemListModel.ItemData> cellDatas = (mAdapter.getCount() > 0)
					? mAdapter.getItem(mAdapter.getCount() - 1)
					: null;
			if (cellDatas != null) {
				if (cellDatas.checkCellData()) {
					mAdapter.remove(cellDatas);
				} else {
					cellDatas = null;
				}
			}
	
			// Each item goes into mItems as well, so mItems and the rows keep the same order: item
			// k sits in row k / 2.
			for (ItemListModel.ItemData data : Items) {
				mItems.add(data);
	
	            if (cellDatas == null || !cellDatas.checkCellData()) {
	            	cellDatas = new CellDatas<ItemListModel.ItemData>(ITEM_GRID_CELL_HORIZONTAL_COUNT);
                }
	            cellDatas.setCellData(data);
	            // A row is added as soon as both slots are filled. A row that is still open after
	            // the loop is added once below, so an odd count leaves the last row with one empty
	            // slot.
	            if (!cellDatas.checkCellData()) {
					mAdapter.add(cellDatas);
					cellDatas = null;
				}
				accessFlg = true;
			}
			if (cellDatas != null) {
				mAdapter.add(cellDatas);
			}

		}
		mLoading = false;
		// accessFlg is true only when Items was non-null and non-empty, so the Items.size() check
		// below is reached only with a real list. With a limit of 40, a page of 15 items ends
		// paging.
		if (!accessFlg || mOnceRequest) {
	    	// 取得データが0件の場合、もしくは一度だけのリクエストであればループを終了させる
			mEndOfFile = true;
		} else if (mLimitRequest > Items.size()) {
	    	// リクエスト時の制限よりも少ない場合は終端と判断する
			mEndOfFile = true;
		}

		// New-item tracking runs only when the activity has mNewItemMan. Every item of this page
		// is registered, and the tab badge shows while mNewMan.count() is above zero.
		if (getActivity() != null && ((TopActivity)getActivity()).mNewItemMan != null) {
			ArrayList<NewIconShowable> newItems = new ArrayList<NewIconShowable>();
			if (Items != null) {
				for(ItemListModel.ItemData data: Items){
					newItems.add(data);
				}
			}
			mNewMan.registAll(newItems);
			if(getActivity() != null) {
				((EFBaseActivity)getActivity()).setTabMenuNew("pref_new_item_list_manager", mNewMan.count() > 0);
			}
		}


		mAdapter.notifyDataSetChanged();
		if (mList != null) {
			mGroupLoading.setVisibility(View.GONE);
			mGroupBody.setVisibility(View.VISIBLE);
			// The empty view depends on the mode. The follow modes show a follow prompt until the
			// user follows something, and after that a specific empty message. LIKE, SEARCH and
			// CATEGORY_ALL have their own groups, and the other modes use the generic message.
			if (adapterIsEmpty()) {
				switch (mMode) {
            	case FOLLOWBRAND:
					if (!mSetting.getBoolean("followed_brand")) {
						mGroupFollowBrandEmpty.setVisibility(View.VISIBLE);
					} else {
						mGroupEmpty.setVisibility(View.VISIBLE);
						mEmptyText.setText(R.string.warning_empty_followed_brand);
					}
            		break;
            	case FOLLOWSHOP:
					if (!mSetting.getBoolean("followed_shop")) {
						mGroupFollowShopEmpty.setVisibility(View.VISIBLE);
					} else {
						mGroupEmpty.setVisibility(View.VISIBLE);
						mEmptyText.setText(R.string.warning_empty_followed_shop);
					}
            		break;
            	case LIKE:
            		mGroupFollowItemEmpty.setVisibility(View.VISIBLE);
            		break;
            	case SEARCH:
            		mGroupItemSearchEmpty.setVisibility(View.VISIBLE);
            		break;
            	case CATEGORY_ALL:
            		mGroupCategoryEmpty.setVisibility(View.VISIBLE);
            		break;

            	default:
            		mGroupEmpty.setVisibility(View.VISIBLE);
            		mEmptyText.setText(R.string.warning_empty);
            		break;
            	}
			} else {
				mGroupEmpty.setVisibility(View.GONE);
				mGroupFollowShopEmpty.setVisibility(View.GONE);
				mGroupFollowBrandEmpty.setVisibility(View.GONE);
				mGroupFollowItemEmpty.setVisibility(View.GONE);
				mGroupCategoryEmpty.setVisibility(View.GONE);
				mGroupItemSearchEmpty.setVisibility(View.GONE);
			}
			// The footer spinner stays visible only while more pages may follow.
			mFooterLoading.setVisibility(mEndOfFile || mOnceRequest ? View.GONE : View.VISIBLE);
			if (mPullToRefresh) {
				mPullToRefresh = false;
				mList.onRefreshComplete();
			}
		} else {
			mPullToRefresh = false;
		}
	}
	
	/**
	 * Treats a missing adapter the same as an empty one.
	 */
	private boolean adapterIsEmpty() {
		return mAdapter == null || mAdapter.getCount() == 0;
	}


	private View headerView = null;

	/**
	 * Multiplies by the display density. For example, 150 dp at density 3.0 gives 450 px.
	 */
	public static float convertDp2Px(float dp, Context context){
		float density = context.getResources().getDisplayMetrics().density;
		float pixel = dp * density;
		Log.d("","itemgrid header height =" + pixel);
		return pixel;
	}

	/**
	 * Offset of the next item to request from the server.
	 */
	private int getCurrentStart() {
	    return mPositionOfStartOfHavingData + mItems.size();
	}

	@Override
	public void reloadWithData(Bundle args) {
	Log.d(TAG, "reloadWithData");
		// Null args leave every setting, and mRequestURL, unchanged. A mode string that is missing
		// or unknown keeps the previous mode, which starts as ALL.
		if (args != null) {
			mEnableTitle = args.getBoolean(EXTRAS_SHOW_TITLE, true );
			mEnableMenu = args.getBoolean(EXTRAS_SHOW_MENU, true );
			mCategoryName = args.getString(EXTRAS_CATEGORY_NAME);
			mModeString = args.getString("extra_mode");
			AppConfig.getConfig();
			if (MODE_ALL.equals(mModeString)) {
				mMode = Mode.ALL;
			} else if (MODE_FOLLOWBRAND.equals(mModeString)) {
				mMode = Mode.FOLLOWBRAND;

			} else if ("mode_followshop".equals(mModeString)) {
				mMode = Mode.FOLLOWSHOP;
			}else if (MODE_LIKE.equals(mModeString)) {
				mMode = Mode.LIKE;
				// LIKE mode also clears any pending pull-to-refresh.
				mPullToRefresh = false;
			}else if (MODE_CATEGORY_FOLLOW.equals(mModeString)) {
				mMode = Mode.CATEGORY_FOLLOW;

			} else if (MODE_CATEGORY_ALL.equals(mModeString)) {
				mMode = Mode.CATEGORY_ALL;
				// A category list always hides the tab menu, whatever EXTRAS_SHOW_MENU says.
				// Because of this, initUI shows the back button.
				mEnableMenu = false;
			} else if (MODE_SEARCH.equals(mModeString)) {
				mMode = Mode.SEARCH;
			}
			mCategory = args.getString(EXTRAS_CATEGORY);
			mSearchCriteria = args.getString(EXTRAS_SEARCH);
			mSearchColor = args.getBoolean(EXTRAS_SEARCH_COLOR, false);
			// A fresh URL object, so parameters from a previous mode are not carried over.
			// requestListData sets the endpoint again on each call.
			mRequestURL = new RequestUrlUtil();
			mRequestURL.setUrl(AppConfig.getURLItemsForGET());

		}
	}

	/**
	 * Applies the argument flags to the views. It needs mRootView, the footer and mList, so it
	 * runs at the end of onCreateView.
	 */
	@Override
	public void initUI() {
		// A freshly created view shows the spinner only if paging has not already ended.
		mFooterLoading.setVisibility((!mOnceRequest && !mEndOfFile) ? View.VISIBLE : View.GONE);
		mFooterBottom.setVisibility(mEnableMenu ? View.VISIBLE : View.GONE);
		// The title bar is collapsed by zero height rather than hidden. The search mode keeps the
		// title but drops its divider.
		if (!mEnableTitle) {
			ViewGroup.LayoutParams params = mGroupTitle.getLayoutParams();
			params.height = 0;
			mGroupTitle.setLayoutParams(params);
		} else if ( Mode.SEARCH.equals(mMode)) {
			mRootView.findViewById(R.id.header_divider).setVisibility(View.GONE);
		}
		// The back button is shown only when the tab menu is hidden. INVISIBLE keeps its layout
		// space.
		if (mEnableMenu) {
			mRootView.findViewById(R.id.header_button_back).setVisibility(View.INVISIBLE);
		} else {
			mRootView.findViewById(R.id.header_button_back).setVisibility(View.VISIBLE);
		}
		// Pull from the top reloads the list, pull from the bottom does nothing.
		if (mEnableRefresh) {
			mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			mList.setOnRefreshListener(
			new PullToRefreshBase.OnRefreshListener2<ListView>() {
			    	@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	               // A refresh starts only when no page request is running. Otherwise the pull
	               // indicator is dismissed at once, and the load in progress is left alone.
	               if (!mLoading) {
							mGroupFollowBrandEmpty.setVisibility(View.GONE);
							mGroupFollowShopEmpty.setVisibility(View.GONE);
							mGroupFollowItemEmpty.setVisibility(View.GONE);
							mGroupCategoryEmpty.setVisibility(View.GONE);
							mGroupItemSearchEmpty.setVisibility(View.GONE);
							mGroupEmpty.setVisibility(View.GONE);
			    			mPullToRefresh = true;
			    			requestListData();
			    			sendTabViewUserAction(SLConst.UAConst.TriggerOperation.REFRESH);
						} else {
							mList.onRefreshComplete();
						}
					}
	
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}
			});
		} else {
			mList.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		mRootView.findViewById(R.id.header_button_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goBack();
					}
				});
	}

	/**
	 * Logs a product-list view with the given trigger. FOLLOWBRAND and LIKE have their own context
	 * and filter, and every other mode logs the generic product list with an empty filter.
	 */
	public void sendTabViewUserAction(String triggerOperation) {
        String mediaContext = SLConst.UAConst.MediaContext.PRODUCT_LIST;
        String resourceFilter = "";

		if (mMode == Mode.FOLLOWBRAND ) {
			mediaContext = SLConst.UAConst.MediaContext.PRODUCT_LIST_FOLLOW_BRAND;
			resourceFilter = SLConst.UAConst.ResouceFilter.FOLLOW_BRAND;
        } else if (mMode == Mode.LIKE) {
			mediaContext = SLConst.UAConst.MediaContext.PRODUCT_LIST_LIKE;
			resourceFilter = SLConst.UAConst.ResouceFilter.LIKE;
		}

        EverforthSendLog.getInstance(getActivity()).sendView(
        		getActivity(),
          	SendLogModelBuilder.getListViewLogModel(
          			SLConst.UAConst.Kind.LISTVIEW,
          			mediaContext,
          			triggerOperation,
          			SLConst.UAConst.Resouce.PRODUCTCLASS,
          			resourceFilter)
          );
	}

	/**
	 * Returning false reports the key as not handled by this fragment.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

    /**
     * Adapter whose items are CellDatas rows of two items. It recycles row views through
     * ViewHolder, and it loads each photo through the image cache with the placeholder drawn
     * first.
     */
    public class ItemArrayAdapter extends ArrayAdapter<CellDatas<ItemListModel.ItemData>> {

        private final static String TAG = "ItemArrayAdapter";

        private LayoutInflater mInflater;
        private int mResource;
        private HttpImageCacheManager mHICM;

        public ItemArrayAdapter(Context context, int resource, int textViewResourceId,
                HttpImageCacheManager HICM) {
            super(context, resource, textViewResourceId);
            mInflater = LayoutInflater.from(context);
            mResource = resource;
            mHICM = HICM;
        }

        @Override
        public CellDatas<ItemListModel.ItemData> getItem(int position) {
            CellDatas<ItemListModel.ItemData> item = null;
            item = (CellDatas<ItemListModel.ItemData>)super.getItem(position);

            return item;
        }
        
        /**
         * Disabling every row keeps the ListView from handling row taps. Clicks come only from the
         * image views, through AdapterOnClickListener.
         */
        @Override
        public boolean isEnabled(int pos) {
            return false;
        }
        
        /**
         * View references for one row, indexed by column, plus the shared click listener for both
         * photos of the row.
         */
        public class ViewHolder {
            public int position;
			public ViewGroup[] cell = new ViewGroup[2];
            public ImageView[] imageView = new ImageView[2];
            public ViewGroup[] imageLayer = new ViewGroup[2];
            public ImageView[] newImageView = new ImageView[2];
            public AdapterOnClickListener listener = new AdapterOnClickListener();
        }

		/**
		 * Forwards a photo tap to the list's item click handling with the row position and the
		 * tapped view. onItemClick then reads the column from the view id.
		 */
		public class AdapterOnClickListener implements View.OnClickListener {
			public int position;
			public ViewGroup parent;

			@Override
			public void onClick(View v) {
				((ListView)parent).performItemClick(v, position, v.getId());
			}
		}

        /**
         * Inflates and measures a row once, then reuses it through the holder. Each call fills
         * both columns from the CellDatas at this position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            if (convertView == null) {
                view = mInflater.inflate(mResource, null);
                SetTypeFaceUtil.setSANS_SERIF(view);
                holder = new ViewHolder();
                holder.listener.parent = parent;
                // Photo width is the screen width minus the scaled padding, split in two. For
                // example, a 1080 px screen with a scale of 3 gives (1080 - 3*22) / 2 = 507 px.
                // Since the ratio is 1.0, the height is also 507, and only the height is set on
                // the view.
                double itemsPhotoWidth = (Resources.getSystem().getDisplayMetrics().widthPixels
						  - Util.getDisplayScale(getContext()) * (CELL_PADDING_AND_MARGIN * 2 + LIST_ROW_PADDING))
							 / ((float)ITEM_GRID_CELL_HORIZONTAL_COUNT);
                int itemPhotoSize[] = {
                		(int)itemsPhotoWidth, // width
                		(int)(itemsPhotoWidth/PHOTO_WIDTH_DIV_HEIGHT_RATIO)  // height
                };

                Timber.d("photoSize: %d x %d", itemPhotoSize[0], itemPhotoSize[1]);

				for (int cellIndex = 0; cellIndex < ITEM_GRID_CELL_HORIZONTAL_COUNT; cellIndex++) {
                    holder.imageView[cellIndex] = (ImageView)view.findViewById(mCellImageResId[cellIndex]);
                    holder.imageView[cellIndex].setOnClickListener(holder.listener);
                    holder.imageLayer[cellIndex] = (ViewGroup)view.findViewById(mCellImageLayerResId[cellIndex]);
                    holder.imageView[cellIndex].getLayoutParams().height = itemPhotoSize[1];
					holder.newImageView[cellIndex] = (ImageView)view.findViewById(mCellNewImageLayerResId[cellIndex]);
            }
                view.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
                view = convertView;
            }

            
            // getItem(int)から届いたItemを当てはめる
            CellDatas<ItemListModel.ItemData> item = getItem(position);
            if (item != null) {
            	int cellIndex = 0;
                for (cellIndex = 0; cellIndex < ITEM_GRID_CELL_HORIZONTAL_COUNT; cellIndex++) {
                    // A null slot is the empty right-hand cell of the last row when the item count
                    // is odd.
                    final ItemListModel.ItemData data = item.getCellData(cellIndex);
                    if (data != null) {
                    	Log.d(TAG, "set image");
        			    try {
        			    	holder.imageView[cellIndex].setVisibility(View.VISIBLE);
        			    	holder.imageLayer[cellIndex].setVisibility(View.VISIBLE);
        			    	holder.imageView[cellIndex].setEnabled(true);
							// The placeholder is drawn first so a recycled view does not keep
							// showing the previous item's photo while the new one loads.
							if (mNonImageBmp != null) {
								holder.imageView[cellIndex].setImageBitmap(mNonImageBmp);
			 			    }
							String url = null;
							// Normal lists use the thumbnail of the item's first image. Color
							// search scans products, then powertypes, then images, and uses the
							// first non-empty URL. The labeled break leaves all three loops at
							// once.
							if (!mSearchColor) {
								// 画像
								if (data.getImages() != null && data.getImages().size() > 0) {
									url = S3ImageUrl.changeToThumbImage(data.getImages().get(0).getUrl());
								}
							} else {
								// パワタイメインカラー
								if (data.getProducts() != null) {
									powertypeLoop:
										for (ProductData productData: data.getProducts()) {
											for (PowertypeData powertypeData: productData.getPowertypes()) {
												for (ImageData imageData: powertypeData.getImages()) {
													if (imageData.getUrl() != null && !"".equals(imageData.getUrl())) {
														url = S3ImageUrl.changeToThumbImage(imageData.getUrl());
														break powertypeLoop;
													}
												}
										}
									}
								}
							}
							// When no URL is found the placeholder stays.
							if (url != null) {
								mHICM.request(url, holder.imageView[cellIndex], R.anim.image_faidin);
								}

							AppConfig.getConfig();

								// The new badge uses the activity's manager, which must exist
								// here. Any exception in this cell is logged and the row still
								// binds.
								if (((TopActivity)getActivity()).mNewItemMan.isNew(data.getId())) {
							holder.newImageView[cellIndex].setVisibility(View.VISIBLE);
									Log.d("","item isNew " + data.getId());
								} else {
							holder.newImageView[cellIndex].setVisibility(View.GONE);
									Log.d("","item is not New " + data.getId());
								}

					    } catch (Exception ex) {
					    	// A failure in one cell leaves that cell partly bound, and the loop
					    	// continues with the next column.
					    	Log.e(TAG, ex.getMessage(), ex);
					    }
                    } else {
	                    	// INVISIBLE keeps the column's space, so a lone item stays on the
	                    	// left. Disabling the view keeps the empty cell from sending clicks.
	                    	holder.imageView[cellIndex].setVisibility(View.INVISIBLE);
                    	holder.imageLayer[cellIndex].setVisibility(View.INVISIBLE);
	                    	holder.imageView[cellIndex].setEnabled(false);
						if (mNonImageBmp != null) {
							holder.imageView[cellIndex].setImageBitmap(mNonImageBmp);
						}
					}
                }
				// Updated on every bind, so a recycled row reports its current position.
				holder.listener.position = position;
            }
            return view;
        }

    }

    private Drawable getDrawableExtra(Resources resources, int resId) {
        return ResourcesCompat.getDrawable(resources, resId, null);
    }

	/**
	 * Answers new-status queries from mNewMan, and reports "not new" before mNewMan exists.
	 */
	private final NewsAdapter.NewStatusHandler mNewStatusHandler = new NewsAdapter.NewStatusHandler() {
		@Override
		public boolean isNew(String code) {
			return mNewMan != null ? mNewMan.isNew(code) : false;
		}
	};


}

/*
 * Shows a paged two-column grid of snap images for one of five modes (all, followed shops,
 * followed brands, liked, search) and opens a detail entry when an image is tapped. The mode is
 * read from the arguments in reloadWithData, which builds the request URL; onResume starts the
 * first load once the adapter is empty, and reaching the bottom of the list or pulling down loads
 * more. requestListData fetches one page into setAdapterData and also prefetches the next page.
 * setAdapterData packs snaps two per row into CellDatas, keeps a flat copy in mSnaps, and updates
 * the loading, body and empty views. The flags mLoading, mEndOfFile, mPullToRefresh and
 * mOnceRequest are shared by the scroll, refresh, resume and response paths to decide whether
 * another request may start.
 */
package com.seldezo.androidstudiotemplate;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.base.StackEntry.StackEntryHolder;
import com.seldezo.androidstudiotemplate.model.SnapListModel;
import com.seldezo.androidstudiotemplate.util.EverforthSendLog;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.seldezo.androidstudiotemplate.util.SLConst.UAConst;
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
import com.quanovo.libv2.view.drampicker.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import timber.log.Timber;

public class StylingGridFragment extends EFBaseFragment {

	private static final String TAG = "StylingGridFragment";

	/**
	 * Argument keys read by reloadWithData; both default to true when absent.
	 */
	public static final String EXTRA_SHOW_TITLE = "extra_show_title";
	public static final String EXTRA_SHOW_MENU = "extra_show_menu";

	/**
	 * 検索結果用
	 */
	public static final String EXTRA_SEARCH = "extra_search";

	/**
	 * 全スタイリング
	 */
	public static final String MODE_ALL = "mode_all";

	/**
	 * フォローショップのスタイリング
	 */
	public static final String MODE_FOLLOWSHOP = "mode_followshop";

	/**
	 * フォローブランドのスタイリング
	 */
	public static final String MODE_FOLLOWBRAND = "mode_followbrand";

	/**
	 * いいねしたスタイリング
	 */
	public static final String MODE_LIKE = "mode_like";

	/**
	 * 検索のスタイリング
	 */
	public static final String MODE_SEARCH = "mode_search";

	/**
	 * スタイリングのグリッド
	 */
	private static final int STYLING_GRID_CELL_HORIZONTAL_COUNT = 2;
	/**
	 * Layout sizes in density-independent units; getView multiplies them by the display scale to
	 * find the space left for the photos.
	 */
	private static final int LIST_ROW_PADDING = 10;
	private static final int CELL_PADDING_AND_MARGIN = 13;
	private static final double PHOTO_WIDTH_DIV_HEIGHT_RATIO = 0.8; // 正確な0.75ではない

    /**
     * Built in reloadWithData from the mode; requestListData rewrites its start and limit params
     * before each request.
     */
    private RequestUrlUtil mRequestURL;
	/**
	 * Raw mode string from the arguments, forwarded unchanged to the detail entry under
	 * "extra_mode".
	 */
	private String mModeString;
	private Mode mMode = Mode.ALL;
	/**
	 * Extra query taken from the arguments in search mode, appended to the request and forwarded
	 * to the detail entry.
	 */
	public String mSearchCriteria;

	/**
	 * Holds one CellDatas per grid row, so its count is roughly half of mSnaps.size().
	 */
	private SnapArrayAdapter mAdapter;

	/**
	 * Flat list of every loaded snap in server order; the index computed on tap points into this
	 * list, and its size sets the next page offset.
	 */
	private ArrayList<SnapListModel.SnapData> mSnaps;

	private PullToRefreshListView mList;

	public enum Mode {
		ALL,
		FOLLOWSHOP,
		FOLLOWBRAND,
		LIKE,
		SEARCH
	}

	/**
	 * スタイリングのレイアウトに変更したらここも
	 */
	private int[] mCellImageResId = new int[] {
			R.id.grid_cell_simple_photo_image1,
			R.id.grid_cell_simple_photo_image2
	};

	/**
	 * スタイリングのレイアウトに変更したらここも
	 */
	private int[] mCellImageLayerResId = new int[] {
			R.id.grid_cell_simple_photo_image_layer1,
			R.id.grid_cell_simple_photo_image_layer2
	};

	/**
	 * Handles the visible page response; created in setupListeners, which must run before the
	 * first requestListData.
	 */
	private FailOverOnLoadListener<SnapListModel> mSnapGridListener;
	/**
	 * Plain listener for the prefetched next page, whose result is not put into the grid here.
	 */
	private FailOverOnLoadListener<SnapListModel> mDummyListener;

	private ViewGroup mGroupLoading;
	private ViewGroup mFooterLoading;
	private ViewGroup mFooterBottom;
	private ViewGroup mGroupBody;
	private ViewGroup mGroupEmpty;
	private ViewGroup mGroupFollowShopEmpty;
	private ViewGroup mGroupFollowBrandEmpty;
	private ViewGroup mGroupFollowSnapEmpty;
	private ViewGroup mGroupTitle;
	private TextView mEmptyText;
	private View mRootView;

	private ImageButton mFollowShop;
	private ImageButton mFollowBrand;
	private TextView mLikeEmptyTitle;
	private TextView mSnapEmptyLabel;
	private boolean mEnableTitle = true;
	private boolean mEnableMenu = true;
	private boolean mEnableRefresh = true;

	/**
	 * Server offset of the first held snap; getCurrentStart adds mSnaps.size() to it, and it is
	 * passed on to the detail entry.
	 */
	private int mPositionOfStartOfHavingData;
	/**
	 * Page size, set to 40 in onCreateView and sent as the limit param.
	 */
	private int mLimitRequest;

	/**
	 * When true, no bottom-of-list paging runs, the footer spinner stays hidden, and any response
	 * marks the end of data.
	 */
	private boolean mOnceRequest;
	/**
	 * True from requestListData until a response or failure arrives; blocks overlapping page and
	 * refresh requests.
	 */
	private boolean mLoading;
	/**
	 * Set once a page comes back shorter than the limit or empty; stops further paging and hides
	 * the footer spinner.
	 */
	private boolean mEndOfFile;
	/**
	 * Set by a pull-down so the next request starts at offset 0 and setAdapterData replaces
	 * instead of appends.
	 */
	private boolean mPullToRefresh;

	public StylingGridFragment()
	{

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The adapter and list exist before any view, so a response or onResume check can use them
		// even before onCreateView has run.
		mAdapter = new SnapArrayAdapter(getActivity(), R.layout.list_row_cell_styling_photo, android.R.layout.simple_list_item_multiple_choice, mHICM);
		mSnaps = new ArrayList<SnapListModel.SnapData>();
		Bundle extras = getArguments();
		if (extras != null) {
			// Sets mode, flags and mRequestURL now, because onCreateView, onResume and
			// requestListData all read them.
			reloadWithData(extras);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Page size is fixed here, before any request can be made from onResume.
		mLimitRequest = 40;

		View v = (View) inflater.inflate(R.layout.fragment_styling_grid, container, false);

		SetTypeFaceUtil.setSANS_SERIF(v);

		mGroupLoading = (ViewGroup) v.findViewById(R.id.group_loading);

		TextView loadingTextView = (TextView) v.findViewById(R.id.group_loading_text);
		loadingTextView.setTypeface(Typeface.DEFAULT_BOLD);

		mGroupBody = (ViewGroup) v.findViewById(R.id.group_body);
		mGroupEmpty = (ViewGroup) v.findViewById(R.id.body_empty);
		mGroupFollowShopEmpty = (ViewGroup) v.findViewById(R.id.group_shop_empty);
		mGroupFollowShopEmpty.setVisibility(View.GONE);
		mFollowShop = (ImageButton) v.findViewById(R.id.fragment_top_button_addfollowedshop);

		mGroupFollowBrandEmpty = (ViewGroup) v.findViewById(R.id.group_brand_empty);
		mGroupFollowBrandEmpty.setVisibility(View.GONE);

		mFollowBrand = (ImageButton) v.findViewById(R.id.fragment_top_button_addfollowedbrand);

		mGroupFollowSnapEmpty = (ViewGroup) v.findViewById(R.id.group_like_empty);
		mGroupFollowSnapEmpty.setVisibility(View.GONE);

		// The follow buttons are looked up but may be missing from the layout, hence the null
		// checks.
		if(mFollowShop != null){
			mFollowShop.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					Bundle args = new Bundle();
					// The shop menu entry is opened in follow mode; it is pushed onto the
					// activity's sub-fragment stack rather than shown directly.
					args.putBoolean("extras_follow", true);
					args.putBoolean("extras_navigationdown", true);
					Fragment frag = new ShopMenuFragment();
					frag.setArguments(args);

					StackEntry stackEntry = new StackEntry("ShopMenuFragment", args);

					((StackEntryHolder)mActivity).addSubFragment(stackEntry);
				}
			});
		}

		if(mFollowBrand != null){
			mFollowBrand.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					Bundle args = new Bundle();
					Fragment frag = new BrandListFragment();
					frag.setArguments(args);
					((EFBaseActivity)getActivity()).showFragment(frag);
				}
			});
		}

		mEmptyText = (TextView) v.findViewById(R.id.body_empty_text);
		mLikeEmptyTitle = (TextView) v.findViewById(R.id.like_empty_title);
		mLikeEmptyTitle.setText(getResources().getString(R.string.styling_fav_empty_message_label));

		mSnapEmptyLabel = (TextView) v.findViewById(R.id.like_empty_text);
		// The first occurrence of the placeholder text inside the empty-likes message is covered
		// by a star icon aligned to the text baseline.
		ImageSpan  imageSpan = new ImageSpan(getActivity(), R.drawable.icon_star, ImageSpan.ALIGN_BASELINE );
		final String text = getResources().getString(R.string.empty_convert_text);
		final SpannableString span = new SpannableString(getResources().getString(R.string.styling_fav_empty_message));
		span.setSpan(imageSpan, span.toString().indexOf(text), span.toString().indexOf(text) + text.length(), 0);
		mSnapEmptyLabel.setText(span);

		mGroupTitle = (ViewGroup) v.findViewById(R.id.group_title);
		mList = (PullToRefreshListView) v.findViewById(R.id.fragment_item_list_grid);
		mList.setShowIndicator(false);
		mList.setFadingEdgeLength(0);
		mList.getRefreshableView().setScrollingCacheEnabled(false);

		View lhv = inflater.inflate(R.layout.list_header_cell, null);
		SetTypeFaceUtil.setSANS_SERIF(lhv);
		// Header and footer are added as non-selectable; the footer carries the loading spinner
		// and a bottom area shown only with the menu.
		mList.getRefreshableView().addHeaderView(lhv, null, false);

		View lfv = inflater.inflate(R.layout.list_footer_cell, null);
		SetTypeFaceUtil.setSANS_SERIF(lfv);
		mList.getRefreshableView().addFooterView(lfv, null, false);

		mFooterLoading = (ViewGroup) lfv.findViewById(R.id.list_footer_loading);
		// The spinner shows only while more pages can still arrive.
		mFooterLoading.setVisibility((mOnceRequest || mEndOfFile) ? View.GONE : View.VISIBLE);

		mFooterBottom = (ViewGroup) lfv.findViewById(R.id.list_footer_bottom);
		mFooterBottom.setVisibility(mEnableMenu ? View.VISIBLE : View.GONE);

		// With refresh disabled the list gets no refresh listener at all.
		if (mEnableRefresh) {
			mList.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
			mList.setOnRefreshListener(new OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
				{
					// If a load is already running, the refresh is closed at once so the pull
					// indicator does not stay spinning; otherwise empty views are hidden and a
					// reload from offset 0 starts.
					if (!mLoading) {
						mGroupFollowShopEmpty.setVisibility(View.GONE);
						mGroupFollowBrandEmpty.setVisibility(View.GONE);
						mGroupFollowSnapEmpty.setVisibility(View.GONE);
						mGroupEmpty.setVisibility(View.GONE);
						mPullToRefresh = true;

						requestListData();
						sendTabViewUserAction(TriggerOperation.REFRESH);
					} else {
						mList.onRefreshComplete();
					}
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
				{
				}
			});
		} else {
			mList.setMode(PullToRefreshBase.Mode.DISABLED);
		}

		mList.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// totalItemCount includes header and footer, so the test fires when the footer row
				// becomes visible; the flags keep it from firing during a load, after the end, or
				// in single-request mode.
				if(!adapterIsEmpty() && totalItemCount > 0 && totalItemCount == (firstVisibleItem + visibleItemCount) && !mOnceRequest && !mLoading && !mEndOfFile){

					// The next page starts at getCurrentStart, e.g. 40 loaded snaps give start 40
					// with the prefetch at 80.
					requestListData();
					String mediaContext = UAConst.MediaContext.SNAP_LIST;
					String resourceFilter = "";

					// Picks the log context and filter for the mode; all and search fall back to
					// the plain snap list with an empty filter.
					if(mMode == Mode.FOLLOWSHOP){
						mediaContext = UAConst.MediaContext.SNAP_LIST_FOLLOW_SHOP;
						resourceFilter = UAConst.ResouceFilter.FOLLOW_SHOP;
					} else if(mMode == Mode.FOLLOWBRAND){
						mediaContext = UAConst.MediaContext.SNAP_LIST_FOLLOW_BRAND;
						resourceFilter = UAConst.ResouceFilter.FOLLOW_BRAND;
					} else if(mMode == Mode.LIKE){
						mediaContext = UAConst.MediaContext.SNAP_LIST_LIKE;
						resourceFilter = UAConst.ResouceFilter.LIKE;
					}

					EverforthSendLog.getInstance(getActivity())
						.sendView(getActivity()
								, SendLogModelBuilder.getListViewLogModel(
                                    UAConst.Kind.LISTVIEW,
                                    mediaContext,
                                    TriggerOperation.SCROLL,
                                    UAConst.Resouce.SNAP,
                                    resourceFilter
                                )
						);
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				switch (scrollState) {
					case OnScrollListener.SCROLL_STATE_IDLE:
						if(mEnableMenu){

						}
						break;
					case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						if(mEnableMenu) {

						}
						break;
				}
			}

		});
		mList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Reads the URL as last set by requestListData, which carries the most recent
				// start and limit params.
				String getURL = mRequestURL.getGetUrl();
				// The tapped image's id is matched against the per-column ids to find the column.
				int n = STYLING_GRID_CELL_HORIZONTAL_COUNT;
				for (int i = 0; i < STYLING_GRID_CELL_HORIZONTAL_COUNT; i++) {
					if (mCellImageResId[i] == view.getId()) {
						n = i;
						break;
					}
				}
				// Row position times two plus column gives the flat index into mSnaps, e.g. row 3,
				// right image gives 3 * 2 + 1 = 7.
				int index = position * STYLING_GRID_CELL_HORIZONTAL_COUNT + n;
				Bundle args = new Bundle();

				// Paging state is passed along so the detail screen can continue loading from
				// where this grid stopped.
				args.putInt("extras_position_of_start_of_having_data", mPositionOfStartOfHavingData);
				args.putInt("extras_current_position", index);
				args.putBoolean("extras_use_bridge_data_for_snap", true);
				args.putString("extra_mode", mModeString);
				args.putString("extras_get_url", getURL);
				args.putInt("extras_limit_request", mLimitRequest);
				args.putBoolean("extras_end_of_file", mEndOfFile);
				if (Mode.SEARCH == mMode) {
					args.putString(EXTRA_SEARCH, mSearchCriteria);
				}
				StackEntry stackEntry = new StackEntry("StylingDetailFragment", args);
				//必要
				stackEntry.snapList = mSnaps;

				((StackEntryHolder)mActivity).addSubFragment(stackEntry);

				String linkname = "";
				String linkUrl = "";
				String time = "";
				// Null fields become empty strings, and the log detail is sent as "time,title,id".
				SnapListModel.SnapData sd = mSnaps.get(index);
				try {
					time = sd.getPublic_at() != null ? sd.getPublic_at() : "";
					linkname = sd.getTitle() != null ? sd.getTitle() : "";
					linkUrl = sd.getId() != null ? sd.getId() : "";
				} catch (Exception e) {
					e.getStackTrace();
				}
				EverforthSendLog.getInstance(getActivity())
					.sendViewWithAction(getActivity()
										, SendLogModelBuilder.getPageViewLogModel(
												UAConst.Kind.PAGEVIEW
												, UAConst.MediaContext.SNAP_DETAIL
												, TriggerOperation.SELECTION
												, UAConst.Resouce.SNAP
												, linkUrl
										)
										, new StringBuilder(time).append(",").append(linkname).append(",").append(linkUrl).toString()
					);
			}
		});
		// Listeners must be created before initUI and before any request, because requestListData
		// passes mSnapGridListener to the client.
		mList.setAdapter(mAdapter);

		setupListeners();
		mRootView = v;
		initUI();
		return v;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		// Adapter and listeners are detached and view fields cleared; the response handlers check
		// mList for null so a late response only updates data.
		mList.getRefreshableView().setAdapter(null);
		mList.setAdapter(null);
		mList.setOnRefreshListener((OnRefreshListener2<ListView>) null);
		mList.setOnScrollListener(null);
		mList.setOnItemClickListener(null);
		mList = null;

		mGroupBody = null;
		mGroupEmpty = null;
		mGroupLoading = null;
		mFooterLoading = null;
		mFooterBottom = null;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Every start logs a list view with the refresh trigger, then shows or hides the tab menu
		// to match the menu flag.
		sendTabViewUserAction(TriggerOperation.REFRESH);
		if (mEnableMenu) {
			if(getActivity() != null){
				((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(true);
			}
		} else {
			if(getActivity() != null){
				((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(false);
			}
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.d(TAG, "onResume()");
		// リスト情報のリフレッシュ
		if (mMode == Mode.ALL) {
			if (mSetting.getBoolean("need_to_refresh_styling_all")) {
				mAdapter.clear();
				mSnaps.clear();
				mLoading = false;
				mEndOfFile = false;
				mClient.clearStartWith(mRequestURL.getClearUrl());
				mSetting.setBoolean("need_to_refresh_styling_all", false);
			}
		} else if (mMode == Mode.FOLLOWSHOP) {
			if (mSetting.getBoolean("need_to_refresh_styling_followshop")) {
				mAdapter.clear();
				mSnaps.clear();
				mLoading = false;
				mEndOfFile = false;
				mClient.clearStartWith(mRequestURL.getClearUrl());
				mSetting.setBoolean("need_to_refresh_styling_followshop", false);
			}
		} else if (mMode == Mode.FOLLOWBRAND) {
			if (mSetting.getBoolean("need_to_refresh_styling_followbrand")) {
				mAdapter.clear();
				mSnaps.clear();
				mLoading = false;
				mEndOfFile = false;
				mClient.clearStartWith(mRequestURL.getClearUrl());
				mSetting.setBoolean("need_to_refresh_styling_followbrand", false);
			}
		} else if (mMode == Mode.LIKE) {
			if (mSetting.getBoolean("need_to_refresh_styling_like")) {
				mAdapter.clear();
				mSnaps.clear();
				mLoading = false;
				mEndOfFile = false;
				mClient.clearStartWith(mRequestURL.getClearUrl());
				mSetting.setBoolean("need_to_refresh_styling_like", false);
			}
		}

		// Loads only when nothing is shown and no request is in flight; otherwise, unless a pull
		// refresh is pending, existing data is shown and the empty views hidden.
		if (adapterIsEmpty() && !mLoading) {
			requestListData();
		} else {
			if (!mPullToRefresh) {
				if (!adapterIsEmpty()) {
					mGroupLoading.setVisibility(View.GONE);
					mGroupBody.setVisibility(View.VISIBLE);
					mGroupEmpty.setVisibility(View.GONE);
					mGroupFollowShopEmpty.setVisibility(View.GONE);
					mGroupFollowBrandEmpty.setVisibility(View.GONE);
					mGroupFollowSnapEmpty.setVisibility(View.GONE);
				}
			}
		}
	}

	private void requestListData()
	{
		// Set first so scroll and refresh handlers will not start a second request while this one
		// runs.
		mLoading = true;

		int start = getCurrentStart();

		// A pull refresh always asks for offset 0; otherwise the next offset after the held snaps.
		mRequestURL.putParam("start", mPullToRefresh ? 0 : start);
		mRequestURL.putParam("limit", mLimitRequest);

		// 通常のリクエスト
		mClient.requestGet(mRequestURL.getGetUrl(), SnapListModel.class, mSnapGridListener);

		// 次ページを読んでおく
		mRequestURL.putParam("start", (mPullToRefresh ? 0 : start) + mLimitRequest);
		// Prefetch of the following page, e.g. start 0 and limit 40 prefetches start 40; the
		// params stay set to this page afterwards.
		mRequestURL.putParam("limit", mLimitRequest);
		mClient.requestGet(mRequestURL.getGetUrl(), SnapListModel.class, mDummyListener);
	}

	private void setupListeners()
	{
		mSnapGridListener = new FailOverOnLoadListener<SnapListModel>(getActivity(), mClient) {

			@Override
			public void onFailAccess(String url, String msg, int type, boolean isNoNetWork)
			{
				// On failure loading is cleared so scrolling can retry, and the views are updated
				// only if the view still exists.
				super.onFailAccess(url, msg, type, isNoNetWork);
				mLoading = false;
				mAdapter.notifyDataSetChanged();
				if (mList != null) {
					mGroupLoading.setVisibility(View.GONE);
					mGroupBody.setVisibility(View.VISIBLE);
					if (adapterIsEmpty()) {
						mGroupEmpty.setVisibility(View.VISIBLE);
					} else {
						mGroupEmpty.setVisibility(View.GONE);
					}
					// The footer spinner stays visible after a failure unless the end was already
					// reached.
					mFooterLoading.setVisibility((mEndOfFile || mOnceRequest) ? View.GONE : View.VISIBLE);
					if (mPullToRefresh) {
						mPullToRefresh = false;
						mList.onRefreshComplete();
					}
				} else {
					mPullToRefresh = false;
				}
			}

			@Override
			public void onLoad(String url, SnapListModel m)
			{
				Log.d(TAG, "onLoad()");
				// The base class turns the cached model into the typed SnapListModel passed here.
				setAdapterData(m);
			}
		};

		mDummyListener = new FailOverOnLoadListener<SnapListModel>(getActivity(), mClient);

	}

	private void setAdapterData(BaseCacheModel model)
	{
		boolean hasAddData = false;

		// Page size is copied so a short page can be detected below.
		int limit = mLimitRequest;
		SnapListModel m = (SnapListModel)model;
		ArrayList<SnapListModel.SnapData> snaps = m.getData();

		// A refresh replaces all data, so the list and end flag are reset before the new page is
		// added.
		if (mPullToRefresh) {
			mEndOfFile = false;
			mAdapter.clear();
			mSnaps.clear();
		}
		// An empty adapter scrolls back to the top so the new first page starts visible.
		if (adapterIsEmpty()) {
			if (mList != null) {
				mList.getRefreshableView().setSelection(0);
			}
		}
		if (snaps != null) {
			int count = mAdapter.getCount();
			CellDatas<SnapListModel.SnapData> lastCellData = null;
			// If the last row still has a free slot it is taken out, refilled by the new snaps,
			// and re-added; e.g. 41 held snaps leave row 21 with one image, and the first new snap
			// completes it.
			if (count > 0) {
				lastCellData = mAdapter.getItem(count - 1);
				if (lastCellData != null) {
					if (lastCellData.checkCellData()) {
						mAdapter.remove(lastCellData);
					} else {
						lastCellData = null;
					}
				}
			}
			for (SnapListModel.SnapData snapData : snaps) {
				hasAddData = true;
				mSnaps.add(snapData);


				// A new row is started whenever there is none or the current one is full.
				if (lastCellData == null || !lastCellData.checkCellData()) {
					lastCellData = new CellDatas<SnapListModel.SnapData>(STYLING_GRID_CELL_HORIZONTAL_COUNT);
				}
				lastCellData.setCellData(snapData);
				// A row that just became full is added at once; a half-filled final row is added
				// after the loop.
				if (!lastCellData.checkCellData()) {
					mAdapter.add(lastCellData);
					lastCellData = null;
				}
			}
			if (lastCellData != null) {
				mAdapter.add(lastCellData);
			}
		}
		mLoading = false;
		// Data ends when nothing came back or in single-request mode; otherwise a page shorter
		// than the limit ends it, e.g. 25 snaps with limit 40.
		if (!hasAddData || mOnceRequest) {
			mEndOfFile = true;
		} else {
			if (limit > snaps.size()) {
				mEndOfFile = true;
			}
		}
		mAdapter.notifyDataSetChanged();
		if (mList != null) {
			mGroupLoading.setVisibility(View.GONE);
			mGroupBody.setVisibility(View.VISIBLE);
			// Empty results pick a view by mode: shop and brand show a follow prompt until the
			// user follows something, likes show the star message, and others show a generic
			// warning.
			if (adapterIsEmpty()) {
				//見直しが必要
				switch (mMode) {
					case FOLLOWSHOP:
						if(!mSetting.getBoolean("followed_shop")){
							mGroupFollowShopEmpty.setVisibility(View.VISIBLE);
						} else {
							mGroupEmpty.setVisibility(View.VISIBLE);
							mEmptyText.setText(R.string.warning_empty_followed_shop);
							break;
						}
						break;
					case FOLLOWBRAND:
						if(!mSetting.getBoolean("followed_brand")){
							mGroupFollowBrandEmpty.setVisibility(View.VISIBLE);
						} else {
							mGroupEmpty.setVisibility(View.VISIBLE);
							mEmptyText.setText(R.string.warning_empty_followed_brand);
							break;
						}
						break;
					case LIKE:
						mGroupFollowSnapEmpty.setVisibility(View.VISIBLE);
						break;
					default:
						mGroupEmpty.setVisibility(View.VISIBLE);
						mEmptyText.setText(R.string.warning_empty2);
						break;
				}

			} else {
				mGroupEmpty.setVisibility(View.GONE);
			}
			mFooterLoading.setVisibility((mEndOfFile || mOnceRequest) ? View.GONE : View.VISIBLE);
			if (mPullToRefresh) {
				mPullToRefresh = false;
				mList.onRefreshComplete();
			}
		} else {
			mPullToRefresh = false;
		}
	}

	private boolean adapterIsEmpty()
	{
		// Also true before the adapter is created in onCreate.
		return (mAdapter == null || mAdapter.getCount() == 0);
	}

	private int getCurrentStart()
	{
		// E.g. offset 0 with 40 held snaps gives 40 as the next start.
		return mPositionOfStartOfHavingData + mSnaps.size();
	}

	@Override
	public void reloadWithData(Bundle args)
	{
		Log.d(TAG, "reloadWithData");

		mEnableTitle = args.getBoolean(EXTRA_SHOW_TITLE, true);
		mEnableMenu = args.getBoolean(EXTRA_SHOW_MENU, true);

		// An unknown or missing mode string falls back to all.
		mModeString = args.getString("extra_mode", "");
		if (MODE_ALL.equals(mModeString)) {
			mMode = Mode.ALL;
		} else if (MODE_FOLLOWSHOP.equals(mModeString)) {
			mMode = Mode.FOLLOWSHOP;
		} else if (MODE_FOLLOWBRAND.equals(mModeString)) {
			mMode = Mode.FOLLOWBRAND;
		} else if (MODE_LIKE.equals(mModeString)) {
			mMode = Mode.LIKE;
			mPullToRefresh = false;
		} else if (MODE_SEARCH.equals(mModeString)) {
			mMode = Mode.SEARCH;
			mSearchCriteria = args.getString(EXTRA_SEARCH);
		} else {
			mMode = Mode.ALL;
		}

		// Every mode hits the same snaps endpoint; only the filter params differ, and the like
		// mode also asks for like data and sorts by like.
		mRequestURL = new RequestUrlUtil();
		switch (mMode) {
			case ALL:
				mRequestURL.setUrl(AppConfig.getURLSnapsForGET());
				mRequestURL.putParam("_execution_mode", "production");
				mRequestURL.putParam("with", "content,follow,using_to");
				break;
			case FOLLOWSHOP:
				mRequestURL.setUrl(AppConfig.getURLSnapsForGET());
				mRequestURL.putParam("_execution_mode", "production");
				mRequestURL.putParam("followshop", "true");
				mRequestURL.putParam("with", "content,follow,using_to");
				break;
			case FOLLOWBRAND:
				mRequestURL.setUrl(AppConfig.getURLSnapsForGET());
				mRequestURL.putParam("_execution_mode", "production");
				mRequestURL.putParam("followbrand", "true");
				mRequestURL.putParam("with", "content,follow,using_to");
				break;
			case SEARCH:
				mRequestURL.setUrl(AppConfig.getURLSnapsForGET());
				mRequestURL.putParam("_execution_mode", "production");
				// The search criteria string is added to the request as it is.
				mRequestURL.putParam(mSearchCriteria);
				mRequestURL.putParam("with", "content,follow,using_to");
				break;
			case LIKE:
				mRequestURL.setUrl(AppConfig.getURLSnapsForGET());
				mRequestURL.putParam("_execution_mode", "production");
				mRequestURL.putParam("like", "true");
				mRequestURL.putParam("with", "content,like,follow,using_to");
				mRequestURL.putParam("orderby","like");
				break;
		}
	}

	/**
	 * One grid row with a fixed number of slots filled left to right; mNum counts how many are
	 * set.
	 */
	public class CellDatas<T> {

		private Object[] cellDatas;
		private int mNum = 0;
		private int mNumColumns;

		public CellDatas(int numColumns) {
			super();
			mNumColumns = numColumns;
			cellDatas = new Object[mNumColumns];
			mNum = 0;
		}

		/**
		 * True while the row still has a free slot.
		 */
		public boolean checkCellData() {
			return (mNum < mNumColumns);
		}

		/**
		 * An index below the column count reports true only while that column is empty.
		 */
		public boolean checkCellData(int colum) {
			if (colum < mNumColumns) {
				return (cellDatas[colum] == null);
			}
			return false;
		}

		/**
		 * Fills the next free slot; returns false once the row is full.
		 */
		public boolean setCellData(T t) {
			if (checkCellData()) {
				cellDatas[mNum] = t;
				mNum++;
				return true;
			}
			return false;
		}

		/**
		 * Places an item at a given column, either whenever the row has room (autoColumn) or only
		 * when that column is empty; mNum is raised past that column when it is behind.
		 */
		public boolean setCellData(T t, int colum, boolean autoColumn) {
			if (autoColumn && checkCellData()) {
				cellDatas[colum] = t;
				if (mNum < colum) {
					mNum = colum + 1;
				}
				return true;
			}
			if (checkCellData(colum)) {
				cellDatas[colum] = t;
				if (mNum < colum) {
					mNum = colum + 1;
				}
				return true;
			}
			return false;
		}

		@SuppressWarnings("unchecked")
		public T getCellData(int colum) {
			return (T) cellDatas[colum];
		}

		@SuppressWarnings("unchecked")
		public T[] getCellDatas() {
			return (T[]) cellDatas;
		}
	}

	/**
	 * Binds each CellDatas row to a two-image layout and loads the thumbnails through the image
	 * cache manager.
	 */
	public class SnapArrayAdapter extends ArrayAdapter<CellDatas<SnapListModel.SnapData>>{

		private static final String TAG = "SnapArrayAdapter";
		private LayoutInflater mInflater;
		private HttpImageCacheManager mHICM;
		private int mResource;

		public class ViewHolder {
			public int position;
			public ViewGroup[] cell = new ViewGroup[STYLING_GRID_CELL_HORIZONTAL_COUNT];
			public ImageView[] imageView = new ImageView[STYLING_GRID_CELL_HORIZONTAL_COUNT];
			public ViewGroup[] imageLayer = new ViewGroup[STYLING_GRID_CELL_HORIZONTAL_COUNT];
			public AdapterOnClickListener listener = new AdapterOnClickListener();
		}

		/**
		 * Forwards an image tap to the list's item click handler with the row position and the
		 * image id, which onItemClick uses to find the column.
		 */
		public class AdapterOnClickListener implements OnClickListener {

			public int position;
			public ViewGroup parent;

			@Override
			public void onClick(View v)
			{
				((ListView) parent).performItemClick(v, position, v.getId());
			}
		}

		public SnapArrayAdapter(Context context, int id, int textviewid, HttpImageCacheManager hicm) {
			super(context, id, textviewid);
			mInflater = LayoutInflater.from(context);
			mResource = id;
			mHICM = hicm;

		}

		/**
		 * Rows are not clickable as list items; taps reach onItemClick only through the image
		 * listeners, which pass the adapter position directly.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			final ViewHolder viewHolder;

			if (convertView == null) {
				convertView = mInflater.inflate(mResource, null);
				SetTypeFaceUtil.setSANS_SERIF(convertView);

				viewHolder = new ViewHolder();

				// Photo width is half the screen minus scaled margins, e.g. scale 2 and 1080 px
				// wide give margins of 2 * (13 * 2 + 10) = 72 and a width of (1080 - 72) / 2 =
				// 504, with height 504 / 0.8 = 630.
				float photoRightMarginAllDisplay = Util.getDisplayScale(getContext()) * (CELL_PADDING_AND_MARGIN * STYLING_GRID_CELL_HORIZONTAL_COUNT + LIST_ROW_PADDING);
				double photoWidth = (Resources.getSystem().getDisplayMetrics().widthPixels - photoRightMarginAllDisplay) / STYLING_GRID_CELL_HORIZONTAL_COUNT;
				viewHolder.listener.parent = parent;

				double photoSize[] = {
						photoWidth, photoWidth / PHOTO_WIDTH_DIV_HEIGHT_RATIO
				};
				Timber.d("photoSize: %d x %d", (int) photoSize[0], (int) photoSize[1]);

				for (int horizontalIndex = 0; horizontalIndex < STYLING_GRID_CELL_HORIZONTAL_COUNT; horizontalIndex++) {
					viewHolder.imageView[horizontalIndex] = (ImageView) convertView.findViewById(mCellImageResId[horizontalIndex]);
					viewHolder.imageView[horizontalIndex].setOnClickListener(viewHolder.listener);
					viewHolder.imageLayer[horizontalIndex] = (ViewGroup) convertView.findViewById(mCellImageLayerResId[horizontalIndex]);

					// Only the height is set here; the aspect comes from dividing the width by the
					// ratio.
					viewHolder.imageView[horizontalIndex].getLayoutParams().height = (int) photoSize[1];
				}
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			CellDatas<SnapListModel.SnapData> cellData = getItem(position);

			if (cellData != null) {
			    for (int i = 0; i < STYLING_GRID_CELL_HORIZONTAL_COUNT; i++) {

					final SnapListModel.SnapData snap = cellData.getCellData(i);

					// Each bind replaces the image listener with one tied to this slot, so taps on
					// an empty slot do nothing.
					viewHolder.imageView[i].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if(snap != null){
								((ListView) parent).performItemClick(view, position, view.getId());
							}
						}
					});

					if (snap != null) {
						Log.d(TAG, "set image");
						try {
							// The placeholder is shown first so a recycled row never shows the
							// previous snap's image while the thumbnail loads.
							viewHolder.imageView[i].setImageResource(R.drawable.nowloading);
							viewHolder.imageView[i].setVisibility(View.VISIBLE);
							viewHolder.imageLayer[i].setVisibility(View.VISIBLE);
							if (snap.getImages() != null && snap.getImages().size() > 0) {
								// Only the first image of a snap is shown, as its thumbnail URL.
								String url = S3ImageUrl.changeToThumbImage(snap.getImages().get(0).getUrl());
								mHICM.request(url, viewHolder.imageView[i], R.anim.image_faidin);
							}
						} catch (Exception ex) {
							Log.e(TAG, ex.getMessage(), ex);
						}
					} else {
						// An empty slot in the last row is made invisible rather than gone so the
						// filled image keeps its half width.
						viewHolder.imageView[i].setImageResource(R.drawable.nowloading);
						viewHolder.imageView[i].setVisibility(View.INVISIBLE);
						viewHolder.imageLayer[i].setVisibility(View.INVISIBLE);
					}
				}
				// Only updates the holder's listener, which the per-slot listeners above have
				// replaced on the images.
				viewHolder.listener.position = position;
			}
			return convertView;
		}
	}

	@Override
	public void initUI() {

		// Starts with only the loading view shown; a response or onResume switches to the body.
		mGroupLoading.setVisibility(View.VISIBLE);
		mGroupBody.setVisibility(View.GONE);
		mGroupEmpty.setVisibility(View.GONE);

		// Without a title, the header is collapsed to zero height instead of removed.
		if (!mEnableTitle) {
			ViewGroup.LayoutParams params = mGroupTitle.getLayoutParams();
			params.height = 0;
			mGroupTitle.setLayoutParams(params);
		} else {
			if (Mode.SEARCH == mMode) {
				final String searchResult = getActivity().getResources().getString(R.string.title_styling_result);
				((TextView) mRootView.findViewById(R.id.header_text_title)).setText(searchResult);
			}
		}
        // The back button shows only when the menu is hidden.
        if (mEnableMenu) {
			// もどるボタンを消す
			mRootView.findViewById(R.id.header_button_back).setVisibility(View.GONE);
		} else {
			mRootView.findViewById(R.id.header_button_back).setVisibility(View.VISIBLE);
		}
		mRootView.findViewById(R.id.header_button_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fragment opened from a stack entry pops the activity's sub-fragment stack;
				// otherwise the fragment manager's back stack is popped.
				if (fromStackEntry) {
					((StackEntryHolder)mActivity).popSubFragment();
				} else {
					getActivity().getSupportFragmentManager().popBackStack();
				}
			}
		});
	}

	/**
	 * Logs a list view with the given trigger; the context and filter depend on the mode, with all
	 * and search using the plain snap list and an empty filter.
	 */
	public void sendTabViewUserAction(String operation) {
		String mediaContext = UAConst.MediaContext.SNAP_LIST;
		String resourceFilter = "";

		if (mMode == Mode.FOLLOWSHOP) {
			mediaContext = UAConst.MediaContext.SNAP_LIST_FOLLOW_SHOP;
			resourceFilter = UAConst.ResouceFilter.FOLLOW_SHOP;
		} else if (mMode == Mode.FOLLOWBRAND) {
			mediaContext = UAConst.MediaContext.SNAP_LIST_FOLLOW_BRAND;
			resourceFilter = UAConst.ResouceFilter.FOLLOW_BRAND;
		} else if (mMode == Mode.LIKE) {
			mediaContext = UAConst.MediaContext.SNAP_LIST_LIKE;
			resourceFilter = UAConst.ResouceFilter.LIKE;
		}

		EverforthSendLog.getInstance(getActivity())
			.sendView(getActivity()
						, SendLogModelBuilder.getListViewLogModel(
                            UAConst.Kind.LISTVIEW,
                            mediaContext,
                            operation,
                            UAConst.Resouce.SNAP,
                            resourceFilter
                        )
			);
	}

	/**
	 * Never consumes the key, so the event falls through to the caller.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}

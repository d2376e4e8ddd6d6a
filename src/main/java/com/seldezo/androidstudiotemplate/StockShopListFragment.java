/*
 * Shows a paged list of shops that stock one product, either shops the user follows or shops near
 * the device, depending on the mode passed in the fragment arguments. onCreate builds one reusable
 * request URL and a row adapter for the chosen mode. onResume checks location services in the
 * location mode and starts the first load through requestListData, which adds paging and, in the
 * location mode, coordinates before sending a GET. The result goes to the listener built in
 * setupListeners, which appends rows, updates the loading and end-of-data flags, switches the
 * loading, body, empty and footer views, and shows the stock timestamp. Pull-down refresh and
 * scrolling to the end of the list also call requestListData, and most of these triggers first
 * check mLoading.
 */
package com.seldezo.androidstudiotemplate;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.model.ProductData;
import com.seldezo.androidstudiotemplate.model.ShopAdapter;
import com.seldezo.androidstudiotemplate.model.ShopListModel;
import com.seldezo.androidstudiotemplate.util.EverforthSendLog;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.seldezo.androidstudiotemplate.util.SLConst;
import com.seldezo.androidstudiotemplate.util.SendLogModelBuilder;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.location.LocationUpdater;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.util.Log;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 商品の販売店をフォロー店、GPSで決め打ちで表示する一覧を表すクラスです。
 * <p>
 * @see RequestUrlUtil
 * @see PullToRefreshListView
 * @see LocationUpdater
 */
public class StockShopListFragment extends EFBaseFragment {
    /**
     * Tag used for every Log.d call in this class.
     */
    private static final String TAG = "StockShopListFragment";

    /**
     * 読み込むデータのタイトルを表示するかを表すフラグです。（デフォルトはtrue）
     */
    private boolean mEnableTitle = true;
    /**
     * メニューにするかを表すフラグです。（デフォルトはtrue）
     */
    private boolean mEnableMenu = true;
    /**
     * プルリフレッシュを有効にするかを表すフラグです。（デフォルトはtrue）
     */
    private boolean mEnableRefreash = true;

    /**
     * Argument keys read in onCreate; the brand id is sent, as the "brands" parameter, only in the
     * location mode.
     */
    public static final String EXTRAS_BRAND_ID = "extras_brand_id";
    public static final String EXTRAS_PRODUCT_ID = "extras_product_id";

    /**
     * onCreate compares the EXTRAS_MODE argument with equals against the two mode values; any
     * other value, or no value, leaves mMode null and the URL without an address or parameters.
     */
    public static final String EXTRAS_MODE = "extras_mode";
    public static final String EXTRAS_MODE_STOCK_FOLLOW = "extras_mode_stock_follow";
    public static final String EXTRAS_MODE_STOCK_GPS = "extras_mode_stock_gps";

    private String mProductId;
    private String mBrandId;

    /**
     * One instance is reused for every request, so parameters put earlier stay set and each
     * request only overwrites start, limit and, in the location mode, the coordinates.
     */
    private RequestUrlUtil mRequestURL;

    private Mode mMode;

    /**
     * Created in setupListeners, which onCreateView calls, and passed to every GET; its callbacks
     * update the flags and views of this fragment.
     */
    private FailOverOnLoadListener<ShopListModel> mShopListListener;

    private ViewGroup mGroupEmpty;
    private ViewGroup mGroupBody;
    private ViewGroup mGroupInfo;
    private TextView mInfoMain;

    private ViewGroup mGroupLoading;
    private PullToRefreshListView mList;

    private ViewGroup mGroupGPS;

    private ShopAdapter mAdapter;

    private LocationUpdater mLocationUpdater;
    /**
     * mLat and mLon stay at NOT_FOUND_LOCATION until a location is read and are always set
     * together, so only mLat is compared with the sentinel.
     */
    private double mLat;
    private double mLon;
    /**
     * When true, the next location lookup skips the updater and acts as if no location was found,
     * then resets itself to false.
     */
    private boolean gpsErrorDBUG = false;

    /**
     * Stock timestamp shown in the info text; it is cleared on refresh and when a forced reload is
     * requested, so the next load reads it again, and it survives view recreation so onCreateView
     * can show it again.
     */
    private Date mDate;

    /**
     * Sentinel for "no location yet"; a real latitude lies between -90 and 90, so it can never
     * match.
     */
    public static final double NOT_FOUND_LOCATION = 99999;

    // Flag
    private boolean mLoading;
    /**
     * Set when a page returns fewer rows than mLimitRquest; stops scroll paging and hides the
     * footer spinner until the next request clears it.
     */
    private boolean mEndOfFile;
    /**
     * Makes the next request start at 0 and makes onLoad clear the adapter before adding rows;
     * both callbacks reset it.
     */
    private boolean mPullToRefresh;
    /**
     * Set when the user is sent to the system location settings, so the next onResume knows it is
     * returning from there.
     */
    private boolean mSettingGPS;
    /**
     * Lets the next onResume skip the location-service check once, for example after opening a
     * shop's detail.
     */
    private boolean mNoCheckGPS;
    /**
     * Makes the jump to the follow-shop list happen once; the next empty result shows the empty
     * view instead and clears this flag again.
     */
    private boolean mNoCheckFollow;

    // only once request
    private boolean mOnceRequest;
    // one request limit
    private int mLimitRquest;
    // start of having data
    private int mPositionOfStartOfHavingData;

    /**
     * Footer parts: a spinner shown while more pages can be loaded, and a spacer at the bottom.
     */
    private ViewGroup mFooterLoading;
    private ViewGroup mFooterBottom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Title, menu and refresh are turned off here whatever their defaults are; each mode
        // branch below turns refresh back on.
        mEnableTitle = false;
        mEnableMenu = false;
        mEnableRefreash = false;

        // Default page size of 20; the location mode raises it to 50 and sets mOnceRequest, so
        // only one page is loaded, scroll paging never fires and the footer spinner stays hidden.
        mLimitRquest = 20;

        Bundle bundleArgs = getArguments();
        if(bundleArgs!=null){
            mProductId = bundleArgs.getString(EXTRAS_PRODUCT_ID);
            mBrandId = bundleArgs.getString(EXTRAS_BRAND_ID);

            // Created only when arguments exist.
            mRequestURL = new RequestUrlUtil();

            String mode = bundleArgs.getString(EXTRAS_MODE);
            if(EXTRAS_MODE_STOCK_FOLLOW.equals(mode)){
                mMode = Mode.STOCK_FOLLOW;
                mRequestURL.setUrl(AppConfig.getURLShopsBrandForGET());
                mRequestURL.putParam("_execution_mode", "production");
                // Follow mode asks for shops the user follows that carry mProductId, including
                // stock and follow data.
                mRequestURL.putParam("follow", "true");
                mRequestURL.putParam("with", "productstock,powertypeinstance,content,follow");
                mRequestURL.putParam("product_id", mProductId);
                mEnableRefreash = true;
            } else if(EXTRAS_MODE_STOCK_GPS.equals(mode)){
                mMode = Mode.STOCK_GPS;
                // Created only in this mode, so mLocationUpdater being non-null is what onResume
                // and onPause use to detect the location mode.
                mLocationUpdater = new LocationUpdater(getActivity());
                mLon = NOT_FOUND_LOCATION;
                mLat = NOT_FOUND_LOCATION;

                mRequestURL.setUrl(AppConfig.getURLShopsLocationForGET());
                mRequestURL.putParam("_execution_mode", "production");
                mRequestURL.putParam("with", "productstock,powertypeinstance,content");
                mRequestURL.putParam("product_id", mProductId);
                mRequestURL.putParam("brands", mBrandId);
                mEnableRefreash = true;

                mOnceRequest = true;
                mLimitRquest = 50;
            }

        }

        // The location mode uses a row layout meant for stock per shop; every other case uses the
        // plain shop row.
        if(mMode == Mode.STOCK_GPS){
            mAdapter = new ShopAdapter(getActivity(), R.layout.list_row_shop_stock_for_item, mHICM);
        } else {
            mAdapter = new ShopAdapter(getActivity(), R.layout.list_row_shop, mHICM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the loading and info groups start visible; the body, empty and GPS-prompt groups
        // stay hidden until a load or onResume shows them.
        final View view = inflater.inflate(R.layout.fragment_stock_shop_list, container, false);

        mGroupLoading = (ViewGroup) view.findViewById(R.id.group_loading);
        mGroupLoading.setVisibility(View.VISIBLE);

        mGroupBody = (ViewGroup) view.findViewById(R.id.group_body);
        mGroupBody.setVisibility(View.GONE);

        mGroupEmpty = (ViewGroup) view.findViewById(R.id.body_empty);
        mGroupEmpty.setVisibility(View.GONE);

        mGroupGPS = (ViewGroup) view.findViewById(R.id.group_gps_setting);
        mGroupGPS.setVisibility(View.GONE);

        mGroupInfo = (ViewGroup) view.findViewById(R.id.group_stock_info);
        mGroupInfo.setVisibility(View.VISIBLE);
        mInfoMain = (TextView) view.findViewById(R.id.stock_info_main_text);

        if(!mEnableTitle){
            View groupTitle = view.findViewById(R.id.group_title);
            groupTitle.setVisibility(View.GONE);
        }

        // mEnableMenu is false after onCreate, so the back button is wired to goBack; with the
        // menu on, the button would stay in the layout but be invisible.
        if(mEnableMenu){
            View HeaderBtn = view.findViewById(R.id.header_button_back);
            HeaderBtn.setVisibility(View.INVISIBLE);
        } else {
            View HeaderBtn = view.findViewById(R.id.header_button_back);
            HeaderBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }

        mList = (PullToRefreshListView) view.findViewById(R.id.fragment_stock_list);
        mList.setShowIndicator(false);
        mList.setFadingEdgeLength(0);

        // フッター追加
        View footer = inflater.inflate(R.layout.list_footer_cell, null);
        // Added as not selectable, so tapping the footer does not reach the item click listener.
        mList.getRefreshableView().addFooterView(footer, null, false);
        mFooterLoading = (ViewGroup) footer.findViewById(R.id.list_footer_loading);
        // The footer spinner shows only while more pages can still be loaded.
        mFooterLoading.setVisibility(!mOnceRequest&&!mEndOfFile ? View.VISIBLE : View.GONE);
        mFooterBottom = (ViewGroup) footer.findViewById(R.id.list_footer_bottom);
        mFooterBottom.setVisibility(View.VISIBLE);

        // Copies the layout height of the info group into the bottom spacer; the cast requires the
        // spacer's parent to be a LinearLayout.
        int h = mGroupInfo.getLayoutParams().height;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mFooterBottom.getLayoutParams();
        params.height = h;
        mFooterBottom.setLayoutParams(params);

        if(mEnableRefreash) {
            mList.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
            mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // A pull while a load is running only ends the refresh animation. In the
                    // location mode the coordinates are reset so that requestListData reads a
                    // fresh location.
                    if (!mLoading) {
                        if (Mode.STOCK_GPS == mMode) {
                            mLon = mLat = NOT_FOUND_LOCATION;
                        }
                        mPullToRefresh = true;
                        requestListData();
                        // Logs the refresh as a user action with this mode's context.
                        sendTabViewUserAction(SLConst.UAConst.TriggerOperation.REFRESH);
                    } else {
                        mList.onRefreshComplete();
                    }
                }
                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                }
            });
        } else {
            mList.setMode(PullToRefreshBase.Mode.DISABLED);
        }

        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch(scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE :
                        if (mEnableMenu) {
                        }
                        break;

                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL :
                        if (mEnableMenu) {
                        }
                        break;
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Loads the next page when the last item, footer included, is visible. For
                // example, firstVisibleItem 15 with 6 visible items out of 21 gives 15 + 6 = 21,
                // which triggers the load unless a load is running, data has ended, or only one
                // page is allowed.
                if( !adapterIsEmpty()
                        && totalItemCount > 0
                        && totalItemCount == (firstVisibleItem + visibleItemCount )
                        && !mOnceRequest && !mLoading && !mEndOfFile) {
                    requestListData();
                    // --- send UA ---
                    String MEDIA_CONTEXT = "";
                    String RES_FILTER = "";
                    // Both context strings stay empty if mMode is null.
                    if (mMode == Mode.STOCK_FOLLOW) {
                        MEDIA_CONTEXT = SLConst.UAConst.MediaContext.PRODUCT_DETAIL_STOCK_LIST_FOLLOWSHOP;
                        RES_FILTER = SLConst.UAConst.ResouceFilter.FOLLOW_SHOP;

                    } else if (mMode == Mode.STOCK_GPS) {

                        MEDIA_CONTEXT = SLConst.UAConst.MediaContext.PRODUCT_DETAIL_STOCK_LIST_BYLOCATION;
                        RES_FILTER = SLConst.UAConst.ResouceFilter.LOCATION;
                    }

                    EverforthSendLog.getInstance(getActivity()).sendView(
                            getActivity(),
                            SendLogModelBuilder.getListViewPrductLogModel(
                                    SLConst.UAConst.Kind.LISTVIEW,
                                    MEDIA_CONTEXT,
                                    SLConst.UAConst.TriggerOperation.SCROLL,
                                    SLConst.UAConst.Resouce.SHOP,
                                    RES_FILTER,
                                    SLConst.UAConst.Mediator.PRODUCTCLASS,
                                    mProductId
                            )
                    );


                }
            }
        });

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Stops the return from the detail screen from showing the location prompt again.
                mNoCheckGPS = true;
                // Rows hold ShopListModel.ShopData items; the id of the tapped shop opens
                // ShopDetailFragment as a sub-fragment.
                ShopListModel.ShopData item = ((ShopListModel.ShopData)((ListView) mList.getRefreshableView()).getItemAtPosition(position));

                Bundle bundle = new Bundle();
                bundle.putString("extras_shop_id", item.getId());
                bundle.putBoolean("extras_blog_followshop", true);

                Fragment shopDetailFragment = new ShopDetailFragment();
                shopDetailFragment.setArguments(bundle);
                StackEntry entry = new StackEntry(shopDetailFragment.getClass().getSimpleName(), bundle);
                showSubFragment(shopDetailFragment, entry);

            }
        });

        mList.setAdapter(mAdapter);

        setupListeners();

        // A shared setting can force a reload: clearing the rows, flags and date makes onResume
        // find an empty adapter and request again. The setting is reset so the reload happens
        // once.
        if(mSetting.getBoolean("need_to_refresh_stock_follow")) {
            mAdapter.clear();
            mLoading = false;
            mEndOfFile = false;
            mSetting.setBoolean("need_to_refresh_stock_follow", false);
            mDate = null;
        }

        // Shows the saved stock timestamp again when the view is recreated with data already
        // loaded.
        if(mDate!=null) {
            String datetimefmt = getString(R.string.format_datetime_kanji);
            SimpleDateFormat datefmt = new SimpleDateFormat(datetimefmt);
            String date = datefmt.format(mDate);

            String stock_comment_1 = getString(R.string.stock_comment_1, date);
            mInfoMain.setText(stock_comment_1);
        }


        return view;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unhooks the adapter and listeners and drops view references; the load callbacks treat a
        // null mList as "view is gone" and skip all view updates.
        mList.getRefreshableView().setAdapter(null);
        mList.setAdapter(null);
        mList.setOnRefreshListener((PullToRefreshBase.OnRefreshListener2)null);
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
    public void onStart() {
        super.onStart();
        // Sends a REFRESH view action on every onStart.
        sendTabViewUserAction(SLConst.UAConst.TriggerOperation.REFRESH);
        // Hides the activity's tab menu while this fragment is started; onStop shows it again.
        if(!mEnableMenu && getActivity() != null) ((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        if(!mEnableMenu && getActivity() != null) ((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(true);

    }

    @Override
    public void initUI() {

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");

        // Location mode only.
        if(mLocationUpdater != null) {
            mGroupGPS.setVisibility(View.GONE);
            // Returning from the location settings: if services are now on, the list is cleared
            // and a request is posted 5000 ms later, giving the updater time to get a fix, and the
            // rest of onResume is skipped. If services are still off, mNoCheckGPS is already true,
            // so the check below passes without showing the prompt.
            if(mSettingGPS) {
                mSettingGPS = false;
                mNoCheckGPS = true;
                mLocationUpdater.onResume();
                if (mLocationUpdater.checkGPSService()) {
                    mAdapter.clear();
                    mAdapter.notifyDataSetChanged();
                    mLoading = false;
                    mEndOfFile = false;
                    // Wait 5 seconds
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(mAdapter != null) requestListData();
                        }
                    }, 5000);
                    return;
                }
            }

            // If services are off and no skip is pending, the prompt is shown and no data is
            // requested until the user returns.
            if (mNoCheckGPS || mLocationUpdater.checkGPSService()) {
                mNoCheckGPS = false;
                mLocationUpdater.onResume();
            } else {
                mGroupGPS.setVisibility(View.VISIBLE);
                mGroupGPS.findViewById(R.id.fragment_shop_btn_gps).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The button is disabled and hidden so that only one trip to the settings
                        // starts from this prompt.
                        view.setEnabled(false);
                        mSettingGPS = true;
                        Intent myIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(myIntent);
                        mGroupEmpty.setVisibility(View.GONE);
                        view.setVisibility(View.GONE);
                    }
                });
                return;
            }
        }

        // An empty list or a pending refresh shows the loading view in place of the body.
        if(adapterIsEmpty() || mPullToRefresh) {
            mGroupLoading.setVisibility(View.VISIBLE);
            mGroupBody.setVisibility(View.GONE);
            mGroupEmpty.setVisibility(View.GONE);
        }

        // First load, or a load after the list was cleared.
        if(adapterIsEmpty() && !mLoading) {
            requestListData();
        } else {

            // Rows are already present and no refresh is running, so the kept data is shown
            // without a new request.
            if (!mPullToRefresh) {
                if (!adapterIsEmpty()) {
                    mGroupLoading.setVisibility(View.GONE);
                    mGroupBody.setVisibility(View.VISIBLE);
                    mGroupInfo.setVisibility(View.VISIBLE);

                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause()");
        // Passes the pause on to the location updater.
        if(mLocationUpdater != null) {
            mLocationUpdater.onPause();
        }
    }

    @Override
    public void reloadWithData(Bundle bundle) {
    }

    /**
     * Marks a load as running and clears the end-of-data flag, adds the paging and location
     * parameters to the shared URL for the current mode, then sends the GET. The result arrives in
     * mShopListListener.
     */
    private void requestListData() {

        mLoading = true;
        mEndOfFile = false;

        int start = 0;
        switch (mMode) {
            case STOCK_FOLLOW:
                // A refresh starts at 0; otherwise the offset is the number of rows already held.
                // For example, 20 rows gives start=20.
                mRequestURL.putParam("start", ((mPullToRefresh) ? start : (getCurrentStart())));
                mRequestURL.putParam("limit", mLimitRquest);
                break;
            case STOCK_GPS:

                // A location is read only when none is cached; if none is available a toast is
                // shown and the coordinates stay at the sentinel.
                if(mLat == NOT_FOUND_LOCATION) {
                    Location l = null;
                    if(mLocationUpdater != null) {
                        if (gpsErrorDBUG) {
                            l = null;
                            gpsErrorDBUG = false;
                        } else {
                            l = mLocationUpdater.getLocation();
                        }
                    }
                    if(l == null) {
                        Log.d(TAG, "l is null");
                        String message = getString(R.string.error_gps);
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    } else {
                        Log.d(TAG, "l is not null");
                        mLat = l.getLatitude();
                        mLon = l.getLongitude();
                    }
                }
                // Without a location, the fixed coordinates below are sent instead, and onLoad
                // then drops the distance from each row.
                if(mLat != NOT_FOUND_LOCATION) {
                    mRequestURL.putParam("latitude", mLat);
                    mRequestURL.putParam("longitude", mLon);
                } else {
                    // 位置が取得できない場合は固定の座標で問い合わせる
                    mRequestURL.putParam("latitude", 51);
                    mRequestURL.putParam("longitude", 156);
                }

                mRequestURL.putParam("start", ((mPullToRefresh) ? start : (getCurrentStart())));
                mRequestURL.putParam("limit", mLimitRquest);
                break;


        }

        // The URL carries every parameter set so far on mRequestURL.
        mClient.requestGet(mRequestURL.getGetUrl(), ShopListModel.class, mShopListListener);
    }

    private void setupListeners() {
        // Both callbacks clear mLoading and, while the view exists, update the footer, the empty
        // view and the refresh state.
        mShopListListener = new FailOverOnLoadListener<ShopListModel>(getActivity(), mClient) {
            @Override
            public void onFailAccess(String url, String errorMessage, int errorCode, boolean isConnectionError) {
                super.onFailAccess(url, errorMessage, errorCode, isConnectionError);

                // On failure, rows already loaded stay shown; the empty view appears only if
                // nothing is loaded, and then the footer spinner is hidden.
                mLoading = false;
                mAdapter.notifyDataSetChanged();
                if(mList != null) {
                    mGroupLoading.setVisibility(View.GONE);
                    mGroupBody.setVisibility(View.VISIBLE);
                    mFooterLoading.setVisibility(!mEndOfFile && !mOnceRequest ? View.VISIBLE : View.GONE);
                    if(adapterIsEmpty()) {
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
                    // The view is gone, so only the refresh flag is reset.
                    mPullToRefresh = false;
                }
            }

            @Override
            public void onLoad(String url, ShopListModel model) {
                Log.d(TAG, "onLoad()");

                // A refresh replaces the list: old rows and the date are dropped before the new
                // page is added.
                if(mPullToRefresh){
                    mEndOfFile = false;
                    mAdapter.clear();
                    mDate = null;
                }

                boolean addData = false;
                for (ShopListModel.ShopData shop : model.getData()) {

                    // Distance is kept only in the location mode with a real location, not for the
                    // fixed coordinates.
                    if (Mode.STOCK_GPS != mMode || mLat == NOT_FOUND_LOCATION) {
                        shop.setDistance(null);
                    }

                    // Each shop must carry at least one brand, or get(0) throws; the images of the
                    // first brand are cleared before the row is added.
                    shop.getBrands().get(0).setImages(null);

                    mAdapter.add(shop);
                    addData = true;
                }
                mLoading = false;

                // End of data is an empty page or a short page. For example, with a limit of 20, a
                // page of 13 sets it, and a page of 20 leaves paging on.
                if(!addData){
                    mEndOfFile = true;
                } else {
                    if(mLimitRquest > model.getData().size()){
                        mEndOfFile = true;
                    }
                }
                mAdapter.notifyDataSetChanged();

                if(mList!=null) {
                    mFooterLoading.setVisibility(!mEndOfFile && !mOnceRequest ? View.VISIBLE : View.GONE);
                    if (mPullToRefresh) {
                        mPullToRefresh = false;
                        mList.onRefreshComplete();
                    }

                    // An empty result needs the parent to be a StockTabFragment and the activity
                    // to be a StackEntry.StackEntryHolder, since both are cast.
                    if (adapterIsEmpty()) {
                        StockTabFragment parentFragment = ((StockTabFragment) getParentFragment());
                        boolean doNotRelocd = ((StackEntry.StackEntryHolder) StockShopListFragment.this.mActivity).getStackEntry(parentFragment.stackEntryPosition).doNotReload;
                        // In the follow mode the first empty result, unless the parent's stack
                        // entry is marked doNotReload, clears the client's cached responses for
                        // this URL and opens ShopListFragment in a follow mode in place of the
                        // empty view.
                        if (!mNoCheckFollow && Mode.STOCK_FOLLOW == mMode && !doNotRelocd) {
                            ((StackEntry.StackEntryHolder) StockShopListFragment.this.mActivity).getStackEntry(parentFragment.stackEntryPosition).doNotReload = false;
                            mNoCheckFollow = true;
                            mClient.clearStartWith(mRequestURL.getClearUrl());

                            Bundle bundle = new Bundle();
                            bundle.putString("extras_mode", "extras_mode_followgps_for_item");
                            bundle.putBoolean("extras_follow", true);
                            bundle.putBoolean("extras_first_follow", true);

                            ShopListFragment shopListFragment = new ShopListFragment();
                            shopListFragment.setArguments(bundle);
                            StackEntry entry = new StackEntry(shopListFragment.getClass().getSimpleName(), bundle);

                            showSubFragment(shopListFragment, entry);

                        } else {
                            // Otherwise the empty view is shown, and the flag is reset so a later
                            // empty result can redirect again.
                            mNoCheckFollow = false;
                            mGroupLoading.setVisibility(View.GONE);
                            mGroupEmpty.setVisibility(View.VISIBLE);
                        }


                    } else {
                        mGroupLoading.setVisibility(View.GONE);
                        mGroupBody.setVisibility(View.VISIBLE);
                        mGroupInfo.setVisibility(View.VISIBLE);
                        mGroupEmpty.setVisibility(View.GONE);
                        // The timestamp comes from the first product of the first shop on the
                        // first page after a reset, so that shop must carry at least one product.
                        // It is shown through the kanji date format.
                        if (mDate == null) {
                            ProductData product = model.getData().get(0).getProducts().get(0);
                            mDate = product.getStock_timestampInDate();

                            String datetimefmt = getString(R.string.format_datetime_kanji);
                            SimpleDateFormat datefmt = new SimpleDateFormat(datetimefmt);
                            String date = datefmt.format(mDate);

                            String stock_comment_1 = getString(R.string.stock_comment_1, date);
                            mInfoMain.setText(stock_comment_1);
                        }
                    }
                } else {
                    mPullToRefresh = false;
                }
            }

        };
    }

    /**
     * Next paging offset: the base position plus the rows the adapter already holds.
     */
    private int getCurrentStart() {
        return mPositionOfStartOfHavingData + mAdapter.getCount();
    }

    /**
     * A null adapter counts as empty.
     */
    private boolean adapterIsEmpty() {
        return mAdapter == null || mAdapter.getCount() == 0;
    }

    /**
     * The two list modes; mMode stays null if the arguments name neither.
     */
    private enum Mode {
        STOCK_FOLLOW, STOCK_GPS
    }

    /**
     * Logs a list view action for this product, using the given trigger with the context and
     * filter of the current mode; it is called from onStart and on pull-down refresh.
     */
    public void sendTabViewUserAction(String action){
        String MEDIA_CONTEXT = "";
        String RES_FILTER = "";
        if (mMode == Mode.STOCK_FOLLOW){
            MEDIA_CONTEXT = SLConst.UAConst.MediaContext.PRODUCT_DETAIL_STOCK_LIST_FOLLOWSHOP;
            RES_FILTER = SLConst.UAConst.ResouceFilter.FOLLOW_SHOP;

        } else if (mMode == Mode.STOCK_GPS){

            MEDIA_CONTEXT = SLConst.UAConst.MediaContext.PRODUCT_DETAIL_STOCK_LIST_BYLOCATION;
            RES_FILTER = SLConst.UAConst.ResouceFilter.LOCATION;
        }

        EverforthSendLog.getInstance(getActivity()).sendView(
                getActivity(),
                SendLogModelBuilder.getListViewPrductLogModel(
                        SLConst.UAConst.Kind.LISTVIEW,
                        MEDIA_CONTEXT,
                        action,
                        SLConst.UAConst.Resouce.SHOP,
                        RES_FILTER,
                        SLConst.UAConst.Mediator.PRODUCTCLASS,
                        mProductId
                )
        );
    }

}

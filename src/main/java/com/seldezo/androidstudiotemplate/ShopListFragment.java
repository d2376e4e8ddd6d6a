/*
 * Shows a paged list of shops that can be refreshed by pulling down. The mode comes from the
 * fragment arguments and decides where the rows come from: all shops, a region or type tag, a
 * brand, followed shops, or shops near the device location. onCreate fixes the mode, base URL,
 * constant query parameters and page size, and builds the adapter; onCreateView wires the header,
 * footer and the refresh, scroll and click handlers; onResume checks the location service and
 * starts the first fetch. requestListData adds location and paging parameters and sends a GET
 * through mClient, whose listener passes the result to showList, which filters rows, appends them
 * and decides whether the end has been reached. The flags mLoading, mPullToRefresh, mEndOfFile and
 * mOnceRequest are shared by these paths and gate further requests and the loading, empty and
 * footer views.
 */
package com.seldezo.androidstudiotemplate;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.dialog.CustomDialog;
import com.seldezo.androidstudiotemplate.model.ShopAdapter;
import com.seldezo.androidstudiotemplate.model.ShopListModel;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;
import com.seldezo.androidstudiotemplate.util.EverforthSendLog;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.seldezo.androidstudiotemplate.util.SLConst;
import com.seldezo.androidstudiotemplate.util.SendLogModelBuilder;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.location.LocationUpdater;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.util.Log;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class ShopListFragment extends EFBaseFragment {

    /**
     * Argument keys read in onCreate and written into the bundles passed to ShopMenuFragment and
     * ShopDetailFragment; the EXTRAS_MODE_* values are compared against the EXTRAS_MODE argument,
     * and a missing or unmatched value falls back to ALL.
     */
    public static final String EXTRAS_MODE = "extras_mode";
    public static final String EXTRAS_AREA_ID = "extras_area_id";
    public static final String EXTRAS_AREA_NAME = "extras_area_name";
    public static final String EXTRAS_REGION_ID = "extras_region_id";
    public static final String EXTRAS_REGION_NAME = "extras_region_name";
    public static final String EXTRAS_BRAND_NAME = "extras_brand_name";
    public static final String EXTRAS_BRAND_ID = "extras_brand_id";
    public static final String EXTRAS_BRAND_LOGO = "extras_brand_logo";
    public static final String EXTRAS_LAT = "extras_lat";
    public static final String EXTRAS_LON = "extras_lon";
    /**
     * Marks "no position yet" for mLat and mLon. requestListData asks the location updater
     * whenever mLat equals it, and showList drops distances while it still holds. It lies outside
     * valid coordinate ranges (latitude ±90, longitude ±180), so a real fix can never equal it.
     */
    public static final double NOT_FOUND_LOCATION = 99999.0d;
    public static final String EXTRAS_MODE_TYPE = "extras_mode_type";
    public static final String EXTRAS_TYPE_ID = "extras_type_id";
    public static final String EXTRAS_TYPE_NAME = "extras_type_name";
    public static final String EXTRAS_MODE_GPS_ONLY = "extras_mode_gps_only";
    public static final String EXTRAS_MODE_FOLLOWGPS = "extras_mode_followgps";
    public static final String EXTRAS_MODE_FOLLOW = "extras_mode_follow";
    public static final String EXTRAS_MODE_ALL = "extras_mode_all";
    private static final String TAG = "ShopListFragment";
    public static final String EXTRAS_FOLLOW = "extras_follow";
    public static final String EXTRAS_FIRST_FOLLOW = "extras_first_follow";
    public static final String EXTRAS_BRAND_PATHNAME = "extras_brand_pathname";
    public static final String EXTRAS_MODE_BRAND = "extras_mode_brand";
    public static final String EXTRAS_MODE_GPS = "extras_mode_gps";
    public static final String EXTRAS_MODE_REGION = "extras_mode_region";
    public static final String EXTRAS_BLOG_FOLLOWSHOP = "extras_blog_followshop";
    public static final String EXTRAS_PATHNAME = "extras_pathname";
    public static final String EXTRAS_MODE_FOLLOWREGION = "extras_mode_followregion";
    public static final String EXTRAS_MODE_FOLLOWGPS_FOR_ITEM = "extras_mode_followgps_for_item";
    public static final String EXTRAS_MODE_FOLLOWBRAND = "extras_mode_followbrand";
    /**
     * Chosen once in onCreate. It drives the request URL, the adapter row layout, the analytics
     * context, the item-click bundle and the filtering in showList.
     */
    private Mode mMode = Mode.ALL;
    private String mAreaId;
    private String mAreaName;
    private String mRegionId;
    private String mRegionName;
    private String mBrandId;
    private String mBrandName;
    private PullToRefreshListView mList;
    private ShopAdapter mAdapter;
    private String mBrandLogo;
    /**
     * Set by showList when a page adds no rows or comes back shorter than mLimitRquest. While
     * true, the scroll listener stops paging and the footer spinner stays hidden; requestListData
     * clears it at the start of each fetch.
     */
    private boolean mEndOfFile;
    private LocationUpdater mLocationUpdater;
    /**
     * Set when the user taps the GPS button and is sent to the system location settings, so the
     * next onResume knows the user is coming back from there.
     */
    private boolean mSettingGPS;
    /**
     * One-shot suppression of the location-service check in onResume. It is set before opening a
     * shop detail and after returning from settings, and the next resume that skips the check
     * clears it.
     */
    private boolean mNoCheckGPS;
    private double mLat;
    private double mLon;
    private FailOverOnLoadListener<ShopListModel> mShopListListener;
    /**
     * True for modes that load a single page (the GPS variants, BRAND and ALL). The scroll
     * listener then never requests more, and the footer spinner is hidden; REGION, TYPE, FOLLOW
     * and FOLLOWBRAND keep it false and page on scroll.
     */
    private boolean mOnceRequest;
    private ViewGroup mFooterBottom;
    private ViewGroup mFooterLoading;
    private String mTypeId;
    private String mTypeName;
    private ViewGroup mGroupBody;
    private ViewGroup mGroupLoading;
    private TextView mEmptyText;
    private ViewGroup mGroupEmpty;
    /**
     * True from a pull-down until its response is shown. While set, requests use start 0, the
     * client entry for the base URL is cleared first, and showList replaces the adapter contents
     * instead of appending to them.
     */
    private boolean mPullToRefresh;
    /**
     * True while a request is outstanding. It blocks new pull-down, scroll and onResume fetches
     * until showList, or requestListData's no-request path, resets it.
     */
    private boolean mLoading;
    private boolean mFollow;
    private TCommonSettingModel mTabSetting;
    private TextView mHeaderTextTitle;
    private FrameLayout mHeaderBg;
    private ImageView mHeaderImageLogo;
    private ViewGroup mGroupFollowShopEmpty;
    private ImageButton mFollowShop;
    private String mTypes;
    private ViewGroup mGroupGPS;
    private boolean mBlogFollowShop = false;

    private boolean mBrandHeader = false;
    private boolean mEnableMenu = false;
    private boolean mEnableRefreash = true;
    private boolean gpsErrorDBUG = false;
    /**
     * Raised after any follow or unfollow toggle; onPause then sets the refresh flags in mSetting
     * and clears it.
     */
    private boolean mReloadNew = false;
    private LinearLayout mBrandHeaderArea;
    private TextView mBrandHeaderTitle;
    private String mCategoryId;
    /**
     * Neither flag is set to true in this class, so the brand title header stays hidden and
     * showList strips brands from rows in brand modes.
     */
    private boolean showBrandHeader = false;
    private boolean showBrand = false;
    /**
     * Holds the base URL and query parameters. Parameters put in onCreate stay for every request,
     * and requestListData adds the location and paging ones before each send.
     */
    private RequestUrlUtil mRequestURL;
    /**
     * Page size sent as limit and compared with the number of returned rows to detect the last
     * page. It is 20 when arguments exist and no mode branch replaces it, which is the case for
     * TYPE; other modes use 40 or 50.
     */
    private int mLimitRquest;
    private int mPositionOfStartOfHavingData;

    @Override
    public void initUI() {

    }

    /**
     * Reads the arguments once to fix the mode, endpoint, constant parameters, page size and
     * whether follow data is requested. It then builds the adapter with the row layout for that
     * mode; without arguments it behaves like ALL mode with 40 rows per page.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Header styling for the shop tab; onCreateView reads it again if it is still null.
        mTabSetting = AppConfig.getConfig().shopSettings;

        Bundle b = getArguments();
        if (b != null) {
            mRequestURL = new RequestUrlUtil();
            // Default page size. Every mode branch except TYPE replaces it, so TYPE requests 20
            // rows per page.
            mLimitRquest = 20;

            mFollow = b.getBoolean(EXTRAS_FOLLOW, false);
            String modeExtra = b.getString(EXTRAS_MODE);
            mBlogFollowShop = b.getBoolean(EXTRAS_BLOG_FOLLOWSHOP, false);
            // A first-time follow shows a one-off warning dialog before the list loads.
            if (b.getBoolean(EXTRAS_FIRST_FOLLOW)) {
                String mes = getActivity().getResources().getString(R.string.warning_followshop);
                MessageDialog.showMessage(getActivity().getSupportFragmentManager(), mes);
            }

            // Unlike EXTRAS_MODE_GPS, no coordinates are taken from the caller here.
            if (EXTRAS_MODE_GPS_ONLY.equals(modeExtra)) {
                mMode = Mode.GPS;

                // 現在地はリクエスト時に取得する
                mLon = NOT_FOUND_LOCATION;
                mLat = NOT_FOUND_LOCATION;
                mLocationUpdater = new LocationUpdater(getActivity());

                mOnceRequest = true;
                mLimitRquest = 50;
                mRequestURL.setUrl(AppConfig.getURLShopsLocationForGET());
                mRequestURL.putParam("_execution_mode", "production");
            } else if (EXTRAS_MODE_FOLLOWGPS.equals(modeExtra) || EXTRAS_MODE_FOLLOWGPS_FOR_ITEM.equals(modeExtra)) {
                if (EXTRAS_MODE_FOLLOWGPS.equals(modeExtra)) {
                    mMode = Mode.FOLLOWGPS;
                } else {
                    mMode = Mode.FOLLOWGPS_FOR_ITEM;
                }

                // Missing coordinates default to NOT_FOUND_LOCATION, so the updater is queried on
                // the first fetch.
                mLat = b.getDouble(EXTRAS_LAT, NOT_FOUND_LOCATION);
                mLon = b.getDouble(EXTRAS_LON, NOT_FOUND_LOCATION);
                mLocationUpdater = new LocationUpdater(getActivity());

                mOnceRequest = true;
                mLimitRquest = 50;
                mRequestURL.setUrl(AppConfig.getURLShopsLocationForGET());
                mRequestURL.putParam("_execution_mode", "production");
            } else if (EXTRAS_MODE_GPS.equals(modeExtra)) {
                mMode = Mode.GPS;

                mLat = b.getDouble(EXTRAS_LAT, NOT_FOUND_LOCATION);
                mLon = b.getDouble(EXTRAS_LON, NOT_FOUND_LOCATION);
                mLocationUpdater = new LocationUpdater(getActivity());

                mOnceRequest = true;
                mLimitRquest = 50;
                mRequestURL.setUrl(AppConfig.getURLShopsLocationForGET());
                mRequestURL.putParam("_execution_mode", "production");
            } else if (EXTRAS_MODE_REGION.equals(modeExtra) || EXTRAS_MODE_FOLLOWREGION.equals(modeExtra)) {


                // These modes page on scroll (mOnceRequest false) and send the area id as the tags
                // parameter; a null area id leaves tags out.
                if (EXTRAS_MODE_FOLLOWREGION.equals(modeExtra)) {
                    mMode = Mode.FOLLOWREGION;
                } else {
                    mMode = Mode.REGION;
                }
                mAreaId = b.getString(EXTRAS_AREA_ID);
                mAreaName = b.getString(EXTRAS_AREA_NAME);

                mOnceRequest = false;
                mLimitRquest = 40;
                mRequestURL.setUrl(AppConfig.getURLShopsRegionForGET());
                mRequestURL.putParam("_execution_mode", "production");
                if (mAreaId != null) {
                    mRequestURL.putParam("tags", mAreaId);
                }
            } else if (EXTRAS_MODE_TYPE.equals(modeExtra)) {
                // The type id is sent as tags and also used in showList, which keeps only shops
                // whose category tag pathname equals it.
                mMode = Mode.TYPE;
                mTypeId = b.getString(EXTRAS_TYPE_ID);
                mTypeName = b.getString(EXTRAS_TYPE_NAME);

                mOnceRequest = false;
                mRequestURL.setUrl(AppConfig.getURLShopsForGET());
                mRequestURL.putParam("_execution_mode", "production");
                if (mTypeId != null) {
                    mRequestURL.putParam("tags", mTypeId);
                }
            } else if (EXTRAS_MODE_FOLLOW.equals(modeExtra)) {
                // Forcing mFollow makes requestListData use the cacheless request with
                // with=follow. follow=true is added to the brand endpoint.
                mMode = Mode.FOLLOW;

                mFollow = true;
                mRequestURL.setUrl(AppConfig.getURLShopsBrandForGET());
                mRequestURL.putParam("_execution_mode", "production");
                mRequestURL.putParam("follow", "true");
                mLimitRquest = 40;
            } else if (EXTRAS_MODE_FOLLOWBRAND.equals(modeExtra)) {
                // Carries area, region and brand names along with the brand id, but only mBrandId
                // reaches the request, as the brands parameter.
                mMode = Mode.FOLLOWBRAND;
                mAreaId = b.getString(EXTRAS_AREA_ID);
                mAreaName = b.getString(EXTRAS_AREA_NAME);
                mRegionId = b.getString(EXTRAS_REGION_ID);
                mRegionName = b.getString(EXTRAS_REGION_NAME);
                mBrandId = b.getString(EXTRAS_BRAND_ID);
                mBrandName = b.getString(EXTRAS_BRAND_NAME);
                mBrandLogo = b.getString(EXTRAS_BRAND_LOGO);
                mBrandHeader = true;

                mRequestURL.setUrl(AppConfig.getURLShopsBrandForGET());
                mRequestURL.putParam("_execution_mode", "production");
                mRequestURL.putParam("brands", mBrandId);
                mLimitRquest = 40;
            } else if (EXTRAS_MODE_BRAND.equals(modeExtra)) {
                mMode = Mode.BRAND;
                mBrandId = b.getString(EXTRAS_BRAND_ID);
                mBrandName = b.getString(EXTRAS_BRAND_NAME);

                mOnceRequest = true;
                mLimitRquest = 40;
                mRequestURL.setUrl(AppConfig.getURLShopsBrandForGET());
                mRequestURL.putParam("_execution_mode", "production");
                mRequestURL.putParam("brands", mBrandId);
            } else {
                mMode = Mode.ALL;
                mEnableMenu = true;
                mRequestURL.setUrl(AppConfig.getURLShopsForGET());
                mRequestURL.putParam("_execution_mode", "production");

                mOnceRequest = true;
                mLimitRquest = 40;
            }
        } else {
            mMode = Mode.ALL;
            mEnableMenu = true;
            mRequestURL = new RequestUrlUtil();
            mLimitRquest = 40;
            mRequestURL.setUrl(AppConfig.getURLShopsForGET());
            mRequestURL.putParam("_execution_mode", "production");

            mOnceRequest = true;
        }

        // Follow modes get mOnClickFollowListener so their rows can toggle following. FOLLOWGPS
        // and FOLLOWGPS_FOR_ITEM share one layout, while REGION, TYPE and ALL share the plain row
        // layout.
        if (mMode == Mode.GPS) {
            mAdapter = new ShopAdapter(getActivity(), R.layout.list_row_shop_gps_from_shop, mHICM,mRPM);
        } else if (mMode == Mode.REGION) {
            mAdapter = new ShopAdapter(getActivity(), R.layout.list_row_shop, mHICM,mRPM);
        } else if (mMode == Mode.BRAND) {
            mAdapter = new ShopAdapter(getActivity(), R.layout.list_row_shop_brandlist_from_shop, mHICM,mRPM);
        } else if (mMode == Mode.FOLLOW || mMode == Mode.FOLLOWREGION) {
            mAdapter = new ShopAdapter(getActivity(), R.layout.list_row_shop_following, mOnClickFollowListener, mHICM,mRPM);
        } else if (mMode == Mode.FOLLOWGPS) {
            mAdapter = new ShopAdapter(getActivity(), R.layout.list_row_shop_gps_from_setting, mOnClickFollowListener, mHICM,mRPM);
        } else if (mMode == Mode.FOLLOWBRAND) {
            mAdapter = new ShopAdapter(getActivity(), R.layout.list_row_shop_follow_for_brand, mOnClickFollowListener, mHICM,mRPM);
        } else if (mMode == Mode.FOLLOWGPS_FOR_ITEM) {
            mAdapter = new ShopAdapter(getActivity(), R.layout.list_row_shop_gps_from_setting, mOnClickFollowListener, mHICM,mRPM);
        } else {
            mAdapter = new ShopAdapter(getActivity(), R.layout.list_row_shop, mHICM,mRPM);
        }
    }

    /**
     * Inflates the screen in its loading state, with the loading group shown and the body, empty
     * and GPS groups hidden. It styles the header from mTabSetting, attaches the footer and the
     * refresh, scroll and click listeners, binds the adapter made in onCreate, and finally creates
     * the response listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (mTabSetting == null) {
            mTabSetting = AppConfig.getConfig().shopSettings;
        }

        View v = inflater.inflate(R.layout.fragment_shop_list, container, false);

        mGroupLoading = (ViewGroup) v.findViewById(R.id.group_loading);
        mGroupLoading.setVisibility(View.VISIBLE);
        mGroupBody = (ViewGroup) v.findViewById(R.id.group_body);
        mGroupBody.setVisibility(View.GONE);
        mGroupEmpty = (ViewGroup) v.findViewById(R.id.body_empty);
        mGroupEmpty.setVisibility(View.GONE);
        mGroupFollowShopEmpty = (ViewGroup) v.findViewById(R.id.group_shop_empty);
        mGroupFollowShopEmpty.setVisibility(View.GONE);
        mFollowShop = (ImageButton) v.findViewById(R.id.fragment_top_button_addfollowedshop);
        mGroupGPS = (ViewGroup) v.findViewById(R.id.group_gps_setting);
        mGroupGPS.setVisibility(View.GONE);
        mEmptyText = (TextView) v.findViewById(R.id.body_empty_text);
        mBrandHeaderArea = (LinearLayout) v.findViewById(R.id.fragment_shop_list_header_title_area);
        mBrandHeaderTitle = (TextView) v.findViewById(R.id.fragment_shop_list_header_title);

        // All three conditions are required, and showBrandHeader stays false in this class, so the
        // brand title area is hidden in every mode.
        if ((mMode == Mode.BRAND || mMode == Mode.FOLLOWBRAND) && mBrandName != null && showBrandHeader) {
            mBrandHeaderArea.setVisibility(View.VISIBLE);
            mBrandHeaderTitle.setVisibility(View.VISIBLE);
            mBrandHeaderTitle.setText(mBrandName);
        } else {
            mBrandHeaderArea.setVisibility(View.GONE);
            mBrandHeaderTitle.setVisibility(View.GONE);
        }
        mTypes = mSetting.getString("init_types");

        v.findViewById(R.id.header_button_back).setVisibility(View.VISIBLE);
        v.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // The menu button is hidden but still gets a handler that opens the side menu through
        // mActivity.
        v.findViewById(R.id.header_button_shop).setVisibility(View.GONE);
        v.findViewById(R.id.header_button_menu).setVisibility(View.GONE);
        v.findViewById(R.id.header_button_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.sideMenuOpen(v);
            }
        });
        mHeaderBg = (FrameLayout) v.findViewById(R.id.group_title);
        mHeaderImageLogo = (ImageView) v.findViewById(R.id.header_image_info);
        mHeaderTextTitle = (TextView) v.findViewById(R.id.header_text_title);
        // A header background image takes priority over the color, and a title image takes
        // priority over the styled text title. Follow modes then replace the title image with a
        // fixed followed-shops header drawable.
        if (mTabSetting.header.backgroundImage != null) {
            mHeaderBg.setBackground(getDrawableExtra(getResources(), mTabSetting.header.backgroundImage));
        } else {
            mHeaderBg.setBackgroundColor(mTabSetting.header.backgroundColor);
        }
        if (mTabSetting.header.titleImage != null) {
            mHeaderImageLogo.setVisibility(View.VISIBLE);
            mHeaderImageLogo.setImageDrawable(getDrawableExtra(getResources(), mTabSetting.header.titleImage));
            if (mMode.equals(Mode.FOLLOWREGION)
                    || mMode.equals(Mode.FOLLOWGPS)
                    || mMode.equals(Mode.FOLLOW)
                    || mMode.equals(Mode.FOLLOWBRAND)
                    ) {
                mHeaderImageLogo.setImageResource(R.drawable.header_followshop);
            }

        } else {

            mHeaderTextTitle.setVisibility(View.VISIBLE);
            mHeaderTextTitle.setText(mTabSetting.header.titleText);
            mHeaderTextTitle.setTextSize(mTabSetting.header.titleFontSize);
            mHeaderTextTitle.setTextColor(mTabSetting.header.titleFontColor);
        }

        // Opens ShopMenuFragment in follow-setting mode as a sub fragment; the same bundle is
        // stored in the StackEntry, keyed by the class's simple name.
        if (mFollowShop != null) {
            mFollowShop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle b = new Bundle();
                    b.putBoolean(EXTRAS_FOLLOW, true);
                    b.putBoolean("extras_settingfollow", true);

                    Fragment f = new ShopMenuFragment();
                    f.setArguments(b);

                    StackEntry stackEntry = new StackEntry(f.getClass().getSimpleName(), b);
                    showSubFragment(f, stackEntry);
                }
            });
        }

        mList = (PullToRefreshListView) v.findViewById(R.id.fragment_shop_list_list);
        mList.setShowIndicator(false);
        mList.setFadingEdgeLength(0);
        mList.getRefreshableView().setScrollingCacheEnabled(false);

        // The footer row is added as not selectable. Its spinner shows only for paging modes that
        // have not reached the end, and its bottom area only when the menu is enabled.
        View listCell = inflater.inflate(R.layout.list_footer_cell, null);
        mList.getRefreshableView().addFooterView(listCell, null, false);
        mFooterLoading = (ViewGroup) listCell.findViewById(R.id.list_footer_loading);
        mFooterLoading.setVisibility(mOnceRequest || mEndOfFile ? View.GONE : View.VISIBLE);
        mFooterBottom = (ViewGroup) listCell.findViewById(R.id.list_footer_bottom);
        mFooterBottom.setVisibility(mEnableMenu ? View.VISIBLE : View.GONE);

        // mEnableRefreash starts true and is never cleared here, so pull-down refresh is enabled
        // in every mode.
        if (mEnableRefreash == true) {
            mList.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
            mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // A pull while a request runs only ends the refresh animation. Otherwise the
                    // GPS modes reset the position to the sentinel so a fresh fix is taken, and
                    // mPullToRefresh makes requestListData clear the client entry and restart at
                    // 0.
                    if (mLoading == false) {
                        // GPSの場合
                        if (Mode.GPS == mMode) {
                            mLon = mLat = NOT_FOUND_LOCATION;
                        }
                        if (Mode.FOLLOWGPS == mMode) {
                            mLon = mLat = NOT_FOUND_LOCATION;
                        }
                        if (Mode.FOLLOWGPS_FOR_ITEM == mMode) {
                            mLon = mLat = NOT_FOUND_LOCATION;
                        }
                        mPullToRefresh = true;
                        requestListData();
                        // Follow画面では送らない。
                        if (mMode != Mode.FOLLOW) {
                            sendTabViewUserAction(SLConst.UAConst.TriggerOperation.REFRESH);
                        }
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
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fetches the next page when the last item becomes visible and four things hold:
                // the adapter has rows, the mode pages, no request is running and the end has not
                // been reached. Example: totalItemCount 41 with firstVisibleItem 33 and 8 visible
                // gives 33+8=41, so it fetches.
                if (!adapterIsEmpty()
                        && totalItemCount > 0
                        && totalItemCount == firstVisibleItem + visibleItemCount
                        && (mOnceRequest == false && mLoading == false && mEndOfFile == false)) {
                    requestListData();
                    // Follow画面では送らない。
                    if (mMode != Mode.FOLLOW) {
                        String gaKind = SLConst.UAConst.Kind.LISTVIEW;
                        String gaMediaContext = "";
                        String gaTriggerOperation = SLConst.UAConst.TriggerOperation.SCROLL;
                        String gaResource = SLConst.UAConst.Resouce.SHOP;
                        String gaResourceFilter = "";
                        // Same mapping as sendTabViewUserAction. FOLLOWGPS_FOR_ITEM, ALL and TYPE
                        // send an empty media context and filter.
                        if (mMode == Mode.GPS || mMode == Mode.FOLLOWGPS) {
                            gaMediaContext = SLConst.UAConst.MediaContext.SHOP_LIST_BYLOCATION;
                            gaResourceFilter = SLConst.UAConst.ResouceFilter.LOCATION;
                        } else if (mMode == Mode.BRAND || mMode == Mode.FOLLOWBRAND) {
                            gaMediaContext = SLConst.UAConst.MediaContext.SHOP_LIST_BYBRAND;
                            gaResourceFilter = SLConst.UAConst.ResouceFilter.BRAND;
                        } else if (mMode == Mode.REGION || mMode == Mode.FOLLOWREGION) {
                            gaMediaContext = SLConst.UAConst.MediaContext.SHOP_LIST_BYAREA;
                            gaResourceFilter = SLConst.UAConst.ResouceFilter.CATEGORIZED;
                        }
                        EverforthSendLog
                                .getInstance(getActivity())
                                .sendView(
                                        getActivity(),
                                        SendLogModelBuilder.getListViewLogModel(
                                                gaKind,
                                                gaMediaContext,
                                                gaTriggerOperation,
                                                gaResource,
                                                gaResourceFilter));
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        if (mEnableMenu) {
                        }
                        break;

                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        if (mEnableMenu) {
                        }
                        break;

                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (mEnableMenu) {
                        }
                        break;
                }
            }
        });
        // In FOLLOWGPS_FOR_ITEM rows get no click handler, and only the adapter's follow toggle
        // acts on them.
        if (mMode != Mode.FOLLOWGPS_FOR_ITEM) {
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Skips the location-service check on the onResume that follows returning from
                    // the detail screen.
                    mNoCheckGPS = true;
                    ShopListModel.ShopData shopData = (ShopListModel.ShopData) ((ListView) mList.getRefreshableView()).getItemAtPosition(position);
                    // The log label joins the first brand's name and the shop name with a comma,
                    // and missing or empty parts stay empty. Example: a brand named A with an
                    // empty shop name gives "A,".
                    String brandName = "";
                    String shopName = "";
                    if (shopData != null) {
                        if (shopData != null && shopData.getBrands() != null) {
                            if (shopData.getBrands().size() > 0) {
                                if (!"".equals(shopData.getBrands().get(0).getName())) {
                                    brandName = shopData.getBrands().get(0).getName();
                                }
                            }
                        }
                        if (!"".equals(shopData.getName())) {
                            shopName = shopData.getName();
                        }
                    }
                    EverforthSendLog
                            .getInstance(getActivity())
                            .sendViewWithAction(
                                    getActivity(),
                                    SendLogModelBuilder.getPageViewLogModel(
                                            SLConst.UAConst.Kind.PAGEVIEW,
                                            SLConst.UAConst.MediaContext.SHOP_DETAIL,
                                            SLConst.UAConst.TriggerOperation.SELECTION,
                                            SLConst.UAConst.Resouce.SHOP,
                                            shopData.getId()),
                                    brandName + "," + shopName);
                    // The detail fragment gets the shop id and, for follow modes, the matching
                    // mode string. TYPE with mFollow is passed on as plain follow mode.
                    Bundle b = new Bundle();
                    b.putString("extras_shop_id", shopData.getId());
                    if (mBlogFollowShop) {
                        b.putBoolean("extras_blog_followshop", true);
                    }
                    if (mMode == Mode.FOLLOW) {
                        b.putString("extras_mode", "extras_mode_follow");
                    }
                    if (mMode == Mode.FOLLOWGPS) {
                        b.putString("extras_mode", "extras_mode_followgps");
                    }
                    if (mMode == Mode.FOLLOWREGION) {
                        b.putString("extras_mode", "extras_mode_followregion");
                    }
                    if (mMode == Mode.FOLLOWBRAND) {
                        b.putString("extras_mode", "extras_mode_followbrand");
                    }
                    if (mMode == Mode.TYPE && mFollow == true) {
                        b.putString("extras_mode", "extras_mode_follow");
                    }

                    Fragment f = new ShopDetailFragment();
                    f.setArguments(b);

                    StackEntry stackEntry = new StackEntry(f.getClass().getSimpleName(), b);
                    showSubFragment(f, stackEntry);
                }
            });
        }

        View header = v.findViewById(R.id.list_shop_header);
        header.setVisibility(View.GONE);

        mList.setAdapter(mAdapter);

        // Creates mShopListListener. Fetches happen only from onResume, pull-down or scroll, which
        // all come after this point, so requests never go out with a missing listener.
        setupListeners();

        return v;
    }

    /**
     * Detaches the adapter and listeners from the list and nulls the view fields. requestListData
     * and showList check mList for null, so a response arriving after this only resets
     * mPullToRefresh and leaves the released views alone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mList.getRefreshableView().setAdapter(null);
        mList.setAdapter(null);
        mList.setOnRefreshListener((PullToRefreshBase.OnRefreshListener2<ListView>) null);
        mList.setOnScrollListener(null);
        mList.setOnItemClickListener(null);
        mList = null;

        mGroupBody = null;
        mGroupEmpty = null;
        mGroupLoading = null;

        mFooterLoading = null;
        mFooterBottom = null;
    }

    /**
     * Returns false so key events are never consumed here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return false;
    }

    /**
     * Logs a list view on every start: the follow-settings context in FOLLOW mode, otherwise a
     * refresh view through sendTabViewUserAction. The tab menu is shown only when mEnableMenu is
     * set, which happens in ALL mode.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (Mode.FOLLOW == mMode) {
            EverforthSendLog
                    .getInstance(getActivity())
                    .sendView(
                            getActivity(),
                            SendLogModelBuilder.getListViewLogModel(
                                    SLConst.UAConst.Kind.LISTVIEW,
                                    SLConst.UAConst.MediaContext.SETTING_FOLLOW_SHOP_LIST,
                                    "",
                                    SLConst.UAConst.Resouce.SHOP,
                                    ""));
        } else {
            sendTabViewUserAction(SLConst.UAConst.TriggerOperation.REFRESH);
        }
        if (mEnableMenu) {
            if (mActivity != null) mActivity.setVisibleTabMenuWithAnim(true);
        } else {
            if (mActivity != null) mActivity.setVisibleTabMenuWithAnim(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The GPS handling runs only when mLocationUpdater exists, which means only in the GPS
     * variants. The order is: handle the return from settings; otherwise show the GPS prompt and
     * stop if the service is off; then apply FOLLOW's reload flag, show the loading state and
     * fetch if the adapter is empty.
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, "onResume()");

        if (mLocationUpdater != null) {
            mGroupGPS.setVisibility(View.GONE);
            // The user is coming back from the location settings screen. If GPS is now on, the
            // list is cleared and the fetch is delayed 7000 ms so the updater can get a fix first.
            // The delayed run is skipped once the fragment is no longer added.
            if (mSettingGPS) {
                mSettingGPS = false;
                mNoCheckGPS = true;
                mLocationUpdater.onResume();
                if (mLocationUpdater.checkGPSService()) {
                    mAdapter.clear();
                    mAdapter.notifyDataSetChanged();

                    mLoading = false;
                    mEndOfFile = false;
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mAdapter != null && isAdded()) {
                                requestListData();
                            }
                        }
                    }, 7000);
                    return;
                }
            }

            // If the location service is off, this shows the prompt and returns before any fetch.
            // The button disables itself, sets mSettingGPS so the next resume takes the branch
            // above, and opens the system location settings.
            if (!mNoCheckGPS && !mLocationUpdater.checkGPSService()) {
                mGroupGPS.setVisibility(View.VISIBLE);
                View gpsButton = mGroupGPS.findViewById(R.id.fragment_shop_btn_gps);
                gpsButton.setEnabled(true);
                gpsButton.setVisibility(View.VISIBLE);
                gpsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.setEnabled(false);
                        mSettingGPS = true;
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                        v.setVisibility(View.GONE);
                    }
                });
                return;
            } else {
                // The one-shot suppression is consumed here, and the updater is resumed so it can
                // gather positions for requestListData.
                mNoCheckGPS = false;
                mLocationUpdater.onResume();
            }
        }

        // In FOLLOW mode a pending refresh flag empties the adapter and clears the client's
        // entries under the base URL, so the fetch below starts again from 0.
        if (isReload()) {
            mAdapter.clear();
            mLoading = false;
            mEndOfFile = false;
            mClient.clearStartWith(mRequestURL.getClearUrl());
        }

        // Shows the loading screen while there is nothing to display yet or a pull-down is still
        // in progress.
        if (adapterIsEmpty() || mPullToRefresh == true) {
            mGroupLoading.setVisibility(View.VISIBLE);
            mGroupBody.setVisibility(View.GONE);
            mGroupEmpty.setVisibility(View.GONE);
            mGroupFollowShopEmpty.setVisibility(View.GONE);
        }


        // Fetches only when the adapter is empty and idle. Coming back with rows already loaded
        // just reveals them without a new request.
        if (adapterIsEmpty() && mLoading == false) {
            requestListData();
        } else if (!mPullToRefresh && !adapterIsEmpty()) {
            mGroupLoading.setVisibility(View.GONE);
            mGroupBody.setVisibility(View.VISIBLE);
            mGroupEmpty.setVisibility(View.GONE);
            mGroupFollowShopEmpty.setVisibility(View.GONE);
        }

    }

    /**
     * Stops location updates. If a follow was toggled while this screen was shown, it sets the
     * refresh flags in mSetting, including need_to_refresh_shop_follow, which isReload reads in
     * FOLLOW mode.
     */
    @Override
    public void onPause() {
        super.onPause();

        Log.d(TAG, "onPause()");

        if (mLocationUpdater != null) {
            mLocationUpdater.onPause();
        }

        if (mReloadNew) {
            mSetting.setBoolean("need_to_refresh_shop_follow", true);
            mSetting.setBoolean("need_to_refresh_blog_followshop", true);
            mSetting.setBoolean("need_to_refresh_news_follow", true);
            mSetting.setBoolean("need_to_refresh_message_follow", true);
            mSetting.setBoolean("need_to_refresh_coupon", true);
            mSetting.setBoolean("need_to_refresh_styling_follow", true);
            mSetting.setBoolean("followed_shop", true);
            mReloadNew = false;
        }
    }

    @Override
    public void reloadWithData(final Bundle data) {
    }

    /**
     * Sets mLoading, adds the per-mode query parameters and sends the request, whose result
     * reaches mShopListListener and then showList. If a location mode still has no position, it
     * clears mLoading instead and updates the views as a finished load without sending anything.
     */
    private void requestListData() {
        mLoading = true;
        mEndOfFile = false;

        if (mPullToRefresh == true) {
            // Before a pull-down fetch, the client's stored entry for the base URL is cleared.
            mClient.clearEndpoint(mRequestURL.getClearUrl());
        }

        // リクエストパラメータセット
        switch (mMode) {
            case GPS: {
                Location l = null;
                // The updater is asked only while mLat holds the sentinel, so the position stays
                // fixed across later pages until a pull-down resets it. A null fix shows a long
                // toast saying the position could not be obtained.
                if (mLat == NOT_FOUND_LOCATION) {
                    if (mLocationUpdater != null) {
                        l = gpsErrorDBUG ? null : mLocationUpdater.getLocation();
                        gpsErrorDBUG = false;
                    }
                    if (l == null) {
                        Log.d(TAG, "l is null");
                        Toast.makeText(getActivity(), "現在位置を取得できませんでした。見通しの良い場所でお試しください。", Toast.LENGTH_LONG).show();
                    } else {
                        Log.d(TAG, "l is not null");
                        mLat = l.getLatitude();
                        mLon = l.getLongitude();
                    }
                }
                // Still no position: clearing mLoading makes the block after the switch skip the
                // request and render the current state.
                if (mLat == NOT_FOUND_LOCATION) {
                    mLoading = false;
                    break;
                } else {
                    mRequestURL.putParam("latitude", mLat);
                    mRequestURL.putParam("longitude", mLon);
                    // The radius is a fixed 100000. start is 0 on a pull-down and otherwise the
                    // count already loaded; for example, 50 rows give start 50.
                    mRequestURL.putParam("radious", 100000);

                    mRequestURL.putParam("start", (mPullToRefresh ? 0 : getCurrentStart()));
                    mRequestURL.putParam("limit", mLimitRquest);
                }
            }
            break;
            case FOLLOWGPS:
            case FOLLOWGPS_FOR_ITEM: {
                Location l = null;
                if (mLat == NOT_FOUND_LOCATION) {
                    if (mLocationUpdater != null) {
                        l = gpsErrorDBUG ? null : mLocationUpdater.getLocation();
                        gpsErrorDBUG = false;
                    }
                    if (l == null) {
                        Log.d(TAG, "l is null");
                        Toast.makeText(getActivity(), "現在位置を取得できませんでした。見通しの良い場所でお試しください。", Toast.LENGTH_LONG).show();
                    } else {
                        Log.d(TAG, "l is not null");
                        mLat = l.getLatitude();
                        mLon = l.getLongitude();
                    }
                }
                if (mLat == NOT_FOUND_LOCATION) {
                    mLoading = false;
                    break;
                } else {
                    if (Mode.FOLLOWGPS == mMode) {
                        mRequestURL.putParam("latitude", mLat);
                        mRequestURL.putParam("longitude", mLon);
                        mRequestURL.putParam("radious", 100000);

                        mRequestURL.putParam("start", (mPullToRefresh ? 0 : getCurrentStart()));
                        mRequestURL.putParam("limit", mLimitRquest);
                    } else {
                        // FOLLOWGPS_FOR_ITEM sends coordinates and start but no radius or limit.
                        mRequestURL.putParam("latitude", mLat);
                        mRequestURL.putParam("longitude", mLon);
                        mRequestURL.putParam("start", (mPullToRefresh ? 0 : getCurrentStart()));
                    }
                }
            }
            break;
            default: {
                // Example: REGION with 40 rows loaded sends start=40 and limit=40, and a pull-down
                // sends start=0.
                mRequestURL.putParam("start", (mPullToRefresh ? 0 : getCurrentStart()));
                mRequestURL.putParam("limit", mLimitRquest);
            }
            break;
        }

        // リクエスト開始
        if (mLoading) {
            // Follow-aware lists always bypass the client cache and add with=follow, while the
            // other lists use the cached request.
            if (mFollow) {
                // キャッシュ無しフォロー情報取得
                mRequestURL.putParam("with", "follow");
                mClient.requestCachelessGet(mRequestURL.getGetUrl(), ShopListModel.class,
                        mShopListListener);
            } else {
                // キャッシュ付き情報取得
                mClient.requestGet(mRequestURL.getGetUrl(), ShopListModel.class, mShopListListener);
            }
        } else {
            // No request was sent: hide the loader, show the empty message if there are no rows,
            // and end any pull-down animation. Without a view, only the pull flag is reset.
            if (mList != null) {
                mGroupLoading.setVisibility(View.GONE);
                mGroupBody.setVisibility(View.VISIBLE);

                mFooterLoading.setVisibility(mEndOfFile || mOnceRequest ? View.GONE : View.VISIBLE);

                // 空データの表示
                if (adapterIsEmpty()) {
                    mEmptyText.setText(R.string.warning_empty);
                    mGroupEmpty.setVisibility(View.VISIBLE);
                    mFooterLoading.setVisibility(View.GONE);
                    mGroupFollowShopEmpty.setVisibility(View.GONE);
                } else {
                    mGroupEmpty.setVisibility(View.GONE);
                }

                // リフレッシュ処理
                if (mPullToRefresh) {
                    mPullToRefresh = false;
                    mList.onRefreshComplete();
                }
            } else {
                mPullToRefresh = false;
            }
        }
    }

    /**
     * On failure it calls showList with null, which keeps the current rows but still clears
     * mLoading and updates the views; on success it passes the returned rows.
     */
    private void setupListeners() {
        mShopListListener = new FailOverOnLoadListener<ShopListModel>(getActivity(), mClient) {
            @Override
            public void onFailAccess(String clientCanonicalPath, String failUrl, int statusCode, boolean isInitialLoad) {
                super.onFailAccess(clientCanonicalPath, failUrl, statusCode, isInitialLoad);
                Log.d(TAG, "onFailAccess()");
                showList(null);
            }

            @Override
            public void onLoad(String url, ShopListModel data) {
                Log.d(TAG, "onLoad()");
                showList(data.getData());
            }
        };
    }

    /**
     * Does nothing once the fragment is detached. On a pull-down the adapter contents are replaced
     * rather than appended to.
     */
    private void showList(List<ShopListModel.ShopData> data) {

        if (!isAdded()) return;
        if (data != null) {
            if (mPullToRefresh) {
                mEndOfFile = false;
                mAdapter.clear();
            }

            // Shows a dialog when a follow list is about to fill an empty adapter while mRPM
            // contains shop_follow and the fragment is active.
            if (adapterIsEmpty() && mFollow && mRPM.contains("shop_follow") && isActive()) {
                CustomDialog customDialog = new CustomDialog();
                customDialog.setResouce(R.layout.dialog_alert_common2);
                customDialog.setMessage(getString(R.string.warning_readonly));
                customDialog.show(getFragmentManager(), getTag());
            }

            boolean isAdded = false;
            for (ShopListModel.ShopData sd : data) {

                // Distances are kept only in location modes that have a position. Brand lists drop
                // brands because showBrand stays false.
                if ((Mode.GPS != mMode && Mode.FOLLOWGPS != mMode && Mode.FOLLOWGPS_FOR_ITEM != mMode) || (mLat == NOT_FOUND_LOCATION)) {
                    // 距離なしに
                    sd.setDistance(null);
                }
                if ((Mode.BRAND == mMode || Mode.FOLLOWBRAND == mMode) && (showBrand == false)) {
                    // ブランドなしに
                    sd.setBrands(null);
                }

                // TYPE mode keeps a shop only if one of its tags whose pathname starts with
                // company.shop.category equals mTypeId exactly; the other shops are skipped.
                if (Mode.TYPE == mMode) {
                    for (int i = 0; i < sd.getTags().size(); i++) {
                        if (sd.getTags().get(i).getPathname().startsWith("company.shop.category")) {
                            if (sd.getTags().get(i).getPathname().equals(mTypeId)) {
                                mAdapter.add(sd);
                                isAdded = true;
                                break;
                            }
                        }
                    }
                    continue;
                }
                mAdapter.add(sd);
                isAdded = true;
            }

            // The end is reached when nothing was added or the page is short. Example: with limit
            // 40, 25 returned rows give 40 > 25 and paging stops, while a full 40-row page keeps
            // it open.
            if (!isAdded) {
                mEndOfFile = true;
            } else {
                if (mLimitRquest > data.size()) {
                    mEndOfFile = true;
                }
            }
        }

        // Runs on success and failure alike, so a failed fetch does not block later requests.
        mLoading = false;
        mAdapter.notifyDataSetChanged();

        if (mList != null) {
            mGroupLoading.setVisibility(View.GONE);
            mGroupBody.setVisibility(View.VISIBLE);

            // FOLLOW mode also shows its own empty group with the add-followed-shop button; other
            // modes set a not-found message in the generic empty group.
            if (adapterIsEmpty()) {
                if (Mode.FOLLOW == mMode) {
                    mGroupFollowShopEmpty.setVisibility(View.VISIBLE);
                } else {
                    mEmptyText.setText(R.string.warning_notfound_shop);
                }
                mGroupEmpty.setVisibility(View.VISIBLE);
            } else {
                mGroupEmpty.setVisibility(View.GONE);
            }

            // リフレッシュ処理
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
     * Start index for the next page: the offset field plus the rows already in the adapter. With
     * the offset at 0 and 40 rows loaded, it returns 40.
     */
    private int getCurrentStart() {
        return mPositionOfStartOfHavingData +
                (mAdapter.getCount());
    }

    /**
     * A null adapter counts as empty, so the scroll listener and onResume can call this before or
     * after setup.
     */
    private boolean adapterIsEmpty() {
        return (mAdapter == null || mAdapter.getCount() == 0);
    }

    /**
     * Only FOLLOW mode can reload, and only when mRPM does not contain shop_follow and the stored
     * flag is set. The flag is reset here, so each time it is raised it triggers one reload.
     */
    private boolean isReload() {

        boolean retVal = false;
        switch (mMode) {
            case FOLLOW:
                if (!mRPM.contains("shop_follow") && mSetting.getBoolean("need_to_refresh_shop_follow")) {
                    mSetting.setBoolean("need_to_refresh_shop_follow", false);
                    retVal = true;
                }
                break;
        }
        return retVal;
    }

    /**
     * Called by the adapter when a row's follow button is tapped, with the shop id in val and the
     * new state in follow. It logs a follow or unfollow action, queues a PUT for that shop through
     * mRPM, raises mReloadNew for onPause and returns true.
     */
    private ShopAdapter.OnClickFollowListener mOnClickFollowListener = new ShopAdapter.OnClickFollowListener() {
        @Override
        public boolean judgeToChangeFollowing(String val, boolean follow) {
            boolean isFollowed = false;
            boolean beforeStateOfTabFollowForBrand = false;
            int cnt = mAdapter.getCount();

            // まずはブランドフォローの状態を取得
            for (int i = 0; i < cnt; i++) {
                ShopListModel.ShopData m = (ShopListModel.ShopData) mAdapter.getItem(i);
                {
                    if (m.isFollow() != null && m.isFollow()) {
                        beforeStateOfTabFollowForBrand = true;
                        break;
                    } else if (m.isFollowed() != null) {
                        if (m.isFollowed()) {
                            beforeStateOfTabFollowForBrand = true;
                            break;
                        }
                    }
                }
            }

            EverforthSendLog
                    .getInstance(getActivity())
                    .sendAction(
                            getActivity(),
                            SendLogModelBuilder.getActionLogModel(
                                    follow ? SLConst.UAConst.Kind.FOLLOW : SLConst.UAConst.Kind.UNFOLLOW,
                                    SLConst.UAConst.MediaContext.SETTING_FOLLOW_SHOP_LIST,
                                    SLConst.UAConst.Resouce.SHOP,
                                    val));
            mRPM.addRquestFollow(AppConfig.getURLShopFollowBaseForPOST(), val, "PUT", "follow", follow, "shop_follow");
            isFollowed = true;
            mReloadNew = true;

            return isFollowed;
        }
    };

    /**
     * Modes outside the three mapped groups send an empty media context and resource filter.
     */
    public void sendTabViewUserAction(String triggerOperation) {
        String gaKind = SLConst.UAConst.Kind.LISTVIEW;
        String gaMediaContext = "";
        String gaTriggerOperation = triggerOperation;
        String gaResource = SLConst.UAConst.Resouce.SHOP;
        String gaResourceFilter = "";
        if (mMode == Mode.GPS || mMode == Mode.FOLLOWGPS) {
            gaMediaContext = SLConst.UAConst.MediaContext.SHOP_LIST_BYLOCATION;
            gaResourceFilter = SLConst.UAConst.ResouceFilter.LOCATION;
        } else if (mMode == Mode.BRAND || mMode == Mode.FOLLOWBRAND) {
            gaMediaContext = SLConst.UAConst.MediaContext.SHOP_LIST_BYBRAND;
            gaResourceFilter = SLConst.UAConst.ResouceFilter.BRAND;
        } else if (mMode == Mode.REGION || mMode == Mode.FOLLOWREGION) {
            gaMediaContext = SLConst.UAConst.MediaContext.SHOP_LIST_BYAREA;
            gaResourceFilter = SLConst.UAConst.ResouceFilter.CATEGORIZED;
        }

        EverforthSendLog
                .getInstance(getActivity())
                .sendView(
                        getActivity(),
                        SendLogModelBuilder.getListViewLogModel(
                                gaKind,
                                gaMediaContext,
                                gaTriggerOperation,
                                gaResource,
                                gaResourceFilter));
    }

    /**
     * Loads a drawable through ResourcesCompat with a null theme, so no theme attributes are
     * resolved.
     */
    private Drawable getDrawableExtra(Resources res, int id) {
        return ResourcesCompat.getDrawable(res, id, null);
    }

    /**
     * Listing modes; onCreate maps each EXTRAS_MODE_* argument to one of these values.
     */
    private enum Mode {
        ALL,
        REGION,
        BRAND,
        GPS,
        FOLLOWGPS,
        FOLLOWGPS_FOR_ITEM,
        FOLLOWBRAND,
        CATEGORY,
        TYPE,
        FOLLOW,
        FOLLOWREGION
    }
}

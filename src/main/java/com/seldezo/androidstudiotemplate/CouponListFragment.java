/*
 * Shows a paged, pull-to-refresh list of coupons, limited to followed brands, followed shops or
 * all coupons according to the mode argument. onCreate fixes the mode and builds the request URL,
 * onCreateView styles the header from the coupon tab settings and wires the list, scroll and click
 * handlers, and onResume empties and reloads the list. requestListData either refreshes the
 * current user first, when the shared "need_to_refresh_top_data" setting is set, and re-enters
 * itself from the user listener, or fetches one page of coupons. Both listeners end in showList,
 * which sorts the page by expiry, appends it to the adapter and picks the panel to show. The flags
 * mLoading, mEndOfFile, mPullToRefresh and mOnceRequest are shared by these paths and decide
 * whether another request may start.
 */
package com.seldezo.androidstudiotemplate;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.dialog.CustomDialog;
import com.seldezo.androidstudiotemplate.model.CouponAdapter;
import com.seldezo.androidstudiotemplate.model.CouponListModel;
import com.seldezo.androidstudiotemplate.model.CouponModel;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;
import com.seldezo.androidstudiotemplate.model.UserModel;
import com.seldezo.androidstudiotemplate.util.ActivityBridgeData;
import com.seldezo.androidstudiotemplate.util.EverforthSendLog;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.seldezo.androidstudiotemplate.util.SLConst;
import com.seldezo.androidstudiotemplate.util.SendLogModelBuilder;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.util.Log;
import com.quanovo.libv2.util.NewStatusManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class CouponListFragment extends EFBaseFragment {

    /**
     * Coupon tab settings from the app config, which drive the header's background and title;
     * onCreateView reads them again if they are still null, because it dereferences them without
     * further checks.
     */
    private TCommonSettingModel mTabSetting;

    /**
     * ONFAILACCESS is set only by the failure callbacks; the next successful coupon page puts back
     * the mode saved in mListMode.
     */
    public enum Mode {

        FOLLOWBRAND,
        FOLLOWSHOP,
        ALL,
        ONFAILACCESS

    }

  private boolean mEnableTitle;
  private boolean mEnableMenu;

  /**
   * Set true in onCreate, and nothing in this class sets it false, so pull-to-refresh is enabled
   * in every case shown here.
   */
  private boolean mEnableRefreash;

  private Mode mMode;
  /**
   * Keeps the mode chosen from the arguments, so that a successful load can undo a switch of mMode
   * to ONFAILACCESS.
   */
  private Mode mListMode;
  private PullToRefreshListView mList;
  private CouponAdapter mAdapter;
  private ViewGroup mGroupBody;
  private ViewGroup mGroupEmpty;
  private ViewGroup mGroupLoading;
  private ViewGroup mGroupFollowShopEmpty;
  private ViewGroup mGroupFollowBrandEmpty;

  private ImageButton mFollowBrand;
  private ImageButton mFollowShop;
  private TextView mEmptyText;
  private ViewGroup mFooterLoading;
  private ViewGroup mFooterBottom;
  private FailOverOnLoadListener<CouponListModel> mCouponListAtFirstListener;
  private FailOverOnLoadListener<UserModel> mUserListener;

  /**
   * True from requestListData until showList runs, and this includes the user refresh that comes
   * before the coupon fetch; while it is true, scroll paging, pull-to-refresh and the onResume
   * reset are all blocked.
   */
  private boolean mLoading;
  /**
   * Set by showList when a page comes back empty or shorter than mLimitRquest; it stops scroll
   * paging and hides the footer spinner.
   */
  private boolean mEndOfFile;
  /**
   * Works as a single-page switch: when true it ends paging after the first page and hides the
   * footer spinner; onCreate sets it false.
   */
  private boolean mOnceRequest;

  private String mModeString;
  /**
   * Page size, sent as the "limit" parameter; a page shorter than this ends paging.
   */
  private int mLimitRquest;
  /**
   * Offset added to the adapter count in getCurrentStart to work out the next "start"; it stays 0
   * here.
   */
  private int mPositionOfStartOfHavingData;


  /**
   * Set by a pull gesture and cleared when the response is shown; while it is set, the next page
   * starts at 0 and replaces the adapter contents.
   */
  private boolean mPullToRefresh;

  private RequestUrlUtil mRequestURL;

  /**
   * Values accepted in the "extra_mode" argument; any other value, MODE_LIKE included, falls
   * through to Mode.ALL in onCreate.
   */
  public static final String MODE_FOLLOWBRAND = "mode_followbrand";
  public static final String MODE_FOLLOWSHOP = "mode_followshop";
  public static final String MODE_ALL = "mode_all";
  public static final String MODE_LIKE = "mode_like";

  private static final String TAG = "CouponListFragment";
  private NewStatusManager mNewMan;

  @Override
  public void initUI() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mEnableTitle = true;
    mEnableMenu = false;
    mEnableRefreash = true;
    // Defaults used when no arguments bundle is given.
    mMode = Mode.ALL;

    mTabSetting = AppConfig.getConfig().couponSettings;

    mPositionOfStartOfHavingData = 0;

    AppConfig.getConfig();
    // The adapter is built here and not with the view, so its rows survive view recreation until
    // onResume clears them.
    mAdapter = new CouponAdapter(getActivity(), LIST_TYPE, mHICM, null, mRPM);

    Bundle args = getArguments();
    if (args != null) {
      mEnableTitle = args.getBoolean("extra_show_title", true);
      mEnableMenu = args.getBoolean("extra_show_menu", true);
      // A missing mode gives "", which matches no constant and so selects Mode.ALL.
      mModeString = args.getString("extra_mode", "");
      if (MODE_FOLLOWBRAND.equals(mModeString)) {
        mMode = Mode.FOLLOWBRAND;
      } else if (MODE_FOLLOWSHOP.equals(mModeString )) {
        mMode = Mode.FOLLOWSHOP;
      } else {
        mMode = Mode.ALL;
      }
    }

    mListMode = mMode;
    mOnceRequest = false;

    mRequestURL = new RequestUrlUtil();

    // Every mode requests the same coupons URL with the production execution flag; the two follow
    // modes add a single filter parameter.
    switch (mMode) {
      case FOLLOWBRAND:
        mRequestURL.setUrl(AppConfig.getURLCouponsForGET());
        mRequestURL.putParam("_execution_mode", "production");
        mRequestURL.putParam("followbrand", "true");
        break;
      case FOLLOWSHOP:
        mRequestURL.setUrl(AppConfig.getURLCouponsForGET());
        mRequestURL.putParam("_execution_mode", "production");
        mRequestURL.putParam("followshop", "true");
        break;
      default:
        mRequestURL.setUrl(AppConfig.getURLCouponsForGET());
        mRequestURL.putParam("_execution_mode", "production");
    }
    mLimitRquest = 40;
  }

  @SuppressLint("InflateParams")
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Read again in case onCreate ran before the config held coupon settings; the header code
      // below needs a non-null value.
      if (mTabSetting == null) {
          mTabSetting = AppConfig.getConfig().couponSettings;
      }

    View view = inflater.inflate(R.layout.fragment_coupon_list, container, false);
    View btnMenu = view.findViewById(R.id.header_button_menu);
    // The menu button is hidden, although a click listener is still attached to it below.
    btnMenu.setVisibility(View.GONE);

    View btnBack = view.findViewById(R.id.header_button_back);
    btnBack.setVisibility(View.VISIBLE);


    FrameLayout groupTitle = (FrameLayout) view.findViewById(R.id.group_title);
    ImageView imageTitle = (ImageView) view.findViewById(R.id.header_image_info);
    TextView textTitle = (TextView) view.findViewById(R.id.header_text_title);

    // When a background image resource is set it takes precedence over the background colour.
    if(mTabSetting.header.backgroundImage != null)
    {
      groupTitle.setBackground(getDrawableExtra(getResources(), mTabSetting.header.backgroundImage));
    }
    else
    {
      groupTitle.setBackgroundColor(mTabSetting.header.backgroundColor);
    }

    // Only one title element is made visible: the image when a title image is set, otherwise the
    // text styled with the configured size and colour.
    if(mTabSetting.header.titleImage != null)
    {
      imageTitle.setVisibility(View.VISIBLE);
      imageTitle.setImageDrawable(getDrawableExtra(getResources(), mTabSetting.header.titleImage));
    }
    else
    {
      textTitle.setVisibility(View.VISIBLE);
      textTitle.setText(mTabSetting.header.titleText);
      textTitle.setTextSize(mTabSetting.header.titleFontSize.intValue());
      textTitle.setTextColor(mTabSetting.header.titleFontColor.intValue());
    }

    // Starting panel state: loading shown, body and empty hidden, until showList or onResume picks
    // the real panel.
    mGroupLoading = (ViewGroup) view.findViewById(R.id.group_loading);
    mGroupLoading.setVisibility(View.VISIBLE);

    mGroupBody = (ViewGroup) view.findViewById(R.id.group_body);
    mGroupBody.setVisibility(View.GONE);

    mGroupEmpty = (ViewGroup) view.findViewById(R.id.body_empty);
    mGroupEmpty.setVisibility(View.GONE);


    if (mEnableTitle) {
      view.findViewById(R.id.group_title).setVisibility(View.VISIBLE);
    } else {
      view.findViewById(R.id.group_title).setVisibility(View.GONE);
    }

    view.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        goBack();
      }
    });

    view.findViewById(R.id.header_button_menu).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
          EFBaseActivity topActivity = (EFBaseActivity) getActivity();
          topActivity.sideMenuOpen(v);
      }
    });

    // The shop header button is hidden, but its listener is kept and opens the shop menu through
    // the hosting activity.
    view.findViewById(R.id.header_button_shop).setVisibility(View.GONE);

    view.findViewById(R.id.header_button_shop).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

          Bundle args = new Bundle();
          args.putBoolean("extra_show_menu", false);

          args.putBoolean("extras_follow", true);
          args.putBoolean("extras_not_show_map", true);

          StackEntry entry = new StackEntry(ShopMenuFragment.class.getSimpleName(), args);
          // The hosting activity must be a TopActivity, or this cast throws.
          TopActivity activity = (TopActivity) getActivity();
          activity.addSubFragment(entry);
      }
    });

    mGroupFollowShopEmpty = (ViewGroup) view.findViewById(R.id.group_shop_empty);
    mGroupFollowShopEmpty.setVisibility(View.GONE);
    mFollowShop = (ImageButton) view.findViewById(R.id.fragment_top_button_addfollowedshop);

    mGroupFollowBrandEmpty = (ViewGroup) view.findViewById(R.id.group_brand_empty);
    mGroupFollowBrandEmpty.setVisibility(View.GONE);
    mFollowBrand = (ImageButton) view.findViewById(R.id.fragment_top_button_addfollowedbrand);

    mEmptyText = (TextView) view.findViewById(R.id.body_empty_text);

    // Each follow-prompt listener is attached only if its button is found in the inflated layout.
    if(mFollowShop != null)
    {
      // お気に入りボタンリスナー
      mFollowShop.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {

          // アクティビティにフラグメント遷移依頼
          Bundle args = new Bundle();
          args.putBoolean("extras_follow", true);
          args.putBoolean("extras_navigationdown", true);

          // The fragment instance is used only to get its class name; the stack entry carries the
          // arguments to the activity.
          Fragment fragment = new ShopMenuFragment();
          fragment.setArguments(args);

          StackEntry entry = new StackEntry(fragment.getClass().getSimpleName(), args);
          ((StackEntry.StackEntryHolder) mActivity).addSubFragment(entry);
        }

      });
    }

    if(mFollowBrand != null)
    {
      // お気に入りボタンリスナー
      mFollowBrand.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {

          // Unlike the shop prompt, the brand list is shown directly through the activity and not
          // pushed as a stack entry.
          Fragment fragment;
          fragment = new BrandListFragment();
          fragment.setArguments(new Bundle());
          ((EFBaseActivity) getActivity()).showFragment(fragment);
        }
      });

    }

    mList = (PullToRefreshListView) view.findViewById(R.id.fragment_coupon_list_list);
    mList.setFadingEdgeLength(0);
    mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    mList.setShowIndicator(false);
    mList.getRefreshableView().setScrollingCacheEnabled(false);

    // The footer is added as not selectable, so taps on it never reach the item click handler; it
    // holds the paging spinner and the bottom area.
    View footerView = inflater.inflate(R.layout.list_footer_cell, null);
    mList.getRefreshableView().addFooterView(footerView, null, false);

    mFooterLoading = (ViewGroup) footerView.findViewById(R.id.list_footer_loading);
    // The paging spinner is hidden once paging has ended or only one request is allowed.
    mFooterLoading.setVisibility((mOnceRequest || mEndOfFile) ? View.GONE : View.VISIBLE);
    mFooterBottom = (ViewGroup) footerView.findViewById(R.id.list_footer_bottom);
    mFooterBottom.setVisibility((mEnableMenu) ? View.VISIBLE : View.GONE);

    if (mEnableRefreash) {
      mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
      mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
          // A pull made during a load is completed at once so the refresh indicator does not hang;
          // otherwise the user is refreshed first, because the top-data setting is set just before
          // requestListData.
          if (!mLoading) {
            mSetting.setBoolean("need_to_refresh_top_data", true);
            mGroupEmpty.setVisibility(View.GONE);
            mPullToRefresh = true;
            requestListData();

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
        public void onScrollStateChanged(
                AbsListView view, int scrollState)
        {
            switch(scrollState){

                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    if(mEnableMenu){
                    }
                    break;

                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    //ピタッと止まった後に呼ばれる
                    if(mEnableMenu){
                    }
                    break;

            }


        }

        @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Scrolling an empty list never pages; the first page is requested by onResume, so this
        // avoids a second request for it.
        if (adapterIsEmpty()) {
          return;
        }

        // Pages when the last row is visible, for example 36 + 6 == 42 rows in total; a list with
        // no rows never matches.
        if (totalItemCount > 0 && totalItemCount == firstVisibleItem + visibleItemCount) {

          if (!mOnceRequest && !mLoading && !mEndOfFile) {
            requestListData();

              // サービスログへコンテンツ取得を送信
              String screenName = SLConst.UAConst.MediaContext.COUPON_LIST;
              String filter = "";

              if(mMode == Mode.FOLLOWBRAND) {
                  screenName = SLConst.UAConst.MediaContext.COUPON_LIST_FOLLOW_BRAND;
                  filter = SLConst.UAConst.ResouceFilter.FOLLOW_BRAND;

              } else if (mMode == Mode.FOLLOWSHOP) {
                  screenName = SLConst.UAConst.MediaContext.COUPON_LIST_FOLLOW_SHOP;
                  filter = SLConst.UAConst.ResouceFilter.FOLLOW_SHOP;
              }

              EverforthSendLog.getInstance(getActivity()).sendView(getActivity(),
                      SendLogModelBuilder.getListViewLogModel(
                      SLConst.UAConst.Kind.LISTVIEW,
                      screenName,
                      SLConst.UAConst.TriggerOperation.SCROLL,
                      SLConst.UAConst.Resouce.COUPON,
                      filter));

          }
        }
      }
    });

    mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The row is read from the inner ListView at the clicked position; the footer cannot be
        // clicked, so the row is a coupon.
        CouponModel.CouponData data = (CouponModel.CouponData) ((ListView) mList.getRefreshableView()).getItemAtPosition(position);
        CouponModel.CouponState before = data.getBefore();

          // Logs the detail page view, with the coupon's public date, its before-state title and
          // its id joined by commas as the action text.
          EverforthSendLog.getInstance(getActivity()).sendViewWithAction(getActivity(),
                  SendLogModelBuilder.getPageViewLogModel(SLConst.UAConst.Kind.PAGEVIEW,
                          SLConst.UAConst.MediaContext.COUPON_DETAIL,
                          SLConst.UAConst.TriggerOperation.SELECTION,
                          SLConst.UAConst.Resouce.COUPON, data.getId()),
                  data.getPublic_at() + "," + before.getTitle() + "," + data.getId());


          Bundle args = new Bundle();
        args.putString("extras_coupon_id", data.getId());
        // The new-icon flag is added only when a status manager is present and reports the coupon
        // id as new.
        if (mNewMan != null && mNewMan.isNew(data.getId())) {
          AppConfig.getConfig();
          args.putBoolean("extra_new_icon", mNewMan.isNew(data.getId()) );

        }
        args.putString("extra_mode", mModeString);

        // The detail screen receives the whole coupon through this static field and its id through
        // the arguments.
        ActivityBridgeData.couponData = data;

        StackEntry entry = new StackEntry(CouponDetailFragment.class.getSimpleName(), args);
        ((StackEntry.StackEntryHolder) mActivity).addSubFragment(entry);

      }
    });

    mList.setAdapter(mAdapter);

    setupListeners();

    return view;
  }

  @Override
  public void onDestroyView() {
    // Detaches the adapter and listeners and drops the view references; the adapter object is
    // kept, and showList checks mList to skip view updates that arrive after this.
    super.onDestroyView();
    mList.getRefreshableView().setAdapter(null);
    mList.setAdapter(null);
    mList.setOnRefreshListener((PullToRefreshBase.OnRefreshListener2) null);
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

    // Each start logs a list view with the refresh trigger, using the current mode's screen name.
    sendTabViewUserAction(SLConst.UAConst.TriggerOperation.REFRESH);

    // The tab menu is shown with animation only when the "extra_show_menu" argument allowed it.
    if(mEnableMenu) {
      if (getActivity() != null) {
        ((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(true);
      }
    }
    else {
      if (getActivity() != null) {
        ((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(false);
      }
    }

  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onResume() {
    super.onResume();
    Log.d(TAG, "onResume()");
    // isReload returns true in every branch. As a result, every resume without a request in flight
    // empties the adapter, resets the paging flags and clears cached responses whose URL starts
    // with the list URL.
    boolean isReload = isReload();
    // The reset waits while a request is in flight, so a response that is still coming is not
    // cleared out from under it.
    if (isReload && !mLoading) {
      mAdapter.clear();
      mLoading = false;
      mEndOfFile = false;
      mClient.clearStartWith( mRequestURL.getClearUrl());
    }

      // A pending pull refresh keeps the loading panel up even when rows exist, until showList
      // clears the flag.
      if (adapterIsEmpty() || mPullToRefresh) {
          mGroupLoading.setVisibility(View.VISIBLE);
          mGroupBody.setVisibility(View.GONE);
          mGroupEmpty.setVisibility(View.GONE);
          mGroupFollowShopEmpty.setVisibility(View.GONE);
          mGroupFollowBrandEmpty.setVisibility(View.GONE);
      }


    // An empty list starts the first page; otherwise, with rows and no refresh pending, the body
    // is shown straight away.
    if (adapterIsEmpty() && !mLoading) {
      requestListData();
    } else if (!mPullToRefresh && !adapterIsEmpty()) {
      mGroupLoading.setVisibility(View.GONE);
      mGroupBody.setVisibility(View.VISIBLE);
      mGroupEmpty.setVisibility(View.GONE);
      mGroupFollowShopEmpty.setVisibility(View.GONE);
        mGroupFollowBrandEmpty.setVisibility(View.GONE);
    }


    // The pushed coupon id is cleared before the detail screen opens, so each pushed id is shown
    // only once.
    String resourceId = mSetting.getString("contentlinkage_push_resource_id");
    mSetting.setString("contentlinkage_push_resource_id", "");
    if(resourceId.length()>0){
      showCouponFromPush(resourceId);
    }
    mAdapter.notifyDataSetChanged();
  }

  @Override
  public void reloadWithData(Bundle args) {
  }

  private void requestListData() {
    // Set before any request is sent, so scroll and pull handlers cannot start a second request
    // while the user refresh or coupon fetch runs.
    mLoading = true;
    mEndOfFile = false;

    // User path: the cached "_current" user endpoint is cleared so fresh follow data arrives;
    // mUserListener then clears the setting and calls this method again, which now takes the
    // coupon path.
    if (mSetting.getBoolean("need_to_refresh_top_data")) {

      RequestUrlUtil requestUrl = new RequestUrlUtil();
      requestUrl.setUrl(AppConfig.getURLUserBaseForGET() + "_current");

      mClient.clearEndpoint(requestUrl.getClearUrl());
      mClient.requestGet(requestUrl.getGetUrl(), UserModel.class, mUserListener);

    } else {

      // On pull the cached coupon endpoint is cleared, so the first page is fetched again and not
      // served from cache.
      if (mPullToRefresh) {
        mClient.clearEndpoint(mRequestURL.getClearUrl());
      }

      // Example: with 40 rows in the adapter and offset 0, start is 40 and limit 40; on a pull
      // start is 0, and showList empties the adapter before adding rows.
      mRequestURL.putParam("start", (mPullToRefresh) ? 0 : getCurrentStart());
      mRequestURL.putParam("limit", mLimitRquest);

      mClient.requestGet(mRequestURL.getGetUrl(), CouponListModel.class, mCouponListAtFirstListener);

    }

  }

  /**
   * Orders coupons by their limit date, earliest first; the longs are compared with branches, not
   * subtracted, so the result cannot overflow an int.
   */
  @SuppressWarnings("rawtypes")
  public class DataComparator implements Comparator {
    public int compare(Object o1, Object o2) {

        long limitTime1 = ((CouponModel.CouponData) o1).getCouponlimitInDate().getTime();
        long limitTime2 = ((CouponModel.CouponData) o2).getCouponlimitInDate().getTime();

        // Example: a limit of 1000 ms against 2000 ms gives -1, so the coupon that expires sooner
        // comes first.
        return (limitTime1 > limitTime2 ? 1 : ((limitTime1 < limitTime2 )? -1 : 0));
    }
  }

  /**
   * Must run after the client exists and before the first request, since both requests pass these
   * listeners.
   */
  private void setupListeners() {

    mUserListener = new FailOverOnLoadListener<UserModel>(getActivity(), mClient) {

      @Override
      public void onLoad(String url, UserModel model) {
        // Cleared before paging starts again, so the requestListData call below takes the coupon
        // path and not the user path.
        mSetting.setBoolean("need_to_refresh_top_data", false);

        boolean initFinish = mSetting.getBoolean("init_finish");
        // Stores whether the user follows any shop; showList reads it to choose the follow prompt
        // over the plain empty text, and a "shop_follow" entry in mRPM forces it false.
        if (!mRPM.contains("shop_follow") && model.getData().getShop_follow() != null && model.getData().getShop_follow().size() > 0) {
          mSetting.setBoolean("followed_shop", true);
        } else {
          mSetting.setBoolean("followed_shop", false);

        }

        // The same rule for brands: a "brand_follow" entry in mRPM or an empty follow list stores
        // false.
        if (!mRPM.contains("brand_follow") && model.getData().getBrand_follow() != null && model.getData().getBrand_follow().size() > 0) {
          mSetting.setBoolean("followed_brand", true);
        } else {
          mSetting.setBoolean("followed_brand", false);
        }

        requestListData();

      }

      @Override
      public void onFailAccess(String url, String tag, int statusCode, boolean onFailOver) {
        // A failed user refresh ends the load with no rows and shows the failure text.
        super.onFailAccess(url, tag, statusCode, onFailOver);
        // Switching to ONFAILACCESS also changes the screen name and filter used in later service
        // logs, until a page loads again.
        mMode = Mode.ONFAILACCESS;
        showList(null);
      }
    };

    mCouponListAtFirstListener = new FailOverOnLoadListener<CouponListModel>(getActivity(), mClient) {

      @Override
      public void onFailAccess(String url, String tag, int statusCode, boolean onFailOver) {
        super.onFailAccess(url, tag, statusCode, onFailOver);
        Log.d(TAG, "onFailAccess");
        mMode = Mode.ONFAILACCESS;
        showList(null);
      }

      @Override
      public void onLoad(String url, CouponListModel newModel) {
        Log.d(TAG, "onLoad()");
        // A successful page lifts any earlier ONFAILACCESS by putting back the mode from the
        // arguments.
        mMode = mListMode;
        showList(newModel.getData());
      }
    };

  }

  private void showList(List<CouponModel.CouponData> couponList) {

    // リスト追加
    if (couponList != null) {

      // プルを引っ張ってのコールバックあれば更新
      if (mPullToRefresh) {
        // A refresh response replaces the list instead of appending to it.
        mEndOfFile = false;
        mAdapter.clear();
      }

      // The read-only warning appears only when this page fills an empty list, a restriction key
      // is present in mRPM and the fragment is active.
      if (adapterIsEmpty() && (mRPM.contains("coupon_consume") || mRPM.contains("brand_follow") || mRPM.contains("shop_follow")) && isActive()) {
        CustomDialog dialog = new CustomDialog();
        dialog.setResouce(R.layout.dialog_alert_common2);
        dialog.setMessage(getString(R.string.warning_readonly));
        dialog.show(getFragmentManager(), getTag());
      }

      // 有効期限順にソート
      if (couponList != null && couponList.size() > 0) {
        // Only the new page is sorted, and the same list is refilled; rows already in the adapter
        // keep their place, so the expiry order holds within each page.
        Object[] tmpCouponList = couponList.toArray();
        Arrays.sort(tmpCouponList, new CouponListFragment.DataComparator());
        couponList.clear();
        for (Object s : tmpCouponList) {
          couponList.add((CouponModel.CouponData) s);
        }
      }


      boolean hasNewData = false;
      for (CouponModel.CouponData data : couponList) {
        mAdapter.add(data);
        hasNewData = true;
      }

      // Example with a limit of 40: a page of 40 keeps paging open, a page of 25 ends it, and an
      // empty page ends it.
      if (!hasNewData || mOnceRequest) {
        mEndOfFile = true;
      } else if (mLimitRquest > couponList.size()) {
        mEndOfFile = true;
      }

      AppConfig.getConfig();
    }

    // Cleared on both success and failure, so a later scroll, pull or resume can request again.
    mLoading = false;



    mAdapter.notifyDataSetChanged();
    // After onDestroyView the list is null and only the refresh flag is reset below.
    if (mList != null) {
      mGroupLoading.setVisibility(View.GONE);
      mGroupBody.setVisibility(View.VISIBLE);
      // Follow modes show a prompt to follow something when the user follows none, and otherwise a
      // mode-specific empty message.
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
          default:
            mGroupEmpty.setVisibility(View.VISIBLE);
            mEmptyText.setText(R.string.coupon_empty);
        }
      } else {
          mGroupEmpty.setVisibility(View.GONE);
      }
      mFooterLoading.setVisibility((mEndOfFile || mOnceRequest) ? View.GONE : View.VISIBLE);
      // The refresh flag is cleared once the response arrives (below, too, when the view is gone).
      // Until then, onResume keeps showing the loading panel.
      if (mPullToRefresh) {
        mPullToRefresh = false;
        mList.onRefreshComplete();
      }
      // Failure overrides the panels chosen above: the body is hidden and the centred failure text
      // is shown.
      if (mMode == Mode.ONFAILACCESS) {
        mGroupBody.setVisibility(View.GONE);
        mGroupEmpty.setVisibility(View.VISIBLE);
        mEmptyText.setText(R.string.warning_empty2);
        mEmptyText.setGravity(Gravity.CENTER);
      }
    } else {
      mPullToRefresh = false;
    }
  }

  private int getCurrentStart() {
    // Example: offset 0 and 80 adapter rows give a next start of 80.
    return mPositionOfStartOfHavingData + mAdapter.getCount();
  }

  private boolean adapterIsEmpty() {
    // A missing adapter counts as empty, so callers never need a separate null check.
    return mAdapter == null || mAdapter.getCount() == 0;
  }

  private boolean isReload() {

    if (mMode == Mode.FOLLOWBRAND) {
      if (!mRPM.contains("brand_follow") && !mRPM.contains("shop_follow") && mSetting.getBoolean("need_to_refresh_coupon_followbrand")) {
        mSetting.setBoolean("need_to_refresh_coupon_followbrand", false);
      }
    } else if (mMode == Mode.FOLLOWSHOP) {
      if (!mRPM.contains("shop_follow") && mSetting.getBoolean("need_to_refresh_coupon_followshop")) {
        mSetting.setBoolean("need_to_refresh_coupon_followshop", false);
      }
    } else {
      if (!mRPM.contains("brand_follow") && !mRPM.contains("shop_follow") && mSetting.getBoolean("need_to_refresh_coupon")) {
        mSetting.setBoolean("need_to_refresh_coupon", false);
      }
    }
    return true;
  }


  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Returning false leaves every key, back included, for the activity to handle.
    return false;
  }

  public static final int LIST_TYPE_SMALL_IMAGE = R.layout.list_row_coupon1;
  public static final int LIST_TYPE_SMALL_IMAGE_WITH_EXPIRY = R.layout.list_row_member_extra;
  public static final int LIST_TYPE_BIG_IMAGE = R.layout.list_row_coupon2;
  /**
   * Layout passed to the adapter in onCreate; it picks which of the three row layouts the list
   * uses.
   */
  public static final int LIST_TYPE = LIST_TYPE_BIG_IMAGE; // クーポン一覧リストのレイアウトパターン
  private final CouponAdapter.NewStatusHandler mNewStatusHandler = new CouponAdapter.NewStatusHandler() {

    @Override
    public boolean isNew(String id) {
      // Answers new-status questions by asking mNewMan.
      return mNewMan.isNew(id);
    }
  };

    // トグルユーザ操作 ※サービスログ
    public void sendTabViewUserAction(String triggerOperation) {

        // サービスログへコンテンツ取得を送信
        String screenName = SLConst.UAConst.MediaContext.COUPON_LIST;
        // The screen name and filter default to the general list, so ONFAILACCESS logs as that
        // list.
        String filter = "";

        if(mMode == Mode.FOLLOWBRAND) {
            screenName = SLConst.UAConst.MediaContext.COUPON_LIST_FOLLOW_BRAND;
            filter = SLConst.UAConst.ResouceFilter.FOLLOW_BRAND;

        } else if (mMode == Mode.FOLLOWSHOP) {
            screenName = SLConst.UAConst.MediaContext.COUPON_LIST_FOLLOW_SHOP;
            filter = SLConst.UAConst.ResouceFilter.FOLLOW_SHOP;
        }

        EverforthSendLog.getInstance(getActivity()).sendView(getActivity(),
                SendLogModelBuilder.getListViewLogModel(
                        SLConst.UAConst.Kind.LISTVIEW,
                        screenName,
                        triggerOperation,
                        SLConst.UAConst.Resouce.COUPON,
                        filter));
    }

  public void showCouponFromPush(String id){
    Bundle args = new Bundle();
    args.putString("extras_coupon_id", id);
    // Opens the detail screen in ALL mode with only the id; unlike an item click, it sets no
    // bridge coupon data.
    args.putString("extra_mode", CouponListFragment.MODE_ALL);

    StackEntry entry = new StackEntry(CouponDetailFragment.class.getSimpleName(), args);
    ((StackEntry.StackEntryHolder) mActivity).addSubFragment(entry);
  }

  private Drawable getDrawableExtra(Resources resources, int key) {
    // Loads the drawable with no theme, through the compat helper.
    return ResourcesCompat.getDrawable(resources, key, null);
  }
}

/*
 * Shows a paged, pull-to-refreshable list of news items, optionally filtered to followed brands or
 * shops, with an optional banner image above it. onCreate turns the fragment arguments into a Mode
 * and a request URL, and onCreateView styles the header from the news tab settings and wires up
 * the list. setupListeners builds the two response listeners that requestListData hands to the
 * client, so it has to run before the first request, which happens in onResume. Each resume clears
 * the list and fetches again from the start, and scrolling to the last row asks for the next page
 * at an offset equal to the rows already held. showList merges each response into the adapter,
 * decides whether more pages remain, registers items with the new-status manager and switches
 * between the loading, body, empty and failure views.
 */
package com.seldezo.androidstudiotemplate;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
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
import com.seldezo.androidstudiotemplate.model.ContentData;
import com.seldezo.androidstudiotemplate.model.ImageData;
import com.seldezo.androidstudiotemplate.model.NewsAdapter;
import com.seldezo.androidstudiotemplate.model.NewsListModel;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;
import com.seldezo.androidstudiotemplate.model.TopVisualModel;
import com.seldezo.androidstudiotemplate.util.EverforthSendLog;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.seldezo.androidstudiotemplate.util.SLConst;
import com.seldezo.androidstudiotemplate.util.SendLogModelBuilder;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.model.NewIconShowable;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.util.Log;
import com.quanovo.libv2.util.NewStatusManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class NewsListFragment extends EFBaseFragment {
    private static final String TAG = "NewsListFragment";


    public static final String MODE_FOLLOWBRAND = "mode_followbrand";
    public static final String MODE_FOLLOWSHOP = "mode_followshop";
    public static final String MODE_ALL = "mode_all";
    public static final String SHOW_BANNER = "show_banner";
    /**
     * Prefix of a banner link that points at a news item; the banner click handler strips it and
     * uses the rest of the link as the news id.
     */
    private static final String SHOW_NEWS_DETAIL_BANNER = "app-api://show_news_detail_";

    /**
     * FOLLOWBRAND, FOLLOWSHOP and ALL come from the "extra_mode" argument. ONFAILACCESS is never
     * read from arguments: only a failed list request sets it, and the next successful load maps
     * mModeString back to one of the other three.
     */
    public static enum Mode {
        FOLLOWBRAND,
        FOLLOWSHOP,
        ALL,
        ONFAILACCESS
    }

    /**
     * Holds every row fetched so far, across pages; its count is also the paging offset used by
     * getCurrentStart.
     */
    private NewsAdapter<ContentData> mAdapter;

    private PullToRefreshListView mList;
    private ViewGroup mFooterLoading;
    private ViewGroup mFooterBottom;
    /**
     * Set by showList when a response holds fewer rows than mLimitRquest or holds none; it stops
     * further page requests on scroll and hides the loading footer. requestListData and onResume
     * clear it.
     */
    private boolean mEndOfFile;
    /**
     * True from the moment requestListData sends a request until showList handles the answer.
     * Pull-to-refresh and scroll paging both check it so that two list requests are never in
     * flight at once.
     */
    private boolean mLoading;
    private ViewGroup mGroupLoading;
    private ViewGroup mGroupBody;
    private ViewGroup mGroupEmpty;
    private TextView mEmptyText;
    private ViewGroup mGroupFollowBrandEmpty;
    private ViewGroup mGroupFollowShopEmpty;
    /**
     * Set by a pull-down gesture and read by requestListData and showList: the next request
     * restarts at offset 0, and its answer replaces the rows instead of being appended. showList
     * clears it again.
     */
    private boolean mPullToRefresh;
    //リクエストする情報が1度のリクエストだけでいいか
    private boolean mOnceRequest;
    /**
     * Added to the adapter count in getCurrentStart; this fragment never assigns it, so it stays
     * at 0 and the offset equals the count.
     */
    private int mPositionOfStartOfHavingData;
    /**
     * When true, tapping a row only consumes its new mark instead of opening the detail screen.
     * onCreate sets it to false.
     */
    private boolean mShowByAppBrowzer;
    //1回のリクエストの上限
    private int mLimitRquest;
    private RequestUrlUtil mRequestURL;

    /**
     * Current list mode. It picks the request filter, the empty-state views and the log context,
     * and it is switched to ONFAILACCESS while the last list request has failed.
     */
    private Mode mMode = Mode.ALL;

    private boolean mEnableTitle = true;
    private boolean mEnableMenu = true;
    private boolean mEnableRefreash = true;

    private String mModeString;
    private ImageView newsBannerImageView;
    /**
     * Read from the SHOW_BANNER argument; when false, requestListData never asks for the banner
     * and the banner view stays hidden.
     */
    private boolean showBanner = false;

    private ImageButton mFollowShop, mFollowBrand;

    /**
     * Tracks which news ids are still "new", persisted under "pref_new_news_manager". Rows, the
     * tab badge and detail screens all read it.
     */
    private NewStatusManager mNewMan;

    private FailOverOnLoadListener<NewsListModel> mNewsListAtFirstListener;
    private FailOverOnLoadListener<TopVisualModel> mTopVisualDataListener;

    /**
     * Lets the adapter ask whether a row is new. It answers false while no manager exists.
     */
    private final NewsAdapter.NewStatusHandler mNewStatusHandler = new NewsAdapter.NewStatusHandler() {
        @Override
        public boolean isNew(String id) {
            if (mNewMan != null) {
                return mNewMan.isNew(id);
            }
            return false;
        }
    };

    /**
     * News tab appearance settings from the app config; onCreateView reads them again if they are
     * still null.
     */
    private TCommonSettingModel mTabSetting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The steps that follow must finish before onCreateView, because it uses mTabSetting,
        // mAdapter and mMode. An unrecognised or missing "extra_mode" falls back to Mode.ALL.
        super.onCreate(savedInstanceState);

        mTabSetting = AppConfig.getConfig().newsSettings;
        //Bundle
        Bundle extras = getArguments();
        if (extras != null) {
            mEnableTitle = extras.getBoolean("extra_show_title", true);
            mEnableMenu = extras.getBoolean("extra_show_menu", true);
            mModeString = extras.getString("extra_mode", "");
            if (MODE_FOLLOWBRAND.equals(mModeString)) {
                mMode = Mode.FOLLOWBRAND;
            } else if (MODE_FOLLOWSHOP.equals(mModeString)) {
                mMode = Mode.FOLLOWSHOP;
            } else {
                mMode = Mode.ALL;
            }
            showBanner = extras.getBoolean(SHOW_BANNER, false);
        }

        //New
        AppConfig.getConfig();
        // items stay "new" for five days
        mNewMan = new NewStatusManager(getActivity(), "pref_new_news_manager", 432000000L);

        // Each row is built from list_row_news; images load through the inherited image cache, and
        // the new mark comes from mNewStatusHandler.
        mAdapter = new NewsAdapter<ContentData>(getActivity(), R.layout.list_row_news, mHICM, mNewStatusHandler);

        mRequestURL = new RequestUrlUtil();
        // All three modes use the same endpoint, production mode and "with=content". Only the
        // follow modes add a "followbrand" or "followshop" flag, so Mode.ALL asks for unfiltered
        // news. The "start" and "limit" paging parameters are added on each request.
        switch (mMode) {
            case FOLLOWBRAND:
                mRequestURL.setUrl(AppConfig.getURLNewsForGET());
                mRequestURL.putParam("_execution_mode", "production");
                mRequestURL.putParam("followbrand", "true");
                mRequestURL.putParam("with", "content");
                break;
            case FOLLOWSHOP:
                mRequestURL.setUrl(AppConfig.getURLNewsForGET());
                mRequestURL.putParam("_execution_mode", "production");
                mRequestURL.putParam("followshop", "true");
                mRequestURL.putParam("with", "content");
                break;
            default:
                mRequestURL.setUrl(AppConfig.getURLNewsForGET());
                mRequestURL.putParam("_execution_mode", "production");
                mRequestURL.putParam("with", "content");
                break;
        }
        // Page size: requestListData sends it as "limit", and showList treats a shorter answer as
        // the last page.
        mLimitRquest = 40;
        mShowByAppBrowzer = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        if (mTabSetting == null) {
            mTabSetting = AppConfig.getConfig().newsSettings;
        }

        View view = inflater.inflate(R.layout.fragment_news_list, container, false);

        View _headerMenuButton = view.findViewById(R.id.header_button_menu);
        _headerMenuButton.setVisibility(View.GONE);
        View _headerBackButton = view.findViewById(R.id.header_button_back); // 実行はIF文後
        _headerBackButton.setVisibility(View.VISIBLE);

        //tab top header BG Type
        FrameLayout _topGroup = ((FrameLayout) view.findViewById(R.id.group_title));
        ImageView _headerImageInfo = (ImageView) view.findViewById(R.id.header_image_info);
        TextView _headerTitle = (TextView) view.findViewById(R.id.header_text_title);

        // A background image takes precedence over the background colour, and a title image over
        // the styled title text, so only one of each pair is applied.
        if (mTabSetting.header.backgroundImage != null) {
            _topGroup.setBackground(getDrawableExtra(getResources(), mTabSetting.header.backgroundImage));
        } else {
            _topGroup.setBackgroundColor(mTabSetting.header.backgroundColor);
        }

        //tab top header Type
        if (mTabSetting.header.titleImage != null) {
            _headerImageInfo.setVisibility(View.VISIBLE);
            _headerImageInfo.setImageDrawable(getDrawableExtra(getResources(), mTabSetting.header.titleImage));
        } else {
            _headerTitle.setVisibility(View.VISIBLE);
            _headerTitle.setText(mTabSetting.header.titleText);
            _headerTitle.setTextSize(mTabSetting.header.titleFontSize.intValue());
            _headerTitle.setTextColor(mTabSetting.header.titleFontColor.intValue());
        }


        mGroupLoading = (ViewGroup) view.findViewById(R.id.group_loading);
        // Views start in the loading state: spinner shown, body and empty views hidden until
        // showList or onResume decides what to show.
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

        // With the side menu enabled the back button stays hidden. Otherwise it pops this fragment
        // off the activity's sub-fragment stack, so the activity must implement
        // StackEntry.StackEntryHolder.
        if (mEnableMenu) {
            _headerBackButton.setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.header_button_back).setVisibility(View.VISIBLE);
            view.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((StackEntry.StackEntryHolder) mActivity).popSubFragment();
                }
            });
        }

        mGroupFollowShopEmpty = (ViewGroup) view.findViewById(R.id.group_shop_empty);
        mGroupFollowShopEmpty.setVisibility(View.GONE);

        mFollowShop = (ImageButton) view.findViewById(R.id.fragment_top_button_addfollowedshop);

        mGroupFollowBrandEmpty = (ViewGroup) view.findViewById(R.id.group_brand_empty);
        mGroupFollowBrandEmpty.setVisibility(View.GONE);

        mFollowBrand = (ImageButton) view.findViewById(R.id.fragment_top_button_addfollowedbrand);


        mEmptyText = (TextView) view.findViewById(R.id.body_empty_text);


        // Each follow button may be missing from the layout, hence the null checks. The shop
        // button pushes a follow-mode shop menu onto the sub-fragment stack, while the brand
        // button shows a brand list through the activity directly.
        if (mFollowShop != null) {
            mFollowShop.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("extras_follow", true);
                    bundle.putBoolean("extras_navigationdown", true);
                    Fragment showFragment = new ShopMenuFragment();
                    showFragment.setArguments(bundle);
                    final StackEntry entry2 = new StackEntry(showFragment.getClass().getSimpleName(),bundle);
                    ((StackEntry.StackEntryHolder) mActivity).addSubFragment(entry2);
                }
            });
        }

        if (mFollowBrand != null) {
            mFollowBrand.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Fragment showFragment = new BrandListFragment();
                    Bundle args = new Bundle();
                    showFragment.setArguments(args);
                    ((EFBaseActivity) getActivity()).showFragment(showFragment);
                }
            });
        }


        mList = (PullToRefreshListView) view.findViewById(R.id.fragment_news_list_list);
        mList.setShowIndicator(false);
        mList.setFadingEdgeLength(0);
        mList.getRefreshableView().setScrollingCacheEnabled(false);

        //Footer
        View layoutFooter = inflater.inflate(R.layout.list_footer_cell, null);
        ((PullToRefreshListView) mList).getRefreshableView().addFooterView(layoutFooter, null, false);
        mFooterLoading = (ViewGroup) layoutFooter.findViewById(R.id.list_footer_loading);
        // The loading footer shows only while more pages may follow; showList updates it after
        // each response.
        mFooterLoading.setVisibility(mOnceRequest == true || mEndOfFile == true ? View.GONE : View.VISIBLE);
        mFooterBottom = (ViewGroup) layoutFooter.findViewById(R.id.list_footer_bottom);
        mFooterBottom.setVisibility(!mEnableMenu ? View.GONE : View.VISIBLE);




        if (mEnableRefreash) {
            mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // While a request is running, the refresh is closed at once instead of
                    // queueing a second request. Otherwise the empty views are hidden and the list
                    // restarts from offset 0, replacing its rows when the answer arrives.
                    if (!mLoading) {
                        // Stores a flag in the shared settings, presumably for other top screens
                        // to notice.
                        mSetting.setBoolean("need_to_refresh_top_data", true);
                        mGroupEmpty.setVisibility(View.GONE);
                        mGroupFollowShopEmpty.setVisibility(View.GONE);
                        mGroupFollowBrandEmpty.setVisibility(View.GONE);
                        mPullToRefresh = true;
                        requestListData();
                        //sendLog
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

        view.findViewById(R.id.header_button_menu).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((EFBaseActivity) getActivity()).sideMenuOpen(v);
            }
        });


        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                ListView lv = mList.getRefreshableView();
                // The row is looked up through the inner ListView, whose position numbering
                // includes any header rows it holds, so the position maps onto the right adapter
                // item.
                ContentData data = (ContentData) lv.getItemAtPosition(position);

                if (!mShowByAppBrowzer) {
                    //sendLog
                    EverforthSendLog.getInstance(getActivity()).sendViewWithAction(getActivity(),
                            SendLogModelBuilder.getPageViewLogModel(SLConst.UAConst.Kind.PAGEVIEW,
                                    SLConst.UAConst.MediaContext.NEWS_DETAIL, SLConst.UAConst.TriggerOperation.SELECTION,
                                    SLConst.UAConst.Resouce.NEWS, data.getId()),
                            data.getPublic_at() + "," + data.getTitle() + "," + data.getId());
                    // The detail screen receives the news id and this list's mode string.
                    // "extra_new_icon" is put only when the item is still new, so a missing key
                    // means not new.
                    Bundle bundle = new Bundle();
                    bundle.putString("extra_id", data.getId());
                    bundle.putString("extra_mode", mModeString);
                    if (mNewMan != null && mNewMan.isNew(data.getId())) {
                        AppConfig.getConfig();
                        bundle.putBoolean("extra_new_icon", mNewMan.isNew(data.getId()));
                    }
                    final StackEntry entry = new StackEntry("NewsDetailFragment", bundle);
                    ((StackEntry.StackEntryHolder) mActivity).addSubFragment(entry);
                } else {
                    //in-app browzerでshowする場合は、直接NEWコンセュームする
                    if (mNewMan != null) {
                        //今回の分はconsumeする
                        mNewMan.consume(data.getId());
                        //タブ更新
                        if (getActivity() != null) {
                            ((EFBaseActivity) getActivity()).setTabMenuNew("pref_new_news_manager", mNewMan.count() > 0);
                        }
                    }
                }
            }
        });
        // The adapter is attached after the footer, so the footer becomes part of the list's item
        // count.
        mList.setAdapter(mAdapter);

        // The banner stays hidden until its image has loaded in mTopVisualDataListener.
        newsBannerImageView = (ImageView) view.findViewById(R.id.news_banner);
        newsBannerImageView.setVisibility(View.GONE);

        // The listeners must exist before onResume calls requestListData, which passes them to the
        // client.
        setupListeners();
        return view;
    }

    @Override
    public void initUI() {

    }

    @Override
    public void reloadWithData(Bundle extras) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Scroll Set
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        if (mEnableMenu) {
                        }
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        if (mEnableMenu) {
                        }
                        break;
                    case SCROLL_STATE_FLING:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Paging triggers once the last item, footer included, is visible. Example:
                // firstVisibleItem 30 and visibleItemCount 11 with totalItemCount 41 gives 30 + 11
                // = 41, so the next page is requested. An empty adapter never triggers paging, so
                // the first page always comes from onResume or a pull.
                if (!adapterIsEmpty() && totalItemCount > 0
                        && totalItemCount == firstVisibleItem + visibleItemCount) {

                    if (!mOnceRequest && !mLoading && !mEndOfFile) {
                        requestListData();
                        //sendLog
                        String mediaContext = SLConst.UAConst.MediaContext.NEWS_LIST;
                        String resouceFilter = "";
                        // Maps the mode to the log context and filter in the same way as
                        // sendTabViewUserAction, but with SCROLL as the trigger.
                        if (mMode == Mode.FOLLOWSHOP) {
                            mediaContext = SLConst.UAConst.MediaContext.NEWS_LIST_FOLLOW_SHOP;
                            resouceFilter = SLConst.UAConst.ResouceFilter.FOLLOW_SHOP;
                        } else if (mMode == Mode.FOLLOWBRAND) {
                            mediaContext = SLConst.UAConst.MediaContext.NEWS_LIST_FOLLOW_BRAND;
                            resouceFilter = SLConst.UAConst.ResouceFilter.FOLLOW_BRAND;
                        }
                        EverforthSendLog.getInstance(getActivity()).sendView(getActivity(),
                                SendLogModelBuilder.getListViewLogModel(SLConst.UAConst.Kind.LISTVIEW,
                                        mediaContext, SLConst.UAConst.TriggerOperation.SCROLL,
                                        SLConst.UAConst.Resouce.NEWS, resouceFilter));

                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter and listeners from the old view and drops mList. showList checks
        // mList for null, so a response that arrives after this point changes only data, not
        // views.
        mList.getRefreshableView().setAdapter(null);
        mList.setAdapter(null);
        mList.setOnRefreshListener((PullToRefreshBase.OnRefreshListener2<ListView>) null);
        mList.setOnScrollListener(null);
        mList.setOnItemClickListener(null);
        mList = null;
    }


    @Override
    public void onStart() {
        super.onStart();
        //sendLog
        sendTabViewUserAction(SLConst.UAConst.TriggerOperation.REFRESH);

        // Shows the tab menu when the side menu is enabled and hides it otherwise, in both cases
        // with animation.
        if (mEnableMenu) {
            if (getActivity() != null) {
                ((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(true);
            }
        } else {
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

        // isReload returns true on every path, so each resume empties the list, resets the paging
        // flags and clears the client's stored responses for URLs starting with this list's base
        // URL, which forces a fresh first page.
        if (isReload()) {
            mAdapter.clear();

            mLoading = false;
            mEndOfFile = false;

            mClient.clearStartWith(mRequestURL.getClearUrl());
        }

        // Show the loading view when there is nothing to display yet or a pull-to-refresh is
        // pending.
        if (adapterIsEmpty() || mPullToRefresh) {
            mGroupLoading.setVisibility(View.VISIBLE);
            mGroupBody.setVisibility(View.GONE);
            mGroupEmpty.setVisibility(View.GONE);
            mGroupFollowShopEmpty.setVisibility(View.GONE);
            mGroupFollowBrandEmpty.setVisibility(View.GONE);
        }
        // mLoading was just reset above, so an empty adapter always leads to a new first-page
        // request here.
        if (adapterIsEmpty() && !mLoading) {
            //show loading
            requestListData();
        } else  if (!mPullToRefresh && !adapterIsEmpty() ) {
            mGroupLoading.setVisibility(View.GONE);
            mGroupBody.setVisibility(View.VISIBLE);
            mGroupEmpty.setVisibility(View.GONE);
            mGroupFollowShopEmpty.setVisibility(View.GONE);
            mGroupFollowBrandEmpty.setVisibility(View.GONE);

        }
        // A news id left by a push notification opens its detail screen once. The id is cleared
        // before use so the next resume does not open it again.
        String id = mSetting.getString("contentlinkage_push_resource_id");
        //IDは除去
        mSetting.setString("contentlinkage_push_resource_id", "");
        if (id.length() > 0) {
            showNewsFromPush(id);
        }

        // Redraws after the possible clear above, so rows from before the resume disappear at
        // once.
        mAdapter.notifyDataSetChanged();
    }


    private void requestListData() {
        mLoading = true;
        // The end flag is reset so the footer and scroll paging can work again until the response
        // says otherwise.
        mEndOfFile = false;
        //Pull to refreshの場合は取得済みのデータ件数も含め、取得し直す
        if (mPullToRefresh) {
            // On a pull-to-refresh the stored response for this endpoint is dropped so the request
            // reaches the server instead of returning data fetched earlier.
            mClient.clearEndpoint(mRequestURL.getClearUrl());
        }

        // The offset is the number of rows already held, or 0 on a refresh. Example: after one
        // full page of 40 rows the next request sends start=40 and limit=40.
        mRequestURL.putParam("start", Integer.valueOf(!mPullToRefresh ? getCurrentStart() : 0));
        mRequestURL.putParam("limit", Integer.valueOf(mLimitRquest));

        mClient.requestGet(mRequestURL.getGetUrl(), NewsListModel.class, mNewsListAtFirstListener);

        // This local variable shadows the field, so the banner URL is built separately and the
        // list URL's paging parameters stay untouched.
        RequestUrlUtil mRequestURL = new RequestUrlUtil();
        mRequestURL.setUrl(AppCustomizedConfig.NEWS_BANNER_URL);

        // The banner is fetched without the cache, and it is requested again with every list
        // request, page loads included, while showBanner is true.
        if (showBanner) {
            mClient.requestCachelessGet(mRequestURL.getGetUrl(), TopVisualModel.class, mTopVisualDataListener);
        }
    }

    private void setupListeners() {
        // List response listener: a failure switches the mode to ONFAILACCESS and lets showList
        // draw the failure view with no data.
        mNewsListAtFirstListener = new FailOverOnLoadListener<NewsListModel>(getActivity(), mClient) {

            @Override
            public void onFailAccess(String url, String message, int code, boolean isConnectError) {
                super.onFailAccess(url, message, code,isConnectError);
                Log.d("TAG", "onFailAccess()");
                mMode = Mode.ONFAILACCESS;
                showList(null);
            }

            @Override
            public void onLoad(String url, NewsListModel modelObj) {
                Log.d("TAG", "onLoad()");
                // After an earlier failure, a successful load restores the mode from mModeString
                // with the same mapping onCreate uses.
                if (mMode == Mode.ONFAILACCESS) {
                    mMode = MODE_FOLLOWBRAND.equals(mModeString) ? Mode.FOLLOWBRAND
                            : MODE_FOLLOWSHOP.equals(mModeString) ? Mode.FOLLOWSHOP : Mode.ALL;
                }
                showList(modelObj.getData());
            }
        };


        // Banner response listener: it uses only the first image, binds the click target and loads
        // the bitmap through the image cache.
        mTopVisualDataListener = new FailOverOnLoadListener<TopVisualModel>(getActivity(), mClient) {

            @Override
            public void onLoad(String url, TopVisualModel modelObj) {
                // An answer without images leaves the banner hidden and without a click handler.
                if (modelObj.getData().getImages().size() == 0) {
                    return;
                }
                final ImageData imageData = (ImageData) modelObj.getData().getImages().get(0);
                String mImageUrl = imageData.getUrl();
                final String mImageLink = imageData.getUrl_link();
                Log.d(NewsListFragment.TAG, "NewsBannerImageUrl : " + mImageUrl);

                newsBannerImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Links starting with "http" open in the in-app browser, which requires
                        // the host activity to be a TopActivity. Links with the news-detail prefix
                        // open that news item. Any other link does nothing on click.
                        if (mImageLink.startsWith("http")) {
                            Fragment flagment = new InAppBrowzerFragment();
                            Bundle args = new Bundle();
                            args.putString("url", mImageLink);
                            flagment.setArguments(args);
                            final StackEntry entry = new StackEntry("InAppBrowzerFragment", args);
                            ((TopActivity) NewsListFragment.this.getActivity()).addSubFragment(entry);
                        } else if (mImageLink.startsWith(SHOW_NEWS_DETAIL_BANNER)) {
                            // The remainder after the prefix is the news id used for the log and
                            // the detail screen.
                            String replaceUrl = mImageLink.replaceAll(SHOW_NEWS_DETAIL_BANNER, "");
                            //sendLog
                            EverforthSendLog.getInstance(NewsListFragment.this.getActivity()).sendViewWithAction(NewsListFragment.this.getActivity(),
                                    SendLogModelBuilder.getPageViewLogModel(SLConst.UAConst.Kind.PAGEVIEW,
                                            SLConst.UAConst.MediaContext.NEWS_DETAIL, SLConst.UAConst.TriggerOperation.SELECTION,
                                            SLConst.UAConst.Resouce.NEWS, replaceUrl),
                                    "news-banner," + replaceUrl);
                            Bundle bundle = new Bundle();
                            bundle.putString("extra_id", replaceUrl);
                            bundle.putString("extra_mode", mModeString);
                            if (mNewMan != null && mNewMan.isNew(replaceUrl)) {
                                AppConfig.getConfig();
                                bundle.putBoolean("extra_new_icon", mNewMan.isNew(replaceUrl));
                            }
                            final StackEntry entry = new StackEntry("NewsDetailFragment", bundle);
                            ((StackEntry.StackEntryHolder) NewsListFragment.this.mActivity).addSubFragment(entry);
                        }
                    }
                });

                mHICM.request(mImageUrl, new HttpImageCacheManager.OnLoadImageListener() {
                    @Override
                    public boolean onLoadImage(Bitmap bitmap, boolean isFirstTimeCache, String url, ImageView imageView, View progressView, Animation trans) {

                        int dispWidth = 0, dispHeight = 0;
                        dispWidth = ((EFBaseActivity) NewsListFragment.this.getActivity()).getDisplayWidth();
                        // banner height is a third of the display width
                        dispHeight = dispWidth / 3;

                        // The banner is sized to the full display width, with a height a third of
                        // that, for example 1080 wide gives 360 high, regardless of the bitmap's
                        // own proportions.
                        ViewGroup.LayoutParams layoutParams = newsBannerImageView.getLayoutParams();
                        layoutParams.width = dispWidth;
                        layoutParams.height = dispHeight;
                        newsBannerImageView.setLayoutParams(layoutParams);

                        newsBannerImageView.setImageBitmap(bitmap);
                        newsBannerImageView.setVisibility(View.VISIBLE);

                        return false;
                    }

                    @Override
                    public boolean onFailDownload(String url, ImageView imageView, View progressView, Animation trans) {
                        return false;
                    }
                });
            }

            @Override
            public void onFailAccess(String url, String message, int code, boolean bInConnectedError) {

                // A banner failure reveals the list body whether or not the list request has
                // finished.
                mGroupLoading.setVisibility(View.GONE);
                mGroupBody.setVisibility(View.VISIBLE);

            }
        };
    }


    /**
     * Merges a list response into the adapter and updates every dependent view. A null argument
     * means the request failed, so the data steps are skipped and only the view state is
     * refreshed.
     */
    private void showList(List<ContentData> data) {

        // If the fragment is no longer attached the answer is dropped entirely, before mLoading is
        // reset.
        if (!isAdded()) {
            return;
        }

        if (data != null) {
            // A refresh answer replaces the current rows. Resetting the end flag here lets the new
            // data decide it again below.
            if (mPullToRefresh) {
                mEndOfFile = false;
                mAdapter.clear();
            }

            // The read-only warning appears only on the first batch for an empty list, when either
            // follow key is present in mRPM and isActive holds.
            if (adapterIsEmpty() && ( mRPM.contains("brand_follow") || mRPM.contains("shop_follow")) && isActive()) {

                CustomDialog customDialog = new CustomDialog();
                customDialog.setResouce(R.layout.dialog_alert_common2);
                customDialog.setMessage(getString(R.string.warning_readonly));
                customDialog.show(getFragmentManager(), getTag());
            }

            boolean b = false;
            for (ContentData contentData : data) {
                mAdapter.add(contentData);
                b = true;
            }
            // End-of-file rule: an empty answer always ends paging, while a non-empty one ends it
            // only when it is shorter than a page. Example: with a limit of 40, an answer of 25
            // rows ends paging, and one of 40 rows leaves the footer visible for another request.
            if (b && !mOnceRequest) {
                //1リクエストで取得可能な最大の数でレスポンスが返ってこない場合は、全て読み込み完了
                if (mLimitRquest > data.size()) {
                    mEndOfFile = true;
                }
            } else {
                mEndOfFile = true;
            }
            // Every received item is registered with the new-status manager, and the tab badge
            // shows as long as any new item remains.
            if (mNewMan != null) {
                //new
                ArrayList<NewIconShowable> dataList = new ArrayList<NewIconShowable>();
                for (ContentData contentData : data) {
                    dataList.add(contentData);
                }
                mNewMan.registAll(dataList);
                if (getActivity() != null) {
                    ((EFBaseActivity) getActivity()).setTabMenuNew("pref_new_news_manager", mNewMan.count() > 0);
                }
            }
        }

        mLoading = false;
        mAdapter.notifyDataSetChanged();

        // Views are updated only while the list view exists, since onDestroyView sets mList to
        // null.
        if (mList != null) {
            mGroupLoading.setVisibility(View.GONE);
            mGroupBody.setVisibility(View.VISIBLE);
            if (adapterIsEmpty()) {
                // An empty follow list shows the follow prompt when the user follows nothing yet,
                // or an empty message otherwise; other modes show the generic empty text.
                switch (mMode) {
                    case FOLLOWBRAND:
                        if (!mSetting.getBoolean("followed_brand")) {
                            //ブランドフォロー数＝０
                            mGroupFollowBrandEmpty.setVisibility(View.VISIBLE);
                        } else {
                            mGroupEmpty.setVisibility(View.VISIBLE);
                            mEmptyText.setText(R.string.warning_empty_followed_brand);

                        }
                        break;
                    case FOLLOWSHOP:
                        if (!mSetting.getBoolean("followed_shop")) {
                            //取扱店フォロー数＝０
                            mGroupFollowShopEmpty.setVisibility(View.VISIBLE);
                        } else {
                            mGroupEmpty.setVisibility(View.VISIBLE);
                            mEmptyText.setText(R.string.warning_empty_followed_shop);

                        }
                        break;
                    default:
                        mGroupEmpty.setVisibility(View.VISIBLE);
                        mEmptyText.setText(R.string.warning_empty);
                        break;
                }


            } else {
                mGroupEmpty.setVisibility(View.GONE);
            }

            // The footer spinner stays visible only while more pages can be requested.
            mFooterLoading.setVisibility(!mEndOfFile && !mOnceRequest ? View.VISIBLE : View.GONE);
            if (mPullToRefresh) {
                mPullToRefresh = false;
                mList.onRefreshComplete();
            }
            // A failed request overrides the empty-state choice made above: the body is hidden and
            // a centered failure message is shown, even if rows from earlier pages remain.
            if (mMode == Mode.ONFAILACCESS) {
                mGroupBody.setVisibility(View.GONE);
                mGroupEmpty.setVisibility(View.VISIBLE);
                mEmptyText.setText(R.string.warning_empty2);
                mEmptyText.setGravity(Gravity.CENTER);
            }
        } else {
            // Without a list view the refresh state is still reset, so the next request after the
            // view is rebuilt pages normally.
            mPullToRefresh = false;
        }
    }

    /**
     * Offset of the next page: rows already held plus mPositionOfStartOfHavingData. Example: 80
     * rows held gives 80.
     */
    private int getCurrentStart() {

        return mPositionOfStartOfHavingData + mAdapter.getCount();
    }


    /**
     * A missing adapter counts as empty, so callers need no null check.
     */
    private boolean adapterIsEmpty() {

        return mAdapter == null || mAdapter.getCount() == 0;
    }

    /**
     * For the follow modes, clears the pending refresh flag in the settings when mRPM lacks the
     * matching follow key. Every path ends by returning true.
     */
    private boolean isReload() {
        if (mMode == Mode.FOLLOWSHOP && !mRPM.contains("shop_follow")
                && mSetting.getBoolean("need_to_refresh_news_followshop")) {
            //フォロー取引店のニュースで、レポートのフラグが立っていなくて、データ更新されている時
            //フラグ処理は一旦OFF
            mSetting.setBoolean("need_to_refresh_news_followshop", false);
        } else if (mMode == Mode.FOLLOWBRAND && !mRPM.contains("brand_follow")
                && mSetting.getBoolean("need_to_refresh_news_followbrand")) {
            //フォローブランドのニュースで、レポートのフラグが立っていなくて、データ更新されている時
            //フラグ処理は一旦OFF
            mSetting.setBoolean("need_to_refresh_news_followbrand", false);
        }

        return true;
    }

    /**
     * Sends a list-view log for the given trigger. ALL and ONFAILACCESS both log as the plain news
     * list with an empty filter.
     */
    public void sendTabViewUserAction(String action) {
        String mediaContext = SLConst.UAConst.MediaContext.NEWS_LIST;
        String resouceFilter = "";
        if (mMode == Mode.FOLLOWSHOP) {
            mediaContext = SLConst.UAConst.MediaContext.NEWS_LIST_FOLLOW_SHOP;
            resouceFilter = SLConst.UAConst.ResouceFilter.FOLLOW_SHOP;
        } else if (mMode == Mode.FOLLOWBRAND) {
            mediaContext = SLConst.UAConst.MediaContext.NEWS_LIST_FOLLOW_BRAND;
            resouceFilter = SLConst.UAConst.ResouceFilter.FOLLOW_BRAND;
        }
        EverforthSendLog.getInstance(getActivity()).sendView(getActivity(),
                SendLogModelBuilder.getListViewLogModel(SLConst.UAConst.Kind.LISTVIEW,
                        mediaContext, action,
                        SLConst.UAConst.Resouce.NEWS, resouceFilter));
    }

    /**
     * Push-opened news always uses MODE_ALL and never passes the new-icon flag, whatever this
     * list's mode is.
     */
    public void showNewsFromPush(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_id", id);
        bundle.putString("extra_mode", MODE_ALL);
        final StackEntry entry = new StackEntry("NewsDetailFragment", bundle);
        ((StackEntry.StackEntryHolder) mActivity).addSubFragment(entry);
    }

    /**
     * Loads a drawable resource with no theme applied.
     */
    private Drawable getDrawableExtra(Resources res, int id) {
        return ResourcesCompat.getDrawable(res, id, null);
    }
}

/*
 * Shows a paged, pull-to-refresh list of blog posts, filtered by a mode taken from the fragment
 * arguments: all posts, followed brands, followed shops or liked posts. onCreateView builds the
 * request URL and views, and onResume decides whether to reset and fetch. requestListData either
 * refetches the current user first, then calls itself again through mUserListener, or requests one
 * page and prefetches the next. Responses reach showList through mBlogGridListener; showList
 * appends items, decides end of data and switches between the loading, body and per-mode empty
 * views. A category picker dialog, filled from a fetched tag tree, sets the "tags" parameter and
 * reloads the list the same way a pull-down does.
 */
package com.seldezo.androidstudiotemplate;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.model.BlogCellAdapter;
import com.seldezo.androidstudiotemplate.model.BlogListModel;
import com.seldezo.androidstudiotemplate.model.ContentData;
import com.seldezo.androidstudiotemplate.model.TagsListModel;
import com.seldezo.androidstudiotemplate.model.TagsTreeModel;
import com.seldezo.androidstudiotemplate.model.UserModel;
import com.seldezo.androidstudiotemplate.util.EverforthSendLog;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.seldezo.androidstudiotemplate.util.SLConst;
import com.seldezo.androidstudiotemplate.util.SendLogModelBuilder;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.model.NewIconShowable;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.util.Log;
import com.quanovo.libv2.util.NewStatusManager;
import com.quanovo.libv2.view.ChoicesDrumPicker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * List fragment whose paging is driven by the flags mLoading, mPullToRefresh and mEndOfFile,
 * shared by the scroll, refresh, dialog and response callbacks.
 */
public class BlogGridFragment extends EFBaseFragment {
    private static final String TAG = "BlogGridFragment";

    /**
     * Stays ALL when the fragment has no arguments, so onCreateView always builds an unfiltered
     * URL in that case.
     */
    private Mode mMode = Mode.ALL;
    private ViewGroup mGroupTitle;
    private boolean mEnableTitle = true;
    private boolean mEnableMenu = true;
    private boolean mEnableRefresh = true;
    private ImageButton mFollowShop;
    private ImageButton mFollowBrand;
    private TextView mLikeEmptyText;
    private TextView mLikeEmptyTitle;
    private TextView mBodyEmptyText;

    /**
     * Raw mode argument, passed on unchanged to the detail screen as "extra_mode" when a row is
     * tapped.
     */
    private String mModeString;

    private PullToRefreshListView mList;
    private BlogCellAdapter mAdapter;
    private RequestUrlUtil mRequestURL;
    /**
     * Offset that getCurrentStart adds to the adapter's item count to get the "start" of the next
     * page.
     */
    private int mPositionOfStartOfHavingData;
    /**
     * Set by showList when a page comes back empty or shorter than mLimitRquest; while true,
     * scrolling requests no more pages and the footer spinner is hidden.
     */
    private boolean mEndOfFile;
    /**
     * When true, showList marks the end of data after any non-null page, scroll paging is blocked
     * and the footer spinner stays hidden.
     */
    private boolean mOnceRequest;
    /**
     * True from requestListData until showList runs; pull-to-refresh, scroll paging, onResume and
     * the category dialog all check it to avoid a second request in flight.
     */
    private boolean mLoading;
    /**
     * Marks the next response as a replacement: the request uses start 0, showList clears the
     * adapter before adding, and then ends the pull indicator.
     */
    private boolean mPullToRefresh;
    /**
     * Page size, set to 20 in onCreateView; it is also the threshold for end of data in showList.
     */
    private int mLimitRquest;
    private ViewGroup mFooterLoading;
    private ViewGroup mFooterBottom;
    private ViewGroup mGroupLoading;
    private ViewGroup mGroupBody;
    private ViewGroup mGroupEmpty;
    private ViewGroup mGroupFollowShopEmpty;
    private ViewGroup mGroupFollowBrandEmpty;
    private ViewGroup mGroupFollowBlogEmpty;
    private NewStatusManager mNewMan;

    /**
     * Both listeners are built in setupListeners at the end of onCreateView, so they exist before
     * onResume makes the first request.
     */
    private FailOverOnLoadListener<UserModel> mUserListener;
    private FailOverOnLoadListener<BlogListModel> mBlogGridListener;

    /**
     * One cell view id per row, so each list row holds a single blog cell.
     */
    private int[] cellResId = new int[]{
            R.id.grid_cell_content1
    };

    /**
     * Blocks a second picker dialog on repeated taps; both dialog buttons reset it, and the dialog
     * cannot be cancelled any other way.
     */
    private boolean isOpenDialog = false;
    private AlertDialog mAlertDialog;
    private ProgressDialog mProgressDialog;
    private ViewGroup dramArea;
    /**
     * Last drum picker selection, one index per column; positions[0] indexes tagList, where index
     * 0 is the default "all categories" entry.
     */
    private int[] positions;
    /**
     * Index 0 is always the default entry once the tag tree has loaded, followed by the tree's
     * children; the list is empty before loading and after a failed load.
     */
    private final List<TagsListModel.TagsData> tagList = new ArrayList<>();

    /**
     * Values matched in onCreate against the "extra_mode" argument; anything else selects
     * Mode.ALL.
     */
    public static final String MODE_FOLLOWBRAND = "mode_followbrand";
    public static final String MODE_FOLLOWSHOP = "mode_followshop";
    public static final String MODE_LIKE = "mode_like";
    public static final String MODE_ALL = "mode_all";

    /**
     * Lets the adapter ask whether a blog id is still new; it answers false when there is no
     * status manager.
     */
    private final BlogCellAdapter.NewStatusHandler mNewStatusHandler = blogId -> mNewMan != null && mNewMan.isNew(blogId);

    public enum Mode {FOLLOWBRAND, FOLLOWSHOP, LIKE, ALL};

    /**
     * Reads the title, menu and mode switches from the arguments before onCreateView uses them to
     * build the URL and header.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig.getConfig();
        // entries stay "new" for two days
        mNewMan = new NewStatusManager(getActivity(), "pref_new_blog_manager", 172800000L);
        // The adapter is created once per fragment, not per view, so its items survive view
        // recreation and onResume can show them without a new request.
        mAdapter = new BlogCellAdapter(getActivity(), R.layout.list_row_cell_blog_single, cellResId, mHICM, mNewStatusHandler);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mEnableTitle = bundle.getBoolean("extra_show_title", true);
            mEnableMenu = bundle.getBoolean("extra_show_menu", true);
            mModeString = bundle.getString("extra_mode", "");
            if (MODE_FOLLOWBRAND.equals(mModeString)) {
                mMode = Mode.FOLLOWBRAND;
            } else if (MODE_FOLLOWSHOP.equals(mModeString)) {
                mMode = Mode.FOLLOWSHOP;
            } else if (MODE_LIKE.equals(mModeString)) {
                mMode = Mode.LIKE;
            } else {
                mMode = Mode.ALL;
            }
        }
    }

    /**
     * Builds the mode's request URL, inflates the layout and wires the list. The view starts with
     * only the loading group visible until a response arrives.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        mLimitRquest = 20;
        mRequestURL = new RequestUrlUtil();

        // Every mode shares the same endpoint and production flag; ALL adds no filter, FOLLOWBRAND
        // and FOLLOWSHOP add one flag each, and LIKE leaves "follow" out of "with" and orders by
        // likes.
        switch (mMode) {
            case ALL:
                mRequestURL.setUrl(AppConfig.getURLBlogForGET());
                mRequestURL.putParam("_execution_mode", "production");
                mRequestURL.putParam("with", "content,like,follow");
                break;
            case FOLLOWBRAND:
                mRequestURL.setUrl(AppConfig.getURLBlogForGET());
                mRequestURL.putParam("_execution_mode", "production");
                mRequestURL.putParam("followbrand", "true");
                mRequestURL.putParam("with", "content,like,follow");
                break;
            case FOLLOWSHOP:
                mRequestURL.setUrl(AppConfig.getURLBlogForGET());
                mRequestURL.putParam("_execution_mode", "production");
                mRequestURL.putParam("followshop", "true");
                mRequestURL.putParam("with", "content,like,follow");
                break;
            case LIKE:
                mRequestURL.setUrl(AppConfig.getURLBlogForGET());
                mRequestURL.putParam("_execution_mode", "production");
                mRequestURL.putParam("like", "true");
                mRequestURL.putParam("with", "content,like");
                mRequestURL.putParam("orderby", "like");
                break;
            default:
                break;
        }
        // Only the loading group starts visible; showList later switches to the body and, for an
        // empty result, to the empty group matching the mode.
        View v = layoutInflater.inflate(R.layout.fragment_blog_grid, container, false);
        mGroupLoading = v.findViewById(R.id.group_loading);
        mGroupLoading.setVisibility(View.VISIBLE);
        mGroupBody = v.findViewById(R.id.group_body);
        mGroupBody.setVisibility(View.GONE);
        mGroupEmpty = v.findViewById(R.id.body_empty);
        mGroupEmpty.setVisibility(View.GONE);
        mGroupFollowShopEmpty = v.findViewById(R.id.group_shop_empty);
        mGroupFollowShopEmpty.setVisibility(View.GONE);
        mFollowShop = v.findViewById(R.id.fragment_top_button_addfollowedshop);
        mGroupFollowBrandEmpty = v.findViewById(R.id.group_brand_empty);
        mGroupFollowBrandEmpty.setVisibility(View.GONE);
        mFollowBrand = v.findViewById(R.id.fragment_top_button_addfollowedbrand);
        mGroupFollowBlogEmpty = v.findViewById(R.id.group_like_empty);
        mGroupFollowBlogEmpty.setVisibility(View.GONE);
        mBodyEmptyText = v.findViewById(R.id.body_empty_text);
        mLikeEmptyTitle = v.findViewById(R.id.like_empty_title);
        mLikeEmptyTitle.setText(getResources().getString(R.string.blog_fav_empty_message_label));
        mLikeEmptyText = v.findViewById(R.id.like_empty_text);
        ImageSpan img = new ImageSpan(getActivity(), R.drawable.icon_star, ImageSpan.ALIGN_BASELINE);
        String star = getResources().getString(R.string.empty_convert_text);
        SpannableString spannable = new SpannableString(getResources().getString(R.string.blog_fav_empty_message));
        // Replaces the first occurrence of the placeholder text with a star icon. The message
        // string must contain the placeholder; otherwise indexOf returns -1 and setSpan is given
        // an invalid range.
        spannable.setSpan(img, spannable.toString().indexOf(star), spannable.toString().indexOf(star) + star.length(), 0);
        mLikeEmptyText.setText(spannable);

        // With the title enabled, the back button appears only when the tab menu is disabled.
        if (mEnableTitle) {
            mGroupTitle = v.findViewById(R.id.group_title);

            if (!mEnableTitle) {
                ViewGroup.LayoutParams params = mGroupTitle.getLayoutParams();
                params.height = 0;
                mGroupTitle.setLayoutParams(params);
            }

            // With the menu shown, navigation happens through the tab bar. Without it, back pops
            // this sub-fragment, which requires the hosting activity to implement
            // StackEntryHolder.
            if (mEnableMenu) {
                v.findViewById(R.id.header_button_back).setVisibility(View.GONE);
            } else {
                v.findViewById(R.id.header_button_back).setVisibility(View.VISIBLE);
                v.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((StackEntry.StackEntryHolder) mActivity).popSubFragment();
                    }
                });
            }
        } else {
            v.findViewById(R.id.group_title).setVisibility(View.GONE);
        }

        // Buttons on the empty states: "follow shop" pushes a shop menu sub-fragment with follow
        // and navigation flags, and "follow brand" shows the brand list through the activity.
        if (mFollowShop != null) {
            mFollowShop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("extras_follow", true);
                    bundle.putBoolean("extras_navigationdown", true);
                    Fragment fragment = new ShopMenuFragment();
                    fragment.setArguments(bundle);
                    StackEntry entry = new StackEntry(fragment.getClass().getSimpleName(), bundle);
                    showSubFragment(fragment, entry);
                }
            });
        }
        if (mFollowBrand != null) {
            mFollowBrand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment = new BrandListFragment();
                    fragment.setArguments(new Bundle());
                    ((EFBaseActivity) getActivity()).showFragment(fragment);
                }
            });
        }

        mList = (PullToRefreshListView) v.findViewById(R.id.fragment_item_list_grid);
        mList.setShowIndicator(false);
        mList.setFadingEdgeLength(0);
        mList.getRefreshableView().setScrollingCacheEnabled(false);
        // The footer is added as non-selectable. It holds a loading spinner and a bottom spacer
        // whose height matches the activity's footer height, shown only when the tab menu is.
        View footer = layoutInflater.inflate(R.layout.list_footer_cell, null);
        mList.getRefreshableView().addFooterView(footer, null, false);
        mFooterLoading = footer.findViewById(R.id.list_footer_loading);
        // Spinner shown while more pages may still come, that is when neither mOnceRequest nor
        // mEndOfFile is set.
        mFooterLoading.setVisibility((mOnceRequest || mEndOfFile) ? View.GONE : View.VISIBLE);
        mFooterBottom = footer.findViewById(R.id.list_footer_bottom);
        mFooterBottom.setVisibility(mEnableMenu ? View.VISIBLE : View.GONE);
        ViewGroup.LayoutParams params = mFooterBottom.getLayoutParams();
        params.height = ((EFBaseActivity) getActivity()).getFooterHeight();
        mFooterBottom.setLayoutParams(params);

        // When refresh is enabled, only pulling down from the top triggers it; the pull-up
        // callback does nothing.
        if (mEnableRefresh) {
            mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // A pull during a running load ends the indicator at once and starts no second
                    // request.
                    if (mLoading) {
                        mList.onRefreshComplete();
                    } else {
                        mGroupFollowShopEmpty.setVisibility(View.GONE);
                        mGroupFollowBrandEmpty.setVisibility(View.GONE);
                        mGroupFollowBlogEmpty.setVisibility(View.GONE);
                        mGroupEmpty.setVisibility(View.GONE);
                        sendTabViewUserAction(SLConst.UAConst.TriggerOperation.REFRESH);

                        // Setting this flag makes requestListData refetch the current user first,
                        // updating the follow flags used for the empty views, before the list
                        // reloads from start 0.
                        mSetting.setBoolean("need_to_refresh_top_data", true);
                        mPullToRefresh = true;
                        requestListData();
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
            }

            // Requests the next page when the last visible row is the last one: leading 15, count
            // 6 and total 21 give 15 + 6 == 21. The flags stop repeat requests while a load is
            // running, after the end of data, or when the adapter is empty.
            @Override
            public void onScroll(AbsListView absListView, int leading, int count, int total) {
                if(!adapterIsEmpty()
                        && total > 0
                        && total == leading + count
                        && !mOnceRequest
                        && !mLoading
                        && !mEndOfFile){
                    requestListData();
                    // Logs the scroll with the same mode-to-context mapping that
                    // sendTabViewUserAction uses, but with the SCROLL trigger.
                    String mediaContext = SLConst.UAConst.MediaContext.BLOG_LIST;
                    String resourceabelid = "";

                    if (mMode == Mode.FOLLOWSHOP) {
                        mediaContext = SLConst.UAConst.MediaContext.BLOG_LIST_FOLLOW_SHOP;
                        resourceabelid = SLConst.UAConst.ResouceFilter.FOLLOW_SHOP;
                    } else if (mMode == Mode.FOLLOWBRAND) {
                        mediaContext = SLConst.UAConst.MediaContext.BLOG_LIST_FOLLOW_BRAND;
                        resourceabelid = SLConst.UAConst.ResouceFilter.FOLLOW_BRAND;
                    } else if (mMode == Mode.LIKE) {
                        mediaContext = SLConst.UAConst.MediaContext.BLOG_LIST_LIKE;
                        resourceabelid = SLConst.UAConst.ResouceFilter.LIKE;
                    }
                    EverforthSendLog sendLog = EverforthSendLog.getInstance(getActivity());
                    sendLog.sendView(getActivity(), SendLogModelBuilder.getListViewLogModel(SLConst.UAConst.Kind.LISTVIEW,
                            mediaContext,
                            SLConst.UAConst.TriggerOperation.SCROLL,
                            SLConst.UAConst.Resouce.BLOG,
                            resourceabelid));
                }
            }
        });
        // Positions outside the adapter's data, such as the footer, are ignored.
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                List<ContentData> data = mAdapter.getDatas();
                if (position >= 0 && position < data.size()) {
                    ContentData blogData = data.get(position);

                    EverforthSendLog sendLog = EverforthSendLog.getInstance(getActivity());

                    // Extra log value joined with commas: publish time, title, id.
                    String param = blogData.getPublic_at() +
                            "," + blogData.getTitle() +
                            "," + blogData.getId();

                    sendLog.sendViewWithAction(getActivity(), SendLogModelBuilder.getPageViewLogModel(SLConst.UAConst.Kind.PAGEVIEW,
                            SLConst.UAConst.MediaContext.BLOG_DETAIL,
                            SLConst.UAConst.TriggerOperation.SELECTION,
                            SLConst.UAConst.Resouce.BLOG,
                            blogData.getId()), param);
                    Bundle bundle = new Bundle();
                    bundle.putString("extras_id", blogData.getId());
                    bundle.putString("extra_mode", mModeString);
                    // The new flag is added to the detail arguments only when the post is still
                    // new.
                    if (mNewMan != null && mNewMan.isNew(blogData.getId())) {
                        AppConfig.getConfig();
                        bundle.putBoolean("extra_new_icon", mNewMan.isNew(blogData.getId()));
                    }
                    // The entry carries the ContentData itself along with the arguments; the
                    // activity must implement StackEntryHolder to open it.
                    StackEntry entry = new StackEntry("BlogDetailFragment", bundle);
                    entry.blogData = blogData;
                    ((StackEntry.StackEntryHolder) mActivity).addSubFragment(entry);
                }
            }
        });

        // The tab badge key is the parent fragment's class name, or "NewsListFragment" when there
        // is no parent; it is on while the manager counts any new entry.
        if (mNewMan != null) {
            String id = "NewsListFragment"; // default is NewsListFragment
            Fragment parent = getParentFragment();
            if (parent != null) {
                id = parent.getClass().getSimpleName();
            }
            if (getActivity() != null) {
                ((EFBaseActivity) getActivity()).setTabMenuNew(id, mNewMan.count() > 0);
            }
        }
        mList.setAdapter(mAdapter);

        // Inserts the category selector row into the blog_category container and keeps the row, so
        // onStart and the dialog can update its label.
        dramArea = createDramArea(v, R.id.blog_category, R.string.blog_category_default, true);

        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setMessage(getString(R.string.send_label));
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);

        // Must run after the view is set up and before onResume, because requestListData passes
        // these listeners to the client.
        setupListeners();
        return v;
    }

    @Override
    public void initUI() {

    }

    @Override
    public void reloadWithData(Bundle bundle) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Detaches the adapter and listeners and drops the view references, while the adapter and its
     * data are kept. showList checks mList for null, so a response that arrives after this point
     * only updates the data.
     */
    @Override
    public void onDestroyView() {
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

    /**
     * Logs the tab view, then shows or hides the activity's tab menu to match mEnableMenu.
     */
    @Override
    public void onStart() {
        super.onStart();
        sendTabViewUserAction(SLConst.UAConst.TriggerOperation.REFRESH);
        if (mEnableMenu) {
            if (getActivity() != null) {
                ((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(true);
            }
        } else {
            if (getActivity() != null) {
                ((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(false);
            }
        }

        // Restores the category label after the view is recreated: positions[0] == 2 shows the
        // label of tagList.get(2), while 0 or no selection keeps the default text.
        if (tagList.size() > 0) {
            String val = getResources().getString(R.string.blog_category_default);
            if(positions != null && positions[0] > 0) {
                val = getDisplayTag(tagList.get(positions[0]));
            }
            ((TextView) dramArea.findViewById(R.id.detail_search_name)).setText(val);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Runs on every return to the fragment and decides between a reset, a first fetch or
     * redisplaying the kept items.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        // isReload consumes a one-shot flag for this mode. When it is set, the items and paging
        // flags are reset and cached client entries under the list URL are cleared, so the next
        // fetch is fresh.
        if (isReload()) {
            mAdapter.clear();
            mLoading = false;
            mEndOfFile = false;
            mClient.clearStartWith(mRequestURL.getClearUrl());
        }
        // Shows the loading state whenever there is nothing to show yet or a refresh is pending.
        if (adapterIsEmpty() || mPullToRefresh) {
            mGroupLoading.setVisibility(View.VISIBLE);
            mGroupBody.setVisibility(View.GONE);
            mGroupEmpty.setVisibility(View.GONE);
            mGroupFollowShopEmpty.setVisibility(View.GONE);
            mGroupFollowBrandEmpty.setVisibility(View.GONE);
            mGroupFollowBlogEmpty.setVisibility(View.GONE);
        }
        // The tag tree is fetched together with the first page only while tagList is still empty,
        // so a failed tag load is retried on a later empty resume.
        if (adapterIsEmpty() && !mLoading) {
            Log.d(TAG, "requestListData");
            requestListData();
            if (tagList.size() == 0) {
                requestTagList();
            }
        } else if (!mPullToRefresh && !adapterIsEmpty()){
            mGroupLoading.setVisibility(View.GONE);
            mGroupBody.setVisibility(View.VISIBLE);
            mGroupEmpty.setVisibility(View.GONE);
            mGroupFollowShopEmpty.setVisibility(View.GONE);
            mGroupFollowBrandEmpty.setVisibility(View.GONE);
            mGroupFollowBlogEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Either refreshes the current user first or requests a page. mEndOfFile is cleared here and
     * decided again when the response reaches showList.
     */
    private void requestListData() {
        mLoading = true;
        mEndOfFile = false;
        // With the flag set, the cached current-user entry is cleared and refetched; mUserListener
        // clears the flag and calls this method again, which then takes the list branch.
        if (mSetting.getBoolean("need_to_refresh_top_data")) {
            RequestUrlUtil request = new RequestUrlUtil();
            request.setUrl(AppConfig.getURLUserBaseForGET() + "_current");
            mClient.clearEndpoint(request.getClearUrl());
            mClient.requestGet(request.getGetUrl(), UserModel.class, mUserListener);
        } else {
            if (mPullToRefresh) {
                mClient.clearEndpoint(mRequestURL.getClearUrl());
            }
            // The shared URL is reused and "start" and "limit" are overwritten on each call.
            // Example: 40 items and offset 0 request start 40, limit 20, and prefetch start 60; on
            // a pull, start is 0 and the prefetch start is 20.
            int start = getCurrentStart();
            mRequestURL.putParam("start", mPullToRefresh ? 0 : start);
            mRequestURL.putParam("limit", mLimitRquest);
            mClient.requestGet(mRequestURL.getGetUrl(), BlogListModel.class, mBlogGridListener);

            // prefetch the next page into the cache
            mRequestURL.putParam("start", (mPullToRefresh ? 0 : start) + mLimitRquest);
            mRequestURL.putParam("limit", mLimitRquest);
            mClient.requestGet(mRequestURL.getGetUrl(), BlogListModel.class, null);
        }
    }

    /**
     * Fetches the blog category tree. On success tagList is rebuilt with the default entry first;
     * on failure it is emptied.
     */
    private void requestTagList() {
        RequestUrlUtil requestUrl = new RequestUrlUtil();
        requestUrl.setUrl(AppConfig.getURLTagsForGET());
        requestUrl.putParam("_execution_mode", "production");
        requestUrl.putParam("pathname", "company.blog.category");
        requestUrl.putParam("scope", "tree");
        mClient.requestFastGet(requestUrl.getGetUrl(), TagsTreeModel.class, new FailOverOnLoadListener<TagsTreeModel>(getActivity(), mClient) {
            @Override
            public void onFailAccess(String url, String reasonPhrase, int statusCode, boolean contentCopied) {
                super.onFailAccess(url, reasonPhrase, statusCode, contentCopied);
                tagList.clear();
                return;
            }

            @Override
            public void onLoad(String url, TagsTreeModel model) {
                Log.d(TAG, "onLoad()");
                tagList.clear();
                TagsListModel.TagsData _default = new TagsListModel.TagsData();
                _default.setName(getResources().getString(R.string.blog_category_default));
                tagList.add(_default);
                // Only the root's direct children are added, so the picker offers one level of
                // categories.
                tagList.addAll(model.getData().getChildren());
            }
        });
    }

    private void setupListeners() {
        // User response: records whether the user follows any shop or brand, then continues to the
        // list request.
        mUserListener = new FailOverOnLoadListener<UserModel>(getActivity(), mClient) {
            @Override
            public void onLoad(String url, UserModel data) {
                mSetting.setBoolean("need_to_refresh_top_data", false);
                // followed_shop is true only when mRPM does not contain "shop_follow" and the user
                // follows at least one shop; a null or empty list gives false. The brand check
                // below follows the same rule.
                if (!mRPM.contains("shop_follow") && data.getData().getShop_follow() != null && data.getData().getShop_follow().size() > 0) {
                    mSetting.setBoolean("followed_shop", true);
                } else {
                    mSetting.setBoolean("followed_shop", false);
                }
                if (!mRPM.contains("brand_follow") && data.getData().getBrand_follow() != null && data.getData().getBrand_follow().size() > 0) {
                    mSetting.setBoolean("followed_brand", true);
                } else {
                    mSetting.setBoolean("followed_brand", false);
                }
                requestListData();
            }

            @Override
            public void onFailAccess(String url, String reasonPhrase, int statusCode, boolean contentCopied) {
                super.onFailAccess(url, reasonPhrase, statusCode, contentCopied);
                // A failed user fetch still ends the load through showList(null), which leaves the
                // data unchanged. The refresh flag stays set, so the next request tries the user
                // fetch again.
                showList(null);
            }
        };
        // List response: a loaded page goes to showList, and a failure goes there as null so the
        // loading state always ends.
        mBlogGridListener = new FailOverOnLoadListener<BlogListModel>(getActivity(), mClient) {
            @Override
            public void onFailAccess(String url, String reasonPhrase, int statusCode, boolean contentCopied) {
                super.onFailAccess(url, reasonPhrase, statusCode, contentCopied);
                Log.d("TAG", "onFailAccess");
                showList(null);
            }

            @Override
            public void onLoad(String url, BlogListModel model) {
                Log.d(TAG, "onLoad()");
                List<ContentData> list = model.getData();
                showList(list);
            }
        };
    }

    /**
     * A null list means a failed request: only the loading flag and views are updated. A non-null
     * list is appended, or replaces the items after a pull.
     */
    private void showList(List<ContentData> blogList) {
        {
            if (blogList != null) {
                // A refresh replaces the items: the adapter is cleared before the new page is
                // added.
                if (mPullToRefresh) {
                    mEndOfFile = false;
                    mAdapter.clear();
                }
                // When the list starts over from empty, it scrolls back to the first row.
                if (adapterIsEmpty() && mList != null) {
                    mList.getRefreshableView().setSelection(0);
                }
                if (adapterIsEmpty()) {
                    boolean hasResource = false;
                    switch (mMode) {
                        case ALL:
                            break;
                        case LIKE:
                            hasResource = mRPM.contains("blog_like");
                            break;
                        case FOLLOWSHOP:
                            hasResource = mRPM.contains("shop_follow");
                            break;
                        case FOLLOWBRAND:
                            hasResource = mRPM.contains("brand_follow");
                            break;
                    }
                    if (hasResource) {
                        isActive();
                    }
                }
                boolean added = false;
                for (ContentData blog : blogList) {
                    mAdapter.addData(blog);
                    added = true;
                }
                // Registers the page's posts with the new-status manager and turns the tab badge
                // on while any entry is still new.
                if (mNewMan != null) {
                    ArrayList<NewIconShowable> listTmp = new ArrayList<NewIconShowable>();
                    for (ContentData blog : blogList) {
                        listTmp.add(blog);
                    }
                    mNewMan.registAll(listTmp);
                    if (getActivity() != null) {
                        ((EFBaseActivity) getActivity()).setTabMenuNew("pref_new_blog_manager", mNewMan.count() > 0);
                    }
                }
                // An empty page or a one-shot request ends paging. Otherwise a short page does:
                // with limit 20, 13 items end it and 20 items leave more pages possible.
                if (!added || mOnceRequest) {
                    mEndOfFile = true;
                } else {
                    if (mLimitRquest > blogList.size()) {
                        mEndOfFile = true;
                    }
                }
                if (mNewMan != null) {
                    ArrayList<NewIconShowable> listTmp = new ArrayList<NewIconShowable>();
                    for (ContentData blog : blogList) {
                        listTmp.add(blog);
                    }
                    mNewMan.registAll(listTmp);
                    if (getActivity() != null) {
                        ((EFBaseActivity) getActivity()).setTabMenuNew("pref_new_blog_manager", mNewMan.count() > 0);
                    }
                }
            }
        }
        // Runs on success and on failure, so later scroll, pull and dialog requests are allowed
        // again.
        mLoading = false;
        mAdapter.notifyDataSetChanged();
        // View updates run only while the view exists.
        if (mList != null) {
            mGroupLoading.setVisibility(View.GONE);
            mGroupBody.setVisibility(View.VISIBLE);
            // Empty view per mode: ALL shows the generic message, and LIKE shows the star prompt.
            // FOLLOWSHOP shows the follow-a-shop prompt when the user follows no shop, and
            // otherwise a plain message.
            if (adapterIsEmpty()) {
                switch (mMode) {
                    case ALL:
                        mGroupEmpty.setVisibility(View.VISIBLE);
                        mBodyEmptyText.setText(R.string.warning_empty);
                        break;
                    case LIKE:
                        mGroupFollowBlogEmpty.setVisibility(View.VISIBLE);
                        break;
                    case FOLLOWSHOP:
                        if (!mSetting.getBoolean("followed_shop")) {
                            mGroupFollowShopEmpty.setVisibility(View.VISIBLE);
                        } else {
                            mGroupEmpty.setVisibility(View.VISIBLE);
                            mBodyEmptyText.setText(R.string.warning_empty_followed_shop);
                        }
                        break;
                    case FOLLOWBRAND:
                        // An empty followed-brand list shows the prompt to follow a brand when the
                        // user follows none. Otherwise it shows a plain empty message.
                        if (!mSetting.getBoolean("followed_brand")) {
                            mGroupFollowBrandEmpty.setVisibility(View.VISIBLE);
                        } else {
                            mGroupEmpty.setVisibility(View.VISIBLE);
                            mBodyEmptyText.setText(R.string.warning_empty_followed_brand);
                        }
                        break;
                }
            } else {
                mGroupEmpty.setVisibility(View.GONE);
            }
            // The spinner stays visible only while another page may still load.
            mFooterLoading.setVisibility(mEndOfFile || mOnceRequest ? View.GONE : View.VISIBLE);

            // Ends the pull indicator after the response is shown and clears the flag, so the next
            // page is appended instead of replacing the list.
            if (mPullToRefresh) {
                mPullToRefresh = false;
                mList.onRefreshComplete();
            }
        } else {
            // Without a view, only the flag is cleared, so the next response is not treated as a
            // refresh.
            mPullToRefresh = false;
        }
    }

    /**
     * An adapter that has not been created also counts as empty.
     */
    private boolean adapterIsEmpty() {
        return mAdapter == null || mAdapter.getDatasCount() == 0;
    }

    /**
     * Example: offset 0 and 40 loaded items give start 40.
     */
    private int getCurrentStart() {
        int start = mPositionOfStartOfHavingData;
        start += mAdapter.getDatas().size();
        return start;
    }

    /**
     * Each mode checks only its own one-shot flag and clears it, so a reload happens once per
     * setting. The filtered modes skip the check when mRPM contains their resource key.
     */
    private boolean isReload() {
        if (mMode == Mode.ALL && mSetting.getBoolean("need_to_refresh_shop_follow")) {
            mSetting.setBoolean("need_to_refresh_shop_follow", false);
            return true;
        } else if (mMode == Mode.FOLLOWBRAND && !mRPM.contains("brand_follow") && mSetting.getBoolean("need_to_refresh_blog_followbrand")) {
            mSetting.setBoolean("need_to_refresh_blog_followbrand", false);
            return true;
        } else if (mMode == Mode.FOLLOWSHOP && !mRPM.contains("shop_follow") && mSetting.getBoolean("need_to_refresh_blog_followshop")) {
            mSetting.setBoolean("need_to_refresh_blog_followshop", false);
            return true;
        } else if (mMode == Mode.LIKE && !mRPM.contains("blog_like") && mSetting.getBoolean("need_to_refresh_blog_like")) {
            mSetting.setBoolean("need_to_refresh_blog_like", false);
            return true;
        }
        return false;
    }

    /**
     * Maps the mode to a media context and resource filter for the view log. ALL uses the plain
     * blog list context with an empty filter.
     */
    public void sendTabViewUserAction(String triggerOperationId) {
        String mediaContext = SLConst.UAConst.MediaContext.BLOG_LIST;
        String resourceabelid = "";

        if (mMode == Mode.FOLLOWSHOP) {
            mediaContext = SLConst.UAConst.MediaContext.BLOG_LIST_FOLLOW_SHOP;
            resourceabelid = SLConst.UAConst.ResouceFilter.FOLLOW_SHOP;
        } else if (mMode == Mode.FOLLOWBRAND) {
            mediaContext = SLConst.UAConst.MediaContext.BLOG_LIST_FOLLOW_BRAND;
            resourceabelid = SLConst.UAConst.ResouceFilter.FOLLOW_BRAND;
        } else if (mMode == Mode.LIKE) {
            mediaContext = SLConst.UAConst.MediaContext.BLOG_LIST_LIKE;
            resourceabelid = SLConst.UAConst.ResouceFilter.LIKE;
        }
        EverforthSendLog sendLog = EverforthSendLog.getInstance(getActivity());
        sendLog.sendView(getActivity(), SendLogModelBuilder.getListViewLogModel(SLConst.UAConst.Kind.LISTVIEW,
                mediaContext,
                triggerOperationId,
                SLConst.UAConst.Resouce.BLOG,
                resourceabelid));
    }

    /**
     * Inflates the selector row with the given label. A tap opens the picker unless a picker is
     * already open.
     */
    private ViewGroup createInputItem(ViewGroup parent, String title, boolean isEnable) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.search_detail, parent, false);
        TextView name = v.findViewById(R.id.detail_search_name);
        name.setText(title);
        v.setEnabled(isEnable);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the dialog is built, so a quick second tap cannot open
                // another one.
                if (!isOpenDialog) {
                    isOpenDialog = true;
                    showDiag(parent.getId());
                }
            }
        });

        return v;
    }

    /**
     * Builds the picker dialog over the tag labels. positions is updated on each picker change,
     * before either button is pressed, so it holds the last choice even after cancel.
     */
    private void showDiag(int id) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.dialog_search, null);
        AlertDialog.Builder ab = new AlertDialog.Builder(getContext());
        ab.setView(v);
        ab.setPositiveButton(R.string.search_send, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming dismisses the dialog and releases the open flag before anything else,
                // so the selector can be tapped again even when the reload is skipped.
                if (mAlertDialog != null) {
                    mAlertDialog.dismiss();
                }
                isOpenDialog = false;
                // While a load is running, the choice is kept in positions but no filter is
                // applied.
                if (mLoading) {
                    return;
                }
                String val = getResources().getString(R.string.blog_category_default);
                // A real category sets the "tags" filter to its pathname; the default entry at
                // index 0 removes the filter.
                if (positions != null && positions[0] > 0) {
                    TagsListModel.TagsData data = tagList.get(positions[0]);
                    val = getDisplayTag(data);
                    mRequestURL.putParam("tags", data.getPathname());
                } else {
                    mRequestURL.removeParam("tags");
                }
                ((TextView) dramArea.findViewById(R.id.detail_search_name)).setText(val);

                mGroupFollowShopEmpty.setVisibility(View.GONE);
                mGroupFollowBrandEmpty.setVisibility(View.GONE);
                mGroupFollowBlogEmpty.setVisibility(View.GONE);
                mGroupEmpty.setVisibility(View.GONE);
                sendTabViewUserAction(SLConst.UAConst.TriggerOperation.REFRESH);

                // Reloads like a pull-down: the user is refetched first and the list restarts at 0
                // with the new filter.
                mSetting.setBoolean("need_to_refresh_top_data", true);
                mPullToRefresh = true;
                requestListData();
                return;
            }
        });

        ab.setNegativeButton(R.string.search_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isOpenDialog = false;
            }
        });
        // The label list follows tagList's order, so a picker index maps straight to a tagList
        // index.
        ChoicesDrumPicker choice = v.findViewById(R.id.dialog_choices_drum_picker);
        choice.setTextFontSize(14);
        choice.setDataList(getDramDataList());
        choice.creat();
        // Restores the previous choice in each column when the dialog reopens.
        if (positions != null && positions.length > 0) {
            for (int i = 0; i < positions.length; i++) {
                choice.setChoice(positions[i], i);
            }
        }
        choice.setOnChoiceChangedListener(new ChoicesDrumPicker.onChoiceChangedListener() {
            @Override
            public void onSelectChanged(String[] choices, int[] positionsId) {
                positions = positionsId;
            }
        });
        mAlertDialog = ab.create();
        // A ColorDrawable of 0 is fully transparent, so only the inflated dialog layout is drawn.
        mAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Back and outside taps cannot close the dialog, so one of the two buttons always resets
        // isOpenDialog.
        mAlertDialog.setCancelable(false);
        mAlertDialog.show();
    }

    /**
     * Uses the title when it is present and not empty, and otherwise the name; the default entry
     * has only a name.
     */
    private String getDisplayTag(TagsListModel.TagsData data) {
        return (data.getTitle() != null && !data.getTitle().isEmpty()) ? data.getTitle() : data.getName();
    }

    /**
     * Returns the inflated row, not the container, so callers can find the label TextView inside
     * it.
     */
    private ViewGroup createDramArea(View v, int id, int categoryTitle, boolean isEnable) {
        ViewGroup group = v.findViewById(id);
        ViewGroup view = createInputItem(group, getString(categoryTitle), isEnable);
        group.addView(view);
        return view;
    }

    /**
     * Builds one display label per tag, in tagList order; the result is empty while the tag tree
     * has not loaded.
     */
    private List<String> getDramDataList() {
        List<String> dataList = new ArrayList<>();
        for(TagsListModel.TagsData data : tagList) {
            dataList.add(getDisplayTag(data));
        }

        return dataList;
    }
}

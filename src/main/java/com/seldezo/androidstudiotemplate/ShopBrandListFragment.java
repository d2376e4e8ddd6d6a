/*
 * Shows a list of brands fetched from the brands endpoint and opens a ShopListFragment for the
 * tapped brand. onCreate reads the mode flags from the arguments and builds the adapter.
 * onCreateView builds the header, list and footer, then creates the network listeners. onResume
 * starts the first request when the adapter is empty. The listener's callback passes rows to
 * showList, which fills the adapter, sets the end-of-data and loading flags and switches between
 * the loading, body and empty groups. The adapter lives across view recreation, while the view
 * fields are cleared in onDestroyView.
 */
package com.seldezo.androidstudiotemplate;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.model.BrandAdapter;
import com.seldezo.androidstudiotemplate.model.BrandData;
import com.seldezo.androidstudiotemplate.model.BrandListModel;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;
import com.seldezo.androidstudiotemplate.model.TagsAdapter;
import com.seldezo.androidstudiotemplate.model.TagsListModel;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.util.Log;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class ShopBrandListFragment extends EFBaseFragment {
    private static final String TAG = "ShopBrandListFragment";

    /**
     * Argument keys read in onCreate; EXTRAS_FOLLOW and EXTRAS_BLOG_FOLLOWSHOP are also forwarded
     * to the brand's ShopListFragment on item click.
     */
    public static final String EXTRAS_BLOG_FOLLOWSHOP = "extras_blog_followshop";
    public static final String EXTRAS_FOLLOW = "extras_follow";
    public static final String EXTRAS_WITH_TAGS_BRAND = "extras_with_tags_brand";
    public static final String EXTRAS_WITH_TAGS_BRAND_FOLLOW = "extras_with_tags_brand_follow";


    private final boolean mbrandTagMode = false;
    private BrandAdapter mAdapter;
    private TagsAdapter mTagsAdapter;

    private TCommonSettingModel mTabSetting;

    private boolean mPullToRefresh;
    private PullToRefreshListView mList;
    private ViewGroup mGroupLoading;
    private ViewGroup mGroupBody;
    private ViewGroup mGroupEmpty;
    private ViewGroup mFooterLoading;
    private ViewGroup mFooterBottom;

    /**
     * Added to the adapter's row count to form the next page's start offset; this class never
     * assigns it, so it stays 0.
     */
    private int mPositionOfStartOfHavingData;
    private int mLimitRquest;

    /**
     * Paging state: mEndOfFile is set once a response returns fewer rows than requested, and
     * mLoading guards against overlapping requests. mOnceRequest stops scroll paging and hides the
     * footer spinner.
     */
    private boolean mEndOfFile;
    private boolean mOnceRequest;
    private boolean mLoading;

    public boolean mWithTagsBrand = false;
    public boolean mWithTagsBrandFollow = false;
    public boolean mBlogFollowShop = false;
    private boolean mFollow;

    private RequestUrlUtil mRequestURL;

    /**
     * Header and behaviour switches; onCreate sets the menu and refresh switches to false for
     * every instance, so the back button shows and pull-to-refresh is disabled.
     */
    private boolean mEnableTitle = true;
    private boolean mEnableMenu = true;
    private boolean mEnableRefreash = true;

    private FailOverOnLoadListener<BrandListModel> mBrandListAtFirstListener;
    private FailOverOnLoadListener<TagsListModel> mTagsListListener;


    /**
     * Default constructor
     */
    public ShopBrandListFragment() {
        super();
    }

    /**
     * The adapter is created here rather than in onCreateView, so rows it holds survive a view
     * rebuild and onResume can show them without a new request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTabSetting = AppConfig.getConfig().shopSettings;
        mAdapter = new BrandAdapter(getActivity(), R.layout.list_row_brand, mHICM);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mWithTagsBrand = bundle.getBoolean(EXTRAS_WITH_TAGS_BRAND, false);
            mWithTagsBrandFollow = bundle.getBoolean(EXTRAS_WITH_TAGS_BRAND_FOLLOW, false);
            mBlogFollowShop = bundle.getBoolean(EXTRAS_BLOG_FOLLOWSHOP, false);
            mFollow = bundle.getBoolean(EXTRAS_FOLLOW, false);
        }

        // Forced regardless of arguments: with mOnceRequest true, showList marks the end of data
        // after the first response and the scroll listener never asks for more.
        mEnableMenu = false;
        mEnableRefreash = false;
        mOnceRequest = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        Resources mResources;

        // Falls back to the news header settings when the config has no shop settings, so the
        // header code below always has a settings object to read.
        if (mTabSetting == null) {
            mTabSetting = AppConfig.getConfig().newsSettings;
        }
        mResources = getResources();
        view = inflater.inflate(R.layout.fragment_shop_brandlist, container, false);

        // setTitle
        if (mWithTagsBrandFollow) {
            // Every branch hides the menu button; the click listener is still attached and opens
            // the activity's side menu, which requires the host to be an EFBaseActivity.
            view.findViewById(R.id.header_button_menu).setVisibility(View.GONE);
        } else if (mBlogFollowShop) {
            view.findViewById(R.id.header_button_menu).setVisibility(View.GONE);
        } else {
            // open side menu button
            view.findViewById(R.id.header_button_menu).setVisibility(View.GONE);
        }
        view.findViewById(R.id.header_button_menu).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((EFBaseActivity) getActivity()).sideMenuOpen(v);
            }
        });

        // back button
        if (mEnableMenu) {
            view.findViewById(R.id.header_button_back).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.header_button_back).setVisibility(View.VISIBLE);

        }
        view.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                goBack();
            }
        });


        FrameLayout groupTitle = view.findViewById(R.id.group_title);
        ImageView imageTitle = view.findViewById(R.id.header_image_info);
        TextView textTitle = view.findViewById(R.id.header_text_title);
        // A background image takes precedence over the background colour; a title image likewise
        // replaces the styled text title, and in follow-brand mode that image is swapped for the
        // fixed follow-shop drawable.
        if (mTabSetting.header.backgroundImage != null) {
            groupTitle.setBackground(getDrawableExtra(mResources, mTabSetting.header.backgroundImage));
        } else {
            groupTitle.setBackgroundColor(mTabSetting.header.backgroundColor);
        }
        if (mTabSetting.header.titleImage != null) {
            imageTitle.setVisibility(View.VISIBLE);
            imageTitle.setImageDrawable(getDrawableExtra(mResources, mTabSetting.header.titleImage));
            if (mWithTagsBrandFollow) {
                imageTitle.setImageResource(R.drawable.header_followshop);
            }
        } else {
            textTitle.setVisibility(View.VISIBLE);
            textTitle.setText(mTabSetting.header.titleText);
            textTitle.setTextSize(mTabSetting.header.titleFontSize);
            textTitle.setTextColor(mTabSetting.header.titleFontColor);
        }

        // setup loading views
        mGroupLoading = view.findViewById(R.id.group_loading);
        mGroupLoading.setVisibility(View.VISIBLE);
        mGroupBody = view.findViewById(R.id.group_body);
        mGroupBody.setVisibility(View.GONE);
        mGroupEmpty = view.findViewById(R.id.body_empty);
        mGroupEmpty.setVisibility(View.GONE);
        // setup list
        mList = view.findViewById(R.id.fragment_brand_list_list);
        mList.setShowIndicator(false);
        mList.setFadingEdgeLength(0);
        mList.getRefreshableView().setScrollingCacheEnabled(false);
        View footer = inflater.inflate(R.layout.list_footer_cell, null);
        // The footer is added as non-selectable, so a tap on it never reaches the item click
        // handler.
        mList.getRefreshableView().addFooterView(footer, null, false);


        mFooterLoading = footer.findViewById(R.id.list_footer_loading);
        // The spinner footer shows only while more pages may come; with mOnceRequest true it
        // starts hidden.
        mFooterLoading.setVisibility(!mOnceRequest && !mEndOfFile ? View.VISIBLE : View.GONE);
        mFooterBottom = footer.findViewById(R.id.list_footer_bottom);
        mFooterBottom.setVisibility(mEnableMenu ? View.VISIBLE : View.GONE);
        if (mEnableRefreash) {
            mList.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
            mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // A pull during a running request is ended at once rather than queued;
                    // otherwise mPullToRefresh makes the next request start from 0 and showList
                    // clears the adapter first.
                    if (!mLoading) {
                        mPullToRefresh = true;
                        requestListData();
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
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is visible: for example 10 rows with the first visible
                // at 4 and 6 visible gives 4 + 6 = 10, which triggers the next page unless paging
                // is stopped, a request is running or the end was reached.
                if (!adapterIsEmpty() && totalItemCount > 0 && (totalItemCount == firstVisibleItem + visibleItemCount)) {
                    if (!mOnceRequest && !mLoading && !mEndOfFile) {
                        requestListData();
                    }
                }
            }
        });
        mList.setOnItemClickListener((parent, view1, position, id) -> {
            Fragment fragment = new ShopListFragment();
            Bundle args = new Bundle();
            // The position is read through the inner ListView so it maps onto that list's own
            // items; the cast assumes the tapped row is a BrandData.
            ListView listView = mList.getRefreshableView();
            BrandData brandData = (BrandData) listView.getItemAtPosition(position);
            String brandlogoUrl = "";
            // A brand with no first image or URL leaves the logo as an empty string instead of
            // failing the tap.
            try {
                brandlogoUrl = brandData.getImageData(0).getUrl();
            } catch (Exception e) {

            }

            // Each mode selects the ShopListFragment mode string: plain and tagged brands use the
            // brand mode, follow modes pass the follow flag and the followbrand mode, and the blog
            // case adds its own flag. Only the default branch omits the logo.
            if (mWithTagsBrand) {
                args.putString("extras_mode", "extras_mode_brand");
                args.putString("extras_brand_id", brandData.getId());
                args.putString("extras_brand_name", brandData.getName());
                args.putString("extras_brand_logo", brandlogoUrl);

            } else if (mWithTagsBrandFollow) {
                args.putBoolean(EXTRAS_FOLLOW, mFollow);
                args.putString("extras_mode", "extras_mode_followbrand");
                args.putString("extras_brand_id", brandData.getId());
                args.putString("extras_brand_name", brandData.getName());
                args.putString("extras_brand_logo", brandlogoUrl);

            } else if (mBlogFollowShop) {
                args.putBoolean(EXTRAS_FOLLOW, mFollow);
                args.putBoolean(EXTRAS_BLOG_FOLLOWSHOP, true);
                args.putString("extras_mode", "extras_mode_followbrand");
                args.putString("extras_brand_id", brandData.getId());
                args.putString("extras_brand_name", brandData.getName());
                args.putString("extras_brand_logo", brandlogoUrl);

            } else {
                args.putString("extras_mode", "extras_mode_brand");
                args.putString("extras_brand_id", brandData.getId());
                args.putString("extras_brand_name", brandData.getName());
            }
            fragment.setArguments(args);
            // The same arguments go into the back-stack entry, keyed by the fragment's simple
            // class name, so the entry can rebuild the screen.
            StackEntry entry = new StackEntry(fragment.getClass().getSimpleName(), args);
            showSubFragment(fragment, entry);
        });

        mList.setAdapter(mAdapter);
        setupListeners();
        return view;
    }

    /**
     * Detaches the adapter and listeners and nulls the view fields; showList checks mList for
     * null, so a response that arrives after this only updates the adapter and flags.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mList.getRefreshableView().setAdapter(null);
        mList.setAdapter(null);
        // リフレッシュリスナー解除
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

    @Override
    public void onStart() {
        super.onStart();
        // Since mEnableMenu is false after onCreate, this always hides the activity's tab menu
        // with animation, and only while attached to an activity.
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

        // An empty adapter or a pending refresh shows the loading group. An empty adapter with a
        // request already running just waits for its callback, and rows kept from an earlier view
        // are shown directly.
        if (adapterIsEmpty() || mPullToRefresh) {
            mGroupLoading.setVisibility(View.VISIBLE);
            mGroupBody.setVisibility(View.GONE);
            mGroupEmpty.setVisibility(View.GONE);
        }
        if (adapterIsEmpty() && !mLoading) {
            requestListData();
        } else if (!mPullToRefresh && !adapterIsEmpty()) {
            mGroupLoading.setVisibility(View.GONE);
            mGroupBody.setVisibility(View.VISIBLE);
            mGroupEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void reloadWithData(Bundle data) {

    }

    @Override
    public void initUI() {

    }


    /**
     * Must run after setupListeners, which onCreateView calls, because it passes
     * mBrandListAtFirstListener to the client. It resets the end-of-data flag, then asks for 500
     * rows from the next offset.
     */
    private void requestListData() {
        mLoading = true;
        mEndOfFile = false;
        mRequestURL = new RequestUrlUtil();
        mLimitRquest = 500;
        mRequestURL.setUrl(AppConfig.getURLBrandsForGET());
        // A refresh starts from 0; otherwise the start is the offset plus the current row count,
        // so with 120 rows loaded the next request asks for start=120.
        mRequestURL.putParam("start", mPullToRefresh ? 0 : getCurrentStart());
        mRequestURL.putParam("limit", mLimitRquest);
        mRequestURL.putParam("_execution_mode", "production");
        mClient.requestFastGet(mRequestURL.getGetUrl(), BrandListModel.class, mBrandListAtFirstListener);
    }

    private void setupListeners() {
        // Both listeners are built with the current activity and mClient. A failure calls showList
        // with null, which keeps existing rows but still clears mLoading and leaves the loading
        // state.
        mBrandListAtFirstListener = new FailOverOnLoadListener<BrandListModel>(getActivity(), mClient) {
            @Override
            public void onFailAccess(String url, String errorType, int errorCode, boolean timeout) {
                super.onFailAccess(url, errorType, errorCode, timeout);
                Log.d(TAG, "onFailAccess()");
                showList(null);
            }

            @Override
            public void onLoad(String url, BrandListModel model) {
                Log.d(TAG, "onLoad()");
                showList(model.getData());
            }
        };
        // Tag responses go through showListForTags into mTagsAdapter; requestListData only uses
        // the brand listener.
        mTagsListListener = new FailOverOnLoadListener<TagsListModel>(getActivity(), mClient) {
            @Override
            public void onFailAccess(String url, String errorType, int errorCode, boolean timeout) {
                super.onFailAccess(url, errorType, errorCode, timeout);
                Log.d(TAG, "onFailAccess()");
                showListForTags(null);
            }

            @Override
            public void onLoad(String url, TagsListModel model) {
                Log.d(TAG, "onLoad()");
                showListForTags(model.getData());
            }
        };
    }


    /**
     * A null list, which means a failed request, skips the adapter update but still ends loading
     * and updates the views.
     */
    private void showList(List<BrandData> data) {
        if (data != null) {
            boolean datafound = false;
            // A refresh replaces the rows instead of appending to them.
            if (mPullToRefresh) {
                mEndOfFile = false;
                mAdapter.clear();
            }
            for (BrandData datum : data) {
                datafound = true;
                mAdapter.add(datum);
            }
            // End of data is reached on an empty page, in one-request mode, or when the page was
            // shorter than the limit: with a limit of 500, a page of 320 ends paging, while a full
            // page of 500 allows another request.
            if (!datafound || mOnceRequest) {
                mEndOfFile = true;
            } else {
                if (mLimitRquest > data.size()) {
                    mEndOfFile = true;
                }
            }
        }
        mLoading = false;
        mAdapter.notifyDataSetChanged();

        // mList is null after onDestroyView; the refresh flag is then cleared anyway, so a rebuilt
        // view starts a normal request rather than a refresh.
        if (mList != null) {
            mGroupLoading.setVisibility(View.GONE);
            mGroupBody.setVisibility(View.VISIBLE);
            if (adapterIsEmpty()) {
                mGroupEmpty.setVisibility(View.VISIBLE);
            } else {
                mGroupEmpty.setVisibility(View.GONE);
            }

            mFooterLoading.setVisibility(!mEndOfFile && !mOnceRequest ? View.VISIBLE : View.GONE);
            if (mPullToRefresh) {
                mPullToRefresh = false;
                mList.onRefreshComplete();
            }
        } else {
            mPullToRefresh = false;
        }
    }

    /**
     * Same paging and view rules as showList, applied to mTagsAdapter; the empty view still
     * follows adapterIsEmpty, which reads the brand adapter.
     */
    private void showListForTags(List<TagsListModel.TagsData> data) {
        if (data != null) {
            boolean datafound = false;
            if (mPullToRefresh) {
                mEndOfFile = false;
                mTagsAdapter.clear();
            }
            for (TagsListModel.TagsData datum : data) {
                datafound = true;
                mTagsAdapter.add(datum);
            }
            if (!datafound || mOnceRequest) {
                mEndOfFile = true;
            } else {
                if (mLimitRquest > data.size()) {
                    mEndOfFile = true;
                }
            }
        }
        mLoading = false;
        mTagsAdapter.notifyDataSetChanged();

        if (mList != null) {
            mGroupLoading.setVisibility(View.GONE);
            mGroupBody.setVisibility(View.VISIBLE);
            if (adapterIsEmpty()) {
                mGroupEmpty.setVisibility(View.VISIBLE);
            } else {
                mGroupEmpty.setVisibility(View.GONE);
            }

            mFooterLoading.setVisibility(!mEndOfFile && !mOnceRequest ? View.VISIBLE : View.GONE);
            if (mPullToRefresh) {
                mPullToRefresh = false;
                mList.onRefreshComplete();
            }
        } else {
            mPullToRefresh = false;
        }
    }


    private int getCurrentStart() {
        return mPositionOfStartOfHavingData + mAdapter.getCount();
    }

    /**
     * Treats a missing adapter as empty, so lifecycle and scroll checks can run before onCreate
     * has built it.
     */
    private boolean adapterIsEmpty() {
        return mAdapter == null || mAdapter.getCount() == 0;
    }

    /**
     * Loads the drawable with no theme, so themed attributes inside it are not resolved.
     */
    private Drawable getDrawableExtra(Resources res, int id) {
        return ResourcesCompat.getDrawable(res, id, null);
    }


    /**
     * Returns false for every key, leaving all key handling to the host.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}

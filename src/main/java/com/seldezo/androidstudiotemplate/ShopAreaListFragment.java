/*
 * Shows a one-level list of tags, either fetched from the tags endpoint or handed down from a
 * parent list, and lets the user drill into child tags. onCreate reads the mode flags from the
 * arguments and takes any child list left in ActivityBridgeData. onCreateView builds the request
 * URL, header and list, then calls setupListeners so the load listener exists before onResume
 * calls requestListData. That request either goes through mClient or feeds the handed-down
 * children straight into the same listener, and showList fills the adapter and switches between
 * the loading, body and empty panels.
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
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;
import com.seldezo.androidstudiotemplate.model.TagsAdapter;
import com.seldezo.androidstudiotemplate.model.TagsListModel;
import com.seldezo.androidstudiotemplate.model.TagsTreeModel;
import com.seldezo.androidstudiotemplate.util.ActivityBridgeData;
import com.seldezo.androidstudiotemplate.util.JsonCacheManagerBuilder;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.net.JsonCacheManager;
import com.quanovo.libv2.setting.AppSettingManager;
import com.quanovo.libv2.util.Log;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ShopAreaListFragment extends EFBaseFragment {
    private static final String TAG = "ShopAreaListFragment";

    private PullToRefreshListView mList;
    private TagsAdapter mAdapter;
    private ViewGroup mGroupBody;
    private ViewGroup mGroupEmpty;
    private ViewGroup mGroupLoading;
    private ViewGroup mFooterLoading;
    private ViewGroup mFooterBottom;
    /**
     * Both flags default to true, but onCreate sets them to false, so the back button is shown,
     * the menu button stays hidden and pull-to-refresh is disabled.
     */
    private boolean mEnableMenu = true;
    private boolean mEnableRefreash = true;
    private TCommonSettingModel mTabSetting;
    private AppSettingManager mSetting;

    public static final String EXTRAS_WITH_TAGS_REGION = "extras_with_tags_region";
    public static final String EXTRAS_WITH_TAGS_TYPE = "extras_with_tags_type";
    public static final String EXTRAS_FOLLOW = "extras_follow";
    /**
     * Set from EXTRAS_WITH_TAGS_REGION and EXTRAS_WITH_TAGS_TYPE; they pick the pathname sent to
     * the endpoint and are passed on to every fragment pushed from a row tap.
     */
    public boolean mWithTagsRegion = false;
    public boolean mWithTagsType = false;
    /**
     * Sent as the "limit" parameter; in showList, a response with fewer rows than this marks the
     * end of the list.
     */
    private int mLimitRquest;
    private JsonCacheManager mClient;
    private HttpImageCacheManager mHICM;
    private FailOverOnLoadListener<TagsTreeModel> mAreaListListener;
    private RequestUrlUtil mRequestURL;

    /**
     * mLoading blocks overlapping requests, mPullToRefresh marks a refresh in flight, mEndOfFile
     * stops paging, and mOnceRequest (set true in onCreate) makes a single response the whole
     * list.
     */
    private boolean mLoading;
    private boolean mPullToRefresh;
    private boolean mEndOfFile;
    private boolean mOnceRequest;

    private TopActivity mTopActivity;
    /**
     * When non-null, the rows come from this list and no network request is made.
     */
    private ArrayList<TagsListModel.TagsData> mTagsDatas;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTabSetting = AppConfig.getConfig().shopSettings;
        mTopActivity = (TopActivity) getActivity();
        mClient = JsonCacheManagerBuilder.build(getActivity());
        mHICM = new HttpImageCacheManager(getActivity());
        mSetting = new AppSettingManager(getActivity());
        mAdapter = new TagsAdapter(getActivity().getApplicationContext(), R.layout.list_row_simple_allow);
        Bundle params = getArguments();
        if (null != params) {
            mWithTagsRegion = params.getBoolean(EXTRAS_WITH_TAGS_REGION, false);
            mWithTagsType = params.getBoolean(EXTRAS_WITH_TAGS_TYPE, false);
        }
        // These overrides apply whatever the arguments say, so this screen always runs as a
        // single-request sub-screen with a back button.
        mEnableMenu = false;
        mEnableRefreash = false;
        mOnceRequest = true;
        // The static hand-off is read once and cleared, so a later instance created without a
        // parent tap fetches from the network instead of reusing these rows; the tap handler must
        // fill it before pushing the new entry.
        mTagsDatas = ActivityBridgeData.tagsDatas;
        ActivityBridgeData.tagsDatas = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == mTabSetting) {
            mTabSetting = AppConfig.getConfig().shopSettings;
        }

        //WebAPIGETリクエストの準備
        mRequestURL = new RequestUrlUtil();
        mRequestURL.setUrl(AppConfig.getURLTagsForGET());

        mRequestURL.putParam("_execution_mode", "production");
        mLimitRquest = 500;
        // Region wins when both flags are set; with neither flag, no pathname is sent.
        if (mWithTagsRegion) {
            mRequestURL.putParam("pathname", "company.shop.area");
        } else if (mWithTagsType) {
            mRequestURL.putParam("pathname", "company.shop.category");
            mRequestURL.putParam("scope", "tree");
        }

        View view = inflater.inflate(R.layout.fragment_shop_regionlist, container, false);

        //タイトルバーのセットアップ
        view.findViewById(R.id.header_button_menu).setVisibility(View.GONE);
        FrameLayout rootGroup = (FrameLayout)view.findViewById(R.id.group_title);
        ImageView headerImage = (ImageView)view.findViewById(R.id.header_image_info);
        TextView headerText = (TextView)view.findViewById(R.id.header_text_title);
        // A header background image takes precedence over the background color, and a title image
        // takes precedence over the styled title text.
        if (null != mTabSetting.header.backgroundImage) {
            rootGroup.setBackground(getDrawableExtra(getResources(), mTabSetting.header.backgroundImage));
        } else {
            rootGroup.setBackgroundColor(mTabSetting.header.backgroundColor);
        }
        if (null != mTabSetting.header.titleImage) {
            headerImage.setVisibility(View.VISIBLE);
            headerImage.setImageDrawable(getDrawableExtra(getResources(), mTabSetting.header.titleImage));
        } else {
            headerText.setVisibility(View.VISIBLE);
            headerText.setText(mTabSetting.header.titleText);
            headerText.setTextSize(mTabSetting.header.titleFontSize.intValue());
            headerText.setTextColor(mTabSetting.header.titleFontColor.intValue());
        }

        mGroupLoading = (ViewGroup) view.findViewById(R.id.group_loading);
        mGroupLoading.setVisibility(ViewGroup.VISIBLE);
        mGroupBody = (ViewGroup) view.findViewById(R.id.group_body);
        mGroupBody.setVisibility(ViewGroup.GONE);
        mGroupEmpty = (ViewGroup) view.findViewById(R.id.body_empty);
        mGroupEmpty.setVisibility(ViewGroup.GONE);

        if (mEnableMenu) {
            view.findViewById(R.id.header_button_back).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.header_button_back).setVisibility(View.VISIBLE);
            view.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }

            });
        }

        //サイドメニューボタンのセットアップ
        view.findViewById(R.id.header_button_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EFBaseActivity) getActivity()).sideMenuOpen(v);
            }
        });

        // リスト本体のセットアップ
        mList = (PullToRefreshListView) view.findViewById(R.id.fragment_shop_regionlist_list);
        mList.setShowIndicator(false);
        mList.setFadingEdgeLength(0);
        View footerView = inflater.inflate(R.layout.list_footer_cell, null);
        mList.getRefreshableView().addFooterView(footerView, null, false);
        mFooterLoading = (ViewGroup) footerView.findViewById(R.id.list_footer_loading);
        // Because mOnceRequest is true, the footer spinner starts hidden.
        mFooterLoading.setVisibility((!mOnceRequest && !mEndOfFile) ? ViewGroup.VISIBLE : ViewGroup.GONE);
        mFooterBottom  = (ViewGroup) footerView.findViewById(R.id.list_footer_bottom);
        mFooterBottom.setVisibility(!mEnableMenu ? ViewGroup.GONE : ViewGroup.VISIBLE);

        if (mEnableRefreash) {
            mList.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
            mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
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
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // This fires when the last row, counting the footer, is on screen: for example, 10
                // rows plus the footer give a total of 11, and a first visible index of 5 with 6
                // visible also gives 11. Because mOnceRequest is never cleared, this never starts
                // a request here.
                if (!adapterIsEmpty() && totalItemCount > 0 && totalItemCount == firstVisibleItem + visibleItemCount) {
                    if (!mOnceRequest && !mLoading && !mEndOfFile) {
                        requestListData();
                    }
                }
            }
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case 1:
                        if (mEnableMenu) {
                        }
                        break;
                    case 0:
                        if (mEnableMenu) {
                        }
                        break;
                }
            }
        });

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView list = mList.getRefreshableView();
                TagsListModel.TagsData datum = (TagsListModel.TagsData) list.getItemAtPosition(position);

                // A tag with children opens another instance of this screen showing those
                // children; a leaf tag opens the shop list for that tag.
                if (datum.getChildren() != null && datum.getChildren().size() > 0) {
                    // The child list is stored before the entry is pushed, because the new
                    // fragment's onCreate reads it and then clears it.
                    ActivityBridgeData.tagsDatas = (ArrayList<TagsListModel.TagsData>) datum.getChildrenSorted();

                    new ShopAreaListFragment();
                    Bundle extras = new Bundle();
                    if (mWithTagsType) {
                        extras.putBoolean(ShopAreaListFragment.EXTRAS_WITH_TAGS_TYPE, true);
                    }
                    if (mWithTagsRegion) {
                        extras.putBoolean(ShopAreaListFragment.EXTRAS_WITH_TAGS_REGION, true);
                    }
                    // The sub-fragment is identified by its name string, and the mode flags are
                    // copied so the child screen keeps the same header and request settings.
                    StackEntry stackEntry = new StackEntry("ShopAreaListFragment", extras);
                    mTopActivity.addSubFragment(stackEntry);
                } else {
                    new ShopAreaListNewFragment();
                    Bundle extras = new Bundle();
                    // The leaf's pathname and display name are what the shop list receives to
                    // identify the tag.
                    extras.putString("extras_type_id", datum.getPathname());
                    extras.putString("extras_type_name", datum.getName());
                    if (mWithTagsType) {
                        extras.putBoolean(ShopAreaListFragment.EXTRAS_WITH_TAGS_TYPE, true);
                    }
                    if (mWithTagsRegion) {
                        extras.putBoolean(ShopAreaListFragment.EXTRAS_WITH_TAGS_REGION, true);
                    }
                    StackEntry stackEntry = new StackEntry("ShopAreaListNewFragment", extras);
                    mTopActivity.addSubFragment(stackEntry);
                }
            }
        });

        mList.setAdapter(mAdapter);

        setupListeners();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The views are released, but the adapter and mTagsDatas are kept. When the view is
        // recreated, the adapter is not empty, so onResume shows the old rows without a new
        // request.
        mList.getRefreshableView().setAdapter(null);
        mList.setAdapter(null);
        mList.setOnRefreshListener((PullToRefreshBase.OnRefreshListener2) null);
        mList.setOnScrollListener(null);
        mList.setOnItemClickListener(null);
        // A null mList tells showList that a response arrived after the view was torn down.
        mList = null;
        mGroupBody = null;
        mGroupEmpty = null;
        mGroupLoading = null;
        mFooterLoading = null;
        mFooterBottom = null;
    }

    @Override
    public void onStart(){
        super.onStart();
        if(mEnableMenu) {
            if(null!=getActivity()){
                ((EFBaseActivity)getActivity()).setVisibleTabMenuWithAnim(true);
            }
        }
        else{
            if(null!=getActivity()){
                ((EFBaseActivity)getActivity()).setVisibleTabMenuWithAnim(false);
            }
        }
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public void onResume(){
        super.onResume();
        Log.d(TAG, "onResume()");
        // While a refresh is in flight and rows already exist, the else branch below immediately
        // swaps this loading panel back to the body; the loading panel stays up only when the
        // adapter is empty.
        if(adapterIsEmpty() || mPullToRefresh) {
            mGroupLoading.setVisibility(ViewGroup.VISIBLE);
            mGroupBody.setVisibility(ViewGroup.GONE);
            mGroupEmpty.setVisibility(ViewGroup.GONE);
        }
        if (adapterIsEmpty()){
            // The mLoading check stops a second request from starting if the screen resumes while
            // a request is still pending.
            if (!mLoading) {
                requestListData();
            }
        }else{
            mGroupLoading.setVisibility(ViewGroup.GONE);
            mGroupBody.setVisibility(ViewGroup.VISIBLE);
            mGroupEmpty.setVisibility(ViewGroup.GONE);
        }
    }

    @Override
    public void initUI() {
    }

    private void requestListData() {
        mLoading = true;
        mEndOfFile = false;
        if(mPullToRefresh){
            // A pull-to-refresh drops the cached response for this endpoint so the next GET cannot
            // be served from the cache.
            mClient.clearEndpoint(mRequestURL.getClearUrl());
        }
        if (mTagsDatas == null) {
            mRequestURL.putParam("limit", mLimitRquest);
            // The response is delivered to mAreaListListener, which setupListeners must already
            // have created.
            mClient.requestFastGet(mRequestURL.getGetUrl(), TagsTreeModel.class, mAreaListListener);
        } else {
            // Child tags handed over from the parent list are shown without a request
            TagsTreeModel tagsTreeModel = new TagsTreeModel();
            TagsListModel.TagsData tagsData = new TagsListModel.TagsData();
            tagsData.setChildren(mTagsDatas);
            tagsTreeModel.setData(tagsData);
            mAreaListListener.onLoad(null, tagsTreeModel);
        }
    }

    @Override
    public void reloadWithData(Bundle extras) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false leaves every key event, including Back, to the activity.
        return false;
    }

    private void setupListeners() {
        // FailOverOnLoadListener is given the activity and the cache client; its own onFailAccess
        // runs before the list is updated.
        mAreaListListener = new FailOverOnLoadListener<TagsTreeModel>(getActivity(), mClient) {
            @Override
            public void onFailAccess(String url, String ex, int code, boolean isFailOver) {
                super.onFailAccess(url, ex, code, isFailOver);
                // A failure passes null, which leaves the adapter unchanged but still clears
                // mLoading and hides the loading panel; the empty panel appears if nothing had
                // been loaded before.
                showList(null);
            }

            @Override
            public void onLoad(String url, TagsTreeModel model) {
                Log.d(TAG, "onLoad()");
                // The rows are the sorted children of the root tag returned by the endpoint, or of
                // the wrapper built in requestListData.
                showList(model.getData().getChildrenSorted());
            }
        };
    }

    private void showList(List<TagsListModel.TagsData> models) {
        // A response that arrives after the fragment is detached is dropped without clearing
        // mLoading.
        if(!isAdded()) {
            return;
        }

        if (null != models) {
            boolean receivedNewDatum = false;
            // A refresh replaces the existing rows; otherwise the new rows are appended.
            if (mPullToRefresh) {
                mEndOfFile = false;
                mAdapter.clear();
            }

            for (TagsListModel.TagsData datum : models) {
                mAdapter.add(datum);
                receivedNewDatum = true;
            }

            // With mOnceRequest true, this always ends the list. Otherwise, with a limit of 500, a
            // response of 120 rows ends it (500 > 120), while exactly 500 rows leaves room for
            // another page.
            if (!receivedNewDatum || mOnceRequest) {
                mEndOfFile = true;
            } else {
                if (mLimitRquest > models.size()) {
                    mEndOfFile = true;
                }
            }
        }

        mLoading = false;
        mAdapter.notifyDataSetChanged();
        // If the view is gone, the panels are left alone, but the refresh flag is still cleared so
        // a recreated view does not treat the response as pending.
        if (null != mList) {
            mGroupLoading.setVisibility(ViewGroup.GONE);
            mGroupBody.setVisibility(ViewGroup.VISIBLE);

            if (adapterIsEmpty()) {
                mGroupEmpty.setVisibility(ViewGroup.VISIBLE);
            } else {
                mGroupEmpty.setVisibility(ViewGroup.GONE);
            }

            mFooterLoading.setVisibility((!mEndOfFile && !mOnceRequest) ? ViewGroup.VISIBLE : ViewGroup.GONE);
            // The refresh flag is reset once the response arrives (below, too, when the view is
            // gone), so onResume keeps showing the loading panel while a refresh is in progress.
            if (mPullToRefresh) {
                mPullToRefresh = false;
                mList.onRefreshComplete();
            }
        } else {
            mPullToRefresh = false;
        }
    }

    private boolean adapterIsEmpty() {
        // A missing adapter counts as empty, so onResume and the scroll listener treat it as
        // having no rows.
        return (null == mAdapter || mAdapter.getCount() == 0);
    }

    private Drawable getDrawableExtra(Resources res, int resId) {
        // Passing a null theme resolves the drawable without theme attributes.
        return ResourcesCompat.getDrawable(res, resId, null);
    }
}

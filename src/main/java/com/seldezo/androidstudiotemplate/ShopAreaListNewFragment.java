/*
 * Shows a tappable list of area tags and lets the user drill down through them: a tag with no
 * children opens ShopListFragment, and a tag with children opens a new instance of this fragment
 * rooted at that tag's pathname. onCreate reads the mode flags and takes any tag list handed over
 * through ActivityBridgeData. onCreateView builds the request URLs, header and list, then calls
 * setupListeners. onResume calls requestListData while the adapter is empty. The tags come from
 * the network or from the handed-over list, and the results reach the listeners, which set the
 * load flags and call showList. showList fills the adapter and switches the loading, body and
 * empty panels, with mLoading, mEndOfFile and mPullToRefresh shared across these steps.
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
import androidx.fragment.app.Fragment;

import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.model.ShopListModel;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;
import com.seldezo.androidstudiotemplate.model.TagsAdapter;
import com.seldezo.androidstudiotemplate.model.TagsListModel;
import com.seldezo.androidstudiotemplate.model.TagsTreeModel;
import com.seldezo.androidstudiotemplate.util.ActivityBridgeData;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.util.Log;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class ShopAreaListNewFragment extends EFBaseFragment{

    private static final String TAG = "ShopAreaListNewFragment";

    /**
     * Argument keys read in onCreate and written into the Bundles given to the child fragments
     * when a row is tapped.
     */
    public static final String EXTRAS_WITH_TAGS_REGION = "extras_with_tags_region";
    public static final String EXTRAS_WITH_TAGS_REGION_SETTINGFOLLOW = "extras_with_tags_region_settingfollow";
    public static final String EXTRAS_WITH_TAGS_TYPE = "extras_with_tags_type";
    public static final String EXTRAS_BLOG_FOLLOWSHOP = "extras_blog_followshop";
    public static final String EXTRAS_REGION_NAME = "extras_region_name";
    public static final String EXTRAS_REGION_ID = "extras_region_id";
    public static final String EXTRAS_TYPE_ID = "extras_type_id";
    public static final String EXTRAS_TYPE_NAME = "extras_type_name";
    public static final String EXTRAS_MODE = "extras_mode";

    private ViewGroup mGroupBody;
    private ViewGroup mGroupEmpty;
    private ViewGroup mGroupLoading;

    private PullToRefreshListView mList;

    /**
     * Created in onCreate rather than onCreateView, so its rows outlive a destroyed view and
     * onResume can skip the request when the view is recreated.
     */
    private TagsAdapter mAdapter;

    /**
     * Both are assigned in setupListeners, which runs at the end of onCreateView, so
     * requestListData must not be called before the view exists.
     */
    private FailOverOnLoadListener<TagsTreeModel> mAreaListListener;
    private FailOverOnLoadListener<ShopListModel> mShopListListener;

    private ViewGroup mFooterLoading, mFooterBottom;

    public boolean mWithTagsRegion = false;
    public boolean mWithTagsRegionSettingFollow = false;
    public boolean mWithTagsType = false;
    public boolean mBlogFollowShop = false;
    /**
     * mOnceRequest is set true in onCreate, which keeps the footer spinner hidden and stops the
     * scroll listener from asking for more rows.
     */
    private boolean mEndOfFile, mOnceRequest;
    private boolean mLoading;
    private boolean mEnableMenu = true;
    private boolean mPullToRefresh;
    private boolean mEnableRefreash = true;

    /**
     * showList does nothing until both flags are true. The area flag is reset to false before each
     * tags request. The shop flag starts true and is only ever set to true, so showList waits on
     * the area result alone.
     */
    private Boolean mAreaListloadflag = false;
    private Boolean mShopListloadflag = true;

    /**
     * Assigned only by mShopListListener.onLoad; while it is null, showList skips the shop-derived
     * rows.
     */
    private ArrayList<ShopListModel.ShopData> mShopdata;
    /**
     * Area tags shown as rows. When this is already non-null, requestListData builds the response
     * locally instead of fetching it.
     */
    private ArrayList<TagsListModel.TagsData> mTagsDatas;

    private RequestUrlUtil mRequestURL;
    private RequestUrlUtil mRequestURL2;
    private String mTypeId;
    private String mTypeName;
    /**
     * Tag subtree to fetch; a drill-down replaces it with the tapped tag's pathname through the
     * "extras_pathname" argument.
     */
    private String mPathname = "company.shop.area";
    private String mAreaName = null;
    private TCommonSettingModel mTabSetting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTabSetting = AppConfig.getConfig().shopSettings;
        // Uses the application context, so the adapter holds no reference to the hosting activity.
        mAdapter = new TagsAdapter(getActivity().getApplicationContext(), R.layout.list_row_simple_allow);
        mAdapter.setMode(TagsAdapter.Mode.TAG_TITLE);
        Bundle args = getArguments();

        if (args != null) {
            mWithTagsRegion = args.getBoolean(EXTRAS_WITH_TAGS_REGION, false);
            mWithTagsRegionSettingFollow = args.getBoolean(EXTRAS_WITH_TAGS_REGION_SETTINGFOLLOW, false);
            mWithTagsType = args.getBoolean(EXTRAS_WITH_TAGS_TYPE, false);
            mBlogFollowShop = args.getBoolean(EXTRAS_BLOG_FOLLOWSHOP, false);
            // The type id and name are read only in type mode; otherwise they stay null and the
            // shops URL gets no tags filter.
            if(mWithTagsType){
                mTypeId = args.getString(EXTRAS_TYPE_ID);
                mTypeName = args.getString(EXTRAS_TYPE_NAME);
            }
            mPathname = args.getString("extras_pathname", mPathname);
            mAreaName = args.getString("extras_area_name");
        }

        // Forced off whatever the arguments say, so the back button shows, the footer bottom stays
        // hidden, pull-to-refresh is disabled and the tab menu is hidden in onStart.
        mEnableMenu = false;
        mEnableRefreash = false;


        mOnceRequest = true;
        // Taking the static list and clearing it means only this instance uses the handed-over
        // tags; a later instance finds null and fetches from the network.
        mTagsDatas = ActivityBridgeData.tagsDatas;
        ActivityBridgeData.tagsDatas = null;



    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The URLs are rebuilt on each view creation. start 0 with limit 1000 asks for one page of
        // up to 1000 entries, which matches the single-request mode.
        mRequestURL = new RequestUrlUtil();
        mRequestURL.setUrl(AppConfig.getURLTagsForGET());
        mRequestURL.putParam("_execution_mode", "production");
        mRequestURL.putParam("pathname", mPathname);
        mRequestURL.putParam("scope", "tree");
        mRequestURL.putParam("start", 0);
        mRequestURL.putParam("limit", 1000);

        //店舗リストAPI
        mRequestURL2 = new RequestUrlUtil();
        mRequestURL2.setUrl(AppConfig.getURLShopsForGET());
        mRequestURL2.putParam("_execution_mode","production");
        mRequestURL2.putParam("start", 0);
        mRequestURL2.putParam("limit", 1000);
        if(mWithTagsType && mTypeId!=null)
            mRequestURL2.putParam("tags",mTypeId);


        // レイアウトをメインにセット
        // メインレイアウトに各オブジェクトが登録済みになる
        View view = inflater.inflate(R.layout.fragment_shop_regionlist, container, false);

        FrameLayout mGroupTitle = (FrameLayout) view.findViewById(R.id.group_title);
        ImageView mImgHeaderInfo = (ImageView) view.findViewById(R.id.header_image_info);
        TextView mTxtHeaderTitle = (TextView) view.findViewById(R.id.header_text_title);
        // The header uses the configured image resource id when one is set, and falls back to the
        // plain colour otherwise.
        if (mTabSetting.header.backgroundImage != null) {
            mGroupTitle.setBackground(getDrawableExtra(getResources(), mTabSetting.header.backgroundImage));
        } else {
            mGroupTitle.setBackgroundColor(mTabSetting.header.backgroundColor);
        }

        if (mTabSetting.header.titleImage != null) {
            mImgHeaderInfo.setVisibility(View.VISIBLE);
            mImgHeaderInfo.setImageDrawable(getDrawableExtra(getResources(), mTabSetting.header.titleImage));
            // In follow-setting mode the configured title image is replaced at once by
            // header_followshop.
            if(mWithTagsRegionSettingFollow){
                mImgHeaderInfo.setImageResource(R.drawable.header_followshop);
            }
        } else {

            mTxtHeaderTitle.setVisibility(View.VISIBLE);
            mTxtHeaderTitle.setText(mTabSetting.header.titleText);
            mTxtHeaderTitle.setTextSize(mTabSetting.header.titleFontSize.intValue());
            mTxtHeaderTitle.setTextColor(mTabSetting.header.titleFontColor.intValue());

        }

        // ロード中、一度も読み込み無しならば、読み込み中を表示
        // loading画面
        mGroupLoading = (ViewGroup) view.findViewById(R.id.group_loading);
        // The loading panel stays up until showList or onResume swaps it for the body.
        mGroupLoading.setVisibility(View.VISIBLE);
        mGroupBody = (ViewGroup) view.findViewById(R.id.group_body);
        mGroupBody.setVisibility(View.GONE);
        mGroupEmpty = (ViewGroup) view.findViewById(R.id.body_empty);
        mGroupEmpty.setVisibility(View.GONE);

        (view.findViewById(R.id.header_button_shop)).setVisibility(View.GONE);
        // サイドメニュー
        (view.findViewById(R.id.header_button_menu)).setVisibility(View.GONE);

        // 戻る
        if (mEnableMenu) {
            (view.findViewById(R.id.header_button_back)).setVisibility(View.INVISIBLE);
        } else {
            (view.findViewById(R.id.header_button_back)).setVisibility(View.VISIBLE);
        }

        // サイドメニュー
        (view.findViewById(R.id.header_button_menu)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EFBaseActivity) getActivity()).sideMenuOpen(v);
            }
        });

        // 戻る
        (view.findViewById(R.id.header_button_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });


        // pull to refresh
        mList = (PullToRefreshListView) view.findViewById(R.id.fragment_shop_regionlist_list);
        mList.setShowIndicator(false);

        mList.setFadingEdgeLength(0);

        // フッターにローディング表示
        View footer = inflater.inflate(R.layout.list_footer_cell, null);
        // The footer is added as non-selectable, so taps on it raise no item click. It is added
        // before setAdapter, which older Android list views require.
        mList.getRefreshableView().addFooterView(footer, null, false);
        mFooterLoading = (ViewGroup) footer.findViewById(R.id.list_footer_loading);
        // Because mOnceRequest is true from onCreate, the spinner starts hidden.
        if (mOnceRequest || mEndOfFile) {
            mFooterLoading.setVisibility(View.GONE);
        } else {
            mFooterLoading.setVisibility(View.VISIBLE);
        }
        mFooterBottom = (ViewGroup) footer.findViewById(R.id.list_footer_bottom);
        if (mEnableMenu) {
            mFooterBottom.setVisibility(View.VISIBLE);
        } else {
            mFooterBottom.setVisibility(View.GONE);
        }

        if (mEnableRefreash) {
            mList.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
            mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> vgPullToRefreshBase) {
                    // A pull during a load is ended at once, so the refresh indicator does not
                    // stay stuck waiting for a second request.
                    if (!mLoading) {
                        mPullToRefresh = true;
                        requestListData();
                    } else {
                        mList.onRefreshComplete();
                    }
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> vgPullToRefreshBase) {
                }
            });
        } else {
            mList.setMode(PullToRefreshBase.Mode.DISABLED);
        }

        // スクロール動作
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // 自動的に追加読込
                if (!adapterIsEmpty() && totalItemCount > 0) {
                    // This is true when the last row is on screen. For example, firstVisibleItem
                    // 10 plus visibleItemCount 5 equals totalItemCount 15, and header and footer
                    // views count toward the total.
                    boolean loadMore = totalItemCount == (firstVisibleItem + visibleItemCount);
                    // With mOnceRequest true this never fires, so the list is loaded once per
                    // request.
                    if (loadMore && !mOnceRequest && !mLoading && !mEndOfFile) {
                        requestListData();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    if (mEnableMenu) {

                    }
                }
            }
        });

        // 選択時
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the item from the inner ListView so that the position is resolved against
                // that list's own header views.
                TagsListModel.TagsData tagsData = (TagsListModel.TagsData) ((ListView) mList.getRefreshableView()).getItemAtPosition(position);

                //子エリアが無ければ店舗一覧へ、あればさらにエリア一覧へ
                if (tagsData.getChildren().isEmpty()) {
                    Bundle extra = new Bundle();
                    extra.putString("extras_area_id", tagsData.getPathname());
                    extra.putString("extras_area_name", tagsData.getName());
                    // Later branches overwrite EXTRAS_MODE. For example, with both region and type
                    // set the mode becomes "extras_mode_type", and either follow flag overrides
                    // both.
                    if (mWithTagsRegion) {
                        extra.putString(EXTRAS_MODE, "extras_mode_region");
                    }
                    if (mWithTagsType) {
                        extra.putString(EXTRAS_TYPE_ID, mTypeId);
                        extra.putString(EXTRAS_TYPE_NAME, mTypeName);
                        extra.putString(EXTRAS_MODE, "extras_mode_type");
                    }
                    if (mWithTagsRegionSettingFollow || mBlogFollowShop) {
                        extra.putString(EXTRAS_MODE, "extras_mode_followregion");
                        extra.putBoolean(EXTRAS_BLOG_FOLLOWSHOP, true);
                    }

                    Fragment f = new ShopListFragment();
                    f.setArguments(extra);
                    // The stack entry is keyed by the simple class name and carries the same
                    // Bundle as the fragment's arguments.
                    StackEntry entry = new StackEntry(f.getClass().getSimpleName(), extra);
                    showSubFragment(f, entry);

                } else {
                    Bundle extra = new Bundle();
                    // Only region mode, the follow-setting flag, the pathname and the name are
                    // passed down; the type id, type name and blog-follow flag are not.
                    extra.putBoolean(EXTRAS_WITH_TAGS_REGION, true);
                    extra.putBoolean(EXTRAS_WITH_TAGS_REGION_SETTINGFOLLOW, mWithTagsRegionSettingFollow);
                    extra.putString("extras_pathname", tagsData.getPathname());
                    extra.putString("extras_area_name", tagsData.getName());
                    Fragment f = new ShopAreaListNewFragment();
                    f.setArguments(extra);
                    StackEntry entry = new StackEntry(f.getClass().getSimpleName(), extra);
                    showSubFragment(f, entry);
                }

            }
        });
        mList.setAdapter(mAdapter);


        // Must run before onResume, because requestListData passes mAreaListListener to the client
        // or calls it directly.
        setupListeners();

        return view;
    }

    @Override
    public void reloadWithData(Bundle args) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaches the adapter and listeners and drops the view references. mAdapter is kept, so a
        // recreated view shows the same rows without a new request.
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
    public void initUI() {

    }

    @Override
    public void onStart() {
        super.onStart();

        // With mEnableMenu forced false in onCreate, this always takes the hide branch.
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

        // During a pull-to-refresh the loading panel is shown even when rows exist.
        if (adapterIsEmpty() || mPullToRefresh) {
            mGroupLoading.setVisibility(View.VISIBLE);
            mGroupBody.setVisibility(View.GONE);
            mGroupEmpty.setVisibility(View.GONE);
        }

        // Only an empty adapter triggers a load; otherwise the already loaded rows are shown
        // directly.
        if (adapterIsEmpty()) {
            requestListData();
        } else {
            mGroupLoading.setVisibility(View.GONE);
            mGroupBody.setVisibility(View.VISIBLE);
            mGroupEmpty.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false, so the key event is never consumed here.
        return false;
    }

    private void requestListData() {
        // mLoading stays true until showList runs; the pull handler and the scroll listener check
        // it.
        mLoading = true;
        mEndOfFile = false;

        // On a pull-to-refresh, both request URLs are passed to mClient.clearEndpoint before the
        // tags request is issued.
        if (mPullToRefresh) {
            mClient.clearEndpoint(mRequestURL.getClearUrl());
            mClient.clearEndpoint(mRequestURL2.getClearUrl());
        }

        if(mTagsDatas==null) {
            // Reset before the request, so showList returns early until this response or its
            // failure arrives.
            mAreaListloadflag = false;
            mClient.requestGet(mRequestURL.getGetUrl(), TagsTreeModel.class, mAreaListListener);
        }else {
            // Wraps the handed-over list as the children of a new root and feeds it through the
            // same onLoad path. onLoad then runs at once inside requestListData, with a null tag.
            TagsTreeModel data = new TagsTreeModel();
            TagsListModel.TagsData data2 = new TagsListModel.TagsData();
            data2.setChildren(mTagsDatas);
            data.setData(data2);
            mAreaListListener.onLoad(null,data);
        }

    }

    private void setupListeners() {

        mAreaListListener = new FailOverOnLoadListener<TagsTreeModel>(getActivity(), mClient) {

            @Override
            public void onFailAccess(String tag, String errorMessage, int httpErrorCode, boolean isConnectionError) {
                // A failure still sets the flag and calls showList. If no tags were ever loaded,
                // the list stays empty and the empty panel is shown.
                super.onFailAccess(tag, errorMessage, httpErrorCode, isConnectionError);
                mAreaListloadflag = true;
                showList();
            }

            @Override
            public void onLoad(String tag, final TagsTreeModel list) {
                Log.d(TAG, "onLoad()");
                mAreaListloadflag = true;
                // Each load replaces the list with a fresh copy of the root's children; getData()
                // and its children must be non-null.
                mTagsDatas = new ArrayList<>();
                mTagsDatas.addAll(list.getData().getChildren());
                showList();
            }
        };

        mShopListListener = new FailOverOnLoadListener<ShopListModel>(getActivity(), mClient) {

            @Override
            public void onFailAccess(String tag, String errorMessage, int httpErrorCode, boolean isConnectionError) {
                super.onFailAccess(tag, errorMessage, httpErrorCode, isConnectionError);
                Log.d(TAG, "onFailAccess()");
                mShopListloadflag = true;
                showList();
            }

            @Override
            public void onLoad(String tag, final ShopListModel list) {
                Log.d(TAG, "onLoad()");
                mShopListloadflag = true;
                mShopdata = list.getData();
                showList();
            }
        };
    }

    private void showList() {

        // Responses can arrive after the fragment is detached, and without this check the code
        // below would touch resources of a fragment that is no longer added.
        if (!isAdded()) {
            return;
        }

        //ひとつでもまだfalseならreturn
        if (!mShopListloadflag || !mAreaListloadflag)
            return;

        boolean isClear = false;

        // The adapter is cleared only on a pull-to-refresh that has shop data.
        if (mShopdata != null) {
            if (mPullToRefresh) {
                mEndOfFile = false;
                mAdapter.clear();
            }
        }

        // For each shop, its first tag under company.shop.area is collected. Then, for each area
        // tag, the first collected tag whose pathname is a substring of the area's pathname is
        // added to the rows. For example, area "company.shop.area.x.y" picks up a collected
        // "company.shop.area.x".
        if (mShopdata != null && mTagsDatas != null) {
            ArrayList<TagsListModel.TagsData> datas = new ArrayList<TagsListModel.TagsData>();
            for (ShopListModel.ShopData shopdata : mShopdata) {
                for (TagsListModel.TagsData data : shopdata.getTags()) {
                    if(data.getPathname().startsWith("company.shop.area")) {
                        if (!datas.contains(data.getPathname())) {
                            //ローカルにのみ保存
                            datas.add(data);
                        }
                        // Stops at the first area tag of each shop, so any later area tags on the
                        // same shop are ignored.
                        break;
                    }
                }
            }
            //ここまで追加情報込リストを取得

            ArrayList<TagsListModel.TagsData> specialdata = new ArrayList<TagsListModel.TagsData>();
            //tag情報（リージョン）
            for(int i=0; mTagsDatas.size()>i; i++){
                String name = mTagsDatas.get(i).getPathname();
                //リージョンが複数あった場合の処理
                for(int j=0; datas.size()>j; j++) {
                    //mTagsDatasのリスト要素がdatasのリスト中の要素をパスとして含む場合
                    if (name.contains(datas.get(j).getPathname()) && !specialdata.contains(name)) {
                        specialdata.add(datas.get(j));
                        break;
                    }
                }
            }
            // These rows are added before the plain area tags, so they appear above them.
            for(TagsListModel.TagsData data : specialdata) {
                mAdapter.add(data);
                isClear = true;
            }
            if (isClear && !mOnceRequest) {
                mEndOfFile = true;
            }else{
                mEndOfFile = true;
            }

        }

        // Every area tag is then appended as its own row.
        if(mTagsDatas!=null && mTagsDatas.size()>0) {
            //tag情報
            for(TagsListModel.TagsData data : mTagsDatas) {
                mAdapter.add(data);
                isClear = true;
            }
        }
        // mEndOfFile ends up true in both branches, so the footer spinner below stays hidden.
        if (isClear && !mOnceRequest) {
            mEndOfFile = true;
        }else{
            mEndOfFile = true;
        }


        // Cleared before the view check, so loading can restart even when the view is gone.
        mLoading = false;
        mAdapter.notifyDataSetChanged();

        // mList is null after onDestroyView. In that case only the refresh flag is reset, and the
        // adapter keeps the rows for the next view.
        if (mList != null) {

            mGroupLoading.setVisibility(View.GONE);
            mGroupBody.setVisibility(View.VISIBLE);

            if (adapterIsEmpty()) {
                mGroupEmpty.setVisibility(View.VISIBLE);
            } else {
                mGroupEmpty.setVisibility(View.GONE);
            }

            // The spinner shows only while more pages are expected and repeated requests are
            // allowed.
            mFooterLoading.setVisibility((mEndOfFile || mOnceRequest) ? View.GONE : View.VISIBLE);

            if (mPullToRefresh) {
                mPullToRefresh = false;

                mList.onRefreshComplete();
            }
        } else {
            mPullToRefresh = false;
        }

    }

    private boolean adapterIsEmpty() {
        // A null adapter counts as empty, so callers need no separate null check.
        return ((mAdapter == null) || (mAdapter.getCount() == 0));
    }

    private Drawable getDrawableExtra(Resources resources, int id) {
        // Passing a null theme loads the drawable with the resources' default theme.
        return ResourcesCompat.getDrawable(resources, id, null);
    }

}

/*
 * Shows a region list whose rows open ShopListFragment filtered by the tapped region. When the
 * adapter is empty, onResume calls requestListData, which fills the adapter at once from the
 * region list held by EverforthRegion through showList; showList then switches the loading, body
 * and empty views and the footer. The adapter is created in onCreate and outlives the view, while
 * onDestroyView releases the list and its view groups, so returning to the screen reuses the
 * loaded rows. Flags set in onCreate fix the screen to a single request with no paging, no
 * pull-to-refresh, a visible back button and a hidden tab menu.
 */
package com.seldezo.androidstudiotemplate;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.seldezo.androidstudiotemplate.model.RegionListModel;
import com.seldezo.androidstudiotemplate.util.EverforthRegion;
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

import java.util.List;

public class ShopRegionListFragment extends EFBaseFragment {

    /**
     * Argument keys read in onCreate. The three brand values are read only when EXTRAS_WITH_BRAND
     * is true, and EXTRAS_FOLLOW picks the follow-region mode passed on item click.
     */
    public static final String EXTRAS_BRAND_ID = "extras_brand_id";
    public static final String EXTRAS_BRAND_NAME = "extras_brand_name";
    public static final String EXTRAS_BRAND_LOGO = "extras_brand_logo";
    public static final String EXTRAS_FOLLOW = "extras_follow";
    public static final String EXTRAS_WITH_BRAND = "extras_with_brand";

    private static final String TAG = "ShopRegionListFragment";

    /**
     * True from requestListData until showList runs; it keeps the pull and scroll handlers from
     * starting a second load.
     */
    private boolean mLoading;

    /**
     * Set by a pull-down; it makes showList clear the adapter before adding rows and end the
     * refresh animation.
     */
    private boolean mPullToRefresh;

    /**
     * Set by showList when the last batch is empty or shorter than mLimitRquest, or always for a
     * single request; while true, scrolling does not page.
     */
    private boolean mEndOfFile;

    public String mBrandId;

    public String mBrandName;

    public String mBrandLogo;

    public boolean mFollow;

    /** フォローShopからブランド選択しているフラグ */
    public boolean mWithBrand = false;

    /**
     * Query parameters set in onCreateView; requestListData adds the limit.
     */
    private RequestUrlUtil mRequestURL;

    private PullToRefreshListView mList;

    private ArrayAdapter<RegionListModel.RegionData> mAdapter;

    private HttpImageCacheManager mHICM;

    private JsonCacheManager mClient;

    private AppSettingManager mSetting;

    /**
     * Page size, set to 500 in onCreateView; showList treats a shorter batch as the last page.
     */
    private int mLimitRquest;

    private ViewGroup mFooterLoading;

    private ViewGroup mFooterBottom;

    private ViewGroup mGroupLoading;

    private ViewGroup mGroupEmpty;

    private ViewGroup mGroupBody;

    /**
     * Set true in onCreate, which hides the footer spinner and turns off paging in onScroll.
     */
    private boolean mOnceRequest;

    private boolean mEnableTitle = true;

    /**
     * Set false in onCreate, so the back button is shown and the footer bottom and tab menu are
     * hidden.
     */
    private boolean mEnableMenu = true;

    /**
     * Set false in onCreate, so the list's pull mode is DISABLED.
     */
    private boolean mEnableRefreash = true;

    /**
     * お店リスト取得リスナ
     */
    private FailOverOnLoadListener<RegionListModel> mRegionListListener;

    /**
     * 画面の初期化処理(UIの初期化処理)を行う。
     */
    @Override
    public void initUI() {

    }

    /**
     * 画面を再読み込みする（基本的には、すでにインスタンス化されている画面を再表示する場合に利用）
     * @param arguments
     */
    @Override
    public void reloadWithData(Bundle arguments) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();

        mClient = JsonCacheManagerBuilder.build(activity);
        mHICM = new HttpImageCacheManager(activity);
        mSetting = new AppSettingManager(activity);

        // Created here rather than in onCreateView so that loaded rows survive the view being
        // destroyed and rebuilt; each row shows the RegionData's toString text in the simple arrow
        // layout.
        mAdapter = new ArrayAdapter<>(getActivity(), R.layout.list_row_simple_allow, R.id.list_row_simple_allow_text);

        Bundle bundle = getArguments();
        if(bundle != null){
            mWithBrand = bundle.getBoolean(EXTRAS_WITH_BRAND, false);
            if(mWithBrand){
                mBrandId = bundle.getString(EXTRAS_BRAND_ID);
                mBrandName = bundle.getString(EXTRAS_BRAND_NAME);
                mBrandLogo = bundle.getString(EXTRAS_BRAND_LOGO);
            }
            // Read whatever mWithBrand is; a missing key means false.
            mFollow = bundle.getBoolean(EXTRAS_FOLLOW);
        }

       // tabの選択を無効にする
        mEnableMenu = false;
        mEnableRefreash = false;
        mOnceRequest = true;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle instance) {
        // A fresh RequestUrlUtil is built on every view creation, ordered ascending and limited to
        // the id, name and children fields.
        mRequestURL = new RequestUrlUtil();

        mRequestURL.putParam("order", "ASC");
        mRequestURL.putParam("fields", "id,name,children");

        mLimitRquest = 500;

        View v = inflater.inflate(R.layout.fragment_shop_regionlist, container, false);

        mGroupLoading = (ViewGroup) v.findViewById(R.id.group_loading);
        mGroupLoading.setVisibility(View.VISIBLE);
        mGroupBody = (ViewGroup) v.findViewById(R.id.group_body);
        mGroupBody.setVisibility(View.GONE);
        mGroupEmpty = (ViewGroup) v.findViewById(R.id.body_empty);
        mGroupEmpty.setVisibility(View.GONE);

        // mEnableMenu is false after onCreate, so the back button is shown and pops the fragment
        // back stack.
        if(mEnableMenu) {
            v.findViewById(R.id.header_button_back).setVisibility(View.INVISIBLE);
        }else{
            v.findViewById(R.id.header_button_back).setVisibility(View.VISIBLE);
            v.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
        }

        mList = (PullToRefreshListView) v.findViewById(R.id.fragment_shop_regionlist_list);
        mList.setShowIndicator(false);
        mList.setFadingEdgeLength(0);

        // The footer is added as a non-selectable row. Its spinner shows only while more pages may
        // follow, and its bottom part only when the menu is enabled.
        View footerView = inflater.inflate(R.layout.list_footer_cell, null);
        mList.getRefreshableView().addFooterView(footerView, null, false);
        mFooterLoading = (ViewGroup) footerView.findViewById(R.id.list_footer_loading);
        mFooterLoading.setVisibility(mOnceRequest || mEndOfFile ? View.GONE : View.VISIBLE);
        mFooterBottom = (ViewGroup) footerView.findViewById(R.id.list_footer_bottom);
        mFooterBottom.setVisibility(mEnableMenu ? View.VISIBLE : View.GONE);

        if(mEnableRefreash) {
            mList.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);

            mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshview) {
                    if (!mLoading) {
                        mPullToRefresh = true;
                        requestListData();
                    } else {
                        mList.onRefreshComplete();
                    }
                }

                @Override
                public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshview) {
                }
            });
        }else{
            mList.setMode(PullToRefreshBase.Mode.DISABLED);
        }

        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if(mEnableMenu) {
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        if(mEnableMenu) {
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                // 最終項目か
                if (!adapterIsEmpty() && (totalItemCount > 0) && (totalItemCount == firstVisibleItem + visibleItemCount)) {
                    // Reached when the last row is visible and the adapter has rows; with
                    // mOnceRequest set, no further page is requested.
                    if (!mOnceRequest) {
                        // リストのページング処理
                        if (!mLoading && !mEndOfFile) {
                            requestListData();
                        }
                    }
                }
            }
        });
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long l) {
                ListView view2 = mList.getRefreshableView();
                // The tapped RegionData supplies the area id and name, and mFollow chooses between
                // the follow-region and plain region modes.
                RegionListModel.RegionData data = (RegionListModel.RegionData)view2.getItemAtPosition(position);

                Fragment fragment = new ShopListFragment();
                Bundle arguments = new Bundle();
                arguments.putString("extras_mode", mFollow ? "extras_mode_followregion" : "extras_mode_region");
                arguments.putString("extras_area_id", data.getId());
                arguments.putString("extras_area_name", data.getName());
                fragment.setArguments(arguments);
                ((EFBaseActivity)getActivity()).showFragment(fragment);
            }
        });
        mList.setAdapter(mAdapter);

        setupListeners();

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Listeners and view references are dropped because the fragment outlives its view;
        // showList checks mList for null for this reason.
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
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tab menu visibility follows mEnableMenu; the null checks skip the call when the fragment
        // has no activity.
        if(mEnableMenu) {
            if(getActivity()!=null) {
                ((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(true);
            }
        }else{
            if(getActivity()!=null) {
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
        // With an empty adapter, or a pull pending, the loading view is shown first and
        // requestListData then fills the list at once. With rows already present, as after
        // returning from the back stack, the body is shown without reloading.
        if (adapterIsEmpty() || mPullToRefresh) {
            mGroupLoading.setVisibility(View.VISIBLE);
            mGroupBody.setVisibility(View.GONE);
            mGroupEmpty.setVisibility(View.GONE);
        }
        if (adapterIsEmpty()) {
            requestListData();
        }else {
            mGroupLoading.setVisibility(View.GONE);
            mGroupBody.setVisibility(View.VISIBLE);
            mGroupEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * リスト取得
     */
    private void requestListData() {
        // ローディングフラグ
        mLoading = true;
        // ファイルエンドフラグ
        mEndOfFile = false;

        // 1度に取得するデータ量
        mRequestURL.putParam("limit", mLimitRquest);

        // 保持している地域データを表示する
        showList(EverforthRegion.getInstance().getRegion().getData());
    }

    /**
     * Builds the listener that passes a loaded region list to showList; on failure it calls
     * showList(null) after the superclass handling, which still clears mLoading and hides the
     * loading view.
     */
    private void setupListeners() {
        // お店リストリスナ
        mRegionListListener = new FailOverOnLoadListener<RegionListModel>(getActivity(), mClient) {
            @Override
            public void onFailAccess(String url, String body, int code, boolean fromCache) {
                // サーバー側エラーの場合
                super.onFailAccess(url, body, code, fromCache);
                showList(null);
            }

            @Override
            public void onLoad(String url, RegionListModel response) {
                Log.d(TAG, "onLoad()");
                showList(response.getData());
            }
        };
    }

    private void showList(List<RegionListModel.RegionData> data) {

        // A null list, as from a failed load, adds no rows but still resets mLoading and updates
        // the views below.
        if (data != null) {

            if (mPullToRefresh) {
                mEndOfFile = false;
                mAdapter.clear();
            }

            // Stays false for an empty batch. Example: with mOnceRequest false, 47 rows against a
            // limit of 500 sets end of file, while exactly 500 rows leaves it false so the next
            // scroll to the bottom loads again; with mOnceRequest true any batch ends the list.
            boolean success = false;

            for (RegionListModel.RegionData item : data) {
                mAdapter.add(item);
                success = true;
            }

            // 個別リクエストか最終ページか
            if (!success || mOnceRequest) {
                mEndOfFile = true;
            }
            // 1度の最大取得件数よりも少ないか
            else if (mLimitRquest > data.size()) {
                mEndOfFile = true;
            }
        }

        mLoading = false;

        mAdapter.notifyDataSetChanged();

        // When the view has been destroyed only the pull flag is cleared; the adapter keeps its
        // rows for the next view.
        if (mList != null) {

            // フッター用のインジケータ
            mGroupLoading.setVisibility(View.GONE);
            mGroupBody.setVisibility(View.VISIBLE);
            // The empty view is shown when the adapter ends up with no rows, for example when the
            // held region list is empty.
            mGroupEmpty.setVisibility(adapterIsEmpty() ? View.VISIBLE : View.GONE);
            mFooterLoading.setVisibility(mEndOfFile || mOnceRequest ? View.GONE : View.VISIBLE);

            // プルトゥリフレッシュの終了処理
            if (mPullToRefresh) {
                mPullToRefresh = false;
                mList.onRefreshComplete();

            }
        } else {
            mPullToRefresh = false;
        }
    }

    /**
     * A null adapter counts as empty.
     */
    private boolean adapterIsEmpty() {
        return (mAdapter == null || mAdapter.getCount() == 0);
    }
}

/*
 * Lists the variations of one item and opens a stock tab screen for the tapped variation. onCreate
 * takes the item detail from an activity stack entry when params_stack_position is given;
 * otherwise onResume makes a single GET to the item detail URL built in onCreateView. Either path
 * ends in showList. showList collects every powertype name starting with "variation." across the
 * products, adds one Variation row per distinct name, and switches between the loading, body and
 * empty groups. Paging and pull-to-refresh code depends on flags that onCreate fixes to
 * single-request, no-refresh mode. setupListeners must run before the first request so that the
 * load listener exists.
 */
package com.seldezo.androidstudiotemplate;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.model.ItemDetailModel;
import com.seldezo.androidstudiotemplate.model.PowertypeData;
import com.seldezo.androidstudiotemplate.model.ProductData;
import com.seldezo.androidstudiotemplate.model.Variation;
import com.seldezo.androidstudiotemplate.model.VariationAdapter;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.util.Log;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class StockVariationListFragment extends EFBaseFragment {

    private static final String TAG = StockVariationListFragment.class.getSimpleName();

    private PullToRefreshListView mList;

    //ボディ
    private ViewGroup mGroupBody;
    //空データ
    private ViewGroup mGroupEmpty;
    //読み込み中
    private ViewGroup mGroupLoading;
    //フッター
    private ViewGroup mFooterLoading;
    //通常用フッター
    private ViewGroup mFooterBottom;
    // アダプター
    private VariationAdapter mAdapter;
    //一度RequestのためのFlag
    private boolean mOnceRequest;
    //Request URL 生成ユーティリティ
    private RequestUrlUtil mRequestURL;
    //プルてふれっしゅがかかったか
    private boolean mPullToRefresh;
    //Productの読み込みリスナ
    private FailOverOnLoadListener<ItemDetailModel> mItemDetailListener;

    // 上限取得数
    private int mLimitRquest;
    //今の取得のスタートポジション
    private int mPositionOfStartOfHavingData;
    //読み込み中か
    private boolean mLoading;
    // 商品一覧の終端かどうか
    private boolean mEndOfFile;
    //引数で渡されたItemId
    public static final String EXTRAS_ITEM_ID = "extras_item_id";
    private String mItemId;
    public static final String EXTRAS_BRAND_ID = "extras_brand_id";
    private String mBrandId;
    // 商品詳細情報
    private ItemDetailModel mItemData;

    //タイトルを出すかどうか
    private boolean mEnableTitle = true;

    //メニューを出すかどうか
    private boolean mEnableMenu = true;
    //リフレッシュ有効かどうか
    private boolean mEnableRefreash = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created here rather than with the view, so it keeps its rows when the
        // view is rebuilt, and onResume then skips reloading.
        mAdapter = new VariationAdapter(getActivity(), R.layout.list_row_variation);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mItemId = bundle.getString(EXTRAS_ITEM_ID);
            mBrandId = bundle.getString(EXTRAS_BRAND_ID);
        }

        // Without arguments, or without the key, the position is -1 and the data is fetched over
        // the network instead.
        int stackPos = bundle != null ? bundle.getInt("params_stack_position", -1) : -1;
        if (stackPos != -1) {
            Log.d("StackEntry", "using product data from stack entry");
            // mActivity must implement StackEntry.StackEntryHolder; if the entry holds no
            // itemDetail, mItemData stays null and onResume falls back to requestListData.
            StackEntry entry = ((StackEntry.StackEntryHolder) mActivity).getStackEntry(stackPos);
            mItemData = entry.itemDetail;
        } else {
            Log.d("StackEntry", "using product data from activity bridge");
        }

        // These fixed values show the back button, hide the host tab menu in onStart, disable
        // pull-to-refresh, and hide the paging footer.
        mEnableMenu = false;
        mEnableRefreash = false;
        mOnceRequest = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // URL設定
        mRequestURL = new RequestUrlUtil();
        // The item id is appended directly to the base path, and the query asks for the product
        // and powertypeinstance relations to be included.
        mRequestURL.setUrl(AppConfig.getURLItemDetailBaseForGET() + mItemId);
        mRequestURL.putParam("_execution_mode", "production");
        mRequestURL.putParam("with", "product,powertypeinstance");

        // Page size compared with products.size() in showList; it only matters when mOnceRequest
        // is false.
        mLimitRquest = 500;

        View view = inflater.inflate(R.layout.fragment_stock_variation_list, container, false);

        mGroupLoading = (ViewGroup) view.findViewById(R.id.group_loading);
        // The view starts in the loading state until onResume or showList reveals the body.
        mGroupLoading.setVisibility(View.VISIBLE);
        mGroupBody = (ViewGroup) view.findViewById(R.id.group_body);
        mGroupBody.setVisibility(View.GONE);
        mGroupEmpty = (ViewGroup) view.findViewById(R.id.body_empty);
        mGroupEmpty.setVisibility(View.GONE);

        // タイトル
        if (mEnableTitle) {
            view.findViewById(R.id.group_title).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.group_title).setVisibility(View.GONE);
        }

        if (mEnableMenu) {
            view.findViewById(R.id.header_button_back).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.header_button_back).setVisibility(View.VISIBLE);
            view.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goBack();
                }
            });
        }

        mList = (PullToRefreshListView) view.findViewById(R.id.fragment_stock_color_size_list);
        // インジケーター非表示
        mList.setShowIndicator(false);
        // フェードイン・アウト設定
        mList.setFadingEdgeLength(0);

        // フッター
        View footerView = inflater.inflate(R.layout.list_footer_cell, null);
        // The footer is added as not selectable, so tapping it never reaches the item click
        // listener.
        mList.getRefreshableView().addFooterView(footerView, null, false);
        mFooterLoading = (ViewGroup) footerView.findViewById(R.id.list_footer_loading);
        // With mOnceRequest true, the loading footer starts hidden.
        mFooterLoading.setVisibility(mOnceRequest || mEndOfFile ? View.GONE : View.VISIBLE);
        mFooterBottom = (ViewGroup) footerView.findViewById(R.id.list_footer_bottom);
        mFooterBottom.setVisibility(mEnableMenu ? View.VISIBLE : View.GONE);

        // リフレッシュ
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

        // Listener
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // This fires when the last visible position reaches the total count, which
                // includes the added footer. Since mOnceRequest is never cleared, no further
                // request is made from here.
                if (!adapterIsEmpty() && totalItemCount > 0 && totalItemCount == firstVisibleItem + visibleItemCount) {
                    if (!mOnceRequest && !mLoading && !mEndOfFile) {
                        requestListData();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // アイドル
                    case SCROLL_STATE_IDLE: {
                        if (mEnableMenu) {
                        }
                        break;
                    }
                    // スクロール中のみ
                    case SCROLL_STATE_TOUCH_SCROLL: {
                        if (mEnableMenu) {
                        }
                        break;
                    }
                }
            }
        });
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The position is looked up on the inner ListView, so the row returned is the
                // adapter's Variation for that position.
                ListView listView = (ListView) mList.getRefreshableView();
                Variation var = (Variation) listView.getItemAtPosition(position);

                // Action
                Bundle bundle = new Bundle();

                // The variation row's product id becomes the product that the stock tab screen
                // works on.
                bundle.putString(StockTabFragment.EXTRAS_PRODUCT_ID, var.getId());
                bundle.putString(StockTabFragment.EXTRAS_BRAND_ID, mBrandId);

                    StockTabFragment fragment = new StockTabFragment();
                    fragment.setArguments(bundle);

                    // The entry is named after the fragment class and carries the same bundle;
                    // showSubFragment receives it with the fragment.
                    StackEntry newEntry = new StackEntry(fragment.getClass().getSimpleName(), bundle);

                    showSubFragment(fragment, newEntry);
            }
        });

        mList.setAdapter(mAdapter);

        setupListeners();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // レイアウトの破棄(コンポーネントの明示的な破棄)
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

    @Override
    public void onStart() {
        super.onStart();
        if (!mEnableMenu && getActivity() != null) {
            ((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!mEnableMenu && getActivity() != null) {
            ((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // フラグメントの再表示
        Log.d(TAG, "onResume()");
        // The loading group is shown when there are no rows yet or a refresh is pending.
        if (adapterIsEmpty() || mPullToRefresh) {
            mGroupLoading.setVisibility(View.VISIBLE);
            mGroupBody.setVisibility(View.GONE);
            mGroupEmpty.setVisibility(View.GONE);
        }
        // The first load uses stack entry data when present, otherwise the network. When rows
        // already exist, as when returning from the back stack, the body is shown without
        // reloading.
        if (adapterIsEmpty() && !mLoading) {
            // 無い場合は最初の読み込み
            if (mItemData != null) {
                showList(mItemData.getData().getProducts());
            } else {
                requestListData();
            }
        } else if (!mPullToRefresh && !adapterIsEmpty()) {
            mGroupLoading.setVisibility(View.GONE);
            mGroupBody.setVisibility(View.VISIBLE);
            mGroupEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void initUI() {
    }

    @Override
    public void reloadWithData(Bundle data) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    private void requestListData() {
        // mLoading is cleared in showList on both success and failure, because onFailAccess also
        // routes through it.
        mLoading = true;
        mEndOfFile = false;
        mClient.requestGet(mRequestURL.getGetUrl(), ItemDetailModel.class, mItemDetailListener);
    }

    private void setupListeners() {
        mItemDetailListener = new FailOverOnLoadListener<ItemDetailModel>(getActivity(), mClient) {
            @Override
            public void onFailAccess(String url, String requestId, int failReason, boolean timeout) {
                super.onFailAccess(url, requestId, failReason, timeout);
                // A failed request adds no rows but still resets the loading flag and shows the
                // empty group if the adapter has no rows.
                StockVariationListFragment.this.showList(null);
            }

            @Override
            public void onLoad(String url, ItemDetailModel loadedJson) {
                StockVariationListFragment.this.showList(loadedJson.getData().getProducts());
            }
        };
    }

    private void showList(ArrayList<ProductData> products) {
        if (products != null) {
            if (mPullToRefresh) {
                // pulled refresh
                mEndOfFile = false;
                mAdapter.clear();
            }

            // Names seen so far across all products in this call. For products A{variation.red,
            // variation.blue} and B{variation.red}, the rows are A/red and A/blue, and B's red is
            // skipped.
            ArrayList<String> stockList = new ArrayList<>();
            boolean hasVariation = false;

            for (ProductData product : products) {
                for (PowertypeData type : product.getPowertypes()) {
                    String variation = type.getName();
                    if (variation != null && variation.startsWith("variation.")) {
                        if (!stockList.contains(variation)) {
                            Variation var = new Variation();
                            var.setId(product.getId());
                            var.setName(variation);
                            var.setStock_quantity(product.getStock_quantity());

                            mAdapter.add(var);

                            hasVariation = true;
                        }
                    }

                    // Every name is recorded, including null and non-variation names; the list is
                    // only used for the contains check above.
                    stockList.add(variation);
                }

                // This runs once per product. With mOnceRequest true, it always takes the else
                // branch and marks the end of data. An empty product list leaves mEndOfFile false,
                // as requestListData set it.
                if (hasVariation && !mOnceRequest) {
                    if (mLimitRquest > products.size()) {
                        mEndOfFile = true;
                    }
                } else {
                    mEndOfFile = true;
                }
            }
        }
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

            // While mOnceRequest is true, the loading footer stays hidden whatever mEndOfFile is.
            mFooterLoading.setVisibility(mEndOfFile || mOnceRequest ? View.GONE : View.VISIBLE);

            if (mPullToRefresh) {
                mPullToRefresh = false;
                mList.onRefreshComplete();
            }
        } else {
            // The view is gone, so only the refresh flag is cleared so that the next onResume does
            // not treat the load as a refresh.
            mPullToRefresh = false;
        }
    }

    private int getCurrentStart() {
        // This is the offset for a next page: for a start of 0 and 20 rows, it returns 20.
        return mPositionOfStartOfHavingData + mAdapter.getCount();
    }

    private boolean adapterIsEmpty() {
        // A null adapter counts as empty, so callers need no separate null check.
        return (mAdapter == null || mAdapter.getCount() == 0);
    }
}

/*
 * Shows a list of shop areas, either fetched from the tags endpoint for the "company.shop.area"
 * tree or taken from child areas handed over through the static ActivityBridgeData.tagsDatas
 * field. onCreate reads the arguments and fixes the display flags; onCreateView builds the request
 * URL, views and listeners; onResume requests data only while the adapter is empty. The load
 * listener passes results to showList, which fills the adapter and switches between the loading,
 * body and empty groups. Tapping an area with children pushes another instance of this fragment,
 * and tapping a leaf opens ShopListFragment. mLoading, mEndOfFile and mPullToRefresh coordinate
 * the request, scroll and display steps.
 */
package com.seldezo.androidstudiotemplate;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.model.TagsAreaAdapter;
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

/**
 * エリア情報の詳細情報 リストフラグメント
 *
 * <ul>
 * <li>機能<ul>
 * <li>・エリア情報 検索結果を表示</li>
 * </ul></li>
 * </ul>
 *
 */
public class ShopAreaSectionListFragment extends EFBaseFragment {

  private static final String TAG = "ShopAreaSectionListFragment";

  public static final String EXTRAS_WITH_BRAND = "extras_with_brand";
  public static final String EXTRAS_BRAND_ID = "extras_brand_id";
  public static final String EXTRAS_BRAND_NAME = "extras_brand_name";
  public static final String EXTRAS_BRAND_LOGO = "extras_brand_logo";
  public static final String EXTRAS_WITH_TAGS_BRAND = "extras_with_tags_brand";
  public static final String EXTRAS_WITH_TAGS_BRAND_FOLLOW = "extras_with_tags_brand_follow";
  public static final String EXTRAS_FOLLOW = "extras_follow";
  /**
   * Private because only this class sets it, when it pushes a child-area instance of itself; it
   * tells onCreate to fill the adapter from ActivityBridgeData instead of the network.
   */
  private static final String EXTRAS_WITH_CHILDREN = "extras_with_children";

  // 個別のブランド情報
  public boolean mWithBrand = false;
  // 個別のブランド情報のID
  public String mBrandId;
  // 個別のブランド情報のNAME
  public String mBrandName;
  // 個別のブランド情報のLOGO
  public String mBrandLogo;
  // ユーザーが所属する全てのブランド情報
  public boolean mWithTagsBrand = false;
  // ユーザーがフォローする全てのブランド情報
  public boolean mWithTagsBrandFollow = false;
  /**
   * Passed on unchanged to child instances and to ShopListFragment, where it also chooses the
   * follow-region or region mode.
   */
  public boolean mFollow;

  private boolean mEnableTitle = true;
  private boolean mEnableMenu = true;
  private boolean mEnableRefreash = true;

  private boolean mPullToRefresh;
  /**
   * True from requestListData until showList runs, so pull-down and scroll-to-end do not start a
   * second request while one is pending.
   */
  private boolean mLoading;
  /**
   * Set in onCreate, so the first response always marks the list complete and the footer spinner
   * stays hidden.
   */
  private boolean mOnceRequest;
  /**
   * True once no further page should be requested, either after a result or when the children come
   * from the bridge.
   */
  private boolean mEndOfFile;

  private PullToRefreshListView mList;
  private TagsAreaAdapter mAdapter;
  private ViewGroup mGroupLoading;
  private ViewGroup mGroupBody;
  private ViewGroup mGroupEmpty;
  private ViewGroup mFooterLoading;
  private ViewGroup mFooterBottom;
  private RequestUrlUtil mRequestURL;
  /**
   * Sent as the "limit" parameter; showList also treats a response with fewer top-level entries
   * than this as the last page.
   */
  private int mLimitRquest;

  private FailOverOnLoadListener<TagsTreeModel> mAreaListListener;

  private JsonCacheManager mClient;
  private HttpImageCacheManager mHICM;
  private AppSettingManager mSetting;

  @Override
  public void initUI() {

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mClient = JsonCacheManagerBuilder.build(getActivity());
    mHICM = new HttpImageCacheManager(getActivity());
    mSetting = new AppSettingManager(getActivity());

    mAdapter = new TagsAreaAdapter(getActivity().getApplicationContext(),
        R.layout.list_row_shop_area);

    // Extra
    Bundle data = getArguments();
    if (data != null) {

      mWithBrand = data.getBoolean(EXTRAS_WITH_BRAND, false);
      if (mWithBrand) {
        mBrandId = data.getString(EXTRAS_BRAND_ID);
        mBrandName = data.getString(EXTRAS_BRAND_NAME);
        mBrandLogo = data.getString(EXTRAS_BRAND_LOGO);
      }

      mWithTagsBrand = data.getBoolean(EXTRAS_WITH_TAGS_BRAND, false);

      mWithTagsBrandFollow = data.getBoolean(EXTRAS_WITH_TAGS_BRAND_FOLLOW, false);
      mFollow = data.getBoolean(EXTRAS_FOLLOW);

      // 子エリア一覧は BridgeTransferClass から表示
      if (data.getBoolean(EXTRAS_WITH_CHILDREN, false) && ActivityBridgeData.tagsDatas != null) {
        for (TagsListModel.TagsData childData : ActivityBridgeData.tagsDatas) {
          mAdapter.add(childData);
        }
        mEndOfFile = true;
        ActivityBridgeData.tagsDatas = null;
      }
    }

    // 固定表示
    mEnableMenu = false;
    // 固定表示
    mEnableRefreash = false;
    mOnceRequest = true;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    {
      // Rebuilt on each view creation; requestListData adds the limit parameter to this same
      // object before every request.
      mRequestURL = new RequestUrlUtil();
      // 本番
      mRequestURL.setUrl(AppConfig.getURLTagsForGET());
      mRequestURL.putParam("_execution_mode", "production");
      mRequestURL.putParam("pathname", "company.shop.area");
      mRequestURL.putParam("scope", "tree");
      mLimitRquest = 500;
    }

    // Layout
    View view = inflater.inflate(R.layout.fragment_shop_regionlist, container, false);

    {
      // ヘッダー設定
      ImageView txtTitle = (ImageView)view.findViewById(R.id.header_image_info);
      txtTitle.setVisibility(View.VISIBLE);
      txtTitle.setImageResource(R.drawable.header_ttl_store);
    }

    // Start in the loading state; onResume or showList switches to the body or empty group.
    mGroupLoading = (ViewGroup) view.findViewById(R.id.group_loading);
    mGroupLoading.setVisibility(View.VISIBLE);
    mGroupBody = (ViewGroup) view.findViewById(R.id.group_body);
    mGroupBody.setVisibility(View.GONE);
    mGroupEmpty = (ViewGroup) view.findViewById(R.id.body_empty);
    mGroupEmpty.setVisibility(View.GONE);

    if (mEnableMenu) {
      // Footer menu
      view.findViewById(R.id.header_button_back).setVisibility(View.INVISIBLE);
    } else {
      view.findViewById(R.id.header_button_back).setVisibility(View.VISIBLE);
      view.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          getActivity().getSupportFragmentManager().popBackStack();
        }
      });
    }

    mList = (PullToRefreshListView) view.findViewById(R.id.fragment_shop_regionlist_list);
    mList.setShowIndicator(false);
    mList.setFadingEdgeLength(0);
    mList.getRefreshableView().setScrollingCacheEnabled(false);

    View cell = inflater.inflate(R.layout.list_footer_cell, null);
    mList.getRefreshableView().addFooterView(cell, null, false);
    mFooterLoading = (ViewGroup) cell.findViewById(R.id.list_footer_loading);
    // With mOnceRequest set this is always GONE; the spinner only applies to paged loading.
    mFooterLoading.setVisibility(!mOnceRequest && !mEndOfFile ? View.VISIBLE : View.GONE);
    mFooterBottom = (ViewGroup) cell.findViewById(R.id.list_footer_bottom);
    mFooterBottom.setVisibility(!mEnableMenu ? View.GONE : View.VISIBLE);

    if (mWithTagsBrandFollow) {
      view.findViewById(R.id.header_button_menu).setVisibility(View.GONE);
    } else {
      view.findViewById(R.id.header_button_menu).setVisibility(View.GONE);
      view.findViewById(R.id.header_button_menu).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ((EFBaseActivity)getActivity()).sideMenuOpen(view);
        }
      });
    }

    // When enabled, a pull during a load only ends the refresh animation, because the pending
    // response will update the list anyway.
    if (mEnableRefreash) {
      // Refreash
      mList.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
      mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
          if (!mLoading) {
            mPullToRefresh = true;
            requestListData();
          } else {
            mList.onRefreshComplete();
          }
        }
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
        }
      });
    } else {
      mList.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    // Scroll listener
    mList.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
          case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            if (mEnableMenu) {

            }
            break;
          case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            if (mEnableMenu) {

            }

            break;
          case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            break;
        }
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Next page
        if (!adapterIsEmpty() && totalItemCount > 0
            && totalItemCount == firstVisibleItem + visibleItemCount
            && !mOnceRequest && !mLoading && !mEndOfFile) {
          requestListData();
        }
      }
    });

    mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long itemId) {
        // The item is read from the inner ListView, so the cast assumes every clickable row holds
        // a TagsListModel.TagsData; the footer was added as not selectable.
        TagsListModel.TagsData data = (TagsListModel.TagsData) ((ListView) mList.getRefreshableView()).getItemAtPosition(position);

        // エリアID階層の詳細情報エリアあり
        if (data.getChildren() != null && data.getChildren().size() > 0) {

          // BridgeTransferClass
          ActivityBridgeData.tagsDatas = (ArrayList<TagsListModel.TagsData>) data.getChildrenSorted();

          ShopAreaSectionListFragment fragment = new ShopAreaSectionListFragment();

          // argument
          Bundle args = new Bundle();
          args.putBoolean(EXTRAS_FOLLOW, mFollow);
          args.putBoolean(EXTRAS_WITH_CHILDREN, true);

          fragment.setArguments(args);
          StackEntry entry = new StackEntry(fragment.getClass().getSimpleName(), args);
          showSubFragment(fragment, entry);

        }

        // エリアID階層の詳細情報エリアなし
        else {

          ShopListFragment fragment = new ShopListFragment();

          // argument
          Bundle args = new Bundle();
          // The area pathname, not its numeric id, is passed as the area id for the shop list.
          args.putString("extras_area_id", data.getPathname());
          args.putString("extras_area_name", data.getName());
          args.putBoolean("extras_follow", mFollow);
          args.putString("extras_mode", mFollow ? "extras_mode_followregion" : "extras_mode_region");

          fragment.setArguments(args);
          StackEntry entry = new StackEntry(fragment.getClass().getSimpleName(), args);
          showSubFragment(fragment, entry);
        }

      }
    });
    mList.setAdapter(mAdapter);

    // Listener
    setupListeners();

    return view;
  }

  @Override
  public void reloadWithData(Bundle arg0) {
  }

  @Override
  public boolean onKeyDown(int i, KeyEvent keyEvent) {
    return false;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The listeners and view references are released, but mAdapter is kept. When the fragment
    // returns from the back stack, onCreateView reattaches the same items and onResume shows them
    // without a new request.
    mList.getRefreshableView().setAdapter(null);
    mList.setAdapter(null);
    mList.setOnRefreshListener((PullToRefreshBase.OnRefreshListener2<ListView>)null);
    mList.setOnScrollListener(null);
    mList.setOnItemClickListener(null);
    mList = null;
    mGroupBody = mGroupEmpty = mGroupLoading = null;
    mFooterLoading = mFooterBottom = null;
  }

  @Override
  public void onStart() {
    super.onStart();
    // mEnableMenu is false after onCreate, so in practice this hides the activity's tab menu while
    // the area list is visible.
    if (mEnableMenu) {
      if (getActivity() != null) {
        ((EFBaseActivity)getActivity()).setVisibleTabMenuWithAnim(true);
      }
    } else if (getActivity() != null) {
      ((EFBaseActivity)getActivity()).setVisibleTabMenuWithAnim(false);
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

    // An empty adapter at resume means no result has arrived yet. Example: a fresh root instance
    // shows the loading group and requests, while a child instance filled from the bridge goes
    // straight to the body group.
    if (adapterIsEmpty() || mPullToRefresh) {
      mGroupLoading.setVisibility(View.VISIBLE);
      mGroupBody.setVisibility(View.GONE);
      mGroupEmpty.setVisibility(View.GONE);
    }

    if (adapterIsEmpty()) {
      requestListData();

    } else {
      mGroupLoading.setVisibility(View.GONE);
      mGroupBody.setVisibility(View.VISIBLE);
      mGroupEmpty.setVisibility(View.GONE);
    }
  }

  /**
   * リスト情報のリクエストを行う
   */
  private void requestListData() {
    mLoading = true;
    // Cleared so a refresh can load again after an earlier end of file; showList decides the final
    // value.
    mEndOfFile = false;

    if (mPullToRefresh) {
      // Drops the cached response for this endpoint so the following fast GET does not just return
      // the previous data.
      mClient.clearEndpoint(mRequestURL.getClearUrl());
    }

    // Request
    mRequestURL.putParam("limit", mLimitRquest);

    // The listener must already exist; setupListeners runs at the end of onCreateView, before
    // onResume can call this.
    mClient.requestFastGet(
        mRequestURL.getGetUrl(),
        TagsTreeModel.class,
        mAreaListListener);
  }

  /**
   * リスナーの設定を行う
   */
  private void setupListeners() {

    // リスナー
    mAreaListListener = new FailOverOnLoadListener<TagsTreeModel>(getActivity(), mClient) {
      @Override
      public void onFailAccess(String s, String s2, int i, boolean b) {
        super.onFailAccess(s, s2, i, b);
        // A null list tells showList to keep the current items and only leave the loading state,
        // showing the empty group if nothing was loaded.
        showList(null);
      }

      @Override
      public void onLoad(String url, TagsTreeModel model) {
        Log.d(TAG, "onLoad()");

        // The root node's sorted children are the top-level entries; showList adds their children,
        // not the entries themselves.
        showList(model.getData().getChildrenSorted());
      }
    };

  }

  /**
   * リスト表示を行う
   */
  private void showList(List<TagsListModel.TagsData> list) {
    // Responses can arrive after the fragment is detached; nothing is touched then, and mLoading
    // stays true.
    if (!isAdded()) {
      return;
    }

    // 有効な値が返却された
    if (null != list) {
      // 取得情報を破棄
      if (mPullToRefresh) {
        mEndOfFile = false;
        mAdapter.clear();
      }

      // True if the response had at least one top-level entry, even if none of them had children
      // to add.
      boolean one = false;
      for (TagsListModel.TagsData data : list) {

        if (data.getChildren() != null && data.getChildren().size() > 0) {

          for (TagsListModel.TagsData childData : data.getChildren()) {
            // 追加
            mAdapter.add(childData);
          }
        }

        one = true;
      }

      if (one) {
        // Example: 12 top-level entries with a limit of 500 ends the list; mOnceRequest ends it
        // after any non-empty result.
        if (mOnceRequest || mLimitRquest > list.size()) {
          mEndOfFile = true;
        }
      } else {
        mEndOfFile = true;
      }

    }

    // permit Next request
    mLoading = false;
    mAdapter.notifyDataSetChanged();

    // mList is null after onDestroyView, so only the adapter is updated and the refresh flag is
    // reset for the next view.
    if (null != mList) {
      mGroupLoading.setVisibility(View.GONE);
      mGroupBody.setVisibility(View.VISIBLE);

      if (adapterIsEmpty()) {
        mGroupEmpty.setVisibility(View.VISIBLE);
      } else {
        mGroupEmpty.setVisibility(View.GONE);
      }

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
   * A null adapter counts as empty, so the early checks in onResume and onScroll do not need a
   * separate null test.
   */
  private boolean adapterIsEmpty() {
    return (null == mAdapter) || (0 == mAdapter.getCount());
  }
}

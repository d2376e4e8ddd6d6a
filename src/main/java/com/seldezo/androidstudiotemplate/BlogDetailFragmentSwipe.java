/*
 * Shows a list of blog posts as swipeable full-screen pages and lets the user like or unlike each
 * post. Posts come either from a list handed over through ActivityBridgeData in onCreate or from
 * paged GET requests, which onResume or a pull-up gesture send and mBlogPagerListener appends to
 * the adapter. The adapter builds each page, fills in its text and WebView, and records its views
 * in mViewHolders by position. The page-change listener reads that map to sync the like button and
 * header title. onCreateView must run setupListeners before onResume sends its first request,
 * since that request uses mBlogPagerListener.
 */
package com.seldezo.androidstudiotemplate;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.seldezo.androidstudiotemplate.model.BlogDetailModel;
import com.seldezo.androidstudiotemplate.model.BlogListModel;
import com.seldezo.androidstudiotemplate.model.ContentData;
import com.seldezo.androidstudiotemplate.model.ShopListModel;
import com.seldezo.androidstudiotemplate.util.ActivityBridgeData;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.model.BaseCacheModel;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.util.Log;
import com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class BlogDetailFragmentSwipe extends EFBaseFragment {
  private static final String TAG = "BlogDetailFragment";

  public static final String EXTRAS_USE_BRIDGE_DATA_FOR_BLOGS = "extras_use_bridge_data_for_blog";
  public static final String EXTRAS_POSITION_OF_START_OF_HAVING_DATA = "extras_position_of_start_of_having_data";
  public static final String EXTRAS_CURRENT_POSITION = "extras_current_position";
  public static final String MODE_FOLLOWSHOP = "mode_followshop";
  public static final String MODE_FOLLOWBRAND = "mode_followbrand";
  public static final String MODE_LIKE = "mode_like";
  public static final String MODE_ALL = "mode_all";

  public static final String EXTRAS_GET_URL = "extras_get_url";
  public static final String EXTRAS_LIMIT_REQUEST = "extras_limit_request";
  public static final String EXTRAS_END_OF_FILE = "extras_end_of_file";

  public enum Mode {
    FOLLOWBRAND, FOLLOWSHOP, LIKE, ALL,
  }

  /**
   * Index in the server's full list of the adapter's first item, so later page requests continue
   * from there rather than from zero.
   */
  private int mPositionOfStartOfHavingData;
  /**
   * Index of the page being shown, read from the arguments and then updated on each page change.
   */
  private int mPosition;
  private int mLimitRquest;
  private boolean mEndOfFile;

  private String mModeString;
  private Mode mMode;
  private RequestUrlUtil mRequestURL;

  private TopActivity mTopActivity;

  private FailOverOnLoadListener<BlogListModel> mBlogPagerListener;

  private PullToRefreshViewPager mViewPager;
  private SwipeContentAdapter<ContentData> mAdapter;
  private ViewGroup mGroupLoading;
  private ViewGroup mGroupBody;
  private ViewGroup mGroupEmpty;
  public TextView mTitle;
  private ArrayList<ContentData> mBlogs;
  private ContentData mCurrentBlogData;

  private SimpleDateFormat mFormat;

  /**
   * Position of the selected page, used as the key into mViewHolders.
   */
  public int mOffSetPosition;
  /**
   * Views of each instantiated page, keyed by adapter position; entries are added in
   * instantiateItem and removed and cleared in destroyItem.
   */
  private HashMap<Integer, ViewHolder> mViewHolders;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mPositionOfStartOfHavingData = 0;

    mTopActivity = (TopActivity) getActivity();
    mAdapter = new SwipeContentAdapter<>(getActivity(), R.layout.pager_blog_content, mHICM);

    mFormat = new SimpleDateFormat(getActivity().getResources().getString(R.string.format_date));

    Bundle extras = getArguments();
    if (extras != null) {
      Log.d(TAG, "has list");

      Log.d(TAG, "blogs:" + (ActivityBridgeData.blogs != null));
      // The bridge list is a static hand-off; it is read once and cleared below so that no later
      // fragment picks up the same list.
      mBlogs = ActivityBridgeData.blogs;
      if (mBlogs != null) {
        mAdapter.addAll(new ArrayList<>(mBlogs));
        mAdapter.notifyDataSetChanged();
      }
      ActivityBridgeData.blogs = null;

      // Defaults to 0 when the caller gives no offset, so paging then starts at the adapter's own
      // count.
      mPositionOfStartOfHavingData = extras.getInt(EXTRAS_POSITION_OF_START_OF_HAVING_DATA, 0);
      mPosition = extras.getInt(EXTRAS_CURRENT_POSITION, 0);

      mModeString = extras.getString("extra_mode", "");
      // Any other or missing mode string leaves mMode null, which onResume treats like any mode
      // other than LIKE.
      if (MODE_FOLLOWBRAND.equals(mModeString)) {
        mMode = Mode.FOLLOWBRAND;
      }
      else if (MODE_FOLLOWSHOP.equals(mModeString)) {
        mMode = Mode.FOLLOWSHOP;
      }
      else if (MODE_ALL.equals(mModeString)) {
        mMode = Mode.ALL;
      }
      else if (MODE_LIKE.equals(mModeString)) {
        mMode = Mode.LIKE;
      }

      mRequestURL = new RequestUrlUtil();
      mRequestURL.setGetUrl(extras.getString(EXTRAS_GET_URL));
      // Without a limit argument, pull-up requests ask for 20 posts per page.
      mLimitRquest = extras.getInt(EXTRAS_LIMIT_REQUEST, 20);
      // Defaults to true, so pull-up loading stays off unless the caller passes false for this
      // flag.
      mEndOfFile = extras.getBoolean(EXTRAS_END_OF_FILE, true);
    }
    else {
      Log.d(TAG, "no list");

      mPositionOfStartOfHavingData = 0;
      mCurrentBlogData = null;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inf, ViewGroup container, Bundle savedState) {
    View layout = inf.inflate(R.layout.fragment_blog_detail_swipe, container, false);
    mGroupLoading = (ViewGroup) layout.findViewById(R.id.group_loading);
    mGroupBody = (ViewGroup) layout.findViewById(R.id.group_body);
    mGroupEmpty = (ViewGroup) layout.findViewById(R.id.body_empty);

    mTitle = (TextView) layout.findViewById(R.id.header_text_title);
    layout.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mTopActivity.popSubFragment();
      }
    });

    mViewHolders = new HashMap<>();

    mViewPager = (PullToRefreshViewPager) layout.findViewById(R.id.fragment_blog_detail_viewpager);
    mViewPager.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ViewPager>() {
      @Override
      public void onPullDownToRefresh(PullToRefreshBase<ViewPager> refreshView) {
        Log.d(TAG, "onPullDownToRefresh()");
        // Pulling down does not reload; it only ends the refresh animation.
        mViewPager.onRefreshComplete();
      }

      @Override
      public void onPullUpToRefresh(PullToRefreshBase<ViewPager> refreshView) {
        Log.d(TAG, "onPullUpToRefresh");
        // With no request URL or with the end of the list reached, the refresh is ended at once so
        // the spinner does not hang.
        if (mRequestURL == null || mEndOfFile) {
          mGroupLoading.setVisibility(View.GONE);
          mGroupBody.setVisibility(View.VISIBLE);
          mViewPager.onRefreshComplete();
          return;
        }

        // The next page starts right after the posts already held; see getCurrentStart for an
        // example.
        mRequestURL.putParam("start", getCurrentStart());
        mRequestURL.putParam("limit", mLimitRquest);

        mClient.requestGet(mRequestURL.getGetUrl(), BlogListModel.class, mBlogPagerListener);
      }
    });

    mViewPager.getRefreshableView().setAdapter(mAdapter);
    mViewPager.getRefreshableView().setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        mCurrentBlogData = mAdapter.getItemAtPosition(position);

        mPosition = position;
        if (mViewPager != null) {
          // Looked up before mOffSetPosition moves to the new page.
          ViewHolder preViewHolder = mViewHolders.get(mOffSetPosition);
          int oldOffSetPosition = mOffSetPosition;
          mOffSetPosition = position;
          ViewHolder nowViewHolder = mViewHolders.get(mOffSetPosition);
          if (nowViewHolder != null) {
            // An unknown (null) like state is shown as unchecked.
            nowViewHolder.buttonLike.setChecked(mCurrentBlogData.isLike() != null ? mCurrentBlogData.isLike() : false);
            nowViewHolder.buttonLike.setEnabled(true);
          }
          // The header shows the first brand's name, or the default styling title when the post
          // has no brands.
          if (mCurrentBlogData.getBrands() != null && mCurrentBlogData.getBrands().size() > 0) {
            mTitle.setText(mCurrentBlogData.getBrands().get(0).getName());
          }
          else {
            mTitle.setText(getString(R.string.title_styling));
          }
        }
      }

    });

    // No item is current if mPosition is outside the adapter's list, for example when the list is empty.
    mCurrentBlogData = mPosition >= 0 && mPosition < mAdapter.getCount() ? mAdapter.getItemAtPosition(mPosition) : null;

    // Restores the page passed in the arguments, or the last selected page if the view is
    // recreated.
    mViewPager.getRefreshableView().setCurrentItem(mPosition);

    // Creates mBlogPagerListener, which both the pull-up handler and onResume pass to the client.
    setupListeners();

    return layout;
  }

  @Override
  public void initUI() {
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Detaching the adapter and nulling mViewPager tells the load callbacks that the views are
    // gone, since they check mViewPager before touching them.
    mViewPager.getRefreshableView().setAdapter(null);
    mViewPager = null;

    mGroupBody = null;
    mGroupEmpty = null;
    mGroupLoading = null;
    mCurrentBlogData = null;
    mViewHolders = null;
  }

  @Override
  public void onStart() {
    super.onStart();

    ((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(false);
  }

  @Override
  public void onStop() {
    super.onStop();

    ((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(true);
  }

  @Override
  public void onResume() {
    super.onResume();
    Log.d(TAG, "onResume()");

    // The LIKE mode never fetches here and relies only on the handed-over list. Other modes fetch
    // the first page when nothing is loaded yet. For example, an offset of 0 and an empty adapter
    // request start=0&limit=20.
    if (adapterIsEmpty() && Mode.LIKE != mMode) {
      String url = AppConfig.getURLBlogForGET() + "?start=" + getCurrentStart() + "&limit=20";
      mClient.requestGet(url, BlogListModel.class, mBlogPagerListener);
    }
    else {
      // With data already present, the loading group is hidden and the pages are shown at once.
      mGroupLoading.setVisibility(View.GONE);
      mGroupBody.setVisibility(View.VISIBLE);
    }

  }

  @Override
  public void reloadWithData(Bundle data) {
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    return false;
  }

  /**
   * Fetches the like state only when the post's state is unknown. The button stays disabled until
   * the reply arrives, which stops a tap from acting on a state not yet loaded.
   */
  private void requestLikeInfo(final ToggleButton buttonLike, final ContentData currentBlogData) {
    if (currentBlogData.isLike() == null) {
      buttonLike.setEnabled(false);

      String url = AppConfig.getURLBlogDetailBaseForGET() + currentBlogData.getId() + "?with=like";
      mClient.requestCachelessGet(url, BlogDetailModel.class, new FailOverOnLoadListener<BlogDetailModel>(getActivity(), mClient) {

        @Override
        public void onLoad(String url, BlogDetailModel model) {
          Log.d(TAG, "onLoad()");
          ContentData modelData = model.getData();
          // The state is stored on the post even if the user has swiped away, so the post keeps it
          // for later pages.
          currentBlogData.setLike(modelData.isLike());

          // if still current item
          if (currentBlogData == mCurrentBlogData) {
            buttonLike.setEnabled(true);
            buttonLike.setChecked(modelData.isLike() != null ? modelData.isLike() : false);
          }
        }

      });
    }
  }

  private void setupListeners() {
    mBlogPagerListener = new FailOverOnLoadListener<BlogListModel>(getActivity(), mClient) {

      @Override
      public void onLoad(String url, BlogListModel model) {
        Log.d(TAG, "onLoad()");
        ArrayList<ContentData> list = model.getData();
        // Appends in server order after the existing posts, so adapter positions of earlier posts
        // do not move.
        for (ContentData item : list) {
          mAdapter.add(item);
        }
        mAdapter.notifyDataSetChanged();

        // A reply can arrive after onDestroyView; the views are then null and are left alone.
        if (mViewPager != null) {
          mGroupLoading.setVisibility(View.GONE);
          mGroupBody.setVisibility(View.VISIBLE);
          // The empty group appears only when the list is still empty after the load.
          if (adapterIsEmpty()) {
            mGroupEmpty.setVisibility(View.VISIBLE);
          }
          else {
            mGroupEmpty.setVisibility(View.GONE);
          }
          mViewPager.onRefreshComplete();
        }
      }

      @Override
      public void onFailAccess(String url, String method, int status, boolean isCancell) {
        // On failure the loading state is ended the same way as on success, so the user sees
        // either the posts or the empty view.
        super.onFailAccess(url, method, status, isCancell);

        if (mViewPager != null) {
          mGroupLoading.setVisibility(View.GONE);
          mGroupBody.setVisibility(View.VISIBLE);
          if (adapterIsEmpty()) {
            mGroupEmpty.setVisibility(View.VISIBLE);
          }
          else {
            mGroupEmpty.setVisibility(View.GONE);
          }
          mViewPager.onRefreshComplete();
        }
      }

    };
  }

  /**
   * Offset of the first held post plus how many posts the adapter holds. For example, an offset of
   * 40 with 20 posts loaded gives start 60.
   */
  private int getCurrentStart() {
    return mPositionOfStartOfHavingData + mAdapter.getCount();
  }

  private boolean adapterIsEmpty() {
    return mAdapter.getCount() == 0 ? true : false;
  }

  /**
   * Pager adapter that inflates one page per post. The selected page's header title and like state
   * are kept in step with the fragment's state.
   */
  public class SwipeContentAdapter<T> extends PagerAdapter {

    private LayoutInflater mInflater;
    private int mLayoutResource;
    private Context mContext;
    private ArrayList<T> mList;
    private HttpImageCacheManager mHICM;

    public SwipeContentAdapter(Context context, int layoutResource, HttpImageCacheManager hIMCM) {
      mContext = context;
      mList = new ArrayList<T>();
      mLayoutResource = layoutResource;
      mHICM = hIMCM;
      mInflater = LayoutInflater.from(context);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
      ContentData modeldata = null;
      // Items that are not ContentData leave modeldata null; only ContentData fields are bound
      // below.
      final Object item = mList.get(position);
      if (item instanceof ContentData) {
        modeldata = (ContentData) item;
      }

      final ViewPager p = (ViewPager) container;
      View layout = mInflater.inflate(mLayoutResource, p, false);

      final ToggleButton buttonLike = (ToggleButton) layout.findViewById(R.id.detail_detail_button_like);
      buttonLike.setChecked(modeldata.isLike() != null ? modeldata.isLike() : false);
      final ContentData data = modeldata;
      buttonLike.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The toggle has already flipped by the time onClick runs, so this is the state the user
          // wants.
          final boolean isChecked = ((ToggleButton) v).isChecked();

          String id = data.getId();
          // The new like state is set on the post at once, before the server answers.
          data.setLike(isChecked);

          final ContentData blogData = data;

          String url = AppConfig.getURLBlogLikeBaseForPOST() + id;
          HashMap<String, String> params = new HashMap<>();
          if (isChecked) {
            Log.d(TAG, "checked");
            params.put("like", Boolean.TRUE.toString());
          }
          else {
            Log.d(TAG, "unchecked");
            params.put("like", Boolean.FALSE.toString());
          }

          mClient.requestPut(url, BaseCacheModel.class, params, new FailOverOnLoadListener<BaseCacheModel>(getActivity(), mClient) {

            @Override
            public void onLoad(String url, BaseCacheModel model) {
              // Only an "OK" status counts as success; it sets a stored flag so that other screens
              // know the like lists must be refreshed.
              if (model != null && "OK".equals(model.getStatus())) {
                Log.d(TAG, "like updated");
                mSetting.setBoolean("need_to_refresh_blog_like", true);
              }
              else {
                // Any other status puts the post's state back to its value before the tap.
                blogData.setLike(!isChecked);
              }
            }

            @Override
            public void onFailAccess(String url, String method, int status, boolean isCancell) {
              super.onFailAccess(url, method, status, isCancell);

              // On a failed request both the button and the post go back to their values before
              // the tap.
              buttonLike.setChecked(!isChecked);
              if (blogData != null) {
                blogData.setLike(!isChecked);
                blogData.setLiked(!isChecked);
              }
            }
          });
        }
      });

      TextView textTitle = (TextView) layout.findViewById(R.id.detail_detail_text_title);
      TextView textDate = (TextView) layout.findViewById(R.id.detail_detail_text_date);
      TextView textShop = (TextView) layout.findViewById(R.id.detail_detail_text_shop);
      WebView webView = (WebView) layout.findViewById(R.id.detail_detail_webview);

      webView.setVerticalScrollbarOverlay(true);
      webView.getSettings().setJavaScriptEnabled(true);
      webView.setWebViewClient(new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
          Fragment frag = new InAppBrowzerFragment();
          Bundle data = new Bundle();
          data.putString("title", "");
          data.putString("url", url);
          frag.setArguments(data);

          ((EFBaseActivity) getActivity()).showFragment(frag);
          return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
          super.onPageFinished(view, url);
        }
      });

      if (modeldata != null) {
        String title = modeldata.getTitle();
        if (title != null && !"".equals(title)) {
          textTitle.setText(title);
        }

        Date dateData = modeldata.getPublicAtInDate();
        if (dateData != null) {
          // Publish date in the app's date format with " UP" appended.
          textDate.setText(mFormat.format(dateData) + " UP");
        }

        ArrayList<ShopListModel.ShopData> shops = modeldata.getShops();
        // The first shop's name takes priority, then the post's properties text; with neither, the
        // shop line is hidden.
        if (shops != null && shops.size() > 0 && shops.get(0).getName()!= null) {
          textShop.setText(shops.get(0).getName());
          textShop.setVisibility(View.VISIBLE);
        }
        else if (modeldata.getProperties() != null && !"".equals(modeldata.getProperties())) {
          textShop.setText(modeldata.getProperties());
          textShop.setVisibility(View.VISIBLE);
        }
        else {
          textShop.setVisibility(View.GONE);
        }

        String content = modeldata.getContent();
        // Optional HTML wrapper from the stored settings, put around the post body; a null header
        // or footer is just skipped.
        String header = mSetting.getString("pref_wrapper_header");
        String footer = mSetting.getString("pref_wrapper_footer");

        if (content != null && !"".equals(content)) {
          if (header != null) {
            content = header + content;
          }
          if (footer != null) {
            content += footer;
          }
          // A null base URL is passed, so the HTML is loaded as inline data.
          webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        }
      }

      ViewHolder holder = new ViewHolder(textTitle, textDate, textShop, webView, buttonLike);
      if (mViewHolders != null) {
        // The map is null after onDestroyView, so pages built then are not recorded.
        mViewHolders.put(position, holder);
      }

      // Only the page at the current position sets the header title, so pages built off-screen do
      // not overwrite it.
      if (mPosition == position && data != null) {
        if (data.getBrands() != null && data.getBrands().size() > 0) {
          mTitle.setText(data.getBrands().get(0).getName());
        }
        else {
          mTitle.setText(getString(R.string.title_styling));
        }
      }

      // Index 0 puts the new page first among the pager's child views.
      p.addView(layout, 0);

      // Runs after the page is built so the button exists when the like state comes back.
      requestLikeInfo(buttonLike, data);

      return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      // Removes the page and clears its holder, which also destroys its WebView so the WebView
      // does not outlive the page.
      container.removeView((View) object);
      if (mViewHolders != null) {
        ViewHolder holder = mViewHolders.remove(Integer.valueOf(position));
        if (holder != null) {
          holder.clear();
        }
      }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view.equals((View) object);
    }

    @Override
    public int getCount() {
      return mList != null ? mList.size() : 0;
    }

    public void add(T item) {
      mList.add(item);
    }

    public void addAll(ArrayList<T> list) {
      // Replaces the adapter's list with the given list rather than appending to it.
      mList = list;
    }

    @SuppressWarnings("unchecked")
    public T getItemAtPosition(int position) {
      return mList != null ? (T) mList.get(position) : null;
    }

  }

  /**
   * Views of one pager page, kept so the fragment can reach a page's like button by position.
   */
  public class ViewHolder {
    public TextView textTitle;
    public TextView textDate;
    public TextView textShop;
    public WebView webView;
    public ToggleButton buttonLike;

    public ViewHolder(TextView title, TextView date, TextView shop, WebView view, ToggleButton button) {
      this.textTitle = title;
      this.textDate = date;
      this.textShop = shop;
      this.webView = view;
      this.buttonLike = button;
    }

    /**
     * Stops and destroys the WebView and drops every view reference; the holder is unusable after
     * this call.
     */
    public void clear() {
      textTitle = null;
      textDate = null;
      textShop = null;
      if (webView != null) {
        webView.stopLoading();
        webView.setWebViewClient(null);
        webView.destroy();
        webView = null;
      }
      if (buttonLike != null) {
        buttonLike.setOnCheckedChangeListener(null);
        buttonLike = null;
      }
    }
  }

}

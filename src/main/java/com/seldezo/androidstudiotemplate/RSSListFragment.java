/*
 * Shows a pull-to-refresh list of RSS entries, loaded as JSON through a cache client, and opens a
 * detail fragment when an entry is tapped. onCreate reads the arguments and builds one or two
 * request URLs. onCreateView wires the list, footer and listeners, then calls setupListeners,
 * which must run before requestListData because both listener fields stay null until then. Outside
 * article mode, a request first fetches a creators feed, indexes it by the first path segment of
 * each link, and then chains to the main feed. In article mode only the main feed is fetched. Both
 * paths end in showRSSList, which fills the adapter, registers items for new-status tracking and
 * switches between the loading, body and empty views.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.seldezo.androidstudiotemplate.model.ImageData;
import com.seldezo.androidstudiotemplate.model.RSSAdapter;
import com.seldezo.androidstudiotemplate.model.RSSItem;
import com.seldezo.androidstudiotemplate.util.ActivityBridgeData;
import com.seldezo.androidstudiotemplate.util.JsonCacheManagerBuilder;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.model.BaseRSSModel;
import com.quanovo.libv2.model.NewIconShowable;
import com.quanovo.libv2.model.RSSElementModel;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.net.JsonCacheManager;
import com.quanovo.libv2.setting.AppSettingManager;
import com.quanovo.libv2.util.Log;
import com.quanovo.libv2.util.NewStatusManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class RSSListFragment extends EFBaseFragment {
	private static final String TAG = "RSSListFragment";
	public static final String EXTRA_SHOW_TITLE = "extra_show_title";
	public static final String EXTRA_SHOW_MENU = "extra_show_menu";

	public static final String EXTRA_TITLE = "extra_title";
	public static final String EXTRA_RSS_URL = "extra_rss_url";
	public static final String EXTRAS_CREATOR = "creator";
	public static final String EXTRAS_ARTICLE = "article";

	private ViewGroup mGroupBody, mGroupEmpty, mGroupLoading, mFooterLoading, mFooterBottom;
	private PullToRefreshListView mList;
	private RSSAdapter mAdapter;
	private HttpImageCacheManager mHICM;
	/**
	 * mLoading is set in requestListData and cleared in showRSSList, so it guards against
	 * overlapping requests; mPullToRefresh marks that the next result must replace the adapter
	 * contents rather than append to them.
	 */
	private boolean mPullToRefresh, mLoading;

	private int mLimitRquest;

	private JsonCacheManager mClient;
	private AppSettingManager mSetting;

	private String mTitle;
	private String mRSSurl;
	private String mCreator;
	/**
	 * Maps the first URL path segment of each creator link to its feed element; it stays null
	 * until the creators feed loads, and while it is null updateCreator falls back to the creator
	 * passed in the arguments.
	 */
	private HashMap<String, RSSElementModel> mCreators;

	private boolean mEnableTitle = true;
	private boolean mEnableMenu = true;
	private boolean mEnableRefreash = true;
	private boolean mEndOfFile;
	private boolean mArticle=false;
	
	private FailOverOnLoadListener<BaseRSSModel> mRssListAtFirstListener, mRssListAtSecondListener;
	private RequestUrlUtil mRequestURL ;
	private RequestUrlUtil mRequestURLSecond ;
	private NewStatusManager mNewMan;
	/**
	 * onCreate sets this to true in both branches, so the scroll paging in onCreateView never
	 * fires and the footer spinner stays hidden.
	 */
	private boolean mOnceRequest;
	private int mPositionOfStartOfHavingData;

	/**
	 * The adapter calls this to decide whether to mark a row as new; it reads mNewMan, which
	 * onCreate creates before any row is drawn.
	 */
	private final RSSAdapter.NewStatusHandler mNewStatusHandler = new RSSAdapter.NewStatusHandler() {

		@Override
		public boolean isNew(String name) {
			return mNewMan.isNew(name);
		}
	};

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mClient = JsonCacheManagerBuilder.build(this.getActivity());
		mHICM = new HttpImageCacheManager(this.getActivity());
		mSetting = new AppSettingManager(getActivity());

		final Bundle arg = getArguments();
		if (arg != null) {
			mEnableTitle = arg.getBoolean(EXTRA_SHOW_TITLE, true);
			mEnableMenu = arg.getBoolean(EXTRA_SHOW_MENU, true);
			mTitle = arg.getString(EXTRA_TITLE);
			mRSSurl = arg.getString(EXTRA_RSS_URL);
			mArticle = arg.getBoolean(EXTRAS_ARTICLE, false);
			mCreator = arg.getString(EXTRAS_CREATOR);
			
		}
		// Both branches point mRequestURL at the feed URL, but only the non-article branch
		// prepares the creators URL; requestListData dereferences mRequestURLSecond whenever
		// mArticle is false.
		if (mArticle) {
			mRequestURL = new RequestUrlUtil();
			mRequestURL.setUrl(mRSSurl);
			mRequestURLSecond =null;
			mOnceRequest = true;
		}else {
			mRequestURL = new RequestUrlUtil();
			mRequestURL.setUrl(mRSSurl);
			mRequestURLSecond = new RequestUrlUtil();
			mRequestURLSecond.setUrl(AppCustomizedConfig.RSS_CREATORS_URL);
			mOnceRequest = true;						
		}
		

		AppConfig.getConfig();
		mNewMan = new NewStatusManager(getActivity(), "pref_new_news_manager", 432000000L);
		mAdapter = new RSSAdapter(getActivity(), R.layout.list_row_rss, mHICM, mNewStatusHandler, mRSSurl);

	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle state) {

		final View v = inflater.inflate(R.layout.fragment_news_list, container, false);

		// first, load
		mGroupLoading = (ViewGroup) v.findViewById(R.id.group_loading);
		mGroupLoading.setVisibility(View.VISIBLE);
		mGroupBody = (ViewGroup) v.findViewById(R.id.group_body);
		mGroupBody.setVisibility(View.GONE);
		mGroupEmpty = (ViewGroup) v.findViewById(R.id.body_empty);
		mGroupEmpty.setVisibility(View.GONE);

		// header title
		if (mEnableTitle) {
			v.findViewById(R.id.group_title).setVisibility(View.VISIBLE);
		} else {
			v.findViewById(R.id.group_title).setVisibility(View.GONE);
		}
		if (mTitle != null) {
			final TextView titleView = (TextView) v.findViewById(R.id.header_text_title);
			titleView.setText(mTitle);
		}
		// With the menu enabled, the back button is made INVISIBLE rather than GONE, so it keeps
		// its layout space; otherwise it pops this fragment off the back stack.
		if (mEnableMenu) {
			v.findViewById(R.id.header_button_back).setVisibility(View.INVISIBLE);
		} else {
			v.findViewById(R.id.header_button_back).setVisibility(View.VISIBLE);
			v.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					getActivity().getSupportFragmentManager().popBackStack();

				}
			});
		}

		// list
		mList = (PullToRefreshListView) v.findViewById(R.id.fragment_news_list_list);
	
		mList.setShowIndicator(false);
		mList.setFadingEdgeLength(0);

		final View footer = inflater.inflate(R.layout.list_footer_cell, null);
		// The footer is added as non-selectable, so taps on it never reach the item click
		// listener, which casts every item to RSSItem.
		mList.getRefreshableView().addFooterView(footer, null, false);
		mFooterLoading = (ViewGroup) footer.findViewById(R.id.list_footer_loading);
		mFooterLoading.setVisibility((mOnceRequest || mEndOfFile) ? View.GONE : View.VISIBLE);

		mFooterBottom = (ViewGroup) footer.findViewById(R.id.list_footer_bottom);
		mFooterBottom.setVisibility((mEnableMenu ? View.VISIBLE : View.GONE));

		if (mEnableRefreash) {
			mList.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
			mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
					// A pull during an active load ends the refresh indicator at once instead of
					// starting a second request.
					if (!mLoading) {
						mPullToRefresh = true;
						requestListData();
					} else {
						mList.onRefreshComplete();
					}
				}

				@Override
				public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {}
			});
		} else {
			mList.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		mList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(final AbsListView view, final int first, final int visible, final int total) {
				// Fires when the last row is visible, for example first 10 + visible 5 == total
				// 15, where total also counts the footer row.
				if (!adapterIsEmpty() && (total > 0) && (total == (first + visible)) && !mOnceRequest && !mLoading
					&& !mEndOfFile) {
					requestListData();
				}
			}

			@Override
			public void onScrollStateChanged(final AbsListView view, final int state) {
				switch (state) {
				case SCROLL_STATE_IDLE:
					if (mEnableMenu) {
					}
					break;
				case SCROLL_STATE_TOUCH_SCROLL:
					if (mEnableMenu) {
					}
					break;
				default:
					break;
				}
			}
		});
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
				final ListView list = mList.getRefreshableView();
				// The item is looked up on the inner ListView, so the position, which counts
				// header views, maps to the right adapter entry.
				final RSSItem news = (RSSItem) list.getItemAtPosition(position);
				AppConfig.getConfig();
					// Marks the tapped item as read, so the adapter no longer reports it as new.
					mNewMan.consume(news.getId());

					if (mArticle){
						// In article mode the whole item is also handed over through the static
						// bridge field, alongside the bundle arguments.
						ActivityBridgeData.rssItem = news;
					}
					final Fragment newFragment;

					newFragment = new RSSDetailFragment();

					final Bundle args = new Bundle();
					args.putString("extras_title", mTitle);
					args.putBoolean("article", mArticle);
					args.putString("extras_rss_url", news.getUrl());
					args.putString("link", news.getLink());
					args.putString("creator", news.getCreator());
					
					newFragment.setArguments(args);
					((EFBaseActivity) getActivity()).showFragment(newFragment);

			}
		});

		// params
		mList.setAdapter(mAdapter);

		setupListeners();

		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Responses can arrive after the view is gone; clearing these references lets showRSSList
		// test mList for null and skip view updates.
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

		// A fragment shown without the menu hides the activity's tab menu while it is started;
		// onStop shows the menu again.
		if (!mEnableMenu && (getActivity() != null)) {
			((EFBaseActivity) this.getActivity()).setVisibleTabMenuWithAnim(false);
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		if (!mEnableMenu && (getActivity() != null)) {
			((EFBaseActivity) this.getActivity()).setVisibleTabMenuWithAnim(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume()");

		// Shows the spinner when there is nothing to display yet or a refresh is pending;
		// otherwise, if data exists, it goes straight to the body.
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
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void initUI() {}

	@Override
	public void reloadWithData(final Bundle intent) {}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		return false;
	}

	private void requestListData() {
		// mEndOfFile is reset so that showRSSList can decide it again from the new response.
		mLoading = true;
		mEndOfFile = false;
		if (!mArticle){
			mClient.requestGet(mRequestURLSecond.getGetUrl(), BaseRSSModel.class, mRssListAtSecondListener);
		}else {
			mClient.requestGet(mRequestURL.getGetUrl(), BaseRSSModel.class, mRssListAtFirstListener);
		}

	}

	private void setupListeners() {
		mRssListAtFirstListener = new FailOverOnLoadListener<BaseRSSModel>(getActivity(), mClient) {

			@Override
			public void onFailAccess(final String url, final String errorMessage, final int errorCode, final boolean isClientError) {
				super.onFailAccess(url, errorMessage, errorCode, isClientError);
				// On failure, null is passed so showRSSList keeps the existing items and only ends
				// the loading state and updates the views.
				showRSSList(null);
			}

			@Override
			public void onLoad(final String url, final BaseRSSModel mList) {
				showRSSList(mList.getData());
			}
		};
		mRssListAtSecondListener = new FailOverOnLoadListener<BaseRSSModel>(getActivity(), mClient) {

			@Override
			public void onFailAccess(final String url, final String errorMessage, final int errorCode, final boolean isClientError) {
				super.onFailAccess(url, errorMessage, errorCode, isClientError);
				showRSSList(null);
			}

			@Override
			public void onLoad(final String url, final BaseRSSModel mList) {

				// The map is rebuilt on every load. Links that share a first path segment
				// overwrite each other, keeping the last one, and links that cannot be parsed all
				// share the null key.
				mCreators = new HashMap<String, RSSElementModel>();

				for (final RSSElementModel each : mList.getItems()) {
					final String link = each.getElementValue("link");
					final String creatorPath = getCreatorPathName(link);
					mCreators.put(creatorPath, each);
				}
				// The main feed is requested only after the creators are indexed, so updateCreator
				// can find them; if the creators request fails, the main feed is never requested.
				mClient.requestGet(mRequestURL.getGetUrl(), BaseRSSModel.class, mRssListAtFirstListener);
			}
		};
	}

	private void showRSSList(final ArrayList<RSSElementModel> list) {
		if (list != null) {
			boolean next = false;
			// On a pull-to-refresh the old rows are cleared, so the response replaces the list
			// instead of extending it.
			if (mPullToRefresh) {
				mEndOfFile = false;
				mAdapter.clear();
			}
			final ArrayList<NewIconShowable> models = new ArrayList<NewIconShowable>();
			for (final RSSElementModel each : list) {
				final RSSItem rssItem = new RSSItem(each,mRSSurl);
				
				updateCreator(rssItem);

				mAdapter.add(rssItem);
				AppConfig.getConfig();
				next = true;

					models.add(rssItem);
			}
			// The list counts as finished when the response had no items or only one request is
			// allowed; the limit check below never applies while mOnceRequest is true.
			if (!next || mOnceRequest) {
				mEndOfFile = true;
			} else {
				if (mLimitRquest > list.size()) {
					mEndOfFile = true;
				}
			}

			AppConfig.getConfig();
				// Registers every item added in this batch with the new-status manager, so that
				// mNewStatusHandler can report them as new.
				mNewMan.registAll(models);
		}

		mLoading = false;

		mAdapter.notifyDataSetChanged();

		// A null mList means the view was destroyed; the refresh flag is still cleared, so the
		// next onResume does not treat a refresh as pending.
		if (mList != null) {
			mGroupLoading.setVisibility(View.GONE);
			mGroupBody.setVisibility(View.VISIBLE);
			if (adapterIsEmpty()) {
				mGroupEmpty.setVisibility(View.VISIBLE);
			} else {
				mGroupEmpty.setVisibility(View.GONE);
			}

			mFooterLoading.setVisibility((mEndOfFile || mOnceRequest) ? View.GONE : View.VISIBLE);

			if (mPullToRefresh) {
				mPullToRefresh = false;
				mList.onRefreshComplete();
			}
		} else {
			mPullToRefresh = false;
		}

	}

	private void updateCreator(final RSSItem rssItem) {
		if (mCreators != null) {
			final String creatorPath = getCreatorPathName(rssItem.getLink());
			final RSSElementModel creator = mCreators.get(creatorPath);
			if (creator != null) {
				final String creatorName = creator.getElementValue("title");
				final String creatorUrl = creator.getElementValue("link");
				final String url = creator.getElementValue("thumbnail");
				ArrayList<ImageData> thumbnails = null;
				// A thumbnail is only built for a non-empty URL; otherwise the images are set to
				// null and replace any images the item had.
				if ((url != null) && !"".equals(url)) {
					thumbnails = new ArrayList<ImageData>();
					final ImageData data = new ImageData();
					data.setUrl(url);
					thumbnails.add(data);
				}
				rssItem.setCreator(creatorName);
				rssItem.setUrl(creatorUrl);
				rssItem.setImages(thumbnails);
			}
		} else {
			// Without a creators index, every item takes the creator and feed URL given in the
			// arguments.
			rssItem.setCreator(mCreator);
			rssItem.setUrl(mRSSurl);
		}
	}

	private int getCurrentStart() {
		// Adds the current adapter count to the stored start offset.
		return mPositionOfStartOfHavingData + mAdapter.getCount();
	}

	private boolean adapterIsEmpty() {
		// A null adapter counts as empty, so callers need not check it first.
		return ((mAdapter == null) || (mAdapter.getCount() == 0));
	}

	/**
	 * URLのパスの最初の要素を取得します.<BR/>
	 * 
	 * @param url 対象のURL
	 * @return パスの最初の要素。取得できない場合はnull
	 */
	private String getCreatorPathName(final String url) {
		try {
			final URL base = new URL(url);
			// Index 0 is always the empty text before the leading slash; a path of "/" splits to
			// no elements, and an empty path splits to one element, and both return null.
			final String[] paths = base.getPath().split("/");
			if ((paths != null) && (paths.length > 1)) {
				return paths[1];
			}
		} catch (final MalformedURLException e) {
			// A link that cannot be parsed is logged and yields null, which then acts as a map key
			// like any other.
			e.printStackTrace();
		}

		return null;
	}
}

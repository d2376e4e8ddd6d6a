/*
 * Shows a list of brands fetched from the brand endpoint with their follow state, and lets the
 * user follow or unfollow each one. onCreate reads the arguments to pick INIT or SETTING mode, and
 * onCreateView builds the request URL, a header styled from brandFollowSettings, and the list with
 * its footer. onResume starts requestListData when the adapter is empty, and the listener built in
 * setupListeners fills the adapter and switches between the loading, body and empty groups. Follow
 * taps queue requests through mRPM and set mReloadNew, which onPause turns into refresh flags in
 * mSetting.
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
import androidx.fragment.app.FragmentManager;

import com.seldezo.androidstudiotemplate.model.BrandAdapter;
import com.seldezo.androidstudiotemplate.model.BrandData;
import com.seldezo.androidstudiotemplate.model.BrandListModel;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;
import com.seldezo.androidstudiotemplate.util.EverforthSendLog;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.seldezo.androidstudiotemplate.util.SLConst;
import com.seldezo.androidstudiotemplate.util.SendLogModelBuilder;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.activity.EFBaseInitActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.model.BaseCacheModel;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.util.Log;
import com.quanovo.libv2.util.NewStatusManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class BrandListFragment extends EFBaseFragment {

	private static final String TAG = "BrandListFragment";

	private boolean mEnableTitle = true;
	private boolean mEnableMenu = true;
	private boolean mEnableRefreash = true;

	public static final String EXTRAS_MODE = "extras_mode";
	public static final String EXTRAS_TITLE = "extras_title";
	public static final String EXTARS_MODE_INIT = "extras_mode_init";
	public static final String EXTRAS_MODE_SETTING = "extras_mode_setting";
	public static final String EXTRA_SHOW_TITLE = "extra_show_title";
	public static final String EXTRA_SHOW_MENU = "extra_show_menu";

	private enum Mode {
		INIT, SETTING
	}

	private String mTitle;
	private Mode mMode;
	private PullToRefreshListView mList;
	private BrandAdapter mAdapter;

	private RequestUrlUtil mRquestURL;
	private ViewGroup mGroupBody;
	private ViewGroup mGroupEmpty;
	private ViewGroup mGroupLoading;
	private ViewGroup mFooterLoading;
	private ViewGroup mFooterBottom;
	private boolean mEndOfFile;
	private boolean mOnceRequest;
	private int mLimitRquest;
	private boolean mLoading;
	private boolean mPullToRefresh;
	private boolean mReloadNew = false;

	private FailOverOnLoadListener<BrandListModel> mBrandListListener;
	private FailOverOnLoadListener<BaseCacheModel> mBrandFollowListener;

	private NewStatusManager mNewCouponMan;
	private NewStatusManager mNewNewsMan;
	
	
	private TCommonSettingModel mTabSetting;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Header styling in onCreateView dereferences this without a null check on header, so the
		// config must provide it.
		mTabSetting = AppConfig.getConfig().brandFollowSettings;
		mAdapter = new BrandAdapter(getActivity(),
				R.layout.list_row_brand_follow_text, mOnClickFollowListener,
				mHICM, mRPM);

		// SETTING is the default when no arguments are given or the mode string is anything other
		// than EXTARS_MODE_INIT.
		mMode = Mode.SETTING;
		Bundle bundle = getArguments();
		if (bundle != null) {
			mEnableTitle = bundle.getBoolean(EXTRA_SHOW_TITLE, true);
			mEnableMenu = bundle.getBoolean(EXTRA_SHOW_MENU, true);
			if (EXTARS_MODE_INIT.equals(bundle.getString(EXTRAS_MODE))) {
				mMode = Mode.INIT;
				mTitle = bundle.getString(EXTRAS_TITLE);
			} else {
				mMode = Mode.SETTING;
				mTitle = null;
			}
		}
		
			// The menu flag is cleared whatever the argument said, so later mEnableMenu checks
			// reduce to the mode check.
			mEnableMenu=false;

		mEnableRefreash = false;
		// With mOnceRequest set, onLoad marks the list as ended after the first response, and the
		// scroll listener never asks for another page.
		mOnceRequest = true;
		if (Mode.INIT != mMode) {
			
			// The last argument is 432,000,000, five days in milliseconds; the int product
			// 86,400,000 fits before the L literal widens it to long.
			mNewNewsMan = new NewStatusManager(getActivity(),
					"pref_new_news_manager", 1000*60*60*24*5L);
		}


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View row = null;
		

		// Read again because this runs on every view creation and the value from onCreate may have
		// been null.
		if (mTabSetting == null) {
			mTabSetting = AppConfig.getConfig().brandFollowSettings;
		}

		// The URL is rebuilt with each view, and requestListData reads it, so no request may start
		// before this runs.
		mRquestURL = new RequestUrlUtil();
		mRquestURL.setUrl(AppConfig.getURLBrandsForGET());
		mRquestURL.putParam("_execution_mode", "production");

			mRquestURL.putParam("with", "follow");

		row = inflater.inflate(R.layout.fragment_brand_list, container, false);

		mGroupLoading = (ViewGroup) row.findViewById(R.id.group_loading);
		// Loading starts visible and the body and empty groups hidden; the list listener or
		// onResume switches them.
		mGroupLoading.setVisibility(View.VISIBLE);

		mGroupBody = (ViewGroup) row.findViewById(R.id.group_body);
		mGroupBody.setVisibility(View.GONE);
		mGroupEmpty = (ViewGroup) row.findViewById(R.id.body_empty);
		mGroupEmpty.setVisibility(View.GONE);

		if (mEnableTitle) {

			row.findViewById(R.id.header_button_menu).setVisibility(View.GONE);
			
			row.findViewById(R.id.header_button_back).setVisibility(
					View.VISIBLE);
			
				FrameLayout titleView=(FrameLayout) row.findViewById(R.id.group_title);
				ImageView mHImageView=(ImageView) row
						.findViewById(R.id.header_image_info);
				TextView mTextView= (TextView) row.findViewById(R.id.header_text_title);

				// A background image, when set, wins over the background color, and likewise a
				// title image wins over the title text.
				if(mTabSetting.header.backgroundImage!= null)
				{
					titleView.setBackground(getDrawableExtra(getResources(), mTabSetting.header.backgroundImage));
				}
				else
				{
					titleView.setBackgroundColor(mTabSetting.header.backgroundColor);								
				}
							
				if(mTabSetting.header.titleImage!= null)
				{
					mHImageView.setVisibility( View.VISIBLE );
					mHImageView.setImageDrawable( getDrawableExtra(getResources(), mTabSetting.header.titleImage) );	
				}
				else{
					mTextView.setVisibility( View.VISIBLE );
					mTextView.setText( mTabSetting.header.titleText );
					mTextView.setTextSize(mTabSetting.header.titleFontSize);
					mTextView.setTextColor(mTabSetting.header.titleFontColor);
				}

			// In INIT mode the back button stays in the layout but is invisible; otherwise it pops
			// the fragment back stack.
			if (mMode == Mode.INIT || mEnableMenu) {
				row.findViewById(R.id.header_button_back).setVisibility(View.INVISIBLE);
			}else{
				row.findViewById(R.id.header_button_back).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								getActivity().getSupportFragmentManager()
										.popBackStack();
							}
						});
			}
		} else {

			row.findViewById(R.id.group_title).setVisibility(View.GONE);
		}

		mList = (PullToRefreshListView) row
				.findViewById(R.id.fragment_brand_list_list);
		mList.setShowIndicator(false);
		mList.setFadingEdgeLength(0);
		mList.getRefreshableView().setScrollingCacheEnabled(false);
		View footer = inflater.inflate(R.layout.list_footer_cell, null);
		// The footer is added as non-selectable, so taps on it do not count as item clicks.
		mList.getRefreshableView().addFooterView(footer, null, false);
		mFooterLoading = (ViewGroup) footer
				.findViewById(R.id.list_footer_loading);
		// Hidden at start because mOnceRequest is already true here, so no further page will load.
		mFooterLoading.setVisibility((mOnceRequest || mEndOfFile) ? View.GONE
				: View.VISIBLE);
		mFooterBottom = (ViewGroup) footer
				.findViewById(R.id.list_footer_bottom);
		mFooterBottom.setVisibility(mEnableMenu || Mode.INIT == mMode ? View.VISIBLE
				: View.GONE);

		// In INIT mode the bottom spacer takes the activity's footer height; this cast requires
		// the host to be an EFBaseActivity.
		if (Mode.INIT == mMode) {
			ViewGroup.LayoutParams params = mFooterBottom.getLayoutParams();
			params.height = ((EFBaseActivity) getActivity()).getFooterHeight();
			mFooterBottom.setLayoutParams(params);
		}

		// mEnableRefreash is cleared in onCreate, so the list takes the DISABLED branch and the
		// pull handler below is not attached.
		if (mEnableRefreash) {
			mList.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
			mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> pullToRefreshBase) {
					if (!mLoading) {
						mPullToRefresh = true;
						requestListData();
					} else {
						mList.onRefreshComplete();
					}
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> pullToRefreshBase) {
				}
			});
		} else {
			mList.setMode(PullToRefreshBase.Mode.DISABLED);
		}

		mList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (!adapterIsEmpty()) {
					// Fires when the last row is visible, for example 20 rows with first visible
					// 14 and 6 visible, and only if no load is running and more data may exist.
					if (totalItemCount > 0
							&& totalItemCount == firstVisibleItem
									+ visibleItemCount && !mOnceRequest
							&& !mLoading && !mEndOfFile) {
						requestListData();
					}
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					if (mMode != Mode.INIT) {
						if (mEnableMenu) {

						} else {

						}
					}


					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					if (mMode != Mode.INIT) {
						if (mEnableMenu) {

						} else {

						}
					}

					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				}

			}
		});

		mList.setAdapter(mAdapter);
		mList.setClickable(false);
		// Must run here, before onResume calls requestListData, because the request is given
		// mBrandListListener as it stands at call time.
		setupListeners();

		return row;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Views are dropped here while the fragment lives on, which is why the load callbacks test
		// mList for null before touching them.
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
		// The tab menu is shown in INIT mode or when the menu flag is set, and hidden with
		// animation otherwise.
		if (mMode != Mode.INIT) {
			if (mEnableMenu) {

				if (getActivity() != null) {
					((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(true);	
				}
			} else {
				if (getActivity() != null) {
					((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(false);
				}
			}
		} else {
			if (getActivity() != null) {
				((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(true);
			}
		}

		// A list-view log is sent on each start in SETTING mode only.
		if (mMode == Mode.SETTING) {
		
			
			EverforthSendLog.getInstance(getActivity()).sendView(getActivity(), SendLogModelBuilder.getListViewLogModel(
							SLConst.UAConst.Kind.LISTVIEW,
							SLConst.UAConst.MediaContext.SETTING_FOLLOW_BRAND_LIST, "",
							SLConst.UAConst.Resouce.BRAND, ""));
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
		// Example: coming back with 10 brands already loaded and no refresh pending skips the
		// request and shows the body directly.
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
	public void onPause() {
		super.onPause();
		// Any follow change sets mReloadNew, and it is not cleared here, so every later pause
		// writes these flags again.
		if (mReloadNew) {
			mSetting.setBoolean("need_to_refresh_blog_followbrand", true);
			mSetting.setBoolean("need_to_refresh_item_followbrand", true);
			mSetting.setBoolean("need_to_refresh_styling_followbrand", true);

			mSetting.setBoolean("need_to_refresh_news_follow", true);
			mSetting.setBoolean("need_to_refresh_news_followbrand", true);
			mSetting.setBoolean("need_to_refresh_news_followshop", true);
			mSetting.setBoolean("need_to_refresh_coupon", true);
			mSetting.setBoolean("need_to_refresh_coupon_followbrand", true);
			mSetting.setBoolean("need_to_refresh_coupon_followshop", true);
			mSetting.setBoolean("need_to_refresh_message_follow", true);

			mSetting.setBoolean("need_to_refresh_top_data", true);
			//フォロー中のブランド変更対応
			mSetting.setBoolean("followed_brand", true);
			if (getActivity() != null) {
				((EFBaseActivity) getActivity()).checkNewStatus();
			}
		}
	}

	/**
	 * ブランド一覧をリクエスト
	 */
	private void requestListData() {
		// mEndOfFile is reset so onLoad decides afresh; mLoading blocks onResume and the scroll
		// listener from sending a second request meanwhile.
		mLoading = true;
		mEndOfFile = false;
		mClient.requestCachelessGet(mRquestURL.getGetUrl(),
				BrandListModel.class, mBrandListListener);
		
		
	}

	private boolean adapterIsEmpty() {
		// A null adapter counts as empty, so callers never need their own null check.
		return mAdapter == null || mAdapter.getCount() == 0;
	}

	// 「フォロー」のタップ
	private BrandAdapter.OnClickFollowListener mOnClickFollowListener = new BrandAdapter.OnClickFollowListener() {
		@Override
		public boolean judgeToChangeFollowing(String id_brand,
				boolean isFollowNow) {
			// Counts brands currently followed in either state flag, including the tapped one when
			// it is followed.
			int followBrand = 0;
			int count = mAdapter.getCount();
			for (int i = 0; i < count; ++i) {
				BrandData followStatus = (BrandData) mAdapter.getItem(i);
				if (followStatus.isFollowed() || followStatus.isFollow()) {
					followBrand++;
				}
			}
			EverforthSendLog.getInstance(getActivity()).sendAction(getActivity(),
							SendLogModelBuilder.getActionLogModel(
									isFollowNow ? SLConst.UAConst.Kind.FOLLOW
											: SLConst.UAConst.Kind.UNFOLLOW,
									SLConst.UAConst.MediaContext.SETTING_FOLLOW_BRAND_LIST,
									SLConst.UAConst.Resouce.BRAND,
									id_brand));
			// Follow and unfollow both send PUT, but to different base URLs; only the URL and the
			// boolean differ.
			if (isFollowNow) {
			
					mRPM.addRquestFollow(AppConfig.getURLBrandFollowBaseForPOST(),
							id_brand, "PUT", "follow", true,
							"brand_follow");

				mReloadNew = true;
				if (Mode.INIT == mMode) {
					((EFBaseInitActivity) getActivity()).setButtonFooterSubmit(
							BrandListFragment.this, true);
				}

				return true;
			} else {
			
				// Example: with 2 followed brands, 2 - 1 = 1 lets the unfollow go through; with 1,
				// 1 - 1 = 0 stops here.
				if (followBrand - 1 <= 0) {

					// In SETTING mode the last followed brand cannot be dropped: the error dialog
					// is shown and false is returned without queuing a request.
					if (Mode.INIT != mMode) {
						String mes = getActivity().getResources().getString(
								R.string.error_followbrand);
						FragmentManager manager = getActivity()
								.getSupportFragmentManager();
						MessageDialog.showMessage(manager, mes);
						return false;
					} else {
						((EFBaseInitActivity) getActivity())
								.setButtonFooterSubmit(
										BrandListFragment.this, false);
					}
				}

					mRPM.addRquestFollow(
							AppConfig.getURLBrandFollowDeleteBaseForPOST(),
							id_brand, "PUT", "follow",
							false, "brand_follow");

				mReloadNew = true;

				return true;
			}
		}
	};

	private void setupListeners() {
		

		// On success this listener only writes a debug log.
		mBrandFollowListener = new FailOverOnLoadListener<BaseCacheModel>(
				getActivity(), mClient) {
			@Override
			public void onLoad(String url, BaseCacheModel jsonModel) {
				Log.d(TAG, "mBrandFollowListener　onLoad()");
			}

		};

		mBrandListListener = new FailOverOnLoadListener<BrandListModel>(
				getActivity(), mClient) {
			@Override
			public void onFailAccess(String url, String message,
					int errorCode, boolean isCache) {
				// Runs the base failure handling first, then clears mLoading so a later onResume
				// or scroll can retry.
				super.onFailAccess(url, message, errorCode, isCache);
				mLoading = false;
				mAdapter.notifyDataSetChanged();
				if (mList != null) {
					mGroupLoading.setVisibility(View.GONE);
					mGroupBody.setVisibility(View.VISIBLE);
					mFooterLoading
							.setVisibility((mEndOfFile || mOnceRequest) ? View.GONE
									: View.VISIBLE);
					// An empty adapter after a failure shows the empty group and hides the footer
					// spinner.
					if (adapterIsEmpty()) {
						mGroupEmpty.setVisibility(View.VISIBLE);
						mFooterLoading.setVisibility(View.GONE);
					} else {
						mGroupEmpty.setVisibility(View.GONE);
					}
					if (mPullToRefresh) {
						mPullToRefresh = false;
						mList.onRefreshComplete();
					}

				} else {
					// With the view destroyed, only the refresh flag is reset so the next onResume
					// does not keep showing the loading group.
					mPullToRefresh = false;
				}
			}

			@Override
			public void onLoad(String url, BrandListModel jsonModel) {

				Log.d(TAG, "onLoad()");
				// A pull-to-refresh replaces the list instead of appending to it. The flag is
				// cleared further down.
				if (mPullToRefresh) {
					mEndOfFile = false;
					mAdapter.clear();
				}

				// When the list had no rows, it scrolls back to the top before the new rows
				// arrive.
				if (adapterIsEmpty()) {
					if (mList != null) {
						((ListView) mList.getRefreshableView())
								.setSelection(0);
					}
				}

				boolean addData = false;
				int follow = 0;
				for (BrandData data : jsonModel.getData()) {
					mAdapter.add(data);
					if (data.isFollowed() || data.isFollow()) {
						follow++;
					}
					addData = true;
				}

				mLoading = false;
				// Because mOnceRequest is true, any response ends the list; an empty response ends
				// it in any case.
				if (addData == false || mOnceRequest) {
					mEndOfFile = true;
				} else {
					if (mLimitRquest > jsonModel.getData().size()) {
						mEndOfFile = true;
					}
				}

				mAdapter.notifyDataSetChanged();
				if (mList != null) {
					mGroupLoading.setVisibility(View.GONE);
					mGroupBody.setVisibility(View.VISIBLE);
					if (adapterIsEmpty()) {
						mGroupEmpty.setVisibility(View.VISIBLE);
					} else {
						mGroupEmpty.setVisibility(View.GONE);
					}
					mFooterLoading
							.setVisibility((mEndOfFile || mOnceRequest) ? View.GONE
									: View.VISIBLE);
					if (mPullToRefresh) {
						mPullToRefresh = false;
						mList.onRefreshComplete();
					}

					// Example: a response of 3 brands with 1 followed gives follow = 1, so the
					// INIT submit button is turned on; with none followed it is turned off.
					if (mMode == Mode.INIT) {
						if (follow > 0) {
							((InitActivity) getActivity())
									.setButtonFooterSubmit(
											BrandListFragment.this, true);
						} else {
							((InitActivity) getActivity())
									.setButtonFooterSubmit(
											BrandListFragment.this, false);

						}
					}
				} else {
					mPullToRefresh = false;
				}
			}
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false leaves every key event to the host activity.
		return false;
	}

	@Override
	public void reloadWithData(Bundle bundle) {

	}
	
	private Drawable getDrawableExtra(Resources resource, int id){
		// Passing a null theme loads the drawable without theme attributes.
		return ResourcesCompat.getDrawable(resource, id, null);
	}

}

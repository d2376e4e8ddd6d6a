/*
 * Shows one RSS article in a fragment. It reads its arguments and takes an item handed over
 * through a static bridge field. When no item was handed over, it fetches the feed at the given
 * URL and picks the entry whose link path matches the given link. The chosen item fills the title,
 * date and creator views. Its description, rewritten by a URL helper and wrapped in header and
 * footer strings from settings, is loaded into a WebView whose tapped links open a separate in-app
 * browser fragment. A loading group stays visible until the body is ready, and the scroll offset
 * is kept in a field and restored after each page load.
 */
package com.seldezo.androidstudiotemplate;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.seldezo.androidstudiotemplate.model.RSSItem;
import com.seldezo.androidstudiotemplate.util.ActivityBridgeData;
import com.seldezo.androidstudiotemplate.util.JsonCacheManagerBuilder;
import com.seldezo.androidstudiotemplate.util.ReplaceDestURLUtil;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.model.BaseRSSModel;
import com.quanovo.libv2.model.RSSElementModel;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.net.JsonCacheManager;
import com.quanovo.libv2.setting.AppSettingManager;
import com.quanovo.libv2.util.Log;
import com.quanovo.libv2.view.ObservableScrollView;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RSSDetailFragment extends EFBaseFragment {

	public static final String EXTRAS_TITLE = "extras_title";
	public static final String EXTRAS_RSS_URL = "extras_rss_url";
	public static final String EXTRAS_LINK = "link";
	public static final String EXTRAS_CREATOR = "creator";
	public static final String EXTRAS_ARTICLE = "article";

	private static final String TAG = "RSSDetailFragment";

	private String mTitle = null;
	private boolean mArticle = false;
	private String mRSSurl;
	/**
	 * Last vertical offset of the scroll view. It is held on the fragment rather than the view, so
	 * it can be reapplied when the view is rebuilt and the page loads again.
	 */
	private int mScrollY;
	public String mLink;
	public String mCreator;
	private final boolean mIsShowingContent = false;

	private JsonCacheManager mClient;
	private HttpImageCacheManager mHICM;
	private AppSettingManager mSetting;
	private SimpleDateFormat mFormat;

	private ViewGroup mGroupLoading, mGroupBody;
	private ImageView mImageView;
	private TextView mTextTitle, mTextDate, mTextCreator;
	private ObservableScrollView mScrollView;
	private WebView mWebView;
	private RSSItem mRSSItem;

	private FailOverOnLoadListener<BaseRSSModel> mRssListAtFirstListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mClient = JsonCacheManagerBuilder.build(getActivity());
		mHICM = new HttpImageCacheManager(getActivity());
		mSetting = new AppSettingManager(getActivity());
		mFormat = new SimpleDateFormat(getActivity().getResources().getString(
				R.string.format_date));

		// Arguments are required and a missing bundle throws. Single absent keys only give null
		// strings, or false for the article flag.
		Bundle extras = getArguments();
		if (extras == null) {
			throw new RuntimeException("need EXTRAS_TITLE");
		}
		mTitle = extras.getString(EXTRAS_TITLE);
		mArticle = extras.getBoolean(EXTRAS_ARTICLE, false);
		mRSSurl = extras.getString(EXTRAS_RSS_URL);
		mLink = extras.getString(EXTRAS_LINK);
		mCreator = extras.getString(EXTRAS_CREATOR);

		// 外部からデータをもらう
		mRSSItem = ActivityBridgeData.rssItem;
		// Clearing the static hands the item over once. A later instance that finds null fetches
		// the feed instead.
		ActivityBridgeData.rssItem = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_rss_detail, container,
				false);

		// 全体のローディングのグループ
		mGroupLoading = (ViewGroup) view.findViewById(R.id.group_loading);
		mGroupBody = (ViewGroup) view.findViewById(R.id.group_body);

		// ヘッダー
		if (mTitle != null && !"".equals(mTitle)) {
			TextView t = (TextView) view.findViewById(R.id.header_text_title);
			t.setText(mTitle);
		}
		view.findViewById(R.id.header_button_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						getActivity().getSupportFragmentManager()
								.popBackStack();
					}
				});

		// アーティクルボタン（タブ）か、ニュースボタンか
		view.findViewById(R.id.fragment_rss_detail_button_article)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Outside article mode this opens a list fragment in article mode with the
						// same feed URL and creator. Inside article mode it pops back to that list
						// instead of stacking another one.
						if (!mArticle) {
							Fragment fragment = new RSSListFragment();
							Bundle args = new Bundle();
							args.putBoolean("extra_show_menu", false);
							args.putString("extra_title",
									getString(R.string.title_article));
							args.putString(
									"extra_rss_url",
									mRSSurl);
							args.putString(
									"creator", mCreator);
							args.putBoolean("article",
									true);
							fragment.setArguments(args);
							((EFBaseActivity) getActivity()).showFragment(fragment);
						} else {
							getActivity().getSupportFragmentManager()
									.popBackStack();
						}
					}
				});

		// 詳細データ
		mTextTitle = (TextView) view
				.findViewById(R.id.fragment_rss_detail_text_title);
		mImageView = (ImageView) view
				.findViewById(R.id.fragment_rss_detail_image_thrumb);
		mTextDate = (TextView) view
				.findViewById(R.id.fragment_rss_detail_text_date);
		mTextCreator = (TextView) view
				.findViewById(R.id.fragment_rss_detail_text_creator);
		mScrollView = (ObservableScrollView) view
				.findViewById(R.id.fragment_rss_detail_scrollview);

		mWebView = (WebView) view
				.findViewById(R.id.fragment_rss_detail_webview);
		mWebView.setVerticalScrollbarOverlay(true);
		mWebView.setBackgroundColor(0);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true cancels the WebView's own navigation, so each tapped link pushes
				// a new browser fragment with an empty title.
				Fragment fragment = new InAppBrowzerFragment();
				Bundle args = new Bundle();
				args.putString("title", "");
				args.putString("url", url);
				fragment.setArguments(args);
				((EFBaseActivity) getActivity()).showFragment(fragment);
				return true;
			};

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// 描画後にスクロール位置を復元し、以降の位置を記録する
				new Handler()
						.postDelayed(
								new Runnable() {
									@Override
									public void run() {
										// The listener is installed only after the restore, so
										// scroll events fired while the page was still loading,
										// such as offset 0, cannot overwrite the saved value
										// first. Zero means the top, so no scroll is needed.
										if (mScrollY > 0) {
											mScrollView.scrollTo(0, mScrollY);
										}
										mScrollView
												.setOnScrollViewListener(new ObservableScrollView.ScrollViewListener() {
													@Override
													public void onScrollChanged(
															ObservableScrollView scrollView,
															int x, int y,
															int oldx, int oldy) {
														mScrollY = y;
													}
												});
									}
								}, 500);
			};

		});

		setupListeners();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Hides the tab menu while this fragment is started; onStop shows it again, so the two
		// calls stay paired.
		if (getActivity() != null)
			((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(false);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (getActivity() != null)
			((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume()");
		// Each resume shows the loading group first. After the first successful fetch mRSSItem is
		// set, so later resumes redisplay it without a network request.
		mGroupLoading.setVisibility(View.VISIBLE);
		mGroupBody.setVisibility(View.GONE);
		if (mRSSItem == null) {
			requestListData();
		} else {
			showDetail();
		}
	}

	@Override
	public void initUI() {
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
		return false;
	}

	@Override
	public void reloadWithData(Bundle bundle) {
	}

	// ---------------------------------------------------------------------
	// イベントハンドラ
	// ---------------------------------------------------------------------
	private void setupListeners() {
		mRssListAtFirstListener = new FailOverOnLoadListener<BaseRSSModel>(
				getActivity(), mClient) {
			@Override
			public void onLoad(String url, BaseRSSModel model) {
				for (RSSElementModel element : model.getData()) {
					// The two placeholders differ, so if either link fails to parse, including a
					// null mLink, the paths compare unequal and the element is skipped. Both paths
					// are assigned only after both URLs parse, so a half-parsed pair also keeps
					// the placeholders.
					String param1 = "a";
					String param2 = "b";
					try {
						URL url1 = new URL(element.getElementValue("link"));
						URL url2 = new URL(mLink);
						param1 = url1.getPath();
						param2 = url2.getPath();
					} catch (Exception e) {
					}
					// Only the path part is compared, so links that differ in scheme, host or
					// query string still match.
					if (!param1.equals(param2)) {
						continue;
					}
					mRSSItem = new RSSItem(element, mRSSurl);
					// The first matching element wins and later duplicates are ignored.
					break;
				}
				// With no match, showDetail is never called and the loading group stays visible.
				if (mRSSItem != null) {
					showDetail();
				}
			}
		};
	}

	// ---------------------------------------------------------------------
	// HTTPデータ取得
	// ---------------------------------------------------------------------
	private void requestListData() {
		// The listener is created in onCreateView through setupListeners, which runs before
		// onResume, so it is set by the time this is called.
		mClient.requestGet(mRSSurl, BaseRSSModel.class, mRssListAtFirstListener);
	}

	private void showDetail() {
		// タイトル
		String text = mRSSItem.getTitle();
		if (text != null && !"".equals(text)) {
			mTextTitle.setText(text);
		}
		// 日付
		Date d = mRSSItem.getPubDateInDate();
		if (d != null) {
			text = mFormat.format(d);
			mTextDate.setText(text);
		}
		// クリエイター
		if (mCreator == null) {
			mCreator = mRSSItem.getCreator();
		}
		if (mCreator != null) {
			mTextCreator.setText(mCreator);
		}
		// サムネイル
		mImageView.setVisibility(View.GONE);
		// ウェブビュー
		String html = mRSSItem.getDescription();
		Log.d("TEST", "html:" + html);
		ReplaceDestURLUtil replaceUtil = new ReplaceDestURLUtil(html, mRSSurl);
		html = replaceUtil.getAfterContent();
		String header = mSetting.getString("pref_wrapper_header");
		String footer = mSetting.getString("pref_wrapper_footer");
		// A null or empty description leaves the WebView blank, but the body is still revealed
		// below. A null header or footer is skipped on its own.
		if (html != null && !"".equals(html)) {
			if (header != null) {
				html = header + html;
			}
			if (footer != null) {
				html = html + footer;
			}
			// Finishing this load triggers onPageFinished, which restores the saved scroll offset.
			mWebView.loadDataWithBaseURL(
					null, // Base URL for this data
					html, // The HTML code
					"text/html", // MIME Type of content
					"UTF-8", // Encoding mentioned in HTML code
					null); // history URL
		}
		mGroupLoading.setVisibility(View.GONE);
		mGroupBody.setVisibility(View.VISIBLE);
	}

}

/*
 * Shows one message in full. onCreate reads the message id, title and MIME type from the arguments
 * and takes any message passed in through ActivityBridgeData. onCreateView builds the header, the
 * scroll view and the WebView, and installs the load listeners. onResume then either fetches the
 * detail by id or draws it at once. showDetail is the single rendering path: it fills the title,
 * date, sender line and lead image, then turns the body into HTML, links phone numbers and loads
 * the result into the WebView inside stored wrapper markup. mScrollY is shared between the scroll
 * listener and the page-load callback, so the reading position comes back after the body reloads.
 */
package com.seldezo.androidstudiotemplate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldezo.androidstudiotemplate.model.BrandData;
import com.seldezo.androidstudiotemplate.model.HTMLWrapperModel;
import com.seldezo.androidstudiotemplate.model.ImageData;
import com.seldezo.androidstudiotemplate.model.MessageData;
import com.seldezo.androidstudiotemplate.model.MessageDetailModel;
import com.seldezo.androidstudiotemplate.model.ShopListModel;
import com.seldezo.androidstudiotemplate.util.ActivityBridgeData;
import com.seldezo.androidstudiotemplate.util.EverforthSendLog;
import com.seldezo.androidstudiotemplate.util.JsonCacheManagerBuilder;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.seldezo.androidstudiotemplate.util.SLConst;
import com.seldezo.androidstudiotemplate.util.SendLogModelBuilder;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.model.BaseCacheModel;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.net.JsonCacheManager;
import com.quanovo.libv2.setting.AppSettingManager;
import com.quanovo.libv2.util.Log;
import com.quanovo.libv2.util.S3ImageUrl;
import com.quanovo.libv2.view.InBoxImageView;
import com.quanovo.libv2.view.ObservableScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * メッセージ詳細
 */
public class MessageDetailFragment extends EFBaseFragment {

	/**
	 * Argument keys. EXTRA_ID is required, and onCreate throws without it. The title and MIME type
	 * may be absent.
	 */
	public static final String EXTRA_ID = "extra_id";
	public static final String EXTRA_TITLE = "extra_title";
	public static final String EXTRA_MIMETYPE = "extra_mimetype";

	private static final String TAG = "MessageDetailFragment";

	private TextView mTextTitle;
	private TextView mTextDate;
	private TextView mTextBrandShop;
	private ImageView mImageView;
	private WebView mWebView;
	private JsonCacheManager mClient;
	private HttpImageCacheManager mHICM;
	/**
	 * Three display formats chosen by message age in getDate. The second is used under one day,
	 * the third under a week, and the first for anything older.
	 */
	private SimpleDateFormat mFormatForMessage;
	private SimpleDateFormat mFormatForMessage2;
	private SimpleDateFormat mFormatForMessage3;
	private MessageData mMessageData;
	private ObservableScrollView mScrollView;
	private ViewGroup mGroupLoading;
	private ViewGroup mGroupBody;
	private RequestUrlUtil mRequestURL;
	private FailOverOnLoadListener<BaseCacheModel> mMessageLikeListener;
	private FailOverOnLoadListener<MessageDetailModel> mMessageDetailListener;
	private FailOverOnLoadListener<HTMLWrapperModel> mHTMLWrapperListener;
	/**
	 * Last scroll offset of the body. It lives on the fragment rather than the view, so it
	 * survives view recreation and is applied again once the page finishes loading.
	 */
	private int mScrollY;
	private String mTitle;
	private String mMessageId;
	private String mMimeType;
	private AppSettingManager mSetting;
	private TopActivity mTopActivity;
	private SimpleDateFormat mFormat;

	public MessageDetailFragment() { }

	@Override
	public void onCreate(Bundle inSavedInstanceState) {
		super.onCreate(inSavedInstanceState);
		mTopActivity = (TopActivity)getActivity();
		mFormatForMessage = new SimpleDateFormat(getString(R.string.format_date_3));
		mFormatForMessage2 = new SimpleDateFormat(getString(R.string.format_date_4));
		mFormatForMessage3 = new SimpleDateFormat(getString(R.string.format_date_5));
		mClient = JsonCacheManagerBuilder.build(getActivity());
		mHICM = new HttpImageCacheManager(getActivity());
		mSetting = new AppSettingManager(getActivity());
		mFormat = new SimpleDateFormat(getActivity().getResources().getString(R.string.format_date));

		// Missing arguments and a missing id both fail fast, so every later step can rely on
		// mMessageId being set.
		Bundle param = this.getArguments();
		if (param == null) {
			throw new RuntimeException("need EXTRA_ID");
		} else {
			this.mMessageId = param.getString(EXTRA_ID);
			this.mMimeType = param.getString(EXTRA_MIMETYPE);
			if (this.mMessageId == null) {
				throw new RuntimeException("need EXTRA_ID");
			} else {
				this.mTitle = param.getString(EXTRA_TITLE);
				this.mMessageData = ActivityBridgeData.messageData;
				// The static hand-off is cleared right after it is read, so a later detail screen
				// cannot pick up this message.
				ActivityBridgeData.messageData = null;

				mRequestURL = new RequestUrlUtil();
				mRequestURL.setUrl(AppConfig.getURLMessageDetailForGET());
				mRequestURL.putParam("id", mMessageId);

				// If a message arrived through the bridge, the detail URL is still requested twice
				// with no listener: once bypassing the cache and once through it. Nothing here
				// consumes those responses; the screen is drawn from the bridge data in onResume.
				if (mMessageData != null) {
					mClient.requestCachelessGet(mRequestURL.getGetUrl(), MessageDetailModel.class, null);
					mClient.requestGet(mRequestURL.getGetUrl(), MessageDetailModel.class, null);
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inInflater, ViewGroup inContainer, Bundle inSavedInstanceState) {
		View rootView = inInflater.inflate(R.layout.fragment_message_detail, inContainer, false);

		rootView.findViewById(R.id.header_button_menu).setVisibility(View.GONE);
		rootView.findViewById(R.id.header_button_back).setVisibility(View.VISIBLE);

		ImageView imageInfo = (ImageView) rootView.findViewById(R.id.header_image_info);
		imageInfo.setVisibility(View.VISIBLE);
		imageInfo.setImageResource(R.drawable.header_ttl_message);

		this.mGroupLoading = (ViewGroup) rootView.findViewById(R.id.group_loading);
		this.mGroupBody = (ViewGroup) rootView.findViewById(R.id.group_body);

		// The header title is replaced only by a non-empty argument; otherwise the layout's own
		// text stays.
		if (mTitle != null && !"".equals(mTitle)) {
			TextView title = (TextView) rootView.findViewById(R.id.header_text_title);
			title.setText(mTitle);
		}

		rootView.findViewById(R.id.header_button_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EFBaseActivity activity = ((EFBaseActivity) getActivity());
				activity.sideMenuOpen(view);
			}
		});
		rootView.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});

		this.mTextTitle = (TextView) rootView.findViewById(R.id.fragment_message_detail_text_title);
		this.mImageView = (ImageView) rootView.findViewById(R.id.fragment_message_detail_image_thrumb);
		this.mTextDate = (TextView) rootView.findViewById(R.id.fragment_message_detail_text_date);
		this.mTextBrandShop = (TextView) rootView.findViewById(R.id.list_row_message_detail_text_name);
		this.mScrollView = (ObservableScrollView) rootView.findViewById(R.id.fragment_message_detail_scrollview);
		this.mWebView = (WebView)rootView.findViewById(R.id.fragment_message_detail_webview);

		// JavaScript is on and the background is transparent, so wrapper markup can script and
		// style the body over the fragment's own background.
		this.mWebView.setVerticalScrollbarOverlay(true);
		this.mWebView.setBackgroundColor(Color.TRANSPARENT);
		this.mWebView.getSettings().setJavaScriptEnabled(true);

		WebViewClient client = new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A tel: URL anywhere in the string goes to a view intent, which is where the
				// phone links added in showDetail end up.
				if(url.indexOf("tel:") > -1) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				// Other links are logged as a link tap from the message detail before opening.
				// This reads mMessageData, which is already set by the time any body content has
				// been loaded.
				EverforthSendLog.getInstance(getActivity()).sendLinkAction(mTopActivity, SendLogModelBuilder.getActionLinkTapLogModel(
						SLConst.UAConst.MediaContext.MESSAGE_DETAIL,
						url,
						SLConst.UAConst.Mediator.MESSAGE,
						mMessageData.getId()));
				// The browser screen runs in SubActivity, so leaving it comes back to this detail.
				Intent intent = new Intent(getActivity(), SubActivity.class);
				intent.putExtra("extras_fragment_name", "InAppBrowzerFragment");
				intent.putExtra("title", "");
				intent.putExtra("url", url);
				startActivity(intent);
				// Returning true keeps the WebView itself from navigating, so the body stays on
				// screen.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Handler handler = new Handler();
				// The delay gives the loaded page time to take its height before the saved offset
				// is applied. The listener is attached only afterwards, and from then on every
				// scroll updates mScrollY.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(mScrollY > 0) {
							mScrollView.scrollTo(0, mScrollY);
						}
						mScrollView.setOnScrollViewListener(new ObservableScrollView.ScrollViewListener() {
							@Override
							public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
														int oldx, int oldy) {
								mScrollY = y;
							}
						});
					}
				}, 500);
			}
		};
		this.mWebView.setWebViewClient(client);

		// Must run here, before onResume, which passes mMessageDetailListener to the request.
		setupListeners();

		return rootView;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false leaves every key event, including back, unconsumed.
		return false;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The tab menu is hidden while this screen is started and shown again in onStop, so the
		// two calls stay paired.
		if (getActivity() != null) {
			((EFBaseActivity)getActivity()).setVisibleTabMenuWithAnim(false);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (getActivity() != null) {
			((EFBaseActivity)getActivity()).setVisibleTabMenuWithAnim(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume()");
		// The loading panel shows on every resume and is swapped for the body only at the end of
		// showDetail.
		mGroupLoading.setVisibility(View.VISIBLE);
		mGroupBody.setVisibility(View.GONE);
		if (mMessageData == null) {
			// With no data yet, the detail is fetched by id and the listener calls showDetail.
			// With bridge data, drawing happens immediately.
			mClient.requestGet(mRequestURL.getGetUrl(), MessageDetailModel.class, mMessageDetailListener);
		} else {
			showDetail();
		}
	}

	/**
	 * 通信結果を受け取るリスナーを設定します。
	 */
	private void setupListeners() {

		this.mMessageLikeListener = new FailOverOnLoadListener<BaseCacheModel>(getActivity(), this.mClient) {

			@Override
			public void onLoad(String inUrl, BaseCacheModel inModel) {
				Log.d(TAG, "mMessageLikeListener onLoad()");
			}
		};

		this.mMessageDetailListener = new FailOverOnLoadListener<MessageDetailModel>(getActivity(), this.mClient) {

			@Override
			public void onLoad(String inUrl, MessageDetailModel inModel) {
				Log.d(TAG, "mMessageDetailListener onLoad()");
				// The fetched data replaces the field, so later resumes skip the request and
				// redraw from memory.
				MessageDetailFragment.this.mMessageData = inModel.getData();
				showDetail();
			}
		};
	}

	@Override
	public void initUI() { }

	/**
	 * 詳細データを元にUI更新
	 */
	private void showDetail() {
		// The response can arrive after the fragment is detached, and the resource lookups below
		// need an attached activity.
		if (!isAdded()) {
			return;
		}
		if(mMessageData == null) {
			return;
		}
		if (getActivity() != null) {
			((EFBaseActivity)getActivity()).checkNewStatus();
		}
		String title = this.mMessageData.getTitle();
		if (title != null && !"".equals(title)) {
			this.mTextTitle.setText(title);
		} else {
			this.mTextTitle.setText(getActivity().getResources().getString(R.string.message_unknown_text));
		}

		String date = getDate(this.mMessageData);
		this.mTextDate.setText(date);

		// Only the first brand and first shop are shown, and each lookup is guarded separately, so
		// a failure in one still leaves the other.
		String brandName = "";
		String shopName = "";
		try {
			ArrayList<BrandData> brands = this.mMessageData.getBrands();
			if (brands != null && brands.size() > 0) {
				brandName = brands.get(0).getName();
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		try {
			ArrayList<ShopListModel.ShopData> shops = this.mMessageData.getShops();
			if (shops != null && shops.size() > 0) {
				shopName = shops.get(0).getName();
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}

		// For example, brand "A" and shop "B" give the from-text, then A, the separator text, then
		// B. Brand "A" alone gives the from-text and A. A shop without a brand still takes the
		// third form, with an empty brand.
		if (brandName.equals("") && shopName.equals("")) {
			// ブランド、ショップとも不明になるため、“不明”とする
			this.mTextBrandShop.setText(getActivity().getResources().getString(R.string.message_unknown_text));
		} else if (shopName.equals("")) {
			// ブランドのみの場合、ブランド名だけを表示する
			this.mTextBrandShop.setText(getActivity().getResources().getString(R.string.message_from_text) + " " + brandName);
		} else {
			// ショップがある場合、“{ブランド} - {ショップ}”とする
			this.mTextBrandShop.setText(getActivity().getResources().getString(R.string.message_from_text) + " " + brandName + " " + getActivity().getResources().getString(R.string.message_punctuation_text) + " " + shopName);
		}

		ArrayList<ImageData> images = this.mMessageData.getImages();
		if (images != null && images.size() > 0 && images.get(0).getUrl() != null) {

			String url = images.get(0).getUrl();
			String newUrl = S3ImageUrl.changeToDefaultImage(url);

			// The view stays hidden until the callback sets the aspect ratio and bitmap and shows it.
			this.mImageView.setVisibility(View.GONE);
			this.mHICM.request(newUrl, this.mImageView, R.anim.image_faidin, new HttpImageCacheManager.OnLoadImageListener() {

				@Override
				public boolean onLoadImage(Bitmap inBitmap, boolean inFirstRequestUrl, String inUrl, ImageView inImageView, View inParentContentView, Animation inAnimation) {
					if (inBitmap != null) {
						// The width-to-height ratio sizes the box to the picture; for example, an
						// 800×600 bitmap gives 1.333. The cast requires the layout view to be an
						// InBoxImageView.
						float newRatio = (float)inBitmap.getWidth() / inBitmap.getHeight();
						if (inImageView != null) {
							((InBoxImageView) inImageView).setWidthDivHeightRatio(newRatio);
							inImageView.setImageBitmap(inBitmap);
							inImageView.setVisibility(View.VISIBLE);
						}
					} else {
						inImageView.setVisibility(View.GONE);
					}
					return true;
				}

				@Override
				public boolean onFailDownload(String inUrl, ImageView inImageView,
						View inParentContentView, Animation inAnimation) {
					return false;
				}
			});
		} else {
			this.mImageView.setVisibility(View.GONE);
		}

		String content = this.mMessageData.getContent();
		// Non-HTML bodies get tabs and line breaks turned into <br/>, so the plain-text layout
		// survives inside the WebView.
		if (!"text/html".equals(mMimeType)) {
			content = content.replaceAll("\t", "<br/>");
			content = content.replaceAll("\n", "<br/>");
			content = content.replaceAll("\r\n", "<br/>");
			content = content.replaceAll("\n", "<br/>");
		}

		// 本文中の電話番号らしき文字列を tel: リンクに置き換える
		String preContent = Html.fromHtml(content, null, null).toString();
		// Alternatives are tried left to right at each position. For example, "03-1234-5678" fails
		// the first pattern, because it needs three leading digits, and matches the second as a
		// whole.
		String regExStr = "(\\d{3}-\\d{4}-\\d{4}|\\d{2,5}-\\d{1,4}-\\d{4}|\\d{11}|0\\d0-\\d{4}-\\d{4}|[0-9-]{6,9}|[0-9-]{12}|\\d{1,4}-\\d{4})";
		Pattern p = Pattern.compile(regExStr);

		// When the text holds a number, linking runs once over the text between tags, so attribute
		// text is left alone and each number is wrapped once.
		if (p.matcher(preContent).find()) {
			StringBuffer linked = new StringBuffer();
			// The body is split into tags and text runs. Only the text runs are rewritten, so
			// attribute values and URLs inside tags are never wrapped.
			Matcher tm = Pattern.compile("<[^>]*>|[^<]+").matcher(content);
			while (tm.find()) {
				String seg = tm.group();
				// quoteReplacement is needed because appendReplacement would otherwise read any $
				// or backslash in the segment as a group reference.
				tm.appendReplacement(linked, Matcher.quoteReplacement(seg.startsWith("<") ? seg : p.matcher(seg).replaceAll("<a href=\"tel:$1\">$1</a>")));
			}
			tm.appendTail(linked);
			content = linked.toString();
		}

		// Prefに保存されたWrapperタグで本文を囲む
		String header = mSetting.getString("pref_wrapper_header");
		String footer = mSetting.getString("pref_wrapper_footer");
		// An empty body loads nothing and leaves the WebView's visibility unchanged, but the
		// loading panel is still swapped for the body below.
		if (content != null && !"".equals(content)) {
			if (header != null) {
				content = header + content;
			}
			if (footer != null) {
				content = content + footer;
			}
			// Only this exact-case doctype string is stripped from the wrapped page.
			content = content.replace("<!DOCTYPE HTML>", "");
			// With a null base URL, relative links in the body have no site to resolve against.
			this.mWebView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
			this.mWebView.setVisibility(View.VISIBLE);
		}
		this.mGroupLoading.setVisibility(View.GONE);
		this.mGroupBody.setVisibility(View.VISIBLE);
	}

	@Override
	public void reloadWithData(Bundle inArguments) { }

	/**
	 * @param inMessage メッセージ
	 * @return 公開日時の表示用文字列
	 */
	public String getDate(MessageData inMessage) {
		String result = "";
		if (inMessage == null) {
			result = "";
		} else {

			// The age is measured from the value of getPublicAtInDateOnlyDay, but each branch
			// formats the full getPublicAtInDate. For example, a diff of 30 hours falls in the
			// second branch and shows the yesterday text, and a diff of 3 days uses the third
			// format.
			long older = inMessage.getPublicAtInDateOnlyDay().getTime();
			long now = System.currentTimeMillis();

			long diff = now - older;

			if (diff < (1000 * 60 * 60 * 24)) {

				result = this.mFormatForMessage2.format(inMessage.getPublicAtInDate());
			} else if (diff < (1000 * 60 * 60 * 24 * 2)) {

				result = getActivity().getResources().getString(R.string.message_date_text_yesterday);
			} else if (diff < (1000 * 60 * 60 * 24 * 7)) {

				result = this.mFormatForMessage3.format(inMessage.getPublicAtInDate());
			} else {

				result = this.mFormatForMessage.format(inMessage.getPublicAtInDate());
			}
		}
		return result;
	}
}

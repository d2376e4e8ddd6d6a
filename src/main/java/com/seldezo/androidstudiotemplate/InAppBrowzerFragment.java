/*
 * Shows a web page inside the app in a WebView fragment, or, when the top_layout argument is
 * false, opens the URL in an external viewer and leaves. Arguments read in onCreate drive the
 * layout and header choices in onCreateView, where the WebView, its page client and the navigation
 * buttons are wired. onStart then loads the URL, or restores the history saved in onDestroyView.
 * The page client keeps isLoading, the header title and the back/forward buttons in step with each
 * load. It also fills stored login fields on same-host HTTPS pages, and for URLs that pass
 * isOnline it copies the cookie string into a JSON preference that loadCookie replays before the
 * first load.
 */
package com.seldezo.androidstudiotemplate;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.seldezo.androidstudiotemplate.dialog.CustomDialog;
import com.seldezo.androidstudiotemplate.util.EverforthSendLog;
import com.seldezo.androidstudiotemplate.util.SLConst;
import com.seldezo.androidstudiotemplate.util.SendLogModelBuilder;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 외부Browzer에서 오픈해야 하는 경우, 내부 Browzer에서 해당 페이지를 호출해야 하는 경우 어플리케이션 내부에서 WEB을 사용할 경우 동작하는 browz
 * er 
 */
public class InAppBrowzerFragment extends EFBaseFragment {
	private static final String TAG = "InAppBrowzerFragment";
	public static final String EXTRA_ITEM_ID = "item_id";
	public static final String EXTRA_TITLE_IMAGE_MODE = "title_image_mode";
	public static final String EXTRA_TITLE_IMAGE = "title_image";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_SHOW_MENU = "show_menu";
	public static final String EXTRA_TOP_LAYOUT = "top_layout";
	public static final String EXTRA_PUT_USERAGENT = "put_useragent";
	public static final String EXTRA_APPEND_URL_PARAMS = "extra_append_url_params";
	public static final String EXTRAS_MODE = "extra_mode"; // MODE_POP_ALL
	public static final String MODE_POP_ALL = "mode_pop_all";
	private boolean mTitleImageMode;
	private String mTitleImage;
	public String mTitle;
	protected String mURL;

	private String mModeString;

	/**
	 * Private and never reassigned here, so as false it makes onCreateView take the header-close
	 * layout and branches.
	 */
	private boolean isCloseBtnAtMenu = false;
	private boolean mUseragentFlag = false;
	/**
	 * WebView history written by onDestroyView. It stays null until the first view is destroyed,
	 * so the first onStart loads mURL instead of restoring.
	 */
	private Bundle mWebState;
	public TextView mHedaderTitle;
	private String scanId;
	private ImageButton mReloadIButton;

	public ImageButton mWebButton;
	public ImageButton mCloseIButton;
	private ImageButton mPrevIButton;
	private ImageButton mNextIButton;
	public WebView mWebView;
	private Handler mHandler = new Handler();
	/**
	 * Set true in onPageStarted, and false in onPageFinished and when the view is built.
	 */
	public boolean isLoading;
	private boolean mShowMenu = false;
	private boolean mTopLayout = false;

	/**
	 * Process-wide CookieManager, assigned in onCreateView; saveCookie and loadCookie dereference
	 * it, so the view must exist before they run.
	 */
	private CookieManager cookieManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Arguments are optional; with none, every field keeps its default, mURL stays null and no
		// external viewer is launched.
		if (bundle != null) {
			mTitleImageMode = bundle.getBoolean(EXTRA_TITLE_IMAGE_MODE, false);
			mTitleImage = bundle.getString(EXTRA_TITLE_IMAGE);
			mTitle = bundle.getString(EXTRA_TITLE);
			mShowMenu = bundle.getBoolean(EXTRA_SHOW_MENU, false);
			mTopLayout = bundle.getBoolean(EXTRA_TOP_LAYOUT, false);
			mURL = bundle.getString(EXTRA_URL);
			mUseragentFlag = bundle.getBoolean(EXTRA_PUT_USERAGENT, false);
			mModeString = bundle.getString(EXTRAS_MODE);

			// A tab's page (top_layout) shows in the WebView; any other URL opens in an external
			// browser and this screen is left
			if (!mTopLayout) {
				Uri uri = Uri.parse(mURL);
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
				goBack();
			}
		}
	}

	private String setAppendParams(String url, String appendParams) {
		StringBuffer tempUrl = new StringBuffer(url);
		if (appendParams != null && !"".equals(appendParams)) {
			try {
				URL reqUrl = new URL(url);
				String query = reqUrl.getQuery();
				if (query != null && !"".equals(query)) {
					tempUrl.append("&" +appendParams);
				} else {
					tempUrl.append("?"+appendParams);
				}
			} catch (Exception e) {

			}
		}

		Log.d("TEST", "url:" + tempUrl.toString());
		return tempUrl.toString();
	}

	public boolean isOnline() {
		// A plain substring check, so the marker may appear anywhere in mURL, query included; this
		// decides whether cookies are persisted.
		return mURL != null && mURL.contains("store.example");
	}

	/**
	 * Keeps one cookie header string per exact URL string in a JSON object under the "key_cookie"
	 * setting. A repeated URL overwrites its entry, a null cookie stores nothing, and stored text
	 * that fails to parse is replaced by a new object, dropping older entries.
	 */
	public void saveCookie(String url) {
		String cookie = cookieManager.getCookie(url);
		if(cookie == null){
			return;
		}
		Log.d("", cookie);
		String cookies = mSetting.getString("key_cookie");
		JSONObject jsonCookies = new JSONObject();
		if (cookies != null && cookies.length() > 0) {
			try {
				jsonCookies = new JSONObject(cookies);
			} catch (JSONException e) {}
		}
		try {
			// JSON으로 Cookie 저장하는 방식
			jsonCookies.put(url, cookie);
			mSetting.setString("key_cookie", jsonCookies.toString());
		} catch (JSONException e) {}
	}

	/**
	 * Replays each stored URL-to-cookie entry into the CookieManager before the first load. Stored
	 * text that does not parse sets nothing; a failure partway through the keys leaves earlier
	 * entries set.
	 */
	public void loadCookie() {
		String cookies = mSetting.getString("key_cookie");
		if (cookies != null) {
			try {
				JSONObject jsonCookies = new JSONObject(cookies);
				Iterator<String> iterator = jsonCookies.keys();
				while(iterator.hasNext()){
					String key = iterator.next();
					String value  = jsonCookies.getString(key);
					cookieManager.setCookie(key, value);
				}
			} catch (JSONException e) {
			}
		}
	}


	@Override
	public void onPause() {
		super.onPause();
		// Saves cookies for the starting URL mURL, not the page now shown; later pages are saved
		// as they finish loading.
		if(isOnline()){
			saveCookie(mURL);
		}
	}

	@Override
	public void initUI() {
	}

	/**
	 * Runs only when both the stored account id and password are non-empty. The asset script.js is
	 * read as a String.format template, its lines joined with no separator, so a line break cannot
	 * end a statement in it. The template is filled first with "uid" and the account id, then with
	 * "pwd" and the password. If the asset cannot be read, fileStr stays empty and both formatted
	 * scripts are empty.
	 */
	public void saveLogin() {
		String accountId = mSetting.getString("pref_customasynchttpclient_members_account_id");
		String password = mSetting.getString("pref_customasynchttpclient_members_password");
		if(accountId.length() > 0 && password.length() > 0){

			String fileStr = "";
			try {
				InputStream is = getContext().getAssets().open("script.js");
				BufferedReader bf = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String content = "";
				String line = bf.readLine();
				while (line != null) {
					content += line;
					line = bf.readLine();
				}
				fileStr = content;
				bf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// The template's first %s takes the field name and the second takes the value.
			String javaScript = String.format(fileStr,"uid",accountId);
			mWebView.evaluateJavascript(javaScript, null);
			javaScript = String.format(fileStr,"pwd",password);
			mWebView.loadUrl(javaScript);
			mWebView.evaluateJavascript(javaScript, null);
		}
	}

	/**
	 * Builds the screen from the fields set in onCreate: the layout, header, close button, WebView
	 * settings, cookie acceptance, page client and button handlers. The handlers use fields
	 * assigned only here, so mWebView and the buttons are null until this runs.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = null;
		if (isCloseBtnAtMenu) {
			v = inflater.inflate(R.layout.fragment_inapp_browzer_closebtn_at_menu, container, false);
		} else {
			v = inflater.inflate(R.layout.fragment_inapp_browzer, container, false);
		}

		FrameLayout titleFrame = (FrameLayout) v.findViewById(R.id.group_title);
		ImageView img = (ImageView) v.findViewById(R.id.header_image_info);
		mHedaderTitle = (TextView) v.findViewById(R.id.header_text_title);
		// In image mode the text title is hidden, and "MEMBERS" or "ONLINE_STORE" selects the
		// header drawable; other values leave the layout's image. The end of this method makes the
		// text title visible again.
		if (mTitleImageMode) {
			mHedaderTitle.setVisibility(View.GONE);
			img.setVisibility(View.VISIBLE);
			if ("MEMBERS".equals(mTitleImage)) {
				v.findViewById(R.id.group_title).setVisibility(View.VISIBLE);
				img.setImageDrawable(getDrawableExtra(getResources(),
						R.drawable.header_ttl_members));

			} else if ("ONLINE_STORE".equals(mTitleImage)) {
				img.setImageDrawable(getDrawableExtra(getResources(),
						R.drawable.head_onlinestore));

			}
			img.setVisibility(View.VISIBLE);
		}
		v.findViewById(R.id.header_button_shop).setVisibility(View.GONE);

		// With the menu-bar layout the close button sits in the controls; otherwise the header
		// close button is used, hidden when the footer menu is shown.
		if (isCloseBtnAtMenu) {
			mCloseIButton = (ImageButton) v.findViewById(R.id.activity_inappbrowzer_button_close);
			v.findViewById(R.id.header_button_close).setVisibility(View.GONE);

			if (mShowMenu) {
				v.findViewById(R.id.footer_bottom).setVisibility(View.VISIBLE);
			}

		} else {
			mCloseIButton = (ImageButton) v
					.findViewById(R.id.header_button_close);
			if (mShowMenu) {
				v.findViewById(R.id.header_button_close)
						.setVisibility(View.GONE);
				v.findViewById(R.id.footer_bottom).setVisibility(View.VISIBLE);
			} else {
				v.findViewById(R.id.header_button_close).setVisibility(
						View.VISIBLE);
			}
		}

		mCloseIButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Inside TopActivity, mode_pop_all pops every sub-fragment, a top_layout page pops
				// one back stack entry, and any other page pops one sub-fragment. In any other
				// activity the back stack is popped. The activity is matched by its simple class
				// name, so a subclass with another name takes the last branch.
				if (getActivity().getClass().getSimpleName()
						.equals("TopActivity") && MODE_POP_ALL.equals(mModeString)) {
					((TopActivity) getActivity()).popAllSubFragments();
				} else if (getActivity().getClass().getSimpleName()
						.equals("TopActivity") && mTopLayout) {
					getActivity().getSupportFragmentManager().popBackStack();
				} else if (getActivity().getClass().getSimpleName()
						.equals("TopActivity")) {
					((TopActivity) getActivity()).popSubFragment();
				} else {
					getActivity().getSupportFragmentManager().popBackStack();
				}
			}
		});
		mWebView = (WebView) v.findViewById(R.id.activity_inappbrowzer_webview);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		final WebSettings mWSettings = mWebView.getSettings();
		
		mWSettings.setBuiltInZoomControls(true);
		mWSettings.setLoadWithOverviewMode(true); 
		mWSettings.setUseWideViewPort(true); 

		mWSettings.setJavaScriptEnabled(true);
		mWSettings.setBuiltInZoomControls(true);
		mWSettings.setSupportZoom(true);

		// Mixed-content mode exists from API 21.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {  ///API 21
			mWSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		// Sets a private zoom-controls field by reflection; if the settings class lacks that
		// field, the public setter turns built-in zoom controls off instead.
		try {
			Field f = mWSettings.getClass().getDeclaredField("mBuiltInZoomControls");
			f.setAccessible(true);
			f.set(mWSettings, false);
		} catch (Exception e) {
			e.printStackTrace();
			mWSettings.setBuiltInZoomControls(false);
		}

		cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// The third-party cookie setter exists from API 21.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			cookieManager.setAcceptThirdPartyCookies(mWebView,true);
		}
		isLoading = false;

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				isLoading = true;
				// The open-in-browser button stays disabled until the page finishes.
				mWebButton.setEnabled(false);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				isLoading = false;
				// Any HTTPS page on mURL's host counts, so saveLogin runs after every such page
				// finishes.
				if (isLoginPage(url)) {
					saveLogin();
				}
				if(isOnline()){
					saveCookie(url);
				}

				// A finished page with a non-empty title replaces the header text; untitled pages
				// keep the previous title.
				if (view.getTitle() != null && !view.getTitle().equals("")) {
					mTitle = view.getTitle();
					mHedaderTitle.setVisibility(View.VISIBLE);
					mHedaderTitle.setText(mTitle);
				}
				mWebButton.setEnabled(true);
				resetPrevNextButtonStatus();
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
			}
		});

		// Tab pages drop the title bar and show the bottom margin view under the controls.
		if (mTopLayout) {
			v.findViewById(R.id.group_title).setVisibility(View.GONE);
			v.findViewById(R.id.activity_inappbrowzer_group_controlls_margin_bottom).setVisibility(View.VISIBLE);
		}
		mPrevIButton = (ImageButton) v.findViewById(R.id.activity_inappbrowzer_button_prev);
		mNextIButton = (ImageButton) v.findViewById(R.id.activity_inappbrowzer_button_next);
		mReloadIButton = (ImageButton) v.findViewById(R.id.activity_inappbrowzer_button_reload);
		mReloadIButton.setOnClickListener(mReloadListener);
		mWebButton = (ImageButton) v
				.findViewById(R.id.activity_inappbrowzer_button_browzer);
		mWebButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final CustomDialog mDialog = new CustomDialog();
				mDialog.setResouce(R.layout.dialog_custom_open_webview);
				mDialog.setTitle(R.string.open_browser);
				mDialog.setOnClickCustomDialog(new CustomDialog.onClickCustomDialogListener() {

					@Override
					public void onClickCustomDialog(CustomDialog.CustomAction action) {
						// Only action 2 opens the WebView's current URL, not mURL, in an external
						// viewer; other actions just close the dialog.
						if (2 == action.action) {
							Uri uri = Uri.parse(mWebView.getUrl());
							Intent i = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(i);
						}
					}
				});
				mDialog.show(getFragmentManager(), getTag());
			}
		});
		mPrevIButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mWebView.goBack();
			}
		});
		mNextIButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mWebView.goForward();
			}
		});
		mHedaderTitle.setVisibility(View.VISIBLE);
		mHedaderTitle.setText(mTitle);

		// The new WebView has no history yet, so both buttons start disabled until a page
		// finishes.
		resetPrevNextButtonStatus();
		return v;
	}

	/**
	 * Sends a page-view log on every start, including returns from the background. A WebView that
	 * still has a page keeps it; otherwise the first start replays cookies and loads mURL, and a
	 * rebuilt view restores its saved history. The tab menu is hidden unless the page is a menu or
	 * tab page.
	 */
	@Override
	public void onStart() {
		super.onStart();
		sendUAForBrowser();
		if (mWebView.getUrl() != null) {
			// the view still holds its current page
		} else if(mWebState == null) {
			loadCookie();
			mWebView.loadUrl(mURL);
		}else {
			mWebView.restoreState(mWebState);
		}
		if (!(mShowMenu || mTopLayout) && getActivity() != null) {
			((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(false);
		}
	}

	/**
	 * Logs a browse view of mURL in the in-app browser context; the subclasses change only the
	 * context.
	 */
	public void sendUAForBrowser() {
		EverforthSendLog.getInstance(getActivity()).sendView(getActivity(),
				SendLogModelBuilder.getPageViewLogModelWithResourceName(
						SLConst.UAConst.Kind.BROWSE, SLConst.UAConst.MediaContext.APPBROWSER, "",
						SLConst.UAConst.Resouce.URL, "", mURL));
	}
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		// The same Bundle is reused across saves, and saving must happen before super tears the
		// view down.
		if(mWebState == null) {
			mWebState = new Bundle();
		}
		mWebView.saveState(mWebState);
		super.onDestroyView();
	}


	/**
	 * The WebView does not drive these buttons itself, so this runs after each finished page and
	 * after a stop.
	 */
	public void resetPrevNextButtonStatus() {
		if (mWebView.canGoBack()) {
			mPrevIButton.setEnabled(true);
		} else {
			mPrevIButton.setEnabled(false);
		}

		if (mWebView.canGoForward()) {
			mNextIButton.setEnabled(true);
		} else {
			mNextIButton.setEnabled(false);
		}
	}

	private OnClickListener mStopLoadingListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Stops the current load, then refreshes prev/next from the history as it now stands.
			mWebView.stopLoading();
			resetPrevNextButtonStatus();
		}
	};

	private OnClickListener mReloadListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			mWebView.reload();
		}
	};

	/**
	 * Always reports keys as unhandled, so a host that offers keys to its fragment first, as
	 * InfoActivity does, falls back to its default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	private Drawable getDrawableExtra(Resources res, int id) {
		return ResourcesCompat.getDrawable(res, id, null);
	}

	private boolean isLoginPage(String url) {
		if (url == null || mURL == null) {
			return false;
		}
		Uri page = Uri.parse(url);
		Uri base = Uri.parse(mURL);
		return "https".equalsIgnoreCase(page.getScheme())
				&& page.getHost() != null
				&& page.getHost().equalsIgnoreCase(base.getHost());
	}

	@Override
	public void reloadWithData(Bundle data) {
	}

	private class JavascriptInterface{
		/**
		 * Writes any value passed to it to the debug log.
		 */
		public void getValue(String value){
			Log.d("", value);
		}
    }
}

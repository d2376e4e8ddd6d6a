/*
 * Shows a licenses page, built from an HTML string resource, inside a WebView. The page is wrapped
 * in header and footer HTML read from app settings. The settings manager is created in onCreate,
 * the view and its link-handling client in onCreateView, and the page is rebuilt on every
 * onResume. Tapped links open as a new in-app browser fragment through the hosting activity.
 * onStart hides the activity's tab menu and onStop restores it, so it stays hidden while the
 * fragment is visible.
 */
package com.seldezo.androidstudiotemplate;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.setting.AppSettingManager;
import com.quanovo.libv2.util.Log;

public class LicensesFragment extends EFBaseFragment {

	public static final String EXTRAS_ID = "extras_id";
	private static final String TAG = LicensesFragment.class.getSimpleName();

	private WebView mWebView;
	private AppSettingManager mSetting;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSetting = new AppSettingManager(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_licenses, container, false);

		view.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back pops the top entry of the activity's fragment back stack rather than
				// finishing the activity.
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});


		mWebView = (WebView) view.findViewById(R.id.fragment_licenses_webview);
		mWebView.setVerticalScrollbarOverlay(true);

		// Every link navigation is diverted: a browser fragment gets the URL and an empty title,
		// and returning true stops this WebView from loading the page itself.
		WebViewClient client = new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Fragment fragment = new InAppBrowzerFragment();
				Bundle args = new Bundle();
				args.putString("title", "");
				args.putString("url", url);
				fragment.setArguments(args);

				((EFBaseActivity) getActivity()).showFragment(fragment);

				return true;
			}
		};

		mWebView.setWebViewClient(client);

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The host is cast to the base activity type, so this fragment only works inside such an
		// activity; a null activity skips the menu change.
		if (getActivity() != null) {
			((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(false);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (getActivity() != null) {
			((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume()");

		showDetail();
	}

	private void showDetail() {
		String html = getString(R.string.html_licenses);
		String header = mSetting.getString("pref_wrapper_header");
		String footer = mSetting.getString("pref_wrapper_footer");

		// An empty resource string skips loading and leaves the WebView as it was. A null header
		// or footer is simply left off, e.g. header "<html><body>" + resource text + footer
		// "</body></html>".
		if (html != null && !"".equals(html)) {
			if (header != null) {
				html = header + html;
			}
			if (footer != null) {
				html += footer;
			}

			// Null base and history URLs load the string as inline UTF-8 HTML.
			mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		}
	}

	@Override
	public void initUI() {

	}

	@Override
	public void reloadWithData(Bundle bundle) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		return false;
	}
}

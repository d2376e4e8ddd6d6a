/*
 * Shows one coupon's detail screen: its image, a dated validity period, HTML notes in a WebView
 * and a long-press button that marks the coupon as used. The arguments give the coupon id and
 * brand data. Coupon data handed over through a static bridge field is used directly; otherwise
 * onResume fetches it through the JSON client, and the listener built in setupListeners receives
 * the result. showCouponState then fills the views and picks the not-yet-started, usable, used or
 * expired state. A confirmed long press posts consumption to the server through the request pool,
 * clears cached coupon responses and switches the screen to its used state.
 */
package com.seldezo.androidstudiotemplate;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.seldezo.androidstudiotemplate.dialog.CustomDialog;
import com.seldezo.androidstudiotemplate.model.CouponModel;
import com.seldezo.androidstudiotemplate.util.ActivityBridgeData;
import com.seldezo.androidstudiotemplate.util.JsonCacheManagerBuilder;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.net.JsonCacheManager;
import com.quanovo.libv2.net.RequestPoolManager;
import com.quanovo.libv2.setting.AppSettingManager;
import com.quanovo.libv2.setting.EverforthOAuth20StatusManager;
import com.quanovo.libv2.util.Log;
import com.quanovo.libv2.util.NewStatusManager;
import com.quanovo.libv2.util.S3ImageUrl;
import com.quanovo.libv2.view.InBoxImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MemberExtraDetailFragment extends EFBaseFragment {

	public static final String EXTRAS_COUPON_ID = "extras_coupon_id";
	public static final String EXTRA_BRAND_ID = "extra_brand_id";
	public static final String EXTRA_BRAND_NAME = "extra_brand_name";
	public static final String EXTRA_BRAND_LOGO = "extra_brand_logo";

	private static final String TAG = MemberExtraDetailFragment.class.getSimpleName();
	private String mCouponId;
	private String mBrandId;
	private String mBrandName;
	private String mBrandLogo;
	/**
	 * The coupon being shown. It is filled from the bridge in onCreate or by the listener after a
	 * fetch, and every state method reads it, so it must be set before showCouponState runs.
	 */
	private CouponModel.CouponData mData;
	private ViewGroup mGroupLoading;
	private ViewGroup mGroupDisable;
	private ViewGroup mGroupBody;
	private ImageView mImageCoupon;
	private TextView mTextLimit;
	private WebView mWebView;
	private TextView mTextWarning;
	private ImageButton mButtonConsume;
	private TextView mMessageDisable;
	private FailOverOnLoadListener<CouponModel> mCouponListener;

	private HttpImageCacheManager mHICM;
	private JsonCacheManager mClient;
	private RequestPoolManager mRPM;
	private AppSettingManager mSetting;
	private NewStatusManager mNewMan;
	private SimpleDateFormat mDateFormat;
	/**
	 * Set once the user confirms consumption in this instance, so a later redraw keeps the used
	 * state even if the request pool does not report it.
	 */
	private boolean mExtraUsed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//new status
		mNewMan = new NewStatusManager(getActivity(), "pref_new_coupon_manager", 5 * 24 * 60 * 60 * 1000L);

		// HttpImageCacheManagerを準備
		mHICM = new HttpImageCacheManager(getActivity().getApplicationContext());
		// Settingを準備
		mSetting = new AppSettingManager(getActivity().getApplicationContext());
		// JsonCacheManagerを準備
		mClient = JsonCacheManagerBuilder.build(getActivity().getApplicationContext());
		// RequestPoolManagerを準備
		mRPM = RequestPoolManager.getInstance(getActivity().getApplicationContext(), mClient);
		// 引数を取得
		Bundle args = getArguments();
		// 引数の検証
		if (args == null) {
			throw new RuntimeException("need EXTRAS_COUPON_ID");
		}
		mCouponId = args.getString(EXTRAS_COUPON_ID);

		if (mCouponId == null || mCouponId.equals("")) {
			throw new RuntimeException("need EXTRAS_COUPON_ID");
		}
		mBrandId = args.getString(EXTRA_BRAND_ID);
		mBrandName = args.getString(EXTRA_BRAND_NAME);
		mBrandLogo = args.getString(EXTRA_BRAND_LOGO);
		// Taking the shared bridge value and then nulling it means only this instance sees it; a
		// later screen with nothing handed over fetches the coupon instead.
		mData = ActivityBridgeData.couponData;
		ActivityBridgeData.couponData = null;

		mDateFormat = new SimpleDateFormat(getString(R.string.format_date_2));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_member_extra_detail, container, false);
		mGroupLoading = (ViewGroup) view.findViewById(R.id.group_loading);
		mGroupLoading.setVisibility(View.VISIBLE);
		mGroupBody = (ViewGroup) view.findViewById(R.id.group_body);
		mGroupBody.setVisibility(View.GONE);
		mImageCoupon = (ImageView) view.findViewById(R.id.fragment_extra_image_extra);
		mTextLimit = (TextView) view.findViewById(R.id.fragment_extra_text_limit);
		mTextWarning = (TextView) view.findViewById(R.id.fragment_extra_warning_text);
		mGroupDisable = (ViewGroup) view.findViewById(R.id.fragment_extra_image_disable);
		mGroupDisable.setVisibility(View.GONE);
		mMessageDisable = (TextView) view.findViewById(R.id.fragment_extra_message_disable);

		mWebView = (WebView) view.findViewById(R.id.fragment_extra_detail_webview);
		mWebView.setVerticalScrollbarOverlay(true);
		// A fully transparent background (alpha 0) lets the layout behind the notes show through.
		mWebView.setBackgroundColor(0x00000000);
		mWebView.getSettings().setJavaScriptEnabled(true);

		WebViewClient client = new WebViewClient() {

			// Links open in a new in-app browser fragment with an empty title; returning true
			// keeps the WebView from navigating.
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

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				{
					mWebView = (WebView) view.findViewById(R.id.fragment_extra_detail_webview);
					mWebView.setVerticalScrollbarOverlay(true);
					mWebView.getSettings().setJavaScriptEnabled(true);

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

						@Override
						public void onPageFinished(WebView view, String url) {
							super.onPageFinished(view, url);

						}
					};

					mWebView.setWebViewClient(client);

				}

			}
		};

		mWebView.setWebViewClient(client);

		view.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		mButtonConsume = (ImageButton) view.findViewById(R.id.fragment_extra_button_consume);
		mButtonConsume.setOnLongClickListener(new View.OnLongClickListener() {

			/**
			 * 長押しボタン
			 */
			@Override
			public boolean onLongClick(View v) {
				CustomDialog dialog = new CustomDialog();
				dialog.setMessage(getString(R.string.extra_comment_9));
				dialog.setOnClickCustomDialog(new CustomDialog.onClickCustomDialogListener() {

					@Override
					public void onClickCustomDialog(CustomDialog.CustomAction action) {
						// 実行
						if (action.action == 0) {

							// Coupon使用ボタンが押下されたときの処理
							showConsumeViews();
							// 使用したCouponはサーバ側にも状態を通知
							if ("onetime".equals(mData.getCoupontype())) {
								// One-time coupons go through the pool's follow call, with the id
								// passed separately, a true flag and the tag "coupon_consume".
								// Every other type gets a plain POST to the base URL with the id
								// appended.
								mRPM.addRquestFollow(AppConfig.getURLCouponconsumeBaseForPOST(), mCouponId, "POST", true, "coupon_consume");
							} else {
								// サーバに使用したことを通知
								mRPM.addRequest(AppConfig.getURLCouponconsumeBaseForPOST() + mCouponId, "POST", null);
							}

							// get Coupon One
							String couponUrl = AppConfig.getURLCouponBaseForGET() + mCouponId;
							// Cached entries starting with the single-coupon URL, and with the
							// list URL built from the signed-in user's uuid, are cleared, so later
							// reads of either go back to the server.
							mClient.clearStartWith(couponUrl);

							// get Coupon list
							String uuid = EverforthOAuth20StatusManager.getInstance(getActivity()).get().uuid;
							couponUrl = AppConfig.getURLCouponBaseForGET() + uuid;
							mClient.clearStartWith(couponUrl);

						}
					}
				});

				// The dialog is shown on this fragment's manager under the fragment's own tag.
				dialog.show(getFragmentManager(), getTag());
				return true;
			}
		});

		/**
		 * ロゴ画像
		 */
		if (mBrandLogo != null) {
			// The brand logo is requested only when the arguments carried one.
			ImageView imageLogo = (ImageView) view.findViewById(R.id.fragment_member_extra_image_logo);
			mHICM.request(mBrandLogo, imageLogo);
		}

		// クーポンの取得
		setupListeners();

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (getActivity() != null && getActivity() != null) {
			((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(false);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (getActivity() != null && getActivity() != null) {
			((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume()");

		// onResume runs after onCreateView, so mCouponListener already exists when a fetch starts.
		// With bridged data, no request is made and the screen is drawn at once.
		if (mData == null) {
			requestNewCouponState();
		} else {
			showCouponState();
		}
	}

	private void requestNewCouponState() {
		RequestUrlUtil util = new RequestUrlUtil();
		// The URL is the coupon base plus the id, passed through RequestUrlUtil before the GET;
		// the response arrives in mCouponListener.onLoad.
		util.setUrl(AppConfig.getURLCouponBaseForGET() + mCouponId);
		mClient.requestGet(util.getGetUrl(), CouponModel.class, mCouponListener);
	}

	private void showConsumeViews() {
		// The flag is set first so that any later showCouponState call keeps this state.
		mExtraUsed = true;
		// Only type "onetime" gets the first disable message; every other type gets the second.
		if ("onetime".equals(mData.getCoupontype())) {
			mMessageDisable.setText(R.string.extra_comment_10);
		} else {
			mMessageDisable.setText(R.string.extra_comment_13);
		}

		mGroupDisable.setVisibility(View.VISIBLE);
		mButtonConsume.setEnabled(false);

	}

	private void showLimitViews() {
		String disableMessage = getString(R.string.extra_comment_11);
		mMessageDisable.setText(disableMessage);
		mGroupDisable.setVisibility(View.VISIBLE);
		mButtonConsume.setEnabled(false);

	}

	private void showCouponState() {
		// The coupon can arrive after the fragment has been detached; resources and views are
		// then left alone.
		if (!isAdded()) {
			return;
		}
		long now = System.currentTimeMillis();
		Date timeStart = mData.getCouponstartInDate();
		Date timeLimit = mData.getCouponlimitInDate();

		// The overlay is hidden first, so a redraw that no longer matches a used or expired state
		// does not keep an old overlay.
		mGroupDisable.setVisibility(View.GONE);
		mTextLimit.setVisibility(View.VISIBLE);

		String couponImageUrl, couponMessage;
		// The "after" image and comment are used when that image URL is non-empty; otherwise both
		// come from "before". For example, an after.imageurl of "" falls back to before's image
		// and comment.
		if (mData.getAfter() != null && mData.getAfter().getImageurl() != null && !"".equals(mData.getAfter().getImageurl())) {
			couponImageUrl = mData.getAfter().getImageurl();
			couponImageUrl = S3ImageUrl.changeToDefaultImage(couponImageUrl);
			couponMessage = mData.getAfter().getComment();
		} else {
			couponImageUrl = mData.getBefore().getImageurl();
			couponImageUrl = S3ImageUrl.changeToDefaultImage(couponImageUrl);
			couponMessage = mData.getBefore().getComment();
		}

		// クーポン
		mHICM.request(couponImageUrl, mImageCoupon, R.anim.image_faidin, new HttpImageCacheManager.OnLoadImageListener() {

			@Override
			public boolean onLoadImage(Bitmap bitmap, boolean isCache, String url, ImageView imageView, View view, Animation animation) {
				// The bitmap's aspect ratio goes to the custom view before the bitmap itself, e.g.
				// a 600×300 bitmap gives 2.0.
				if (bitmap != null) {
					float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
					if (imageView != null) {
						((InBoxImageView) imageView).setWidthDivHeightRatio(ratio);
						imageView.setImageBitmap(bitmap);
					}
				} else {
					imageView.setVisibility(View.GONE);
				}
				return true;
			}

			@Override
			public boolean onFailDownload(String url, ImageView imageView, View view, Animation animation) {

				return false;
			}
		});

		// 注意事項
		String header = mSetting.getString("pref_wrapper_header");
		String footer = mSetting.getString("pref_wrapper_footer");

		// Notes are wrapped in the settings header and footer only when non-empty; empty notes
		// hide the WebView instead.
		if (couponMessage != null && !"".equals(couponMessage)) {
			if (header != null) {
				couponMessage = header + couponMessage;
			}
			if (footer != null) {
				couponMessage += footer;
			}
			mWebView.loadDataWithBaseURL(null, couponMessage, "text/html", "UTF-8", null);
		} else {
			// 内容のないものは表示しない
			mWebView.setVisibility(View.GONE);
		}

		// The warning text depends only on whether the coupon can be used many times.
		if (mData.canUseManyTimes()) {
			mTextWarning.setText(getString(R.string.extra_comment_6));
		} else {
			mTextWarning.setText(getString(R.string.extra_comment_7));
		}

		// 期限
		String limitPeriod = mDateFormat.format(timeStart) + "〜" + mDateFormat.format(timeLimit);
		// Both dates are formatted with the resource pattern and joined with 〜 into the period
		// text.
		mTextLimit.setText(getString(R.string.extra_comment_5, limitPeriod));

		// Before the start time the button is disabled with a "before" background; from the start
		// millisecond on it is enabled. For example, with a start of 10:00:00.000, a time of
		// 09:59:59.999 still disables it.
		if (now < timeStart.getTime()) {
			mButtonConsume.setEnabled(false);
			mButtonConsume.setBackgroundResource(R.drawable.btn_before_n);
		} else {
			mButtonConsume.setEnabled(true);
			mButtonConsume.setBackgroundResource(R.drawable.btn_store_confirm);
		}

		// クーポンの状態でview変更
		if (mRPM.isFollow(mData.getId(), mData.isShown()) || mExtraUsed) {
			// The used state, reported by the request pool or set in this instance, is checked
			// first and overrides expiry. Both the used and expired states disable the button
			// after the start-date step above, so they win over it.
			showConsumeViews();
		} else {
			// Expiry includes the limit itself: a time equal to timeLimit's millisecond already
			// counts as expired.
			if (now >= timeLimit.getTime()) {
				showLimitViews();
			}
		}

		//new状態の解除
		mNewMan.consume(mCouponId);

		// The coupon id is handed to the new-status manager on every draw, and the loading group
		// is swapped for the body only at the end, once every view has its values.
		mGroupLoading.setVisibility(View.GONE);
		mGroupBody.setVisibility(View.VISIBLE);
	}

	private void setupListeners() {

		// Couponの取得
		mCouponListener = new FailOverOnLoadListener<CouponModel>(getActivity(), mClient) {

			@Override
			public void onLoad(String url, CouponModel generic) {
				Log.d(TAG, "mCouponListener.onLoad()");
				// Only onLoad is overridden: each successful load replaces mData with the
				// response's data and redraws, while failures follow the base listener's path.
				mData = generic.getData();
				showCouponState();
			}
		};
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

/*
 * Shows the detail screen for one coupon, whose id is a required fragment argument. The coupon
 * comes either from ActivityBridgeData in onCreate or from a GET that mCouponListener delivers
 * after onResume. showCouponState then fills the header texts, builds an HTML page (coupon comment
 * plus the coupon_limit.html asset, wrapped in stored header and footer) for the WebView, and
 * picks the overlays from the start date, limit date and consumed state. Holding the consume
 * button for 3000 ms runs TimerLabelTask, whose confirmed dialog marks the coupon used, queues the
 * consume POST through mRPM, clears the client's stored coupon GETs and sends a consume log.
 * setupListeners runs inside onCreateView, so mCouponListener exists before onResume can request
 * with it.
 */
package com.seldezo.androidstudiotemplate;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.dialog.CustomDialog;
import com.seldezo.androidstudiotemplate.model.BrandData;
import com.seldezo.androidstudiotemplate.model.CouponModel;
import com.seldezo.androidstudiotemplate.model.ShopListModel;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;
import com.seldezo.androidstudiotemplate.util.ActivityBridgeData;
import com.seldezo.androidstudiotemplate.util.AddParameterUtil;
import com.seldezo.androidstudiotemplate.util.EverforthSendLog;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.seldezo.androidstudiotemplate.util.SLConst;
import com.seldezo.androidstudiotemplate.util.SendLogModelBuilder;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.setting.EverforthOAuth20StatusManager;
import com.quanovo.libv2.util.Log;
import com.quanovo.libv2.util.NewStatusManager;
import com.quanovo.libv2.util.S3ImageUrl;
import com.quanovo.libv2.view.InBoxImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * クーポン確認画面
 */
public class CouponDetailFragment extends EFBaseFragment {

	/**
	 * Tag passed to Log for this fragment's debug output.
	 */
	private static final String TAG = "CouponDetailFragment";

	/**
	 * Argument key for the coupon id; onCreate throws a RuntimeException when it is absent or
	 * empty.
	 */
	public static final String EXTRAS_COUPON_ID = "extras_coupon_id";
	/**
	 * Argument key for a boolean that makes showCouponState reveal the new icon; it defaults to
	 * false.
	 */
	public static final String EXTRA_NEW_ICON = "extra_new_icon";

	
	private String mCouponId;
	/**
	 * Null until the bridge hand-off or the listener sets it; showCouponState dereferences it
	 * without a check, so it must be set before that runs.
	 */
	private CouponModel.CouponData mData;
	/**
	 * Set by showConsumeViews so that a later redraw by showCouponState keeps the consumed overlay
	 * even while mRPM does not yet report the coupon as followed.
	 */
	private boolean mCouponUsed = false;
	
	/**
	 * Built from string resources in onCreate; mFormat formats the public date and mDateFormat the
	 * start date in the not-yet-started message.
	 */
	private SimpleDateFormat mFormat;
	private SimpleDateFormat mDateFormat;
	/**
	 * When true, showCouponState appends the filled coupon_limit.html template to the coupon
	 * comment.
	 */
	private boolean mHtmlLayout = true;
	
	/**
	 * Gates the coupon image request in showCouponState; while false the image view stays hidden.
	 */
	private boolean showThumbnailImg = false;
	
	private ViewGroup mGroupLoading;
	private ViewGroup mGroupBody;
	private ViewGroup mGroupDisable;
	private ViewGroup mGroupDisable2;
	private ImageView mImageCoupon;
	private TextView mMessageDisable;
	private TextView mMessageDisable2;
	private TextView mTextDate;
	private TextView mTextTitle;
	private TextView mTextBrandAndShop;
	private TextView mTextLimit;
	private TextView mTextWarning;
	private WebView mWebView;
	private ImageButton mButtonConsume;
	private ImageButton mButtonShopList;
	private TextView mTextShopList;
	private ImageView mNewIcon;
	private TCommonSettingModel mTabSetting;
	
	/**
	 * State of the current press: ACTION_DOWN creates both, ACTION_UP cancels the timer and nulls
	 * mTimerTask, which TimerLabelTask compares itself against.
	 */
	private Timer mTimer;
	private TimerLabelTask mTimerTask;
	
	/**
	 * Created in setupListeners; receives the coupon GET result and redraws the screen.
	 */
	private FailOverOnLoadListener<CouponModel> mCouponListener;
	/**
	 * Holds this coupon's GET URL, the base coupon URL followed by mCouponId.
	 */
	private RequestUrlUtil mRequestURL;
	/**
	 * Tracks new coupons under the pref_new_coupon_manager key; showCouponState registers and
	 * consumes this coupon and refreshes the tab badge from its count.
	 */
	private NewStatusManager mNewMan;
	private Boolean mNewIconFlag;
	
	/**
	 * English names taken from the first brand and first shop in showCouponState; they stay empty
	 * when those are missing.
	 */
	private String mEnglishBrandName = "";
	private String mEnglishShopName = "";
	
	/**
	 * Value of the extra_mode argument; showInAppBrowzerFragment maps it to the utm_content
	 * suffix.
	 */
	private String mTabMode = "";


	
	// 長押し完了時に利用確認ダイアログを表示する
	class TimerLabelTask extends TimerTask{
		/**
		 * Runs on the Timer thread after the delay; the identity check makes a task whose press
		 * was released (mTimerTask nulled) or replaced by a newer press do nothing.
		 */
		public void run(){
			if(mTimerTask == this){
				if(mTimerTask != null){
					CustomDialog dialog = new CustomDialog();
					// Message wording depends on whether the coupon can be used many times.
					if(mData.canUseManyTimes()){
						dialog.setMessage(getString(R.string.coupon_comment_6 ));
					}else{
						dialog.setMessage(getString(R.string.coupon_comment_8 ));
					}
					dialog.setResouce(R.layout.dialog_alert_common_yesno);
					dialog.setOnClickCustomDialog(new CustomDialog.onClickCustomDialogListener() {
						
						@Override
						public void onClickCustomDialog(CustomDialog.CustomAction action) {
							// Only action 0 consumes; any other action leaves the coupon and views
							// unchanged.
							if(action.action == 0){
								showConsumeViews();
								// One-time coupons go through addRquestFollow with the id passed
								// separately and the coupon_consume tag; other types POST to the
								// base URL with the id appended.
								if("onetime".equals(mData.getCoupontype())){
									mRPM.addRquestFollow(AppConfig.getURLCouponconsumeBaseForPOST(), mCouponId, "POST", true, "coupon_consume");
								}else{
									mRPM.addRequest(AppConfig.getURLCouponconsumeBaseForPOST()+ mCouponId, "POST", null);
								}
								
								// Clears the client's entries for this coupon's GET URL and for
								// the same base followed by the user's uuid, so later fetches do
								// not reuse responses from before consumption.
								String url = AppConfig.getURLCouponBaseForGET() + mCouponId;
								mClient.clearStartWith(url);
								
								String beforeUUID = EverforthOAuth20StatusManager.getInstance(getActivity()).get().uuid;
								String beforeUUIDURL = AppConfig.getURLCouponBaseForGET() + beforeUUID;
								mClient.clearStartWith(beforeUUIDURL);
								
								// Records a consume page view for this coupon in the coupon detail
								// context.
								EverforthSendLog.getInstance(getActivity()).sendView(getActivity(), 
										SendLogModelBuilder.getPageViewLogModel(
												SLConst.UAConst.Kind.CONSUME,
												SLConst.UAConst.MediaContext.COUPON_DETAIL,
												"",
												SLConst.UAConst.Resouce.COUPON,
												mCouponId
												));

							}

						}
					});
					dialog.show(getFragmentManager(), getTag());
				}
				
			}
		}
	}
	 
	@Override
	public void initUI() {

	}

	/**
	 * Reads coupon settings, the new-coupon tracker and both date formats, then validates
	 * arguments; a missing bundle or coupon id throws before any request is made.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTabSetting = AppConfig.getConfig().couponSettings;
		mNewMan = new NewStatusManager(getActivity(), "pref_new_coupon_manager", 432000000L);
		mFormat = new SimpleDateFormat(getActivity().getResources().getString(com.seldezo.androidstudiotemplate.R.string.format_date));
		mDateFormat = new SimpleDateFormat(getString(com.seldezo.androidstudiotemplate.R.string.format_date_1));
		Bundle bundle = getArguments();

		if(bundle == null){
			throw new RuntimeException("need EXTRAS_COUPON_ID");
		}
		mCouponId = bundle.getString(EXTRAS_COUPON_ID);
		mNewIconFlag = bundle.getBoolean(EXTRA_NEW_ICON,false);
		
		mTabMode = bundle.getString("extra_mode", "");
		
		
		if(mCouponId == null || mCouponId.equals("")){
			throw new RuntimeException("need EXTRAS_COUPON_ID");
		}

		// Takes the coupon handed over through the static ActivityBridgeData and clears the slot
		// so no later screen picks up the same object.
		mData = ActivityBridgeData.couponData;
		ActivityBridgeData.couponData = null;
		mRequestURL = new RequestUrlUtil();
		mRequestURL.setUrl(AppConfig.getURLCouponBaseForGET() + mCouponId);
		
		// With bridged data a cacheless GET is still issued, but with no listener, so this request
		// does not replace mData here; onResume shows the bridged data directly.
		if(mData != null){
			mClient.requestCachelessGet(mRequestURL.getGetUrl(), CouponModel.class, 
					null);
		}
	}

	/**
	 * Maps the tab mode to a utm_content suffix, e.g. mode_followshop gives coupon_details_shop
	 * and an unknown mode keeps all; utm_campaign becomes ALL_ plus the coupon id, e.g. id 123
	 * gives ALL_123.
	 */
	private void showInAppBrowzerFragment(String url){
		String mode ="all";
		if(mTabMode.equals("mode_all")){
			mode = "all";
		}else if(mTabMode.equals("mode_followbrand")){
			mode = "brand";
		}else if(mTabMode.equals("mode_followshop")){
			mode = "shop";
		}else if(mTabMode.equals("mode_like")){
			mode = "like";
		}
	
		String utm_campaign = "ALL";
		String finalurl = url;
		// Only http or https links get tracking parameters; any other scheme (mailto:, tel:) is
		// handed on as it is.
		if(url != null && !url.equals("")){
			if(url.startsWith("http://") || url.startsWith("https://") ){
				finalurl = AddParameterUtil.urlWithExtraParams(url, "utm_source","DIANAApp","utm_medium", "app_a", "utm_content", "coupon_details_"+mode, "utm_campaign",utm_campaign+"_"+mCouponId);
			}
		}
		
		
		// The link-tap log records the final URL, parameters included, and mData's id, so mData
		// must be loaded; it is, because links only come from the WebView filled by
		// showCouponState.
		EverforthSendLog esl = EverforthSendLog.getInstance(getActivity());
		esl.sendLinkAction(mActivity ,
				SendLogModelBuilder.getActionLinkTapLogModel(
						SLConst.UAConst.MediaContext.COUPON_DETAIL,
						finalurl,
						SLConst.UAConst.Mediator.COUPON,
						mData.getId()
						));

		
		// Pushes an InAppBrowzerFragment entry with an empty title; the activity must implement
		// StackEntryHolder or the cast fails.
		Bundle bundle = new Bundle();
		bundle.putString("title", "");
		bundle.putString("url", finalurl);
		StackEntry stack = new StackEntry("InAppBrowzerFragment", bundle);
		((StackEntry.StackEntryHolder) mActivity).addSubFragment(stack);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_coupon_detail3, container, false);

        // Settings are reread here too because the header styling below dereferences mTabSetting.
        if(mTabSetting == null){
            mTabSetting = AppConfig.getConfig().couponSettings;
        }

		// ヘッダ
        AppConfig.getConfig();
            // The menu button is hidden and the back button pops this sub-fragment from the
            // activity's stack.
            view.findViewById(R.id.header_button_menu).setVisibility(View.INVISIBLE);
		
		view.findViewById(R.id.header_button_back).setVisibility(View.VISIBLE);
		view.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((StackEntry.StackEntryHolder) mActivity).popSubFragment();
			}
		});
		view.findViewById(R.id.header_button_shop).setVisibility(View.GONE);

        FrameLayout titleGroup = (FrameLayout) view.findViewById(R.id.group_title);
        ImageView titleImage = (ImageView) view.findViewById(R.id.header_image_info);
        TextView titleText = (TextView) view.findViewById(R.id.header_text_title);
        // A header background image resource takes precedence over the plain background color.
        if(mTabSetting.header.backgroundImage != null){
            titleGroup.setBackground(getDrawableExtra( getResources(), mTabSetting.header.backgroundImage));
        }else {
            titleGroup.setBackgroundColor(mTabSetting.header.backgroundColor);
        }
        // A title image replaces the title text; only one of the two is made visible.
        if(mTabSetting.header.titleImage != null) {
            titleImage.setVisibility(View.VISIBLE);
            titleImage.setImageDrawable(getDrawableExtra( getResources(), mTabSetting.header.titleImage)) ;
        }else{
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(mTabSetting.header.titleText);
            titleText.setTextSize(mTabSetting.header.titleFontSize);
            titleText.setTextColor(mTabSetting.header.titleFontColor);
        }
        
        // Loading is shown and the body hidden until showCouponState finishes and swaps them.
        mGroupLoading = (ViewGroup) view.findViewById(R.id.group_loading);
		mGroupLoading.setVisibility(View.VISIBLE);
		
		mGroupBody = (ViewGroup) view.findViewById(R.id.group_body);
		mGroupBody.setVisibility(View.GONE);
        
        mImageCoupon = (ImageView) view.findViewById(R.id.fragment_coupon_image_coupon);
        mImageCoupon.setVisibility(View.GONE);
        mTextLimit = (TextView) view.findViewById(R.id.fragment_coupon_text_limit);
        mTextWarning = (TextView) view.findViewById(R.id.fragment_coupon_warning_text);
        mNewIcon = (ImageView) view.findViewById(R.id.list_row_coupon_image_new);
        
        mGroupDisable = (ViewGroup) view.findViewById(R.id.fragment_coupon_image_disable);
        mGroupDisable2 = (ViewGroup) view.findViewById(R.id.fragment_coupon_image_disable2);
        mGroupDisable.setVisibility(View.GONE);
        mGroupDisable2.setVisibility(View.GONE);
        mMessageDisable = (TextView) view.findViewById(R.id.fragment_coupon_message_disable);
        mMessageDisable2 = (TextView) view.findViewById(R.id.fragment_coupon_message_disable2);
        mTextTitle = (TextView) view.findViewById(R.id.fragment_coupon_detail_text_title);
        mTextDate = (TextView) view.findViewById(R.id.fragment_coupon_detail_text_date);
        mTextBrandAndShop = (TextView) view.findViewById(R.id.fragment_coupon_detail_text_brand_and_shop);
        mWebView = (WebView) view.findViewById(R.id.fragment_coupon_detail_webview);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Transparent background so the layout behind shows through the HTML.
		mWebView.setBackgroundColor(0x00000000);
		mWebView.getSettings().setJavaScriptEnabled(true); 
        // Every navigation inside the WebView is routed to the in-app browser; returning true
        // stops the WebView from loading it itself.
        mWebView.setWebViewClient(new WebViewClient(){
			
			@Override
			public boolean shouldOverrideUrlLoading (WebView view, String url){
				
				showInAppBrowzerFragment(url);
				
				return true;
			
			}
			
			public void onPageFinished(WebView view, String url) {
		       super.onPageFinished(view, url);
		    }
		});
        mButtonConsume = (ImageButton) view.findViewById(R.id.fragment_coupon_button_consume);
		// A press must be held for 3000 ms to fire TimerLabelTask; returning true on ACTION_DOWN
		// keeps the later ACTION_UP coming to this listener.
		mButtonConsume.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int actionType = event.getAction();
				switch(actionType){
				case MotionEvent.ACTION_DOWN:
					// One Timer per press, the one that ACTION_UP cancels.
					mTimer = new Timer();
					mButtonConsume.setBackgroundResource(R.drawable.coupon_text_np);
					mTimerTask = new TimerLabelTask();
					mTimer.schedule( mTimerTask, 3000);
					return true;
				// Releasing early cancels the timer, and nulling mTimerTask also silences a task
				// that has already started running.
				case MotionEvent.ACTION_UP:
					mButtonConsume.setBackgroundResource(R.drawable.coupon_text_n);
					mTimer.cancel();
					mTimerTask = null;
					break;
				}
				
				return false;
			}
		});
        // Must run before onResume, which may request with mCouponListener.
        setupListeners();
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Hides the activity's tab menu with animation while this screen is shown.
		if(getActivity() != null){
			((EFBaseActivity)getActivity()).setVisibleTabMenuWithAnim(false);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume(){
		super.onResume();
		Log.d(TAG,"onResume()");
		
		if(mData == null){	
			requestNewCouponState();
		}else{
			showCouponState();
		}
	}
	
	private void requestNewCouponState(){
		mClient.requestGet(mRequestURL.getGetUrl(), CouponModel.class, mCouponListener);	
	}
	/**
	 * Shows the consumed overlay with a message by coupon type and disables the button;
	 * mCouponUsed keeps this state across redraws.
	 */
	private void showConsumeViews(){	
		mCouponUsed = true;
		if("onetime".equals(mData.getCoupontype())){
			mMessageDisable.setText(R.string.coupon_comment_1);
		}else{
			mMessageDisable.setText(R.string.coupon_comment_7);
		}
        mGroupDisable.setVisibility(View.VISIBLE);
        mButtonConsume.setEnabled(false);
	}
	
	/**
	 * Shares mMessageDisable2 and mGroupDisable2 with the not-yet-started message, so whichever is
	 * set last is shown.
	 */
	private void showLimitViews(){	
		String limittext = getString(R.string.coupon_comment_2);
		mMessageDisable2.setText(limittext);
        mGroupDisable2.setVisibility(View.VISIBLE);
        mButtonConsume.setEnabled(false);
	}
	
	/**
	 * Fills every coupon view from mData; it can run more than once, on resume and on each
	 * listener load.
	 */
	private void showCouponState(){
		// The coupon can arrive after the fragment has been detached; resources and views are
		// then left alone.
		if (!isAdded()) {
			return;
		}
		String title = mData.getBefore().getTitle();
		if(title != null && !"".equals(title)){
			mTextTitle.setText(title);
		}
		
		Date publicDate = mData.getPublicAtInDate();
		if(publicDate != null){
			String strPublicDate = mFormat.format( publicDate);
			mTextDate.setText(strPublicDate);
		}				
		// Example: brand A and shop B give A followed by a full-width space and B; brand only
		// gives A plus the space; shop only gives B.
		String brandAndShop = "";
		if( mData.getBrands() != null && mData.getBrands().size() > 0 && ((BrandData) mData.getBrands().get(0)).getName() != null && ((BrandData) mData.getBrands().get(0)).getName().length() > 0){
			brandAndShop = ((BrandData) mData.getBrands().get(0)).getName()+"　";
		}

		if( mData.getShops() != null && mData.getShops().size() > 0 && ((ShopListModel.ShopData) mData.getShops().get(0)).getName() != null){
			brandAndShop = brandAndShop +((ShopListModel.ShopData) mData.getShops().get(0)).getName();
		}

		mTextBrandAndShop.setText(brandAndShop);
		
		if( mData.getBrands() != null && mData.getBrands().size() > 0 && ((BrandData) mData.getBrands().get(0)).getEnglish_name() != null){
			mEnglishBrandName = ((BrandData) mData.getBrands().get(0)).getEnglish_name();
		}

		if( mData.getShops() != null && mData.getShops().size() > 0 && ((ShopListModel.ShopData) mData.getShops().get(0)).getEnglish_name() != null){
			mEnglishShopName = ((ShopListModel.ShopData) mData.getShops().get(0)).getEnglish_name();
		}
		if(mNewIconFlag){
			mNewIcon.setVisibility(View.VISIBLE);
		}
		
		// One timestamp is used for both the start-date and limit-date comparisons below.
		long now = System.currentTimeMillis();
		Date startdate = mData.getCouponstartInDate();
		Date limitdate = mData.getCouponlimitInDate();
        // Consumed overlay is reset here and set again below only if the coupon is consumed.
        mGroupDisable.setVisibility(View.GONE);
        mTextLimit.setVisibility(View.VISIBLE);

        String imageUrl  = null;
        String coupon_comment = "";
        // The after image and comment win when the after image URL is non-empty; otherwise the
        // before image (if any) and before comment are used.
        if (mData.getAfter() != null && mData.getAfter().getImageurl() != null && !"".equals(mData.getAfter().getImageurl())) {
            imageUrl = S3ImageUrl.changeToDefaultImage(mData.getAfter().getImageurl());
            coupon_comment = mData.getAfter().getComment();
        } else {
            if (mData.getBefore() != null && mData.getBefore().getImageurl() != null) {
                imageUrl = S3ImageUrl.changeToDefaultImage(mData.getBefore().getImageurl());
            }
            coupon_comment = mData.getBefore().getComment();
        }
        
        if (imageUrl != null && showThumbnailImg) {
            mHICM.request(imageUrl, mImageCoupon, R.anim.image_faidin, new HttpImageCacheManager.OnLoadImageListener() {
                public boolean onLoadImage(Bitmap rawImage, boolean immediate,
                                               String requestUrl, ImageView imageView,
                                               View nullView, Animation anim) {
                        // Example: a 600 by 300 bitmap gives a ratio of 2.0 for the
                        // InBoxImageView; the target view must be an InBoxImageView for the cast.
                        if (rawImage != null) {
                            // 画像の表示更新処理
                            float widthDivHeightRatio = (float) rawImage.getWidth() / rawImage.getHeight() ;
                            if (imageView != null) {
                                InBoxImageView i = ((InBoxImageView) imageView);
                                i.setWidthDivHeightRatio(widthDivHeightRatio);
                                imageView.setImageBitmap(rawImage);
                            }
                        } else {
                            imageView.setVisibility(View.GONE);
                        }
                        return true;
                    }

                    public boolean onFailDownload(String url, ImageView imageView,
                                                  View nullView, Animation anim) {
                        return false;
                    }

            });
		}
		
		// Stored wrapper HTML placed around the comment below; either may be null and is then
		// skipped.
		String header = mSetting.getString("pref_wrapper_header");
    	String footer = mSetting.getString("pref_wrapper_footer");
		// limitdate must be non-null here; Calendar.MONTH is zero-based, so a month field of 2
		// becomes 03, and hours and minutes are zero-padded, e.g. 9 becomes 09.
		Calendar cal = Calendar.getInstance();
		cal.setTime(limitdate);
		String limitYear = String.valueOf(cal.get(Calendar.YEAR));
		String limitMonth = String.format("%02d", (cal.get(Calendar.MONTH)+1));
		String limitDate = String.format("%02d",cal.get(Calendar.DATE));
		String limitHour = String.format("%02d",cal.get(Calendar.HOUR_OF_DAY));
		String limitMinute = String.format("%02d",cal.get(Calendar.MINUTE));
			
		String warningMessage;
		// 利用可能回数str
		if(mData.canUseManyTimes()){
			mTextWarning.setText(getString( R.string.coupon_comment_4));
			warningMessage = getString( R.string.coupon_comment_4);
		}else{
			mTextWarning.setText(getString( R.string.coupon_comment_5));
			warningMessage= getString( R.string.coupon_comment_5);
		}
		// Asset lines are joined without newlines; replaceAll treats each token as a regex and the
		// replacement text's dollar signs and backslashes specially, so values must not contain
		// them.
		if(mHtmlLayout){
			StringBuilder sb = new StringBuilder();
			try {
				InputStream in = getActivity().getAssets().open("coupon_limit.html");
				InputStreamReader is = new InputStreamReader(in);
				BufferedReader reader = new BufferedReader(is);
				
				String str = reader.readLine();
				    while( str != null )
				    {
				      sb.append( str );
				      str = reader.readLine();
				    }
				    reader.close();
			} catch (IOException e) {
				// On a read error the partial or empty text is still filled and appended.
				e.printStackTrace();
			} 
			
				    String htmlstr = sb.toString();
				    htmlstr = htmlstr.replaceAll("limitYear", limitYear);
				    htmlstr = htmlstr.replaceAll("limitMonth", limitMonth);
				    htmlstr = htmlstr.replaceAll("limitDate", limitDate);
				    htmlstr = htmlstr.replaceAll("limitHour", limitHour);
				    htmlstr = htmlstr.replaceAll("limitMinute", limitMinute);
				    htmlstr = htmlstr.replaceAll("warningMessage", warningMessage);
				    Log.d(TAG, htmlstr,null);
				    coupon_comment = coupon_comment + htmlstr;
		}
		
		 // Only a non-empty comment is loaded; each literal DOCTYPE line is removed from the
		 // wrapped string and the page loads with a null base URL.
		 if(coupon_comment != null && !"".equals(coupon_comment)){
			 if(header != null){
	        	 coupon_comment = header+coupon_comment;
	         }
			 if(footer != null){
	        	 coupon_comment = coupon_comment+footer;
	         }
	         String nextcomment = coupon_comment.replace("<!DOCTYPE HTML>", "");
			 mWebView.loadDataWithBaseURL(null, nextcomment, "text/html", "UTF-8", null);
		 }else{
	    	 mWebView.setVisibility(View.GONE);
	     }
	
		//現在時刻とstartdateの関係
		if(now < startdate.getTime()){
			mFormat.format(startdate);
			String starttext = String.format(getString( R.string.coupon_comment_9), mDateFormat.format(startdate));
			mMessageDisable2.setText(starttext);
	        mGroupDisable2.setVisibility(View.VISIBLE);
	        mButtonConsume.setEnabled(false);
		}
		
		// Consumed state takes priority: the limit overlay appears only for an unconsumed coupon
		// at or past its limit date.
		if(mRPM.isFollow(mData.getId(), mData.isShown()) || mCouponUsed){
			showConsumeViews();
		}else{
			if(now >= limitdate.getTime()){
				showLimitViews();
			}
		}
	
		// Opening the coupon registers it with the current date, then marks it seen, and the tab's
		// new badge shows while any unseen coupons remain.
		mNewMan.regist(mCouponId, new Date());
		mNewMan.consume(mCouponId);
		// N表示更新
		if(getActivity() != null){
			((EFBaseActivity) getActivity()).setTabMenuNew("pref_new_coupon_manager", 
				mNewMan.count() > 0);
		}
        mGroupLoading.setVisibility(View.GONE);
        mGroupBody.setVisibility(View.VISIBLE);
	}
	
	private void setupListeners(){
		// Replaces mData with the loaded coupon and redraws; m.getData() must be non-null because
		// showCouponState dereferences mData.
		mCouponListener  = new FailOverOnLoadListener<CouponModel>(getActivity(), mClient) {		 			
			@Override
			public void onLoad(String address, CouponModel m) {
				Log.d(TAG, "mCouponListener.onLoad()");
				mData = m.getData();

				showCouponState();
			}
		};
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	@Override
	public void reloadWithData(Bundle data) {
		
	}
	
	/**
	 * Loads a drawable through ResourcesCompat with no theme.
	 */
	private Drawable getDrawableExtra(Resources res, int did) {
		// 旧API互換
		return ResourcesCompat.getDrawable(res, did, null);
	}
	
}

package com.seldezo.androidstudiotemplate;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;

import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.dialog.CustomDialog;
import com.seldezo.androidstudiotemplate.model.BlogListModel;
import com.seldezo.androidstudiotemplate.model.CouponListModel;
import com.seldezo.androidstudiotemplate.model.ImageData;
import com.seldezo.androidstudiotemplate.model.ItemListModel;
import com.seldezo.androidstudiotemplate.model.MessageInfoModel;
import com.seldezo.androidstudiotemplate.model.NewsListModel;
import com.seldezo.androidstudiotemplate.model.NonImageModel;
import com.seldezo.androidstudiotemplate.model.PushMessageModel;
import com.seldezo.androidstudiotemplate.model.TGlobalNavigationSettingModel;
import com.seldezo.androidstudiotemplate.model.UserModel;
import com.seldezo.androidstudiotemplate.util.EverforthSendLog;
import com.seldezo.androidstudiotemplate.util.JsonCacheManagerBuilder;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.seldezo.androidstudiotemplate.util.SLConst;
import com.seldezo.androidstudiotemplate.util.SendLogModelBuilder;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.model.BaseCacheModel;
import com.quanovo.libv2.model.NeedToUpdateResponseModel;
import com.quanovo.libv2.model.NewIconShowable;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.net.RequestPoolManager;
import com.quanovo.libv2.push.PushMessageManager;
import com.quanovo.libv2.setting.AppSettingManager;
import com.quanovo.libv2.util.EverforthEasyTracker;
import com.quanovo.libv2.util.Log;
import com.quanovo.libv2.util.NewStatusManager;
import com.quanovo.libv2.view.SideSlideLayout;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.arnx.jsonic.JSON;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the bottom tab bar, the side slide menu and a stack of sub fragments over a single content
 * container; one tab per entry in the global navigation settings, and every per-tab array below is
 * sized to that count.
 */
public class TopActivity extends EFBaseActivity implements StackEntry.StackEntryHolder {
    public static final int MENU_TOP = 0;
    public static final int MENU_SNAP = 1;
    public static final int MENU_NEWS = 2;
    public static final int MENU_SHOP = 3;
    public static final int MENU_ONLINE_STORE = 4;
    public static final int MENU_ITEM = -1;
    public static final int MENU_COUPON = -1;
    public static final int MENU_MEMBER = -1;
    public static final int MENU_BLOG = -1;

    private static final String TAG = "TopActivity";
    private final int MP = LayoutParams.MATCH_PARENT;
    private final int WC = LayoutParams.WRAP_CONTENT;
    public static final String URL_TOUCH_MODE = "url_touch_mode";
    public static final String URL_TOUCH_MODE_SCHEME = "url_touch_mode_scheme";
    public static final String URL_TOUCH_MODE_HOST = "url_touch_mode_host";
    public static final String URL_TOUCH_MODE_PATH = "url_touch_mode_path";
    public static final String URL_TOUCH_MODE_ID = "url_touch_mode_id";

    private static final String SUBMENU = "submenu";
    public static final String NOT_INITIAL_INSTALLATION = "not_initial_installation";

    private static final int SEND_LOG_REQUEST_CODE = 112358;

    public static final String PUSH_STRING_APPARELCLOUD_NEWS = "-apparelcloud.news-";
    public static final String PUSH_STRING_APPARELCLOUD_COUPON = "-apparelcloud.coupon-";
    public static final String PUSH_STRING_MESSAGECLASS = "-messageclass-";
    public static final String PUSH_STRING_MESSAGE = "-message-";
    public static final String PUSH_RESOURCE_NAME_NEWS = "news";
    public static final String PUSH_RESOURCE_NAME_COUPON = "coupon";
    public static final String PUSH_RESOURCE_NAME_MESSAGE = "message";

    private static final String SEND_LOG_INTENT_FILTER = "jp.co.dianashoesapp.TopActivity.SendLogs";

    private RequestPoolManager mRPM;
    private LinearLayout mMenu;
    private ViewGroup mSideMenu;
    public HashMap<String, Integer> fragmentIDList;
    private HashMap<String, ? extends EFBaseFragment> subFragmentMap;
    private ArrayList<StackEntry> mStack;
    private AppSettingManager mSetting;
    private Button[] menus;
    private ImageView[] submenusimage;
    private ImageView[] news;

    private int mDisplayWidth;
    private int mDisplayHeight;
    private ArrayList<TGlobalNavigationSettingModel> mGlSetting;
    private int mFooterHeight;
    private SlidingDrawer mSlidingDrawer;
    private ViewGroup mSlidingContent;
    private ViewGroup mSlidingHandle;
    private SideSlideLayout mSideSlideLayout;
    private ImageView[] menusbgcolor;
    private View mSideSlideOpenBtn;
    private boolean mSideSlideOpen;
    private boolean menuVisible;

    private PushMessageManager mPushManager;
    private PushMessageModel mPushMessage;
    private String mAlertMes;
    private Fragment mPushFragment;
    private String mResourceName;
    private Fragment currentFragment;
    private int currentFragmentIndex;
    private Fragment[] fragments;

    private NewStatusManager mNewNewsMan;
    private NewStatusManager mNewBlogMan;
    public NewStatusManager mNewItemMan;
    public NewStatusManager mNewItemListMan;
    NewStatusManager mNewCouponMan;
    private Handler mHandler = new Handler();

    private Boolean mDialogOpenFlag = false;
    private String mPushId;
    private String mResource_id;
    private boolean mClickTab = false;
    private Boolean mIsNewStatus = false;
    private FailOverOnLoadListener<UserModel> mUserListener;
    private FailOverOnLoadListener<BaseCacheModel> mLogListener;
    private FailOverOnLoadListener<NewsListModel> mNewsListForCheckListener;
    private FailOverOnLoadListener<BlogListModel> mBlogListForCheckListener;
    private FailOverOnLoadListener<CouponListModel> mCouponListForCheckListener;
    private FailOverOnLoadListener<ItemListModel> mItemListForCheckListener;
    private FailOverOnLoadListener<ItemListModel> mItemListListForCheckListener;
    private FailOverOnLoadListener<MessageInfoModel> mMessageListForCheckListener;
    private FailOverOnLoadListener<BaseCacheModel> mLogQueueListener;
    private FailOverOnLoadListener<NeedToUpdateResponseModel> mNeedsToUpdateResponseModelListener;

    private ArrayList<String> modalDoneIds;
    private ArrayList<ImageData> modalImageDatas;

    private BroadcastReceiver mSendLogBroadcastReceiver;

    private int mFragmentID = 0;

    public TopActivity() {
    }


    private void setFragmentParams(int fragmentNumber) {
        String url = getGlobalNaviSetting().get(fragmentNumber).fragmentBundleUrl;
        if (url == null || url.equals(""))
            return;
        Bundle tempParam = new Bundle();
        tempParam.putString("url", url);
        tempParam.putBoolean("top_layout", true);
        fragments[fragmentNumber].setArguments(tempParam);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        mGlSetting = getGlobalNaviSetting();
        mFooterHeight = convertDpToPx(this, AppConfig.getConfig().globalMenuHeightSize);
        mSetting = new AppSettingManager(getApplicationContext());

        mClient = JsonCacheManagerBuilder.build(getApplicationContext());
        mHICM = new HttpImageCacheManager(getApplicationContext(), 3);
        mRPM = RequestPoolManager.getInstance(getApplicationContext(), mClient);

        mPushManager = new PushMessageManager(this);
        mPushManager.checkRegistered();

        setContentView(R.layout.activity_top);

        fragmentIDList = new HashMap<String, Integer>();
        subFragmentMap = new HashMap<String, EFBaseFragment>();
        mStack = new ArrayList<StackEntry>();

        EverforthEasyTracker.setEnabled(true);
        mSendLogBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("SendLog", "Send log event received!");
                EverforthSendLog.getInstance(TopActivity.this).sendLogQueueIfNeeded(TopActivity.this, true, mClient, mLogListener);
            }
        };

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        WindowManager windowManager = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        mDisplayWidth = display.getWidth();
        mDisplayHeight = display.getHeight();

        mSetting.setBoolean("need_to_refresh_top_data", true);

        mSideSlideLayout = (SideSlideLayout) findViewById(R.id.menu_content_side_slide_layout);
        mSideMenu = (ViewGroup) findViewById(R.id.activity_side_menu);
        // The slide distance equals the side menu's layout width, so this needs an exact width,
        // not MATCH_PARENT or WRAP_CONTENT.
        mSideSlideLayout.setScrollSize(mSideMenu.getLayoutParams().width);
        mSideSlideLayout
                .setOnChangedSideListener(new SideSlideLayout.OnChangedSideDrawerListener() {
                    @Override
                    public void onChanged(boolean isOpened, int scrollValue) {
                        if (isOpened) {
                            mSideSlideOpen = true;

                            if (mSideSlideOpenBtn != null) {
                                mSideSlideOpenBtn.setEnabled(false);
                            }

                        } else {
                            mSideSlideOpen = false;
                            if (mSideSlideOpenBtn != null) {
                                mSideSlideOpenBtn.setEnabled(true);
                                mSideSlideOpenBtn = null;
                            }
                        }
                    }
                });

        mSlidingDrawer = (SlidingDrawer) findViewById(R.id.slidingdrawer);
        mSlidingHandle = (ViewGroup) findViewById(R.id.handle);
        mSlidingContent = (ViewGroup) findViewById(R.id.activity_submenu_group);
        mSlidingContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                visibleSubMenu(false);
            }
        });

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // An empty back stack means the last tab entry was popped, so the activity
                // finishes and the task moves to the back.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    finish();
                    moveTaskToBack(true);
                } else {
                    Fragment f = getSupportFragmentManager().findFragmentById(R.id.content);
                    if (f != null) {
                        setTabMenuSelected(f.getClass().getSimpleName());
                    }
                }
            }
        });

        // 下部メニュー設定
        menus = new Button[getGlobalNaviSetting().size()];
        submenusimage = new ImageView[getGlobalNaviSetting().size()];
        news = new ImageView[getGlobalNaviSetting().size()];
        fragments = new EFBaseFragment[getGlobalNaviSetting().size()];
        mMenu = (LinearLayout) findViewById(R.id.glnavi_menu_group);
        LayoutParams menugrouplayoutParams = mMenu.getLayoutParams();
        menugrouplayoutParams.height = getFooterHeight();
        mMenu.setLayoutParams(menugrouplayoutParams);

        // Each tab's view is tagged with its index, and clicks use that tag. Tabs at or beyond
        // showGlovalMenuCount are hidden unless the count is -1.
        for (int i = 0; i < (int) getGlobalNaviSetting().size(); i++) {

            View menuitem = getLayoutInflater().inflate(
                    R.layout.glnavi_base_layout, mMenu, false);

            ImageView imageview = ((ImageView) menuitem
                    .findViewById(R.id.gl_menu_title_image_id));
            LayoutParams layoutparam = imageview.getLayoutParams();

            layoutparam.height = getFooterHeight();

            imageview.setLayoutParams(layoutparam);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                imageview.setTranslationZ(10);
            }

            Button button = ((Button) menuitem
                    .findViewById(R.id.gl_menu_bg_image_id));
            button.setHeight(getFooterHeight());
            button.setGravity(Gravity.CENTER);

            imageview.setTag(i);

            if (AppConfig.getConfig().showGlovalMenuCount != -1) {
                if (i >= AppConfig.getConfig().showGlovalMenuCount) {
                    menuitem.setVisibility(View.GONE);
                } else {

                    if (getGlobalNaviSetting().get(i).globalMenuBackgroundImage != null) {
                        button.setBackground(getDrawableExtra(getResources(), getGlobalNaviSetting().get(i).globalMenuBackgroundImage));
                    }

                    if (getGlobalNaviSetting().get(i).globalMenuTitleImage != null) {
                        imageview.setImageDrawable(getDrawableExtra(getResources(), getGlobalNaviSetting().get(i).globalMenuTitleImage));
                    } else {
                        button.setText(getGlobalNaviSetting().get(i).globalMenuTitleText);
                        button.setTextSize(getGlobalNaviSetting().get(i).globalMenuTitleFontSize);
                    }

                }
            } else {
                if (getGlobalNaviSetting().get(i).globalMenuBackgroundImage != null) {
                    button.setBackground(getDrawableExtra(getResources(), getGlobalNaviSetting().get(i).globalMenuBackgroundImage));
                }

                if (getGlobalNaviSetting().get(i).globalMenuTitleImage != null) {
                    imageview.setImageDrawable(getDrawableExtra(getResources(), getGlobalNaviSetting().get(i).globalMenuTitleImage));
                } else {
                    button.setText(getGlobalNaviSetting().get(i).globalMenuTitleText);
                    button.setTextSize(getGlobalNaviSetting().get(i).globalMenuTitleFontSize);
                }
            }

            imageview.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    int mTag = (int) v.getTag();
                    int index = 0;
                    for (int i = 0; i < getGlobalNaviSetting().size(); i++) {
                        if(mTag == i){
                            index = i;
                            break;
                        }
                    }

                    // Tapping the tab that is already selected does nothing.
                    if (currentFragmentIndex != index) {
                        showFragment(index);
                    }
                }
            });

            ImageView mImgNew = (ImageView) menuitem.findViewById(R.id.newbatch);
            mImgNew.setVisibility(View.GONE);

            menus[i] = button;
            submenusimage[i] = imageview;
            news[i] = mImgNew;

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    WC, WC);
            params.weight = 1.0f;

            mMenu.addView(menuitem, params);
        }


        // Add New Status Manager that should start when TopActivity start
        AppConfig.getConfig();
        // Time windows in milliseconds: 1000*60*60*24*5 = 432,000,000 ms (5 days), and 2 days for
        // blogs.
        mNewNewsMan = new NewStatusManager(this, "pref_new_news_manager", 1000 * 60L * 60L * 24L * 5);
        AppConfig.getConfig();
        mNewBlogMan = new NewStatusManager(this, "pref_new_blog_manager", 1000 * 60L * 60L * 24L * 2);
        AppConfig.getConfig();
        AppConfig.getConfig();
        mNewItemMan = new NewStatusManager(this, "pref_new_item_manager", 1000 * 60L * 60L * 24L * 5);
        AppConfig.getConfig();
        mNewItemListMan = new NewStatusManager(this, "pref_new_item_manager", 1000 * 60L * 60L * 24L * 5);

        // 画像なしファイルの取得

        RequestUrlUtil requestUrlUtil3 = new RequestUrlUtil();
        requestUrlUtil3.setUrl(AppConfig.getURLFreeContentsBaseForGET() + "app_item_list_noimage?_execution_mode=dev");

        mClient.requestCachelessGet(requestUrlUtil3.getGetUrl(), NonImageModel.class, new FailOverOnLoadListener<NonImageModel>(this, mClient) {
            @Override
            public void onLoad(String requestUrl, NonImageModel model) {
                // Needs a non-empty first image with a url_xs; the image is saved as nonImage.png
                // in private storage for later use. A null bitmap would throw in compress.
                if(model != null && model.getData()!=null && !model.getData().equals("")  && model.getData().getImages()!=null && !model.getData().getImages().equals("") &&
                        model.getData().getImages().get(0).getUrl_xs()!=null && !model.getData().getImages().get(0).getUrl_xs().equals("")) {


                        String nonImageUrl = model.getData().getImages().get(0).getUrl_xs();
                        Log.d(TAG, "NonImageFile : " + nonImageUrl);

                        mHICM.request(nonImageUrl, new HttpImageCacheManager.OnLoadImageListener() {

                            @Override
                            public boolean onLoadImage(Bitmap bitmap, boolean isHitCache,
                                                       String url, ImageView view, View parent,
                                                       Animation animation) {
                                FileOutputStream out = null;
                                try {
                                    out = openFileOutput("nonImage.png", Context.MODE_PRIVATE);
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                    out.close();


                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                return false;
                            }

                            @Override
                            public boolean onFailDownload(String url, ImageView view,
                                                          View parent, Animation animation) {
                                try {
                                    openFileInput("nonImage.png");
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                                return false;

                            }
                        });

                }
            }
            @Override
            public void onFailAccess(String requestUrl, String responseMessage, int httpStatusCode, boolean isFirstResponse) {
            }
        });




        // 起動時のモーダル表示（2回目以降の起動時）
       if (mSetting.getBoolean(NOT_INITIAL_INSTALLATION)) {
        RequestUrlUtil requestUrlUtil2 = new RequestUrlUtil() ;
        requestUrlUtil2.setUrl(AppConfig.getURLFreeContentsBaseForGET()+"LaunchModal?_execution_mode=test") ;

        mClient.requestCachelessGet(requestUrlUtil2.getGetUrl(), NonImageModel.class, new FailOverOnLoadListener<NonImageModel>(this, mClient) {
            @Override
            public void onLoad(String requestUrl, NonImageModel model) {
                if(model != null && model.getData()!=null && !model.getData().equals("") && model.getData().getImages()!=null && !model.getData().getImages().equals("")) {
                        ArrayList<ImageData> tempImageDatas = model.getData().getImages();
                        modalImageDatas = tempImageDatas;
                        String json = mSetting.getString("key_done_id");
                        JSONArray array = new JSONArray();
                        try {
                            // A missing or unreadable key_done_id leaves the empty array, so every
                            // id counts as not yet shown.
                            array = new JSONArray(json);
                        } catch (JSONException e){
                        }
                        boolean isFounded = false;
                        try {

                            // Shows at most one modal per launch: the first image whose id is not
                            // yet in the stored key_done_id JSON array. Its id is saved at once,
                            // so each modal appears only once.
                            for (ImageData data : tempImageDatas) {

                                    isFounded = false;
                                    for (int i=0;i<array.length();i++){
                                        String id = array.getString(i);

                                        if(data.getId().equals(id)){
                                            isFounded = true;
                                            break;
                                        }
                                    }
                                    if(!isFounded){
                                        showModal(data);
                                        array.put(data.getId());
                                        mSetting.setString("key_done_id", array.toString());
                                        break;
                                    }
                            }
                        }catch (JSONException e) {}
                }
            }
            @Override
            public void onFailAccess(String requestUrl, String responseMessage, int httpStatusCode, boolean isFirstResponse) {
                Log.d("","");
            }
        });

       }

        final AlertDialog.Builder firstInstallDlgBuilder = new AlertDialog.Builder(this);
        firstInstallDlgBuilder.setMessage(R.string.first_instration_dialog);
        firstInstallDlgBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        if (!mSetting.getBoolean(NOT_INITIAL_INSTALLATION)) {
                mSetting.setBoolean(NOT_INITIAL_INSTALLATION, true);
            firstInstallDlgBuilder.create().show();
        }

        setupListeners();
        menuVisible = true;

        // -1 means no tab is shown yet, so the default start tab is never skipped as "already
        // current".
        currentFragmentIndex = -1;
        showFragment(AppConfig.getConfig().defaultStartFragmentId);

        // Android 13以上は POST_NOTIFICATIONS 権限の許可が必要
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2 && !ActivityCompat.shouldShowRequestPermissionRationale((Activity) this, Manifest.permission.POST_NOTIFICATIONS)){
            getNotificationPermission();
        }

    }

    // Android 13以上では通知の権限が必要
    public void getNotificationPermission(){
        // ver 13以上
        try {
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2){
                ActivityCompat.requestPermissions((Activity) this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1110);
            }
        }catch (Exception e){

        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1110:
                if(grantResults.length>0){
                }
                break;
        }
    }

    private void showModal(ImageData data) {
        StartupModalDialogFragment fragment = new StartupModalDialogFragment() ;
        Bundle param = new Bundle() ;
        param.putString("key_title", data.getTitle()) ;
        param.putString("key_image_url", data.getUrl());
        param.putString("key_link", data.getUrl_link()) ;

        fragment.setArguments(param); ;

        fragment.show(this.getSupportFragmentManager(), "");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        EverforthEasyTracker.onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EverforthEasyTracker.onStop(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        RequestUrlUtil params =  new RequestUrlUtil();
        params.setUrl(AppCustomizedConfig.FORCE_VERSION_UP_URL);
        mClient.requestCachelessGet(params.getGetUrl(), NeedToUpdateResponseModel.class, mNeedsToUpdateResponseModelListener);
        // getIntent() is the latest intent because onNewIntent stores it with setIntent; without
        // that, a push arriving while running would reuse the launch intent.
        noticeToServerIfCalledFromPushMessage(getIntent());
        // From Android 13 a receiver registered at runtime must declare whether it is exported;
        // the alarm broadcast below is sent through a PendingIntent, and the flag is set to
        // exported here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mSendLogBroadcastReceiver, new IntentFilter(SEND_LOG_INTENT_FILTER), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(mSendLogBroadcastReceiver, new IntentFilter(SEND_LOG_INTENT_FILTER));
        }
        // Each resume replaces the pending alarm (FLAG_CANCEL_CURRENT with a fixed request code),
        // so at most one send-log alarm is outstanding.
        scheduleSendLogEvent(AppConfigAuto.SENDLOG_SEND_TIMING);
        EverforthSendLog.getInstance(this).sendLogQueueIfNeeded(TopActivity.this, true, mClient, mLogListener);

        // 表のデータを必ず取りに行く。
        requestListData();

        mRPM.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mRPM.onPause();
        // Must stay paired with registration in onResume; unregistering a receiver that was never
        // registered throws.
        unregisterReceiver(mSendLogBroadcastReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode,
                             android.view.KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back with the side menu open only closes the menu.
            if (mSideSlideOpen) {
                mSideSlideLayout.scroll();
                return false;
            }
        }
        // The current fragment may consume the key first; if it does, the activity does not handle
        // it.
        if (currentFragment instanceof EFBaseFragment) {
            if (((EFBaseFragment) currentFragment).onKeyDown(keyCode, event)) {
                return false;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    public void SideSlideClose() {
        if (mSideSlideOpen) {

            mSideSlideLayout.scroll();
        }
    }


    private void setupListeners() {
        mUserListener = new FailOverOnLoadListener<UserModel>(this, mClient) {
            @Override
            public void onLoad(String requestUrl, UserModel response) {
                mIsNewStatus = false;

                // A pending shop_follow request in the pool forces followed_shop to false,
                // whatever the server response says.
                if (!mRPM.contains("shop_follow") && response.getData().getShop_follow() != null && response.getData().getShop_follow().size() > 0) {
                    mSetting.setBoolean("followed_shop", true);
                } else {
                    mSetting.setBoolean("followed_shop", false);
                }

                if (!mRPM.contains("brand_follow") && response.getData().getBrand_follow() != null && response.getData().getBrand_follow().size() > 0) {
                    mSetting.setBoolean("followed_brand", true);
                } else {
                    mSetting.setBoolean("followed_brand", false);
                }
                checkNewStatusV2();
            }

            @Override
            public void onFailAccess(String requestUrl,
                                     String responseMessage, int httpStatusCode, boolean isCache) {
                super.onFailAccess(requestUrl, responseMessage, httpStatusCode, isCache);
            }
        };

        mLogListener = new FailOverOnLoadListener<BaseCacheModel>(this, mClient) {
            @Override
            public void onFailAccess(String requestUrl, String responseMessage, final int httpStatusCode, boolean isCache) {
                Log.d("TopActivity", "Log Send Failed");
            }

            @Override
            public void onLoad(String requestUrl, BaseCacheModel response) {
                // The next send is only scheduled after a successful send; on failure only a log
                // line is written, and the next onResume reschedules.
                scheduleSendLogEvent(AppConfigAuto.SENDLOG_SEND_TIMING);
                Log.d("SendLog", "送信したログのクリア");
                EverforthSendLog.getInstance(TopActivity.this).clearWaitingLogs(TopActivity.this);
            }
        };

        AppConfig.getConfig();
        mNewsListForCheckListener = new FailOverOnLoadListener<NewsListModel>(this, mClient) {
            @Override
            public void onLoad(String requestUrl, NewsListModel response) {
                // Responses that arrive after the activity is no longer active are dropped so no
                // views are touched.
                if (!isActive()) {
                    return;
                }
                Log.d(TAG, "mNewsListForCheckListener.onLoad()");
                addNewStatus(response.getData(), mNewNewsMan);

                mNewNewsMan.verbose();

                setTabMenuNew("pref_new_news_manager", mNewNewsMan.count() > 0);
                Log.d(TAG, "news new count:" + mNewNewsMan.count());

            }

            @Override
            public void onFailAccess(String requestUrl,
                                     String responseMessage, int httpStatusCode, boolean isCache) {
                super.onFailAccess(requestUrl, responseMessage, httpStatusCode, isCache);
            }
        };

        AppConfig.getConfig();
        mBlogListForCheckListener = new FailOverOnLoadListener<BlogListModel>(this, mClient) {
            @Override
            public void onLoad(String requestUrl, BlogListModel response) {
                if (!isActive()) {
                    return;
                }
                Log.d(TAG, "mBlogListForCheckListener.onLoad()");
                addNewStatus(response.getData(), mNewBlogMan);

                mNewBlogMan.verbose();
                setTabMenuNew("pref_new_blog_manager", mNewBlogMan.count() > 0);
                Log.d(TAG, "blog new count:" + mNewBlogMan.count());
            }

            @Override
            public void onFailAccess(String requestUrl,
                                     String responseMessage, int httpStatusCode, boolean isCache) {
                super.onFailAccess(requestUrl, responseMessage, httpStatusCode, isCache);
            }
        };

        AppConfig.getConfig();
        AppConfig.getConfig();
        mItemListForCheckListener = new FailOverOnLoadListener<ItemListModel>(this, mClient) {
            @Override
            public void onLoad(String requestUrl, ItemListModel response) {
                if (!isActive()) {
                    return;
                }
                Log.d(TAG, "mBlogListForCheckListener.onLoad()");
                addNewStatus(response.getData(), mNewItemMan);
                Log.d(TAG, "blog new count:" + mNewItemMan.count());
            }

            @Override
            public void onFailAccess(String requestUrl,
                                     String responseMessage, int httpStatusCode, boolean isCache) {
                super.onFailAccess(requestUrl, responseMessage, httpStatusCode, isCache);
            }
        };

        AppConfig.getConfig();
        mItemListListForCheckListener = new FailOverOnLoadListener<ItemListModel>(this, mClient) {
            @Override
            public void onLoad(String requestUrl, ItemListModel response) {
                if (!isActive()) {
                    return;
                }
                Log.d(TAG, "mBlogListForCheckListener.onLoad()");
                addNewStatus(response.getData(), mNewItemListMan);
                mNewItemListMan.count();
                mNewItemListMan.verbose();
                // The badge shows only when the count grows beyond the count stored on the
                // previous load; the stored count is then updated, so the badge clears on the next
                // load unless more items arrive.
                setTabMenuNew("pref_new_item_list_manager", mNewItemListMan.count() > mSetting.getIntWithDefault("key_last_item_list_number", 0));
                mSetting.setInt("key_last_item_list_number", mNewItemListMan.count());
                Log.d(TAG, "blog new count:" + mNewItemListMan.count());
            }

            @Override
            public void onFailAccess(String requestUrl,
                                     String responseMessage, int httpStatusCode, boolean isCache) {
                super.onFailAccess(requestUrl, responseMessage, httpStatusCode, isCache);
            }
        };


        mMessageListForCheckListener = new FailOverOnLoadListener<MessageInfoModel>(this, mClient) {
            @Override
            public void onLoad(String requestUrl, MessageInfoModel response) {
                if (!isActive()) {
                    return;
                }
                Log.d(TAG, "mMessageListForCheckListener.onLoad()");
                setTabMenuNew("pref_new_message_manager", response.getData().getUnreadCount() > 0);
            }

            @Override
            public void onFailAccess(String requestUrl,
                                     String responseMessage, int httpStatusCode, boolean isCache) {
                super.onFailAccess(requestUrl, responseMessage, httpStatusCode, isCache);
            }
        };

        mLogQueueListener = new FailOverOnLoadListener<BaseCacheModel>(this, mClient) {
            @Override
            public void onFailAccess(String requestUrl, String responseMessage, int httpStatusCode, boolean isCache) {
                super.onFailAccess(requestUrl, responseMessage, httpStatusCode, isCache);
                Log.d("EverforthSendLog", "TopActivity.mLogQueueListener failed");
            }

            @Override
            public void onLoad(String requestUrl, BaseCacheModel response) {
                super.onLoad(requestUrl, response);
                Log.d("EverforthSendLog", "TopActivity.mLogQueueListener logs sent!");
                EverforthSendLog.getInstance(TopActivity.this).clearWaitingLogs(TopActivity.this);
            }
        };

        mNeedsToUpdateResponseModelListener = new FailOverOnLoadListener<NeedToUpdateResponseModel>(this, mClient) {
            @Override
            public void onFailAccess(String requestUrl, String responseMessage, int httpStatusCode, boolean isCache) {
                super.onFailAccess(requestUrl, responseMessage, httpStatusCode, isCache);
                Log.d("EverforthSendLog", "TopActivity.mLogQueueListener failed");
            }

            @Override
            public void onLoad(String requestUrl, NeedToUpdateResponseModel response) {
                if( response != null && response.getData().getContent()!=null && response.getData().getContent().length() > 0) {

                    try {
                        final JSONObject contentObject = new JSONObject(response.getData().getContent());
                        // force_version_up and maintenance arrive as strings and must parse as
                        // integers; a missing key ends handling through the JSONException catch,
                        // but a non-numeric value throws NumberFormatException, which is not
                        // caught here.
                        int forceVersionUp = Integer.valueOf(contentObject.getString("force_version_up"));
                        int maintenance = Integer.valueOf(contentObject.getString("maintenance"));
                        String message = contentObject.getString("message");
                        
                        if (forceVersionUp != 0 || maintenance != 0 ) {

                            // Maintenance shows a dialog whose confirm action finishes the
                            // activity; it can appear together with an update dialog.
                            if( maintenance > 0 ) {
                                // メンテナンス
                                CustomDialog dialog = new CustomDialog();
                                dialog.setResouce(R.layout.dialog_alert_common);
                                dialog.setMessage(message);
                                dialog.setOnClickCustomDialog(new CustomDialog.onClickCustomDialogListener() {
                                    @Override
                                    public void onClickCustomDialog(CustomDialog.CustomAction action) {
                                        if (action.action == 0) {
                                            finish();
                                        }
                                    }
                                });
                                dialog.show(getSupportFragmentManager(), "CustomDialog");
                            }

                            if( forceVersionUp > 0 ) {
                                // アプリ更新
                            // 現在のバージョンがアップデートバージョン未満ならアップデートを促す。

                                if (isForceUpdate(contentObject.getString("current_version"))) {
                                    // 1 and 2 differ only in dialog layout; both open the url
                                    // field on confirm. Other positive values show nothing.
                                    if( forceVersionUp == 1 ) {
                                        // 更新ページへ誘導
                                        CustomDialog dialog = new CustomDialog();
                                        dialog.setResouce(R.layout.dialog_alert_common);
                                        dialog.setMessage(message);
                                        dialog.setOnClickCustomDialog(new CustomDialog.onClickCustomDialogListener() {
                                            @Override
                                            public void onClickCustomDialog(CustomDialog.CustomAction action) {
                                                if (action.action == 0) {
                                                    try {
                                                        Uri uri = Uri.parse(contentObject.getString("url"));
                                                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                                        startActivity(i);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        });
                                        dialog.show(getSupportFragmentManager(), "CustomDialog");
                                    } else if( forceVersionUp == 2 ) {
                                        // 更新ページへの誘導が可能
                                        CustomDialog dialog = new CustomDialog();
                                        dialog.setResouce(R.layout.dialog_alert_common3);
                                        dialog.setMessage(message);
                                        dialog.setOnClickCustomDialog(new CustomDialog.onClickCustomDialogListener() {
                                            @Override
                                            public void onClickCustomDialog(CustomDialog.CustomAction action) {
                                                if (action.action == 0) {
                                                    try {
                                                        Uri uri = Uri.parse(contentObject.getString("url"));
                                                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                                        startActivity(i);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        });
                                        dialog.show(getSupportFragmentManager(), "CustomDialog");
                                    }
                                }
                            }
                            
                        }
                    } catch (JSONException e) {

                    }
                }
                Log.d("","");
            }
        };

    }

    <T extends NewIconShowable> void addNewStatus(ArrayList<T> items, NewStatusManager manager) {
        ArrayList<NewIconShowable> tmp = new ArrayList<NewIconShowable>();
        for (T model : items) {
            tmp.add(model);
        }
        manager.registAll(tmp);
    }

    private <T extends NewIconShowable> void addNewStatus(T items, NewStatusManager manager) {
        ArrayList<NewIconShowable> tmp = new ArrayList<NewIconShowable>();

        tmp.add(items);
        manager.registAll(tmp);
    }

    private void requestListData() {
        mIsNewStatus = true;
        checkNewStatusV2();
        checkNewStatus();
    }

    private EFBaseFragment creatFragment(String fgName) {
        Class<EFBaseFragment> fragmentClass;
        EFBaseFragment fragment = null;
        try {
            fragmentClass = (Class<EFBaseFragment>) Class.forName("com.seldezo.androidstudiotemplate" + "." + fgName);
            if (fragmentClass != null) {
                fragment = (EFBaseFragment) fragmentClass.newInstance();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return fragment;
    }

    @Override
    public void showFragment(int fragmentIndex) {
        // Tab fragments are created lazily by class name on first selection and kept in
        // fragments[] for reuse; arguments are set only when created.
        if (fragments[fragmentIndex] == null) {
            fragments[fragmentIndex] = creatFragment(getGlobalNaviSetting().get(fragmentIndex).fragmentName);
            setFragmentParams(fragmentIndex);
        }
        showFragment(fragments[fragmentIndex], true);
        setTabMenuSelected(fragmentIndex);
    }

    @Override
    public void showFragment(Fragment fragment) {
        showFragment(fragment, false);
    }

    /**
     * Every tab switch is added to the back stack under the outgoing fragment's simple name; when
     * the stack empties, the back-stack listener in onCreate finishes the activity.
     */
    private void showFragment(Fragment fragment, boolean isfirstTime) {
        String currentname = null;
        if (currentFragment != null) {
            currentname = currentFragment.getClass().getSimpleName();
        }
        currentFragment = (EFBaseFragment) fragment;
        FragmentTransaction mTransaction = getSupportFragmentManager().beginTransaction();
        // An empty transaction is committed, and the transaction started above is discarded and
        // begun again; only the third transaction carries the replace.
        getSupportFragmentManager().beginTransaction().commit();
        mTransaction = getSupportFragmentManager().beginTransaction();

        if (isfirstTime) {
            // API 21 and 22 run the replace without custom animations.
            if (android.os.Build.VERSION.SDK_INT == 22 || android.os.Build.VERSION.SDK_INT == 21) {
                // API 21/22 ではアニメーションを付けない
            } else {
                mTransaction.setCustomAnimations(R.anim.activity_faidin_enter, R.anim.activity_faidout_exit,
                        R.anim.activity_faidin_enter, R.anim.activity_faidout_exit);
            }
        } else {

            if (android.os.Build.VERSION.SDK_INT == 22 || android.os.Build.VERSION.SDK_INT == 21) {
                // API 21/22 ではアニメーションを付けない
            } else {
                mTransaction.setCustomAnimations(R.anim.fragment_open_enter, R.anim.fragment_open_exit,
                        R.anim.fragment_close_enter, R.anim.fragment_close_exit);
            }
        }

        mTransaction.replace(R.id.content, fragment);
        mTransaction.addToBackStack(currentname);
        // Only a commit flagged by mClickTab records its back-stack id for getFragmentId;
        // otherwise the previous id is kept.
        if (mClickTab) {
            mFragmentID = mTransaction.commit();
            Log.d(TAG, "FRAGMENT ID: " + mFragmentID);
            mClickTab = false;

        } else {
            mTransaction.commit();
        }
    }

    private void setTabMenuSelected(int tabIndex) {
        // The upper bound allows index == size, which get() would reject; the lower bound skips
        // the initial -1 index.
        if (tabIndex >= 0 && tabIndex <= getGlobalNaviSetting().size()) {
            setTabMenuSelected(getGlobalNaviSetting().get(tabIndex).fragmentName);
        }
    }

    /**
     * Like the two-argument version, but isBack plays the close animations reversed for returning
     * to the tab, and each commit id is stored in fragmentIDList under the fragment's simple name.
     */
    private void showFragment(Fragment fragment, boolean isFirstTime, boolean isBack) {
        String currentname = null;

        if (currentFragment != null) {
            currentname = currentFragment.getClass().getSimpleName();
        }
        currentFragment = (EFBaseFragment) fragment;
        FragmentTransaction mTransaction = getSupportFragmentManager().beginTransaction();
        getSupportFragmentManager().beginTransaction().commit();
        mTransaction = getSupportFragmentManager().beginTransaction();

        if (isBack) {
            mTransaction.setCustomAnimations(R.anim.fragment_close_enter, R.anim.fragment_close_exit,
                    R.anim.fragment_open_enter, R.anim.fragment_open_exit);

        } else if (isFirstTime) {
            mTransaction.setCustomAnimations(R.anim.activity_faidin_enter, R.anim.activity_faidout_exit,
                    R.anim.activity_faidin_enter, R.anim.activity_faidout_exit);
        } else {

            mTransaction.setCustomAnimations(R.anim.fragment_open_enter, R.anim.fragment_open_exit,
                    R.anim.fragment_close_enter, R.anim.fragment_close_exit);
        }

        mTransaction.replace(R.id.content, fragment, fragment.getClass().getSimpleName());
        mTransaction.addToBackStack(currentname);
        int id = mTransaction.commit();
        fragmentIDList.put(fragment.getClass().getSimpleName(), id);
    }

    /**
     * Marks exactly the tab whose name equals fragmentName as active and every other tab as
     * passive. Image-backed tabs use the selected state; others use the configured colours. Names
     * not found by the contains() check leave all tabs unchanged.
     */
    private void setTabMenuSelected(String fragmentName) {
        if (hasFragmentWithName(fragmentName)) {
            for (int fragmentIndex = 0; fragmentIndex < getGlobalNaviSetting().size(); fragmentIndex++) {
                if (getGlobalNaviSetting().get(fragmentIndex).fragmentName.equals(fragmentName)) {
                    if (getGlobalNaviSetting().get(fragmentIndex).globalMenuBackgroundImage != null) {
                        menus[fragmentIndex].setSelected(true);
                    } else {
                        menus[fragmentIndex].setBackgroundColor(getGlobalNaviSetting().get(fragmentIndex).globalMenuActiveBackGroundColor);
                    }
                    if (getGlobalNaviSetting().get(fragmentIndex).globalMenuTitleImage != null) {
                        submenusimage[fragmentIndex].setSelected(true);
                    } else {
                        menus[fragmentIndex].setTextColor(getGlobalNaviSetting().get(fragmentIndex).globalMenuTitleActiveFontColor);
                    }
                    currentFragmentIndex = fragmentIndex;
                    // Re-syncs currentFragment to the stored tab fragment, so after a back-stack
                    // change it points at the tab, not at any fragment created elsewhere.
                    currentFragment = fragments[fragmentIndex];
                } else {
                    if (getGlobalNaviSetting().get(fragmentIndex).globalMenuBackgroundImage != null) {
                        menus[fragmentIndex].setSelected(false);
                    } else {
                        menus[fragmentIndex].setBackgroundColor(getGlobalNaviSetting().get(fragmentIndex).globalMenuPassiveBackGroundColor);
                    }
                    if (getGlobalNaviSetting().get(fragmentIndex).globalMenuTitleImage != null) {
                        submenusimage[fragmentIndex].setSelected(false);
                    } else {
                        menus[fragmentIndex].setTextColor(getGlobalNaviSetting().get(fragmentIndex).globalMenuTitlePassiveFontColor);
                    }
                }
            }
        }
    }

    /**
     * Matches by substring, so a short name can match a longer configured name; setTabMenuSelected
     * then needs exact equality to highlight a tab.
     */
    private boolean hasFragmentWithName(String fragmentName) {
        boolean hasFragment = false;

        for (int fragmentIndex = 0; fragmentIndex < getGlobalNaviSetting().size(); fragmentIndex++) {
            if (getGlobalNaviSetting().get(fragmentIndex).fragmentName.contains(fragmentName)) {
                hasFragment = true;
                break;
            }
        }

        return hasFragment;
    }

    @Override
    public void setVisibleTabMenu(boolean isVisible) {
        menuVisible = isVisible;
        if (isVisible) {
            this.mMenu.setVisibility(View.VISIBLE);
        } else {
            this.mMenu.setVisibility(View.GONE);
        }

        for (int fragmentIndex = 0; fragmentIndex < getGlobalNaviSetting().size(); fragmentIndex++) {
            this.menus[fragmentIndex].setEnabled(isVisible);
        }
    }

    /**
     * YESでタブ設定
     *
     * @param isVisible
     */
    @Override
    public void setVisibleTabMenuWithAnim(boolean isVisible) {

        // Repeat calls with the same state are ignored so the animation does not restart.
        if (menuVisible == isVisible) return;

        menuVisible = isVisible;

        Animation animation = null;

        if (isVisible) {
            animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.menu_open);
        } else {
            animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.menu_close);
        }
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (menuVisible) {
                    mMenu.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!menuVisible) {
                    mMenu.setVisibility(View.GONE);
                }
            }
        });
        mMenu.startAnimation(animation);

        // Visibility is also forced after the animation's duration, as a backup in case
        // onAnimationEnd is not delivered.
        long delay = animation.getDuration();
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (menuVisible) {
                    mMenu.setVisibility(View.VISIBLE);
                } else {
                    mMenu.setVisibility(View.GONE);
                }
            }
        }, delay);


        for (int fragmentIndex = 0; fragmentIndex < getGlobalNaviSetting().size(); fragmentIndex++) {
            this.menus[fragmentIndex].setEnabled(isVisible);
        }
    }

    @Override
    public void setTabMenuNew(String mane, boolean newtag) {


        int newtagindex = hasNewTagsWithNameReturnIndex(mane);
        if (newtagindex >= 0 && newtagindex < news.length) {
            news[newtagindex].setVisibility((newtag) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns the first tab whose new-tag name contains the given key, or -1 so setTabMenuNew does
     * nothing.
     */
    private int hasNewTagsWithNameReturnIndex(String newtagname) {
        for (int fragmentIndex = 0; fragmentIndex < getGlobalNaviSetting().size(); fragmentIndex++) {
            if (getGlobalNaviSetting().get(fragmentIndex).globalMenuNewTagName.contains(newtagname)) {
                return fragmentIndex;
            }
        }
        return -1;
    }


    public void noticeToServerIfCalledFromPushMessage(Intent intent) {
        Log.d(TAG, "noticeToServerIfCalledFromPushMessage()");
        mDialogOpenFlag = false;
        // The dialog flag is cleared first on every call; only an intent marked as launched from a
        // push can turn it on.
        boolean isKickedFromPush = intent.getBooleanExtra("extras_is_kicked_from_push", false);
        if (isKickedFromPush) {
            Log.d(TAG, "detect called by a push message");
            Log.d(TAG, "pushId:" + intent.getStringExtra("extras_push_id"));
            mDialogOpenFlag = intent.getBooleanExtra("extras_push_alert_dialog_open", false);
        }

        showPushMessageIfReceived();

    }

    public void showPushMessageIfReceived() {
        if (mPushManager.countMessage() > 0) {
            Log.e("TopActivity", String.valueOf(mPushManager.countMessage()), null);
            // takeMessage removes one queued message, so each resume handles at most one push even
            // when several are queued.
            PushMessageModel pushMessage = JSON.decode(mPushManager.takeMessage(), PushMessageModel.class);


            mPushId = pushMessage.getPushid();
            mResource_id = pushMessage.getResource_id();
            // プッシュが届いたことをサーバーに通達
            mClient.requestGet(AppConfig.getURLACKPushMessageBaseForPOST() + pushMessage.getPushid(), BaseCacheModel.class, new FailOverOnLoadListener<BaseCacheModel>(this, mClient));

            // 端末から受け取ったことをサーバーに通達
            EverforthSendLog.getInstance(this).sendAction(this, SendLogModelBuilder.getActionLogModel(SLConst.UAConst.Kind.UNSEAL, SLConst.UAConst.MediaContext.SYSTEM_PUSH, SLConst.UAConst.Resouce.PUSH, mPushId));
            //
            // アラート設定
            //
            mAlertMes = "";
            if (pushMessage.getAlert() != null && !"".equals(pushMessage.getAlert()) && pushMessage.getAlert().length() > 0) {
                mAlertMes = pushMessage.getAlert();
            }

            //
            // コンテンツリンク先情報
            //
            if (mResource_id != null && !"".equals(mResource_id) && mResource_id.length() > 0) {
                // Expects at least two dash-terminated segments, then digits, then an optional
                // dotted word and a lowercase word between dashes; group() is the whole match, so
                // the suffix checks below look at its trailing "-word-" part.
                Pattern p = Pattern.compile("(?:[^-]+-){2}\\d+-(?:[\\w\\d]+\\.)?([a-z]+)-");
                Matcher m = p.matcher(mResource_id);

                // A resource id that does not match leaves mPushFragment from any earlier push
                // untouched; an empty match clears it.
                if (!m.find()) return;
                String scheme = m.group();
                if (scheme == null || "".equals(scheme) || scheme.length() <= 0) {
                    mPushFragment = null;
                    return;
                }
                if (scheme.endsWith(PUSH_STRING_APPARELCLOUD_NEWS)) {
                    mResourceName = PUSH_RESOURCE_NAME_NEWS;
                    final int resourcenameIndex = getResourceNameNumber(PUSH_RESOURCE_NAME_NEWS);
                    mPushFragment = new NewsDetailFragment();
                    if (mDialogOpenFlag) {
                        showPushAlertDialog(R.layout.dialog_alert_push);
                    } else {
                        sendPushLog();
                        showFragmentByPush(resourcenameIndex);
                    }
                } else if (scheme.endsWith(PUSH_STRING_APPARELCLOUD_COUPON)) {
                    mResourceName = PUSH_RESOURCE_NAME_COUPON;
                    final int resourcenameIndex = getResourceNameNumber(PUSH_RESOURCE_NAME_COUPON);
                    mPushFragment = new CouponDetailFragment();
                    if (mDialogOpenFlag) {
                        showPushAlertDialog(R.layout.dialog_alert_push);
                    } else {
                        sendPushLog();
                        showFragmentByPush(resourcenameIndex);
                    }
                } else if (scheme.endsWith(PUSH_STRING_MESSAGE)) {
                    mResourceName = PUSH_RESOURCE_NAME_MESSAGE;
                    final int resourcenameIndex = getResourceNameNumber(PUSH_RESOURCE_NAME_MESSAGE);
                    mPushFragment = new MessageDetailFragment();
                    if (mDialogOpenFlag) {
                        showPushAlertDialog(R.layout.dialog_alert_push);
                    } else {
                        sendPushLog();
                        showFragmentByPush(resourcenameIndex);
                    }
                }
            } else {
                if (pushMessage.getAlert() != null && !"".equals(pushMessage.getAlert()) && pushMessage.getAlert().length() > 0) {
                    mPushFragment = null;
                    if (mDialogOpenFlag) {
                        showPushAlertDialog(R.layout.dialog_alert_common);
                    }
                }
            }
        }
    }

    /**
     * If the target tab is already showing, the item is opened inside it; otherwise the id is
     * stored under contentlinkage_push_resource_id and the tab is switched, and the tab reads it
     * from there.
     */
    private void showFragmentByPush(int mResourcenameIndex) {
        if (PUSH_RESOURCE_NAME_NEWS.equals(mResourceName)) {
            if (currentFragmentIndex == mResourcenameIndex) {
                // Only NewsTabFragment (first child list) and NewsListFragment can open a pushed
                // item; other tab types log and do nothing.
                if (fragments[mResourcenameIndex].getClass().getSimpleName().equals("NewsTabFragment")) {
                    NewsTabFragment fragment = (NewsTabFragment) fragments[mResourcenameIndex];
                    NewsListFragment fchild = (NewsListFragment) fragment.getNewsListFragment(0);
                    if (fchild != null) {
                        fchild.showNewsFromPush(mResource_id);
                    }
                } else if (fragments[mResourcenameIndex].getClass().getSimpleName().equals("NewsListFragment")) {
                    ((NewsListFragment) fragments[mResourcenameIndex]).showNewsFromPush(mResource_id);
                } else {
                    Log.d(TAG, "NEWSリストの型が一致しないため、遷移不可");
                }
            } else {
                mSetting.setString("contentlinkage_push_resource_id", mResource_id);
                showFragment(mResourcenameIndex);
            }
        }
        if (PUSH_RESOURCE_NAME_COUPON.equals(mResourceName)) {
            if (currentFragmentIndex == mResourcenameIndex) {
                Bundle params = new Bundle();
                params.putString("extras_coupon_id", mResource_id);
                params.putString("extra_mode", "mode_all");
                addSubFragment(new StackEntry("CouponDetailFragment", params));
            } else {
                mSetting.setString("contentlinkage_push_resource_id", mResource_id);
                showFragment(mResourcenameIndex);
            }
        }
        if (PUSH_RESOURCE_NAME_MESSAGE.equals(mResourceName)) {
            if (currentFragmentIndex == mResourcenameIndex) {
                if (fragments[mResourcenameIndex].getClass().getSimpleName().equals("MessageListFragment")) {
                    ((MessageListFragment) fragments[mResourcenameIndex]).showMessageFromPush(mResource_id);
                } else {
                    Log.d(TAG, "メッセージリストの型が一致しないため、遷移不可");
                }
            } else {
                mSetting.setString("contentlinkage_push_resource_id", mResource_id);
                showFragment(mResourcenameIndex);
            }

        }
    }

    /**
     * Returns the first tab whose lowercased fragment name contains the resource word; with no
     * such tab it falls back to index 0, so the push is routed to the first tab.
     */
    private int getResourceNameNumber(String resource) {
        int mResourcenameIndex = 0;
        for (int fragmentIndex = 0; fragmentIndex < getGlobalNaviSetting().size(); fragmentIndex++) {
            if (getGlobalNaviSetting().get(fragmentIndex).fragmentName.toLowerCase().contains(resource)) {
                mResourcenameIndex = fragmentIndex;
                break;
            }
        }
        return mResourcenameIndex;
    }

    /**
     * Stores the server's cache-flush date on first sight (-1 means unset), and clears all cached
     * entries before a newer date when the server's date advances.
     */
    private void checkNewVersionAndCacheClear() {
        mClient.requestGet(AppConfig.getURLNeedToUpdateForGET()
                        + "?os=android&currentver="
                        + AppConfig.getVersionCode(this),
                NeedToUpdateResponseModel.class,
                new FailOverOnLoadListener<NeedToUpdateResponseModel>(this, mClient) {

                    @Override
                    public void onLoad(String requestUrl, NeedToUpdateResponseModel model) {
                        Date d = model.getData().getCacheLastFlashInDate();
                        long cachedTime = mSetting.getLong("cache_last_flash_date_in_long");
                        if (-1 == cachedTime) {
                            cachedTime = d.getTime();
                            mSetting.setLong("cache_last_flash_date_in_long", cachedTime);
                        }
                        Log.d(TAG, "last cache flash date: " + cachedTime + ", got response: " + d.getTime());
                        Log.d(TAG, "last cache flash date: " + new Date(cachedTime).toLocaleString()
                                + ", got response: " + d.toLocaleString());
                        if (cachedTime < d.getTime()) {
                            Log.d(TAG, "force clear all caches");
                            mClient.clearBefore(d);
                            mSetting.setLong("cache_last_flash_date_in_long", d.getTime());
                        }
                        if (model.getData().isNeedtoupdate()) {
                            if (isActive()) {
                                CustomDialog dialog = new CustomDialog();
                                dialog.setResouce(R.layout.dialog_alert_common2);
                                dialog.setTitle(R.string.warning_versionup_title);
                                dialog.setMessage(R.string.warning_versionup);
                                dialog.setOnClickCustomDialog(new CustomDialog.onClickCustomDialogListener() {
                                    @Override
                                    public void onClickCustomDialog(CustomDialog.CustomAction action) {
                                        if (action.action == 0) {
                                            Uri uri = Uri.parse(model.getData().getUpdateurl());
                                            Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                            startActivity(i);
                                        }
                                    }
                                });
                                dialog.show(getSupportFragmentManager(), "");
                            }
                        }
                    }
                });

    }

    private void visibleSubMenu(boolean isVisible) {
        if (mSlidingDrawer.isMoving()) return;
        if (mSlidingDrawer.isOpened()) {
            if (!isVisible) {
                mSlidingHandle.performClick();
            }
        } else {
            if (isVisible) {
                mSlidingHandle.performClick();
            }
        }
    }


    @Override
    public int getmWidth() {
        return getDisplayWidth();
    }


    @Override
    public int getmHeight() {
        return getDisplayHeight();
    }

    @Override
    public int getDisplayWidth() {
        return mDisplayWidth;
    }

    @Override
    public int getDisplayHeight() {
        return mDisplayHeight;
    }

    @Override
    public int getFooterHeight() {
        return mFooterHeight;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public void sideMenuOpen(View v) {
        if (!mSideSlideOpen) {
            Fragment fg = getSupportFragmentManager().findFragmentById(R.id.activity_side_menu);
            if (fg != null) {
                ((SettingFragment) fg).showGroupLogout();
            }
            // The opening button is disabled until the layout reports the menu closed, which
            // re-enables it.
            mSideSlideOpenBtn = v;
            mSideSlideOpen = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mSideSlideOpenBtn.setEnabled(false);
                    mSideSlideLayout.scroll();
                }
            });
        }
    }

    /**
     * Closes without animation and re-enables the button right away, unlike the scroll path.
     */
    public void sideMenuClose() {
        if (mSideSlideOpen) {
            mSideSlideOpen = false;
            if (mSideSlideOpenBtn != null) {
                mSideSlideOpenBtn.setEnabled(true);
                mSideSlideOpenBtn = null;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mSideSlideLayout.immediateClose();
                }
            });
        }
    }

    /**
     * Only runs while mIsNewStatus is true; the cached response for the current user is cleared
     * first so the request goes to the server.
     */
    public void checkNewStatusV2() {
        if (mIsNewStatus) {
            RequestUrlUtil params = new RequestUrlUtil();
            params.setUrl(AppConfig.getURLUserBaseForGET() + "_current");
            mClient.clearEndpoint(params.getClearUrl());
            mClient.requestGet(params.getGetUrl(), UserModel.class, mUserListener);
        }
    }

    public int getFragmentId() {
        return mFragmentID;
    }

    /**
     * The four list requests run 2 seconds after the call. Each first clears cached responses
     * under its URL so the first 40 entries are fetched fresh.
     */
    @Override
    public void checkNewStatus() {

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                AppConfig.getConfig();
                mNewNewsMan.forgetCurrentNewIcon();
                RequestUrlUtil params = new RequestUrlUtil();
                params.setUrl(AppConfig.getURLNewsForGET());
                params.clreaAllParams();
                params.putParam("_execution_mode", "production");
                params.putParam("with", "content");
                params.putParam("start", 0);
                params.putParam("limit", 40);
                mClient.clearStartWith(params.getClearUrl());
                mClient.requestGet(params.getGetUrl(), NewsListModel.class, mNewsListForCheckListener);

                AppConfig.getConfig();
                mNewBlogMan.forgetCurrentNewIcon();
                RequestUrlUtil params2 = new RequestUrlUtil();
                params2.setUrl(AppConfig.getURLBlogForGET());
                params2.clreaAllParams();
                params2.putParam("_execution_mode", "production");
                params2.putParam("with", "content");
                params2.putParam("start", 0);
                params2.putParam("limit", 40);
                mClient.clearStartWith(params2.getClearUrl());
                mClient.requestGet(params2.getGetUrl(), BlogListModel.class, mBlogListForCheckListener);
                AppConfig.getConfig();
                AppConfig.getConfig();

                mNewItemMan.forgetCurrentNewIcon();
                RequestUrlUtil params4 = new RequestUrlUtil();
                params4.setUrl(AppConfig.getURLItemsForGET());
                params4.clreaAllParams();
                params4.putParam("_execution_mode", "production");
                params4.putParam("with", "content");
                params4.putParam("start", 0);
                params4.putParam("limit", 40);
                mClient.clearStartWith(params4.getClearUrl());
                mClient.requestGet(params4.getGetUrl(), ItemListModel.class, mItemListForCheckListener);
                AppConfig.getConfig();
                // Requests the same item URL a second time for a separate manager. That manager
                // shares the pref_new_item_manager preference name with mNewItemMan.
                mNewItemListMan.forgetCurrentNewIcon();
                RequestUrlUtil params5 = new RequestUrlUtil();
                params5.setUrl(AppConfig.getURLItemsForGET());
                params5.clreaAllParams();
                params5.putParam("_execution_mode", "production");
                params5.putParam("with", "content");
                params5.putParam("start", 0);
                params5.putParam("limit", 40);
                mClient.clearStartWith(params5.getClearUrl());
                mClient.requestGet(params5.getGetUrl(), ItemListModel.class, mItemListListForCheckListener);
            }
        }, 2000L);
    }

    private void showPushAlertDialog(int resource) {
        CustomDialog alert = new CustomDialog();
        alert.setResouce(resource);
        alert.setTitle(getString(R.string.member_login_alert_message20));
        alert.setMessage(mAlertMes);
        alert.setOnClickCustomDialog(new CustomDialog.onClickCustomDialogListener() {
            @Override
            public void onClickCustomDialog(CustomDialog.CustomAction action) {
                if (action.action == 0) {
                    sendPushLog();
                    if (mResource_id != null && !"".equals(mResource_id)
                            && mResource_id.length() > 0) {
                        final int resourcenameIndex = getResourceNameNumber(mResourceName);
                        if (mResourceName.equals(PUSH_RESOURCE_NAME_NEWS)) {
                            showFragmentByPush(resourcenameIndex);
                        } else if (mResourceName.equals(PUSH_RESOURCE_NAME_COUPON)) {
                            showFragmentByPush(resourcenameIndex);
                        } else if (mResourceName.equals(PUSH_RESOURCE_NAME_MESSAGE)) {
                            showFragmentByPush(resourcenameIndex);
                        }
                    }
                }
            }
        });

        alert.show(getSupportFragmentManager(), alert.getClass()
                .getSimpleName());
    }

    /**
     * Pushのログを送信する。mPushFragmentが設定された後に実行すること
     */
    private void sendPushLog() {
        if (mPushId == null) mPushId = "";
        if (mResource_id == null) mResource_id = "";
        if (mPushFragment != null) {
            if ("NewsDetailFragment".equals(mPushFragment.getClass().getSimpleName())) {
                EverforthSendLog.getInstance(this).sendView(this, SendLogModelBuilder.getPageViewLogModelWithMediator(SLConst.UAConst.Kind.PAGEVIEW, SLConst.UAConst.MediaContext.NEWS_DETAIL, SLConst.UAConst.TriggerOperation.DIRECT, SLConst.UAConst.Resouce.NEWS, mResource_id, SLConst.UAConst.Mediator.PUSH, mPushId));
            } else if ("CouponDetailFragment".equals(mPushFragment.getClass().getSimpleName())) {
                EverforthSendLog.getInstance(this).sendView(this, SendLogModelBuilder.getPageViewLogModelWithMediator(SLConst.UAConst.Kind.PAGEVIEW, SLConst.UAConst.MediaContext.COUPON_DETAIL, SLConst.UAConst.TriggerOperation.DIRECT, SLConst.UAConst.Resouce.COUPON, mResource_id, SLConst.UAConst.Mediator.PUSH, mPushId));
            } else if ("MessageDetailFragment".equals(mPushFragment.getClass().getSimpleName())) {
                EverforthSendLog.getInstance(this).sendView(this, SendLogModelBuilder.getPageViewLogModelWithMediator(SLConst.UAConst.Kind.PAGEVIEW,SLConst.UAConst.MediaContext.MESSAGE_DETAIL, SLConst.UAConst.TriggerOperation.DIRECT, SLConst.UAConst.Resouce.MESSAGE, mResource_id, SLConst.UAConst.Mediator.PUSH, mPushId));
            }
        }
    }

    /**
     * Fires the send-log broadcast after 1 minute (NORMAL), 2 minutes (RETRY) or 15 seconds
     * (DEBUG). The receiver is only registered between onResume and onPause, so an alarm firing
     * while paused is not handled here.
     */
    public void scheduleSendLogEvent(SendLogDelayType type) {
        Log.d("SendLog", "Scheduling send log event");

        Calendar cal = Calendar.getInstance();
        switch (type) {
            case NORMAL:
                cal.add(Calendar.MINUTE, 1);
                break;
            case DEBUG:
                cal.add(Calendar.SECOND, 15);
                break;
            case RETRY:
                cal.add(Calendar.MINUTE, 2);
                break;
        }

        int flag;
        // FLAG_IMMUTABLE is only defined from API 23; older versions use cancel-current alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flag = PendingIntent.FLAG_CANCEL_CURRENT;
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, SEND_LOG_REQUEST_CODE, new Intent(SEND_LOG_INTENT_FILTER), flag);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // RTC does not wake the device, so the broadcast can be held until the device is awake.
        alarmManager.set(AlarmManager.RTC, cal.getTimeInMillis(), pendingIntent);
    }


    @Override
    public void addSubFragment(StackEntry stackEntry) {
        // The sub fragment stack is capped at 30 entries; beyond that a message is shown and the
        // entry is dropped.
        if (mStack.size() >= 30) {
            MessageDialog.showMessage(getSupportFragmentManager(),
                    getString(R.string.error_styling_item_link_limit_message), Gravity.CENTER);
            return;
        }

        mStack.add(stackEntry);
        Log.d("StackEntry", "stackEntry count: " + mStack.size());
        // The entry records its own index so the fragment built from it can find its StackEntry
        // later through getStackEntry.
        stackEntry.params.putInt("params_stack_position", mStack.size() - 1);
        showSubFragment(stackEntry, true);
    }

    @Override
    public void popAllSubFragments() {

        popSubFragment(true);
    }

    @Override
    public void popSubFragment() {
        popSubFragment(false);
    }

    /**
     * Precondition: the stack is non-empty, or remove(-1) throws. isClearAll empties the whole
     * stack and returns to the current tab fragment with the back animation.
     */
    private void popSubFragment(boolean isClearAll) {
        Log.d("StackEntry", "popSubFragment");
        mStack.remove(mStack.size() - 1);
        if (mStack.size() > 0 && !isClearAll) {
            StackEntry entry = mStack.get(mStack.size() - 1);
            Log.d("StackEntry", "going back to previous sub fragment: " + entry.fragmentName);
            showSubFragment(entry, false);
        } else {
            Log.d("StackEntry", "going back to top level fragment: " + getCurrentFragmentName());
            mStack.clear();
            // currentFragmentIndex must already be a valid tab here; it is -1 only before the
            // first showFragment in onCreate.
            if (fragments[currentFragmentIndex] == null) {
                fragments[currentFragmentIndex] = creatFragment(getGlobalNaviSetting().get(currentFragmentIndex).fragmentName);
                setFragmentParams(currentFragmentIndex);
            }
            showFragment(fragments[currentFragmentIndex], true, true);
            setTabMenuSelected(currentFragmentIndex);
        }
    }

    public String getCurrentFragmentName() {
        return getGlobalNaviSetting().get(currentFragmentIndex).fragmentName;
    }

    @Override
    public void showSubFragment(StackEntry entry, boolean isNew) {
        Log.d("StackEntry", "showSubFragment: " + entry.fragmentName);
        EFBaseFragment reuseFragment = subFragmentMap.get(entry.fragmentName);

        if (entry.fragment != null) {
            reuseFragment = entry.fragment;
        } else if (reuseFragment == null) {
            reuseFragment = creatFragment(entry.fragmentName);
            reuseFragment.setArguments(entry.params);
            reuseFragment.fromStackEntry = true;
            // The params must carry params_stack_position, which addSubFragment always sets;
            // without it getInt returns 0.
            reuseFragment.stackEntryPosition = entry.params.getInt("params_stack_position");
        } else {
            reuseFragment.reloadWithData(entry.params);
            reuseFragment.initUI();
            reuseFragment.fromStackEntry = true;
            reuseFragment.stackEntryPosition = entry.params.getInt("params_stack_position");
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Re-showing an entry while going back marks it doNotReload, so the fragment can keep its
        // existing data.
        entry.doNotReload = !isNew;
        if (isNew) {
            transaction.setCustomAnimations(R.anim.fragment_open_enter, R.anim.fragment_open_exit,
                    R.anim.fragment_close_enter, R.anim.fragment_close_exit);
        } else {
            transaction.setCustomAnimations(R.anim.fragment_close_enter, R.anim.fragment_close_exit,
                    R.anim.fragment_open_enter, R.anim.fragment_open_exit);
        }

        transaction.replace(R.id.content, reuseFragment, reuseFragment.getClass().getSimpleName());
        transaction.commitAllowingStateLoss();
    }

    @Override
    public StackEntry getStackEntry(int position) {
        return mStack.get(position);
    }

    @Override
    public void onBackPressed() {
        if (mStack.size() > 0) {
            popSubFragment();
        } else {
            finish();
            moveTaskToBack(true);
        }
    }

    @Override
    public String getActivityClassName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public String getBottomFragmentName() {
        return getCurrentFragmentName();
    }

    public enum SendLogDelayType {
        NORMAL,
        RETRY,
        DEBUG
    }

    private Drawable getDrawableExtra(Resources context, int id) {
        return ResourcesCompat.getDrawable(context, id, null);
    }

    public static int convertDpToPx(Context context, int dp) {
        // Adds 0.5 before the int cast to round to nearest: 48 dp at density 2.75 is 132.0 + 0.5,
        // giving 132.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5);
    }

    private ArrayList<TGlobalNavigationSettingModel> getGlobalNaviSetting() {
        // Falls back to the config's list until mGlSetting is set in onCreate.
        return (mGlSetting == null) ? AppConfig.getConfig().globalNavigationSettings : mGlSetting;

    }

    /**
     * Compares dot-separated version names part by part as integers; a missing part counts as 0,
     * so "1.2" vs "1.2.1" returns true. Equal strings return false before any parsing.
     */
    private boolean isForceUpdate(String checkvarsion) {

        String currentVersionName = "";
        String checkVersionName = "";

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            currentVersionName = packageInfo.versionName;

            checkVersionName = checkvarsion;

            if (currentVersionName.equals(checkVersionName)) {

                return false;

            }

            String[] dd1 = currentVersionName.split("\\.");

            String[] dd2 = checkVersionName.split("\\.");

            int compareLength = Math.max(dd1.length, dd2.length);

            // The loop runs to compareLength inclusive, one step past the longer array; both parts
            // default to 0 there, so that step compares equal and changes nothing.
            for (int x = 0; x <= compareLength; x++) {

                try {

                    int q1 = 0;

                    if (x < dd1.length)
                        q1 = Integer.parseInt(dd1[x]);

                    int q2 = 0;

                    if (x < dd2.length)
                        q2 = Integer.parseInt(dd2[x]);

                    if (q1 < q2) {

                        return true;

                    } else if (q1 > q2) {

                        return false;

                    }

                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return false;

    }
}

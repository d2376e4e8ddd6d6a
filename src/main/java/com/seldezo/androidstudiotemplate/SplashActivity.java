/*
 * Shows a splash screen and, 2.2 seconds after each resume, opens the next screen unless the back
 * key was pressed. onCreate reads the installed version name and builds the settings store, the
 * JSON client and three response listeners. onResume logs an install action once, clears the
 * client cache and requests three wrapper documents; the listeners save the header and footer HTML
 * of each into settings. The delayed task sends URL-scheme launches to TopActivity with the link's
 * parts as extras. Otherwise it picks InitActivity or TopActivity by comparing the stored version
 * name with the installed one.
 */
package com.seldezo.androidstudiotemplate;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;

import com.seldezo.androidstudiotemplate.model.HTMLWrapperModel;
import com.seldezo.androidstudiotemplate.util.EverforthSendLog;
import com.seldezo.androidstudiotemplate.util.JsonCacheManagerBuilder;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.seldezo.androidstudiotemplate.util.SLConst;
import com.seldezo.androidstudiotemplate.util.SendLogModelBuilder;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.net.JsonCacheManager;
import com.quanovo.libv2.setting.AppSettingManager;
import com.quanovo.libv2.util.EverforthEasyTracker;
import com.quanovo.libv2.util.Log;

public class SplashActivity extends Activity {
    /**
     * Logcat 用タグ
     */
    private static final String TAG = "SplashActivity";

    /**
     * Persistent key-value settings that hold the stored version name, the first-boot flag and the
     * wrapper HTML saved by the listeners.
     */
    private AppSettingManager mSetting;
    /**
     * Client for the three wrapper requests; it must exist before setupListeners runs, because
     * each listener is built with it.
     */
    private JsonCacheManager mClient;
    private FailOverOnLoadListener<HTMLWrapperModel> mHTMLWrapperListener;
    private FailOverOnLoadListener<HTMLWrapperModel> mHTMLWrapperForBlogListener;
    private FailOverOnLoadListener<HTMLWrapperModel> mHTMLWrapperForNewsListener;

    /**
     * Bound to the looper of the thread that builds the activity, the main thread, so mKickTask
     * runs there.
     */
    private Handler mHander = new Handler();
    /**
     * 次の画面に遷移するImplタスク
     */
    private Runnable mKickTask = new Runnable() {
        @Override
        public void run() {
            // A back press during the delay sets mBackKey, so no next screen is started.
            if (!mBackKey) {
                //SettingValueを取得
                String title = mSetting.getString("app_version_name");
                //直接URLスキーマから起動の判定
                Intent intent = getIntent();
                String action = intent.getAction();
                // A VIEW intent (a launch from a link) skips the version check; a VIEW intent with
                // no data starts nothing.
                if (Intent.ACTION_VIEW.equals(action)) {
                    Uri uri = intent.getData();
                    if (uri != null) {
                        String scheme = uri.getScheme();
                        String host = uri.getHost();
                        String path = uri.getPath();
                        // id is null when the link has no id query parameter; the extra is put all
                        // the same.
                        String id = uri.getQueryParameter("id");

                        Intent startIntent = new Intent(SplashActivity.this, TopActivity.class);
                        startIntent.putExtra("url_touch_mode", true);
                        startIntent.putExtra("url_touch_mode_scheme", scheme);
                        startIntent.putExtra("url_touch_mode_host", host);
                        startIntent.putExtra("url_touch_mode_path", path);
                        startIntent.putExtra("url_touch_mode_id", id);

                        startActivity(startIntent);
                    }
                } else {
                    //バージョン名が同じ場合はTopActivityへ遷移
                    if (!title.equals(mNewVersionName)) {
                        intent = new Intent(SplashActivity.this, InitActivity.class);
                    } else {
                        intent = new Intent(SplashActivity.this, TopActivity.class);
                    }
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * Installed version name from the package manager; it stays null if the lookup throws.
     */
    private String mNewVersionName;
    /**
     * Set only by onKeyDown and never cleared here, so once back is pressed this activity instance
     * opens no next screen.
     */
    private boolean mBackKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);

        EverforthEasyTracker.setEnabled(true);

        mSetting = new AppSettingManager(getApplicationContext());
        mClient = JsonCacheManagerBuilder.build(getApplicationContext());

        PackageInfo packageInfo = null;
        try {
            // A NameNotFoundException is ignored, which leaves packageInfo null and
            // mNewVersionName unset.
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (null != packageInfo) {
            // 自アプリのバージョン名
            mNewVersionName = packageInfo.versionName;
        }

        // The listeners are built after mClient, which they capture, and before onResume first
        // calls requestListData.
        setupListeners();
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
        // Runs on every return to the foreground. It re-sends the three requests and re-posts the
        // kick task that onPause removed, so only one task is pending at a time.
        super.onResume();

        if (!mSetting.getBoolean("setting_first_boot")) {
            // フラグをセットして次回以降送らない
            mSetting.setBoolean("setting_first_boot", true);

            // インストール計測
            EverforthSendLog.getInstance(this).sendAction(this, SendLogModelBuilder.getActionLogModel(
                    SLConst.UAConst.Kind.INSTALL,
                    SLConst.UAConst.MediaContext.SYSTEM,
                    "",
                    ""));
        }

        // リストデータリクエスト
        requestListData();

        //遅延起動タスク登録
        mHander.postDelayed(mKickTask, 2200);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The next screen is not opened while the splash is away; onResume registers the task again.
        mHander.removeCallbacks(mKickTask);
    }

    /**
     * Builds three listeners of the same shape. Each stores the header and footer of its response
     * under its own pair of setting keys, and its onFailAccess only defers to the base class.
     */
    private void setupListeners() {
        mHTMLWrapperListener = new FailOverOnLoadListener<HTMLWrapperModel>(this, mClient) {
            @Override
            public void onLoad(String url, HTMLWrapperModel model) {
                Log.d(TAG, "mHTMLWrapperListener onLoad()");
                // The generic wrapper's header and footer are saved unchanged.
                StringBuffer header = new StringBuffer(model.getData().getHeader());
                StringBuffer footer = new StringBuffer(model.getData().getFooter());
                mSetting.setString("pref_wrapper_header", header.toString());
                mSetting.setString("pref_wrapper_footer", footer.toString());
            }

            @Override
            public void onFailAccess(String url, String message, int statusCode, boolean isFail) {
                super.onFailAccess(url, message, statusCode, isFail);
            }
        };

        mHTMLWrapperForBlogListener = new FailOverOnLoadListener<HTMLWrapperModel>(this, mClient) {
            @Override
            public void onLoad(String url, HTMLWrapperModel model) {
                Log.d(TAG, "mHTMLWrapperForBlogListener onLoad()");
                StringBuffer header = new StringBuffer(model.getData().getHeader());
                StringBuffer footer = new StringBuffer(model.getData().getFooter());
                // The blog header gets the html_header_with_underline string appended after the
                // served header.
                mSetting.setString("pref_wrapper_header_for_blog", header.toString() + SplashActivity.this.getString(R.string.html_header_with_underline));
                mSetting.setString("pref_wrapper_footer_for_blog", footer.toString());
            }

            @Override
            public void onFailAccess(String url, String message, int statusCode, boolean isFail) {
                super.onFailAccess(url, message, statusCode, isFail);
            }
        };

        mHTMLWrapperForNewsListener = new FailOverOnLoadListener<HTMLWrapperModel>(this, mClient) {
            @Override
            public void onLoad(String url, HTMLWrapperModel model) {
                Log.d(TAG, "mHTMLWrapperForNewsListener onLoad()");
                StringBuffer header = new StringBuffer(model.getData().getHeader());
                StringBuffer footer = new StringBuffer(model.getData().getFooter());
                // The news header gets the lucua_news_image_margin string appended, and the footer
                // is stored unchanged.
                mSetting.setString("pref_wrapper_header_for_news", header.toString() + SplashActivity.this.getString(R.string.lucua_news_image_margin));
                mSetting.setString("pref_wrapper_footer_for_news", footer.toString());
            }

            @Override
            public void onFailAccess(String url, String message, int statusCode, boolean isFail) {
                super.onFailAccess(url, message, statusCode, isFail);
            }
        };
    }

    /**
     * Clears the client cache, then issues three GETs that report to their listeners; mKickTask
     * does not check whether they have finished.
     */
    private void requestListData() {
        mClient.requestCacheClear();

        // ラッパーデータ取得
        RequestUrlUtil util = new RequestUrlUtil();
        util.setUrl("https://media-ref.example/ac/ShopApp/bloghtml.json");
        // The builder is reused, so its parameters are cleared before each request to keep one
        // _execution_mode parameter per URL.
        util.clreaAllParams();
        util.putParam("_execution_mode", "production");
        mClient.requestGet(util.getGetUrl(), HTMLWrapperModel.class, mHTMLWrapperListener);

        // ラッパーデータ取得
        util.setUrl("https://media-ref.example/ac/ShopApp/bloghtml.json");
        util.clreaAllParams();
        util.putParam("_execution_mode", "production");
        mClient.requestGet(util.getGetUrl(), HTMLWrapperModel.class, mHTMLWrapperForBlogListener);

        // ラッパーデータ取得
        util.setUrl("https://media-ref.example/ac/ShopApp/newshtml.json");
        util.clreaAllParams();
        util.putParam("_execution_mode", "production");
        mClient.requestGet(util.getGetUrl(), HTMLWrapperModel.class, mHTMLWrapperForNewsListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key sets the flag; the default handling still runs for every key.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            mBackKey = true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

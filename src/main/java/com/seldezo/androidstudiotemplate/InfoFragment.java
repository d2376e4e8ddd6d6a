/*
 * Shows the app's top information screen: a horizontally paged set of top-visual images with a dot
 * indicator, a header styled from tab settings, and buttons that open other screens. On each
 * resume without data it requests the top-visual list and then the banner data, keeping the
 * loading group visible until showTopVisual swaps it for the body. showTopVisual builds one
 * InfoPageFragment page per image through InfoAdapter and starts AutoPager, a background loop that
 * posts nextPage to the main thread once mAutoTime is older than its delay. Touches, page changes
 * and nextPage/prevPage all reset mAutoTime, and onPause stops the loop. Taps on a page come back
 * through nextFragment, which routes the image link to a navigation tab or the in-app browser.
 */
package com.seldezo.androidstudiotemplate;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.model.BannerModel;
import com.seldezo.androidstudiotemplate.model.ImageData;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;
import com.seldezo.androidstudiotemplate.model.TopVisualModel;
import com.seldezo.androidstudiotemplate.util.AddParameterUtil;
import com.seldezo.androidstudiotemplate.util.CustomViewPager;
import com.seldezo.androidstudiotemplate.util.JsonCacheManagerBuilder;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.net.JsonCacheManager;
import com.quanovo.libv2.setting.AppSettingManager;
import com.quanovo.libv2.util.Log;
import com.quanovo.libv2.view.drampicker.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * The InfoFragment that display information which is about the latest information,etc.
 */
public class InfoFragment extends EFBaseFragment {

    /**
     * CommonLogger TAG (InfoFragment). <br>
     * CommonLoggerのタグ (InfoFragment)
     */
    private static final String TAG = "InfoFragment";

    /**
     * schema for moving another fragment. <br>
     * その他のフラグメントへ飛ぶ用のスキーマ
     */
    private static final String MENU_SHOP = "app-api://show_shop_top";
    /**
     * Each scheme here is matched by substring in nextFragment and mapped to a navigation tab by
     * searching tab fragment names.
     */
    private static final String MENU_MEMBER = "app-api://show_members_top";
    private static final String MENU_TOP = "app-api://show_top_top";
    private static final String MENU_BLOG = "app-api://show_blog_top";
    private static final String MENU_NEWS = "app-api://show_news_top";
    private static final String MENU_COUPON = "app-api://show_coupon_top";
    private static final String MENU_SNAP = "app-api://show_snap_top";
    private static final String MENU_ITEM = "app-api://show_item_top";
    private static final String MENU_APPBROWSER = "app-api://show_appbrowser_";


    /**
     * This is a view for Initialization. <br>
     * This group appears in case of data loading is in progress. <br>
     * 本ビューは初期化用のビューです。<br>
     * データロード中にはこのグループが表示されます。
     */
    private ViewGroup mGroupLoading;

    /**
     * This is a view for the body of this screen.<br>
     * This view appears when data loading will complete. <br>
     * 本ビューはこの画面の本体部分のビューです。<br>
     * データのロード完了後に表示されます。
     */
    private ViewGroup mGroupBody;

    /**
     * This is a viewPager. <br>
     * It displays the top visualShowImage. <br>
     * 本ビューはViewPagerです。<br>
     * こちらはTOPメインビジュアルを表示します。
     */
    private CustomViewPager mViewPager;

    /**
     * This is an adapter for viewPager. <br>
     * ViewPager 用のアダプター<br>
     */
    private InfoAdapter mAdapter;

    /**
     * This is an indicator of current page on the viewPager. <br>
     * ViewPagerの現在位置インジケータ。
     */
    private RadioGroup mRadioGroup;

    /**
     * This is the current page position number of the viewPager. <br>
     * ViewPagerの現在位置を数字で保持。
     */
    private int mPosition;

    /**
     * This takes over when SubActivity to be called again. <br>
     * App setting holds information required for processing. <br>
     * SubActivityへ再呼び出しの時の引継ぎ。<br>
     * 処理に必要な情報はアプリ設定に保持しておきます。
     */
    AppSettingManager mSetting;

    /**
     * This holds the automatically scrolling status flag of the ViewPager. <br>
     * ViewPagerの自動スクロール状態フラグ
     */
    private boolean isPagerStop;

    /**
     * Task which turns the pages of the ViewPager automatically. <br>
     * ViewPagerの自動ページ送りタスク
     */
    private AutoPager mAutoPager;

    /**
     * This holds the last operation time of the ViewPager. <br>
     * ViewPagerの最終操作時間を保持
     */
    private long mAutoTime;

    /**
     * The data from the server of which is most latest. <br>
     * サーバーから取得した最新のTOP用の情報
     */
    private TopVisualModel.TopVisualData mData;

    /**
     * Current InfoPageFragmentObject which responds to viewPager's position. <br>
     * viewPagerの位置に応じた現在表示中のInfoPageFragmentのオブジェクト
     */
    EFBaseFragment currentFragment;

    /**
     * Resource ID Array to describe the view resources to correspond to the viewPager page. <br>
     */
    private List<Integer> layout_resources = new ArrayList<Integer>();

    /**
     * Images from the top-visual response; each entry becomes one pager page supplying its image
     * URL and link, and its size decides how many entries layout_resources gets.
     */
    private List<ImageData> mImageList;
    /**
     * Filled by the banner request; whether that request succeeds or fails, its completion is what
     * triggers showTopVisual.
     */
    private BannerModel.BannerData mBannerData;

    /**
     * This is an event handler. <br>
     * イベントハンドラー
     */
    private Handler handler = new Handler();

    // Buttons which open the corresponding screens. <br>
    // 対応する画面を呼び出すボタン
    private ImageButton mButton_1;
    private ImageButton mButton_2;
    private ImageButton mButton_3;
    private ImageButton mButton_4;

    /**
     * Source of the header's background, title image or title text; when unset, onCreateView falls
     * back to the top tab settings from AppConfig.
     */
    private TCommonSettingModel mTabSetting;

    /**
     * Read once in onCreateView to show or hide buttons 1 and 2; both start as true here.
     */
    private boolean showBotton_1 = true;
    private boolean showBotton_2 = true;

    /**
     * Built in setListners; the top-visual listener starts the banner request, so the banner
     * listener must exist before the first response arrives.
     */
    private FailOverOnLoadListener<TopVisualModel> mTopVisualDataListener;
    private FailOverOnLoadListener<BannerModel> mBannerListener;

    /**
     * オートページャー AsyncTask<br>
     * 最終操作から指定時間が経過するとページを送る<br>
     */
    private class AutoPager extends AsyncTask<Integer, Void, Void> {
        /**
         * Marks the start time so the first automatic page turn waits the full delay after the
         * task starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mAutoTime = System.currentTimeMillis();
        }

        @Override
        protected Void doInBackground(Integer... params) {
            // Delay in milliseconds comes from the first argument, defaulting to 5000;
            // showTopVisual passes 3000.
            long delayTime;
            if(params != null && params.length>0 )
                delayTime = params[0];
            else
                delayTime = 5000;

            // The loop checks only isPagerStop, so cancel() alone does not end it; onPause sets
            // the flag before cancelling.
            while(!isPagerStop){
                long nowTime =  System.currentTimeMillis();
                // Posts nextPage once more than delayTime ms have passed since mAutoTime, for
                // example delay 3000 and mAutoTime 10000 posts once the clock passes 13000;
                // nextPage resets mAutoTime, so the next turn waits another full delay. Posting
                // through handler runs the page change on the main thread, where views must be
                // touched.
                if(mAutoTime + delayTime < nowTime ){
                    handler.post(new Runnable(){
                        @Override
                        public void run() {
                            // Drops a post that is still queued after onPause has cancelled the
                            // task, so no page turn happens while paused.
                            if( isCancelled() ) return;
                            nextPage();
                        }
                    });
                }
                try {
                    // Polls every 100 ms, so a page turn can land up to about 100 ms after its
                    // deadline.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * メイン画像を表示するアダプター
     * リソースIDから作成
     */
    private class InfoAdapter extends FragmentStatePagerAdapter {

        public InfoAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Creates a new page for index i and passes its layout id, image URL and link as
         * arguments. layout_resources and mImageList must have the same size and order, which
         * showTopVisual ensures by adding one layout per image.
         */
        @Override
        public Fragment getItem(int i) {
            InfoPageFragment f = new InfoPageFragment();
            Bundle bundle = new Bundle();
            bundle.putInt(InfoPageFragment.EXTRAS_LAYOUT_RESOURCE, layout_resources.get(i));
            bundle.putString(InfoPageFragment.EXTRAS_IMAGE_URL, mImageList.get(i).getUrl());
            bundle.putString(InfoPageFragment.EXTRAS_IMAGE_LINK, mImageList.get(i).getUrl_link());
            f.setArguments(bundle);
            // Records the page created at the current position as currentFragment; it is updated
            // only when the adapter creates that page.
            if(i == mPosition) {
                currentFragment = f;
            }
            return f;
        }

        /**
         * Page count follows layout_resources, so there are no pages until showTopVisual has
         * filled it.
         */
        @Override
        public int getCount() {
            return layout_resources.size();
        }
    }

    private TopActivity mTopActivity;
    private JsonCacheManager mClient;
    /**
     * The hosting activity must be a TopActivity or the cast fails. Creates the cache client
     * shared by both loaders and starts the pager at page 0 with auto paging allowed;
     * createViewPager later replaces this adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTopActivity = (TopActivity)getActivity();
        mClient = JsonCacheManagerBuilder.build(mTopActivity);
        mSetting = new AppSettingManager(getActivity().getApplicationContext());
        isPagerStop = false;
        mPosition = 0;
        mAdapter = new InfoAdapter(getChildFragmentManager());
    }

    /**
     * App General Information Screen. <br>
     * <br>
     *　アプリで共通の情報を一覧するTOP的な画面。<br>
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, container, false);

        // Use the top tab setting if none is set. <br>
        // 未設定ならTOPタブの設定を利用する。
        if(mTabSetting == null) {
            // Header styling below dereferences mTabSetting.header, so this fallback must run
            // before it.
            mTabSetting = AppConfig.getConfig().topSettings;
        }

        // Initialize the GUI portion of. <br>
        //GUIの部分の初期化。
        mGroupLoading = (ViewGroup)view.findViewById(R.id.group_loading);
        mGroupBody = (ViewGroup)view.findViewById(R.id.group_body);

        ((EFBaseActivity)getActivity()).getDisplayWidth();

        /*
         *  Create a Pager for the top page. <br>
         *  トップのページ用のPagerを作成します。
         */
        mViewPager  = (CustomViewPager) view.findViewById(R.id.fragment_info_viewpager);
        mRadioGroup = (RadioGroup) view.findViewById(R.id.fragment_info_pager_page_control);


        /*
         *  Set up a button which is used to call the corresponding screen. <br>
         *  対応する画面を呼び出すボタンを設定。
         */
        mButton_1 = (ImageButton) view.findViewById(R.id.button1); // members
        mButton_2 = (ImageButton) view.findViewById(R.id.button2); // online store
        // Buttons 1 and 2 are hidden with GONE, not INVISIBLE, so they take no space in the layout
        // when their flag is false.
        mButton_1.setVisibility(showBotton_1 ? View.VISIBLE : View.GONE);
        mButton_2.setVisibility(showBotton_2 ? View.VISIBLE : View.GONE);
        mButton_3 = (ImageButton) view.findViewById(R.id.button3); // blog
        mButton_4 = (ImageButton) view.findViewById(R.id.button4); // news

        view.findViewById(R.id.header_button_menu).setVisibility(View.VISIBLE);
        view.findViewById(R.id.header_button_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EFBaseActivity)getActivity()).sideMenuOpen(v);
            }
        });
        view.findViewById(R.id.header_button_shop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts SubActivity with the fragment to show given by its simple class name plus
                // two boolean flags, all as string-keyed extras read by that activity.
                Intent intent = new Intent(getActivity() ,SubActivity.class);
                intent.putExtra("extras_fragment_name","ShopMenuFragment");
                intent.putExtra("extras_follow",true);
                intent.putExtra("extras_not_show_map",true);
                startActivity(intent);
            }
        });


        FrameLayout titleLayout = (FrameLayout)view.findViewById(R.id.group_title);
        ImageView titleImage = (ImageView)view.findViewById(R.id.header_image_info);
        TextView titleText = (TextView)view.findViewById(R.id.header_text_title);
        // The background is a drawable resource when one is configured, otherwise a plain colour.
        if(mTabSetting.header.backgroundImage != null) {
            titleLayout.setBackground(getDrawableExtra(getResources(), mTabSetting.header.backgroundImage));
        } else {
            titleLayout.setBackgroundColor(mTabSetting.header.backgroundColor);
        }

        // Only one of the title views is made visible: the image when a resource is configured,
        // otherwise the text with its configured size and colour.
        if(mTabSetting.header.titleImage != null) {
            titleImage.setVisibility(View.VISIBLE);
            titleImage.setImageDrawable(getDrawableExtra(getResources(), mTabSetting.header.titleImage));
        } else {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(mTabSetting.header.titleText);
            titleText.setTextSize(mTabSetting.header.titleFontSize);
            titleText.setTextColor(mTabSetting.header.titleFontColor);
        }

        final ViewGroup headerGroup = (ViewGroup)view.findViewById(R.id.group_header_id);
        RelativeLayout imageButtonLayout = (RelativeLayout)view.findViewById(R.id.imageButtonLayout);
        // Width resolves to the full display width, because the subtracted term is multiplied by
        // zero.
        int width = (int) (((EFBaseActivity)getActivity()).getDisplayWidth() -
                (0 * Util.getDisplayScale((EFBaseActivity)getActivity())));
        int height = ((EFBaseActivity)getActivity()).getDisplayHeight();

        ViewGroup.LayoutParams w = mViewPager.getLayoutParams();
        w.width = width;
        // The pager is 0.86 times as tall as it is wide; for example, a width of 1080 px gives
        // (int)928.8 = 928 px.
        w.height = (int)((double)width * 0.86);
        mViewPager.setLayoutParams(w);

        // Must come after the four button lookups because it attaches their click listeners, and
        // before onResume, which passes mTopVisualDataListener to the first request.
        setListners();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Load the top visual data if not loaded yet, otherwise show it. <br>
     * 未取得ならTOPビジュアルのデータを取得し、取得済みなら表示する。
     */
    @Override
    public void onResume() {
        super.onResume();
        ((EFBaseActivity)getActivity()).setVisibleTabMenuWithAnim(true);
        // On the first visit this shows the loading group and requests the top-visual data without
        // the cache; the listener chain ends in showTopVisual. Later resumes reuse mData and
        // rebuild straight away, which also restarts the auto pager that onPause stopped.
        if(mData == null ) {
            mGroupLoading.setVisibility(View.VISIBLE);
            mGroupBody.setVisibility(View.GONE);
            RequestUrlUtil requestUrl = new RequestUrlUtil();
            requestUrl.setUrl(AppCustomizedConfig.TOP_IMAGES_URL);
            mClient.requestCachelessGet(requestUrl.getGetUrl(), TopVisualModel.class, mTopVisualDataListener);
        } else {
            showTopVisual();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sets the flag first so the background loop exits, then cancels so any queued page turn
        // is skipped.
        if(mAutoPager != null) {
            isPagerStop = true;
            mAutoPager.cancel(true);
        }
    }

    private void setListners() {
        mTopVisualDataListener = new FailOverOnLoadListener<TopVisualModel>(getActivity(), mClient) {
            @Override
            public void onLoad(String cacheKey, TopVisualModel result) {
                // Keeps the response and its image list, then requests the banners; showTopVisual
                // runs only after that second request ends, so the loading group stays up through
                // both requests.
                mData = result.getData();

                mImageList = mData.getImages();
                RequestUrlUtil requestUrl = new RequestUrlUtil();
                requestUrl.setUrl(AppCustomizedConfig.TOP_BANNER_URL);
                // to load banner data.
                mClient.requestCachelessGet(requestUrl.getGetUrl(), BannerModel.class, mBannerListener);
            }

            @Override
            public void onFailAccess(String cacheKey, String failMessage, int failMethod, boolean isCacheData) {
                // On failure this only swaps the loading group for the body: no pager or auto
                // pager is built, and mData stays null so the next onResume requests again.
                super.onFailAccess(cacheKey, failMessage, failMethod, isCacheData);
                mGroupLoading.setVisibility(View.GONE);
                mGroupBody.setVisibility(View.VISIBLE);
            }
        };
        // Both outcomes end in showTopVisual, so a banner failure still shows the images loaded by
        // the first request.
        mBannerListener = new FailOverOnLoadListener<BannerModel>(getActivity(), mClient) {
            @Override
            public void onLoad(String cacheKey, BannerModel result) {
                Log.d(TAG,"mBannerListener onLoad()");
                mBannerData = result.getData();
                showTopVisual();
            }
            @Override
            public void onFailAccess(String cacheKey, String failMessage, int failMethod, boolean isCacheData) {
                super.onFailAccess(cacheKey, failMessage, failMethod, isCacheData);
                showTopVisual();
            }
        };
        // Buttons 1, 3 and 4 hand a new fragment directly to TopActivity; button 2 passes needUrl
        // true, so showFragment attaches the online shop URL and pushes it as a sub fragment.
        mButton_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new MembersFragment(), false);
            }
        });
        mButton_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InAppBrowzerFragmentForOnlineStore fragment = new InAppBrowzerFragmentForOnlineStore();
                showFragment(fragment, true);
            }
        });
        mButton_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new BlogTabFragment(), false);
            }
        });
        mButton_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new NewsTabFragment(), false);
            }
        });
    }

    private void showBanner() {
        Log.d(TAG, "showBanner()");
    }

    /**
     * TOPビジュアル、フリーの画像データ、メーカーの画像表示処理.<br>
     * showTopVisualImage.<br>
     */
    private void showTopVisual() {
        // Returns early when the fragment is no longer attached, for example if a network callback
        // arrives after the user has left.
        if(getActivity() == null) {
            return;
        }
        showBanner();
        mGroupLoading.setVisibility(View.GONE);
        mGroupBody.setVisibility(View.VISIBLE);
        ((EFBaseActivity)getActivity()).setVisibleTabMenuWithAnim(true);
        // The indicator and pager are rebuilt only when an image list exists. layout_resources is
        // cleared and refilled with the same page layout once per image, so 4 images give 4
        // entries and 4 pages.
        if(mImageList != null ) {
            layout_resources.clear();
            for (int i = 0; i < mImageList.size(); i++) {
                layout_resources.add(R.layout.fragment_info_page);
            }
            createPageControl();
            createViewPager();
        }

        /*
         * Drop the previous auto pager and start a new one. <br>
         * 前のオートページャーを破棄して新しく開始
         */
        if(mAutoPager != null ) {
            mAutoPager = null;
        }
        mAutoPager = new AutoPager();
        // Clearing the flag before starting lets the new task's loop run after onPause has set it.
        isPagerStop = false;
        // Runs on the thread-pool executor so the long-lived loop does not hold up other
        // AsyncTasks queued on the serial executor; 3000 ms is the inactivity delay.
        mAutoPager.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 3000);

    }



    /**
     * Create the page control of top. <br>
     * Adjust the page size to same size of images that are scaled according to the size of the screen.
     * トップのページコントロールを作成。<br>
     * ページサイズは画面のサイズに応じてスケーリングされる画像に合わせる
     */
    private void createPageControl() {
        // Dot size scales with display width against a 320 base; a 1080 px wide display gives
        // 10800/320 = 33 px tall and 14040/320 = 43 px wide after integer division.
        int height = ((EFBaseActivity)getActivity()).getDisplayWidth() * 10 / 320;
        int width = ((EFBaseActivity)getActivity()).getDisplayWidth() * 13 / 320;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        // Clears the old dots so repeated calls do not append duplicates.
        mRadioGroup.removeAllViews();

        for(int i = 0; i < layout_resources.size(); i++){
            RadioButton rb = new RadioButton(getActivity());
            rb.setButtonDrawable(R.drawable.icon_paging_for_home);
            // Dots are disabled so they only reflect the pager position and cannot be selected by
            // tapping.
            rb.setEnabled(false);
            // Each dot's id equals its page index, which is what lets check(mPosition) select the
            // matching dot.
            rb.setId(i);
            if(i == 0){
                rb.setChecked(true);
            }
            if(mRadioGroup != null)
                mRadioGroup.addView(rb, lp);
        }
        // After a rebuild, selects the dot for the remembered position rather than always the
        // first one.
        mRadioGroup.check(mPosition);
    }

    /**
     * Create a viewPager. <br>
     * To create a viewPager from the acquired data,
     * create a viewPager in accordance to the page controller.<br>
     * ViewPager作成.<br>
     * 取得したデータからViewPagerを作成。
     * controllerに応じてviewPagerを作成。<br>
     */
    private void createViewPager() {
        // セットアダプター
        mAdapter = new InfoAdapter(getChildFragmentManager());
        // A fresh adapter on each call makes the pager recreate its pages from the current lists.
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int d){}

            @Override
            public void onPageScrolled(int d, float d1, int d2) {}

            @Override
            public void onPageSelected(int position) {
                // The timer is reset only on a real page change, so after a manual swipe the auto
                // pager waits a full delay.
                if( mPosition != position ) {
                    mAutoTime = System.currentTimeMillis();
                }
                mPosition = position;
                mRadioGroup.check(mPosition);
            }
        });
        mViewPager.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch resets the timer; returning false leaves the event to the pager so
                // swiping still works.
                mAutoTime = System.currentTimeMillis();
                return false;
            }
        });

    }

    @Override
    public void initUI() {
    }


    /**
     * Process the onKeyDown. <br>
     * Basically, this process is the processing of the input from the input devices connected to the device.<br>
     * Can be used, if there is an "onKeyDown" concept, the operation processing.<br>
     * onKeyDownの処理。<br>
     * 基本的に端末に繋がっている入力デバイスからの入力の処理
     * onKeyDownの概念があればその処理作業にも利用可能。
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void reloadWithData(Bundle args){
    }



    /**
     * To create a fragment object from the class name,use reflection at runtime. <br>
     * <br>
     * クラス名からフラグメントオブジェクトを作成する。
     * リフレクションを使っている<br>
     *
     * @param className クラス名
     * @return Fragment
     */
    private EFBaseFragment creatFragment(String className) {
        EFBaseFragment f = null;
        try {
            @SuppressWarnings("rawtypes")
            Class c = Class.forName(getActivity().getPackageName() + "." + className);
            if(c != null)
                f = (EFBaseFragment)c.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Fragment.InstantiationException e) {
            e.printStackTrace();
        }
        return f;
    }

    /**
     * Move back the page. <br>
     * Process is to run in conjunction with the page indicator. <br>
     * 一つ前に戻る <br>
     * ページインジケーターと連動して走らせる処理
     */
    public void prevPage() {
        // Stops at the first page instead of wrapping, unlike nextPage.
        mAutoTime = System.currentTimeMillis();
        mPosition--;
        if(mPosition < 0)
            mPosition = 0;
        if(mViewPager != null) {
            mViewPager.setCurrentItem(mPosition, true);
            mRadioGroup.check(mPosition);
        }
    }

    /**
     * Move to the next page, back to the first after the last. <br>
     * Process is to run in conjunction with the page indicator. <br>
     * 一つ先へ送る <br>
     * ページインジケーターと連動して走らせる処理
     */
    public void nextPage() {
        // Wraps past the last page: with 3 pages, position 2 becomes 3, which is at least 3, so it
        // resets to 0 and jumps there without animation. The dot is then set from the pager's
        // actual current item.
        mAutoTime = System.currentTimeMillis();
        mPosition++;
        if(mPosition >= layout_resources.size()){
            mPosition = 0;
            mViewPager.setCurrentItem(0,false);
            mRadioGroup.check(mViewPager.getCurrentItem());
        } else {
            if (mViewPager != null) {
                mViewPager.setCurrentItem(mPosition, true);
                mRadioGroup.check(mViewPager.getCurrentItem());
            }
        }
    }

    /**
     * Called from an InfoPageFragment tap with that page's image link.
     */
    public void nextFragment(String url) {
        // A null or empty link does nothing.
        if(url == null || "".equals(url)) {
            return;
        }
        /*
         * http or https URLs are opened in the in-app browser. <br>
         * ----------------<br>
         * httpやhttpsのURLはアプリ内ブラウザで表示します。<br>
         */
        if(url.startsWith("https://") || url.startsWith("http://")){
            //これでブラウザオープン
            String net_url =  AddParameterUtil.urlWithExtraParams(url,AppCustomizedConfig.URL_PARAMS_FOR_TOP_MV_NEW);
            showAppBrowser(net_url);
            return;
        }

        // The first scheme found as a substring wins, in the order written, and is turned into a
        // tab index by name; if no scheme matches, tabId stays -1.
        int tabId = -1;
        if(url.contains(MENU_NEWS)) {
            tabId = getTabId("News");
        } else if(url.contains(MENU_SNAP)) {
            tabId = getTabId("Styling");
        } else if(url.contains(MENU_BLOG)) {
            tabId = getTabId("Blog");
        } else if(url.contains(MENU_SHOP)) {
            tabId = getTabId("Shop");
        } else if(url.contains(MENU_ITEM)) {
            tabId = getTabId("Item");
        } else if(url.contains(MENU_TOP)) {
            tabId = getTabId("Info");
        } else if(url.contains(MENU_MEMBER)) {
            tabId = getTabId("Member");
        }

        // Only indexes 0 to 6 switch tabs. Otherwise a link with the app-browser prefix is opened
        // if the rest of it is a web URL, and any other link is ignored.
        if( tabId >= 0 && tabId <= 6) {
            ((EFBaseActivity)getActivity()).showFragment(tabId);
        } else if(url.startsWith(MENU_APPBROWSER)) {
            String inner_url = url;
            inner_url = inner_url.replace(MENU_APPBROWSER,"");
            if(inner_url.startsWith("https://") || inner_url.startsWith("http://")){
                //これでブラウザオープン
                String net_url =  AddParameterUtil.urlWithExtraParams(inner_url,AppCustomizedConfig.URL_PARAMS_FOR_TOP_MV_NEW);
                showAppBrowser(net_url);
            }
        }
    }

    /**
     * Returns the index of the first navigation setting whose fragmentName contains mode, or -1 if
     * none does; because the match is by substring, a mode can match any name that includes it.
     */
    private int getTabId(String mode) {
        for (int i = 0; i < AppConfig.getConfig().globalNavigationSettings.size(); i++) {
            if (AppConfig.getConfig().globalNavigationSettings.get(i).fragmentName.contains(mode)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The URL goes under "url" into both the fragment's arguments and the StackEntry, which
     * TopActivity uses to add the browser as a sub fragment.
     */
    public void showAppBrowser(String url) {
        InAppBrowzerFragment f = new InAppBrowzerFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        f.setArguments(args);
        StackEntry entry = new StackEntry("InAppBrowzerFragment", args);
        mTopActivity.addSubFragment(entry);
    }

    /**
     * Stops the auto pager, stores a refresh flag in app settings, then starts a new TopActivity
     * and finishes the current one; the restart is skipped when the fragment is detached.
     */
    public void nextActivity() {
        if(mAutoPager != null) {
            mAutoPager.cancel(true);
        }
        if(getActivity() != null) {
            mSetting.setBoolean("need_to_refresh_top_data", true);
            Intent intent = new Intent(getActivity(), TopActivity.class);
            startActivity(intent);
            getActivity().finish();
        }
    }

    private void showWebStore() {
        InAppBrowzerFragment inAppBrowzerFragment = new InAppBrowzerFragment();
        Bundle arg = new Bundle();
        arg.putBoolean("title_image_mode", false);
        arg.putString("url", AppCustomizedConfig.ONLINE_SITE_URL);
        arg.putBoolean("top_layout", false);
        arg.putString("extra_mode", "mode_pop_all");
        inAppBrowzerFragment.setArguments(arg);
        StackEntry stackEntry = new StackEntry("InAppBrowzerFragment", arg);
        mTopActivity.addSubFragment(stackEntry);
    }

    private void showShopTop() {
        ShopMenuFragment shopFragment = new ShopMenuFragment();
        Bundle arg = new Bundle();
        shopFragment.setArguments(arg);
        StackEntry stackEntry = new StackEntry(shopFragment.getClass().getSimpleName(), arg);

        mTopActivity.addSubFragment(stackEntry);

    }

    /**
     * With needUrl the fragment gets the online shop URL and is pushed through a StackEntry named
     * by its simple class name; without it, TopActivity shows the fragment directly.
     */
    private void showFragment(Fragment next, boolean needUrl) {

        if(needUrl) {
            Bundle args = new Bundle();
            args.putString("url", AppCustomizedConfig.TOP_ONLINE_SHOP_URL);
            next.setArguments(args);
            StackEntry entry =
                    new StackEntry(next.getClass().getSimpleName(), args);
            mTopActivity.addSubFragment(entry);
        } else {
            mTopActivity.showFragment(next);
        }
    }

    /**
     * Passes a null theme to ResourcesCompat, which loads the drawable consistently across API
     * levels.
     */
    private Drawable getDrawableExtra(Resources res, int resourceId)
    {
        return ResourcesCompat.getDrawable(res, resourceId, null);
    }
}

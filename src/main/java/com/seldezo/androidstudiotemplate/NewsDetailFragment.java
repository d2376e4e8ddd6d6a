/*
 * Shows one news article, with title, date, brand and shop, lead image and HTML body, inside a
 * stack of sub-fragments. onCreate reads the article id from its arguments and takes any article
 * handed over through ActivityBridgeData. onResume either fetches the article or renders the one
 * it already has, and both paths end in showDetail. The body is loaded into a WebView whose client
 * sends tapped links, with tracking parameters added, to an in-app browser fragment. It also
 * restores the scroll position once a page has loaded. Opening an article marks it as read in a
 * NewStatusManager and refreshes the tab's "new" badge.
 */
package com.seldezo.androidstudiotemplate;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.model.BrandData;
import com.seldezo.androidstudiotemplate.model.ContentData;
import com.seldezo.androidstudiotemplate.model.HTMLWrapperModel;
import com.seldezo.androidstudiotemplate.model.ImageData;
import com.seldezo.androidstudiotemplate.model.NewsDetailModel;
import com.seldezo.androidstudiotemplate.model.ShopListModel;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;
import com.seldezo.androidstudiotemplate.util.ActivityBridgeData;
import com.seldezo.androidstudiotemplate.util.AddParameterUtil;
import com.seldezo.androidstudiotemplate.util.EverforthSendLog;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.seldezo.androidstudiotemplate.util.SLConst;
import com.seldezo.androidstudiotemplate.util.SendLogModelBuilder;
import com.seldezo.androidstudiotemplate.util.WebViewHeightFixJSI;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.model.BaseCacheModel;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.util.Log;
import com.quanovo.libv2.util.NewStatusManager;
import com.quanovo.libv2.util.S3ImageUrl;
import com.quanovo.libv2.view.InBoxImageView;
import com.quanovo.libv2.view.ObservableScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NewsDetailFragment extends EFBaseFragment {
    private static final String TAG = "NewsDetailFragment";

    /**
     * Argument keys: EXTRA_ID is required, the title and new-icon flag are optional.
     */
    public static final String EXTRA_ID = "extra_id";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_NEW_ICON = "extra_new_icon";

    private final boolean mIsShowingContent = false;
    /**
     * Article id from the arguments; it builds the detail URL and is the key marked read in
     * mNewMan.
     */
    private String mNewsId;
    private FailOverOnLoadListener<NewsDetailModel> mNewsDetailListener;
    private FailOverOnLoadListener<BaseCacheModel> mNewsLikeListener;
    private FailOverOnLoadListener<HTMLWrapperModel> mHTMLWrapperListener;

    private NewStatusManager mNewMan;
    private RequestUrlUtil mRequestURL;
    private String mTabMode;

    private SimpleDateFormat mFormat;
    private TextView mTextDate;
    private TextView mTextTitle;
    private TextView mTextBrandAndShop;
    private ImageView mImageView;
    private WebView mWebView;
    private ViewGroup mGroupLoading;
    private ViewGroup mGroupBody;
    private ObservableScrollView mScrollView;
    /**
     * Last vertical scroll offset; it is kept on the fragment, so it outlives a rebuilt view and
     * is reapplied after the next page load.
     */
    private int mScrollY;
    private ImageView mNewIcon;

    private String mTitle;
    private Boolean mNewIconFlag;
    /**
     * The article being shown: either handed over by the caller or filled in by
     * mNewsDetailListener.
     */
    private ContentData mNewsData;
    private TCommonSettingModel mTabSetting;

    public NewsDetailFragment() {
        mTabMode = "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTabSetting = AppConfig.getConfig().newsSettings;

        // Articles count as new for 5 days: 5*24*60*60*1000 = 432,000,000 ms, which still fits in
        // an int.
        mNewMan = new NewStatusManager(getActivity(), "pref_new_news_manager", 5 * 24 * 60 * 60 * 1000);
        mFormat = new SimpleDateFormat(getActivity().getResources().getString(R.string.format_date));
        Bundle extras = getArguments();
        // Missing arguments or a missing EXTRA_ID both fail fast with the same exception.
        if (extras == null) {
            throw new RuntimeException("need EXTRA_ID");
        }
        mTabMode = extras.getString("extra_mode", "");
        mNewsId = extras.getString(EXTRA_ID);
        if (mNewsId == null) {
            throw new RuntimeException("need EXTRA_ID");
        }
        mTitle = extras.getString(EXTRA_TITLE);
        mNewIconFlag = extras.getBoolean(EXTRA_NEW_ICON, false);

        // The bridged article is taken once and the static field cleared, so a later detail screen
        // cannot pick up this one.
        mNewsData = ActivityBridgeData.contentData;
        ActivityBridgeData.contentData = null;
        mRequestURL = new RequestUrlUtil();
        mRequestURL.setUrl(AppConfig.getURLNewsDetailBaseForGET() + mNewsId);
        // With bridged data a cacheless GET with no listener is still issued for the same URL; its
        // result is not used here.
        if (mNewsData != null) {
            mClient.requestCachelessGet(mRequestURL.getGetUrl(), NewsDetailModel.class, null);
        }
    }

    @Override
    public void initUI() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mTabSetting can be null here if the view is created without onCreate running on this
        // instance, so it is read again.
        if (mTabSetting == null) {
            mTabSetting = AppConfig.getConfig().newsSettings;
        }

        View view = inflater.inflate(R.layout.fragment_news_detail, container, false);

        ((ImageView) view.findViewById(R.id.header_button_menu)).setVisibility(View.INVISIBLE);
        ((ImageView) view.findViewById(R.id.header_button_shop)).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.header_button_back).setVisibility(View.VISIBLE);
        view.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StackEntry.StackEntryHolder)mActivity).popSubFragment();
            }
        });

        FrameLayout mQRSetting = (FrameLayout) view.findViewById(R.id.group_title);
        ImageView headerImage = (ImageView) view.findViewById(R.id.header_image_info);
        TextView headerTitle = (TextView) view.findViewById(R.id.header_text_title);
        // The header takes a background image over a colour, and a title image over styled title
        // text; only the chosen view is made visible.
        if (this.mTabSetting.header.backgroundImage != null) {
            mQRSetting.setBackground(getDrawableExtra(getResources(), this.mTabSetting.header.backgroundImage));
        } else {
            mQRSetting.setBackgroundColor(this.mTabSetting.header.backgroundColor);
        }
        if (this.mTabSetting.header.titleImage != null) {
            headerImage.setVisibility(View.VISIBLE);
            headerImage.setImageDrawable(getDrawableExtra(getResources(), this.mTabSetting.header.titleImage));
        } else {
            headerTitle.setVisibility(View.VISIBLE);
            headerTitle.setText(this.mTabSetting.header.titleText);
            headerTitle.setTextSize(this.mTabSetting.header.titleFontSize);
            headerTitle.setTextColor(this.mTabSetting.header.titleFontColor);
        }

        mGroupLoading = (ViewGroup) view.findViewById(R.id.group_loading);
        mGroupBody = (ViewGroup) view.findViewById(R.id.group_body);
        // A non-empty title argument overrides the header title text from the tab settings.
        if (mTitle != null && !"".equals(mTitle)) {
            ((TextView) view.findViewById(R.id.header_text_title)).setText(mTitle);
        }

        mTextTitle = (TextView) view.findViewById(R.id.fragment_news_detail_text_title);
        mImageView = (ImageView) view.findViewById(R.id.fragment_news_detail_image_thrumb);
        mTextDate = (TextView) view.findViewById(R.id.fragment_news_detail_text_date);
        mTextBrandAndShop = (TextView) view.findViewById(R.id.fragment_news_detail_text_brand_and_shop);
        mScrollView = (ObservableScrollView) view.findViewById(R.id.fragment_news_detail_scrollview);
        mNewIcon = (ImageView) view.findViewById(R.id.list_row_news_image_new);
        mWebView = (WebView) view.findViewById(R.id.fragment_news_detail_webview);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // A transparent background lets the fragment's layout show through the HTML body;
        // JavaScript is needed for setTitle and the height fix.
        mWebView.setBackgroundColor(0x00000000);
        mWebView.getSettings().setJavaScriptEnabled(true);

        WebViewHeightFixJSI.addToWebView(mActivity, mWebView);

        //URLタップでアプリ内ブラウザーで開くようにする
        mWebView.setWebViewClient(new WebViewClient() {

            // Every link tap is intercepted: tracking parameters are added, the tap is logged, and
            // the URL opens in the in-app browser instead of this WebView.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Example: mode_followshop gives "shop", so utm_content becomes
                // "news_details_shop"; an empty or unknown mode stays "all".
                String modeCode = "all";
                if(mTabMode.equals("mode_all")) {
                    modeCode = "all";
                }else if(mTabMode.equals("mode_followbrand")) {
                    modeCode = "brand";
                }else if(mTabMode.equals("mode_followshop")) {
                    modeCode = "shop";
                }else if(mTabMode.equals("mode_like")) {
                    modeCode = "like";
                }
                // mNewsData is set by the time links can be tapped, because the body is only
                // loaded from showDetail.
                String addParams[] = {"utm_source", "DIANAApp", "utm_medium", "app_a", "utm_content", "news_details_" + modeCode, "utm_campaign", "ALL_" + mNewsData.getId()};
                String addParamsUrl = url;
                // Only http(s) URLs get the parameters. Any other scheme (mailto:, tel:) is handed on
                // as it is.
                if (url != null && !url.equals("") && (url.startsWith("http://") || url.startsWith("https://"))) {
                    addParamsUrl = AddParameterUtil.urlWithExtraParams(url, addParams);
                }
                EverforthSendLog sl = EverforthSendLog.getInstance(getActivity());
                sl.sendLinkAction(mActivity,
                        SendLogModelBuilder.getActionLinkTapLogModel(
                                SLConst.UAConst.MediaContext.NEWS_DETAIL,
                                addParamsUrl,
                                SLConst.UAConst.Mediator.NEWS,
                                mNewsData.getId()));

                Bundle args = new Bundle();
                args.putString("title", "");
                args.putString("url", addParamsUrl);
                StackEntry entry = new StackEntry("InAppBrowzerFragment", args);
                ((StackEntry.StackEntryHolder)mActivity).addSubFragment(entry);
                // Returning true stops the WebView from loading the URL itself.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // JavaScript の文字列リテラルとして安全に埋め込む
                String title = mNewsData.getTitle();
                if (title != null) {
                    // Backslash is escaped first so the escapes added after it are not doubled;
                    // for example the title It's becomes It\'s inside setTitle('...').
                    title = title.replace("\\", "\\\\").replace("'", "\\'")
                            .replace("\n", "\\n").replace("\r", "\\r");
                }
                view.loadUrl("javascript:setTitle('" + title + "')");
                // The 500 ms delay gives the height fix time to resize the WebView before the
                // saved offset is scrolled to.
                WebViewHeightFixJSI.fixWebViewHeight(mWebView);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (mScrollY > 0) {
                            mScrollView.scrollTo(0, mScrollY);
                        }
                        // Tracking only starts after restoring, so the scroll to mScrollY is what
                        // first updates the stored offset.
                        mScrollView.setOnScrollViewListener(new ObservableScrollView.ScrollViewListener() {
                            @Override
                            public void onScrollChanged(ObservableScrollView scrollView,
                                                        int x, int y, int ox, int oy) {
                                mScrollY = y;
                            }
                        });

                    }
                }, 500);
            }
        });

        setupListeners();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The tab menu is hidden while the detail screen is showing.
        if(getActivity() != null) {
            ((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(false);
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

        // Each resume shows the loading view first; showDetail swaps it back to the body.
        mGroupLoading.setVisibility(View.VISIBLE);
        mGroupBody.setVisibility(View.GONE);

        if ( mNewsData == null ) {
            // Without bridged data the article is fetched through the detail listener, which calls
            // showDetail when it arrives.
            mClient.requestGet(mRequestURL.getGetUrl(), NewsDetailModel.class, mNewsDetailListener);
        } else {
            showDetail();
        }
    }

    /**
     * Listeners are built in onCreateView, before onResume can use mNewsDetailListener.
     */
    private void setupListeners() {
        mNewsLikeListener = new FailOverOnLoadListener<BaseCacheModel>(getActivity(), mClient) {
            @Override
            public void onLoad(String url, BaseCacheModel model) {
                Log.d(TAG, "mNewsLikeListener onLoad()");
            }
        };

        mNewsDetailListener = new FailOverOnLoadListener<NewsDetailModel>(getActivity(), mClient) {
            @Override
            public void onLoad(String url, NewsDetailModel model) {
                Log.d(TAG, "mNewsDetailListener onLoad()");

                mNewsData = model.getData();

                showDetail();

            }
        };
    }

    private void showDetail() {
        // A response can arrive after the fragment is detached; then the views are left alone.
        if (!isAdded()) {
            return;
        }

        // タイトル
        String title = mNewsData.getTitle();
        if (title != null && !"".equals(title)) {
            mTextTitle.setText(title);
        }

        // 投稿日
        Date date = mNewsData.getPublicAtInDate();
        if (date != null) {
            String value = mFormat.format(date);
            mTextDate.setText(value);
        }

        // ブランド＆ショップ
        ArrayList<BrandData> brands = mNewsData.getBrands();
        String brandAndShopText = "";
        if (brands != null && brands.size() > 0) {
            if (brands.get(0).getName() != null && brands.get(0).getName().length() > 0)
                brandAndShopText += brands.get(0).getName() + "　";
        }
        ArrayList<ShopListModel.ShopData> shops = mNewsData.getShops();
        if (shops != null && shops.size() > 0) {
            if (shops.get(0).getName() != null)
                brandAndShopText += shops.get(0).getName();
        }
        mTextBrandAndShop.setText(brandAndShopText);

        // 画像
        ArrayList<ImageData> images = mNewsData.getImages();
        if (images != null && images.size() > 0 && (images.get(0).getUrl() != null)) {
            String url = images.get(0).getUrl();
            url = S3ImageUrl.changeToDefaultImage(url);
            // The view stays hidden until the callback sets the aspect ratio from the bitmap, so
            // InBoxImageView sizes the image to match, and shows it.
            mImageView.setVisibility(View.GONE);
            mHICM.request(url, mImageView, R.anim.image_faidin, new HttpImageCacheManager.OnLoadImageListener() {
                @Override
                public boolean onLoadImage(Bitmap bitmap, boolean fromMemoryCache, String sourceUrl, ImageView imageView, View imageViewContainer, Animation animation) {
                    if (bitmap != null) {
                        // Example: an 800×600 bitmap gives a ratio of 1.333, which InBoxImageView
                        // uses to size its height from its width.
                        float ratio = bitmap.getWidth() / (float) bitmap.getHeight();
                        if (imageView != null) {
                            ((InBoxImageView) (imageView)).setWidthDivHeightRatio(ratio);
                            imageView.setImageBitmap(bitmap);
                            imageView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        imageView.setVisibility(View.GONE);
                    }
                    return true;
                }

                @Override
                public boolean onFailDownload(String sourceUrl, ImageView imageView, View imageViewContainer, Animation animation) {
                    return false;
                }
            });
        } else {
            mImageView.setVisibility(View.GONE);
        }

        String content = mNewsData.getContent();
        String headerHTML = mSetting.getString("pref_wrapper_header_for_news");
        String footerHTML = mSetting.getString("pref_wrapper_footer_for_news");
        // Header and footer HTML from the settings wrap the body only when there is content; an
        // empty body leaves the WebView unloaded.
        if (content != null && !"".equals(content)) {
            if (headerHTML != null) {
                content = headerHTML + content;
            }
            if (footerHTML != null) {
                content += footerHTML;
            }
            // Only the exact upper-case "<!DOCTYPE HTML>" is removed, so the wrapped markup forms
            // one document.
            content = content.replace("<!DOCTYPE HTML>", "");
            content = WebViewHeightFixJSI.injectJavascript(content);
            mWebView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        }

        // The article is marked read, then the tab badge stays on only while other unread articles
        // remain.
        mNewMan.consume(mNewsId);
        if(getActivity() != null) {
            ((EFBaseActivity) getActivity()).setTabMenuNew("pref_new_news_manager", mNewMan.count() > 0);
        }

        if(mNewIconFlag) {
            mNewIcon.setVisibility(View.VISIBLE);
        }

        mGroupLoading.setVisibility(View.GONE);
        mGroupBody.setVisibility(View.VISIBLE);

    }

    @Override
    public void reloadWithData(Bundle data) {
        Log.d(TAG, "reloadWithData");
    }

    /**
     * Loads a drawable resource with no theme.
     */
    private Drawable getDrawableExtra(Resources resource, int resid) {
        return ResourcesCompat.getDrawable(resource, resid, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events are never consumed here.
        return false;
    }

}

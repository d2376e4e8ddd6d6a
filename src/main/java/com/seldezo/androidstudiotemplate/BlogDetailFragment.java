/*
 * Shows one blog post: its title, date, brand and shop line, like toggle and HTML body in a
 * WebView, chosen by the blog ID in the fragment arguments. onCreate reads the arguments and
 * builds the detail request URL. onCreateView wires the header, like button and WebView, and
 * creates the load listener through setupListeners. onResume then either fetches the post, whose
 * listener stores it and calls showDetail, or calls showDetail at once if the post is already
 * held. Links tapped inside the post get tracking parameters and open in an in-app browser
 * fragment pushed on the activity's stack.
 */
package com.seldezo.androidstudiotemplate;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.res.ResourcesCompat;

import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.model.BlogDetailModel;
import com.seldezo.androidstudiotemplate.model.BrandData;
import com.seldezo.androidstudiotemplate.model.ContentData;
import com.seldezo.androidstudiotemplate.model.ShopListModel;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;
import com.seldezo.androidstudiotemplate.util.AddParameterUtil;
import com.seldezo.androidstudiotemplate.util.EverforthSendLog;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.seldezo.androidstudiotemplate.util.SLConst;
import com.seldezo.androidstudiotemplate.util.SendLogModelBuilder;
import com.seldezo.androidstudiotemplate.util.WebViewHeightFixJSI;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.util.Log;
import com.quanovo.libv2.util.NewStatusManager;
import com.quanovo.libv2.view.ObservableScrollView;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * ブログ詳細画面
 */
public class BlogDetailFragment extends EFBaseFragment {
    private static final String TAG = "BlogDetailFragment";

    /**
     * Argument key for the blog ID; onCreate throws a RuntimeException if it is absent.
     */
    public static final String EXTRAS_ID = "extras_id";//ブログID
    /**
     * Argument key for showing the NEW icon; it defaults to false when absent, so mNewIconFlag is
     * never null after onCreate.
     */
    public static final String EXTRA_NEW_ICON = "extra_new_icon";//NEW表示フラグ

    // ブランド関係
    private ShopListModel.ShopData mShopData = null;
    private final boolean mIsShowingContent = false;

    private String mBlogId;//ブログID
    private ContentData mBlogData;//ブログデータ
    private Boolean mNewIconFlag;//ニュー表示フラグ

    //UI
    private TextView mTextDate;//日付Text
    private ToggleButton mIButtonLiked;//いいね！ボタン
    private TextView mTextTitle;//タイトルText
    private TextView mTextBrandAndShop;//ブランド・ショップText
    private ObservableScrollView mScrollView;//スクロールView
    private WebView mWebView;//WebView
    private ViewGroup mGroupLoading;//ローディングView
    private ViewGroup mGroupBody;//Body-View
    private ImageView mNewIcon;//ニューアイコンView

    //フォーマット
    private SimpleDateFormat mFormat;

    //タブ設定情報
    private TCommonSettingModel mTabSetting;//タブ設定モデルクラス

    private NewStatusManager mNewMan;

    private ViewGroup mSharingGroup;

    private FloatingActionMenu mButtonsView;
    private FloatingActionButton mSharingFacebook, mSharingTwitter, mSharingLine;

    private FailOverOnLoadListener<BlogDetailModel> mBlogDetailListener;
    private RequestUrlUtil mRequestURL;

    /**
     * Last scroll offset reported by the scroll view. Because it lives on the fragment, it
     * outlasts a rebuilt view, and onPageFinished restores it.
     */
    private int mScrollY;//スクロールYポジション
    /**
     * Tab mode from the "extra_mode" argument; shouldOverrideUrlLoading maps it to the utm_content
     * suffix.
     */
    private String mTabMode = "";//タブモード

    private String mSharingUrl = "";
    /**
     * When true at onPause, raises refresh flags for other screens once and is then reset to
     * false.
     */
    private boolean mReloadNew = false;

    private TextView mTextHeaderTitle;

    //==============================================================================================
    // ライフサイクル
    //==============================================================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTabSetting = AppConfig.getConfig().blogSettings;//タブ設定
        // This preference key is the same one passed to setTabMenuNew in showDetail, so the tab
        // badge follows this manager's unread count.
        mNewMan = new NewStatusManager(getActivity(), "pref_new_blog_manager", 172800000L);//2日
        mFormat = new SimpleDateFormat(getActivity().getResources().getString(R.string.format_date));
        Bundle extras = getArguments();
        // Arguments are required, because without them there is no blog ID to load.
        if (extras == null) {
            throw new RuntimeException("need EXTRAS_ID");
        }

        // reloadWithData only logs here, so this call changes no state.
        reloadWithData(extras);
        mTabMode = extras.getString("extra_mode", "");//タブモード

        mBlogId = extras.getString(EXTRAS_ID);//ブログID
        if (mBlogId == null) {
            throw new RuntimeException("need EXTRAS_ID");
        }
        mNewIconFlag = extras.getBoolean(EXTRA_NEW_ICON, false);

        mRequestURL = new RequestUrlUtil();
        // The detail URL is the GET base with the blog ID appended, plus like=true and with=like;
        // onResume rebuilds the same URL before fetching.
        String urlstr = AppConfig.getURLBlogDetailBaseForGET();
        urlstr += mBlogId;
        mRequestURL.setUrl(urlstr);
        mRequestURL.putParam("like", "true");
        mRequestURL.putParam("with", "like");

        if (mBlogData != null) {
            mClient.requestCachelessGet(mRequestURL.getGetUrl(), BlogDetailModel.class, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to the app config if the setting was not read in onCreate, since the header
        // setup below dereferences it.
        if (mTabSetting == null) {
            mTabSetting = AppConfig.getConfig().blogSettings;//タブ設定
        }

        View view = inflater.inflate(R.layout.fragment_blog_detail, container, false);

        //ShopボタンView
        view.findViewById(R.id.header_button_shop).setVisibility(View.INVISIBLE);

        view.findViewById(R.id.header_button_back).setVisibility(View.VISIBLE);
        // The back button pops this fragment off the activity's sub-fragment stack.
        view.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                ((StackEntry.StackEntryHolder)mActivity).popSubFragment();
            }
        });

        AppConfig.getConfig();

        //メニューViewはなし
        view.findViewById(R.id.header_button_menu).setVisibility(View.INVISIBLE);
        //ヘッダ設定
        FrameLayout header_layout = (FrameLayout) view.findViewById(R.id.group_title);//ヘッダーLayout
        ImageView header_image = (ImageView) view.findViewById(R.id.header_image_info);//ヘッダーImage
        TextView header_text = (TextView) view.findViewById(R.id.header_text_title);//ヘッダータイトルText

        // A header background image takes precedence over the background colour. Likewise a title
        // image replaces the title text, which is styled only when no image is set.
        if (mTabSetting.header.backgroundImage != null) {
            header_layout.setBackground(getDrawableExtra(getResources(), mTabSetting.header.backgroundImage));
        } else {
            header_layout.setBackgroundColor(mTabSetting.header.backgroundColor);
        }
        if (mTabSetting.header.titleImage != null) {
            header_image.setVisibility(View.VISIBLE);
            header_image.setImageDrawable(getDrawableExtra(getResources(), mTabSetting.header.titleImage));
        } else {
            header_text.setVisibility(View.VISIBLE);
            header_text.setText(mTabSetting.header.titleText);
            header_text.setTextSize(mTabSetting.header.titleFontSize);
            header_text.setTextColor(mTabSetting.header.titleFontColor);
        }

        mGroupLoading = (ViewGroup) view.findViewById(R.id.group_loading);
        mGroupBody = (ViewGroup) view.findViewById(R.id.group_body);

        mTextTitle = (TextView) view.findViewById(R.id.fragment_blog_detail_text_title);

        mIButtonLiked = (ToggleButton) view.findViewById(R.id.fragment_blog_detail_button_like);
        // Starts hidden, but showDetail still sets its checked state.
        mIButtonLiked.setVisibility(View.GONE);
        mIButtonLiked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToggleButton button = (ToggleButton) v;
                // isChecked already gives the new state, because a ToggleButton flips itself
                // before the click listener runs.
                boolean like = button.isChecked();

                final String content_id = mBlogData.getId();
                EverforthSendLog.getInstance(getActivity()).sendAction(getActivity(),
                        SendLogModelBuilder.getActionLogModel(like ? SLConst.UAConst.Kind.LIKE : SLConst.UAConst.Kind.UNLIKE, SLConst.UAConst.MediaContext.BLOG_DETAIL, SLConst.UAConst.Resouce.BLOG, content_id)
                );

                // The local model, the PUT queued through mRPM and the refresh flag are all
                // updated, so showDetail and other screens see the new state before the server
                // answers.
                mBlogData.setLike(like);
                mRPM.addRquestFollow(AppConfig.getURLBlogLikeBaseForPOST(), mBlogId, "PUT", "like", like, "blog_like");
                mSetting.setBoolean("need_to_refresh_blog_like", true);
            }
        });

        mTextDate = (TextView) view.findViewById(R.id.fragment_blog_detail_text_date);

        mTextBrandAndShop = (TextView) view.findViewById(R.id.fragment_blog_detail_text_brand_and_shop);

        mScrollView = (ObservableScrollView) view.findViewById(R.id.fragment_blog_detail_scrollview);

        mNewIcon = (ImageView) view.findViewById(R.id.list_row_blog_image_new);

        mWebView = (WebView) view.findViewById(R.id.fragment_blog_detail_webview);
        mWebView.setVerticalScrollbarOverlay(true);
        // 0 is a fully transparent colour, so the layout behind the page shows through.
        mWebView.setBackgroundColor(0);//透明
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Registers the height-fix interface that fixWebViewHeight and the script added by
        // injectJavascript rely on.
        WebViewHeightFixJSI.addToWebView(mActivity, mWebView);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Unknown or empty tab modes fall back to "all". For example, "mode_followshop"
                // gives utm_content "blog_details_shop".
                String mode = "all";
                if (mTabMode.equals("mode_all")) {
                    mode = "all";
                } else if (mTabMode.equals("mode_followbrand")) {
                    mode = "brand";
                } else if (mTabMode.equals("mode_followshop")) {
                    mode = "shop";
                } else if (mTabMode.equals("mode_like")) {
                    mode = "like";
                }

                // utm_campaign joins the English brand name, English shop name and blog ID with
                // underscores. Before showDetail finds any names, it reads "__" followed by the
                // ID.
                String[] query = {
                        "utm_source", "ExampleApp",
                        "utm_medium", "app_a",
                        "utm_content", "blog_details_" + mode,
                        "utm_campaign", mEnglishBrandName + "_" + mEnglishShopName + "_" + mBlogData.getId(),
                };

                String newUrl = url;
                // Only http and https links get tracking parameters. Any other scheme (mailto:,
                // tel:) is handed on as it is.
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    newUrl = AddParameterUtil.urlWithExtraParams(url, query);
                }
                // Every space is stripped, including any inside the tapped link itself, not only
                // around the added parameters.
                newUrl = newUrl.replace(" ", "");
                EverforthSendLog.getInstance(getActivity()).sendLinkAction(mActivity,
                        SendLogModelBuilder.getActionLinkTapLogModel(SLConst.UAConst.MediaContext.BLOG_DETAIL, newUrl, SLConst.UAConst.Mediator.BLOG, mBlogData.getId()));
                InAppBrowzerFragment browzer2 = new InAppBrowzerFragment();

                Bundle data = new Bundle();
                data.putString("title", "");
                data.putString("url", newUrl);
                // Returning true keeps the WebView on the post; the link opens instead in the
                // in-app browser entry pushed on the activity's stack.
                StackEntry entry = new StackEntry("InAppBrowzerFragment", data);
                ((StackEntry.StackEntryHolder) mActivity).addSubFragment(entry);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Resizes the WebView to its content so the outer scroll view, not the WebView,
                // does the scrolling.
                WebViewHeightFixJSI.fixWebViewHeight(mWebView);

                // scroll位置復元
                Handler handler = new Handler();
                // The 500 ms delay gives the resized page time to lay out. The listener is
                // attached only after the restore, so scroll events during layout cannot overwrite
                // the saved offset first.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Zero means no saved position, so the view stays at the top.
                        if (mScrollY > 0) {
                            mScrollView.scrollTo(0, mScrollY);
                        }
                        mScrollView.setOnScrollViewListener(new ObservableScrollView.ScrollViewListener() {
                            @Override
                            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int old_x, int old_y) {
                                mScrollY = y;
                            }
                        });
                    }
                }, 500);
            }
        });

        // Must run here, before onResume, because onResume passes mBlogDetailListener to the
        // request.
        setupListeners();

        return view;
    }

    @Override
    public void initUI() {
    }


    @Override
    public void onStart() {
        super.onStart();
        // Hides the tab menu while the detail screen is in front.
        if (getActivity() != null) {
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

        // The body stays hidden behind the loading view until showDetail swaps them at its end.
        mGroupLoading.setVisibility(View.VISIBLE);
        mGroupBody.setVisibility(View.GONE);

        //詳細情報なかったら詳細取得
        if (mBlogData == null) {
            // Parameters are cleared first, so the URL is rebuilt from scratch on every resume.
            mRequestURL.clreaAllParams();
            mRequestURL.setUrl(AppConfig.getURLBlogDetailBaseForGET() + mBlogId);
            mRequestURL.putParam("like", "true");
            mRequestURL.putParam("with", "like");
            mClient.requestCachelessGet(mRequestURL.getGetUrl(), BlogDetailModel.class, mBlogDetailListener);
        } else {
            showDetail();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mReloadNew) {
            Log.d("TEST", "followed");
            mSetting.setBoolean("need_to_refresh_shop_follow", true);
            mSetting.setBoolean("need_to_refresh_blog_followshop", true);
            mSetting.setBoolean("need_to_refresh_news_follow", true);
            mSetting.setBoolean("need_to_refresh_message_follow", true);
            mSetting.setBoolean("need_to_refresh_coupon", true);
            mSetting.setBoolean("need_to_refresh_styling_follow", true);
            mSetting.setBoolean("followed_shop", true);
            mReloadNew = false;
        }

    }

    //==============================================================================================
    // リスナー系
    //==============================================================================================

    /**
     * リスナー系
     */
    private void setupListeners() {
        mBlogDetailListener = new FailOverOnLoadListener<BlogDetailModel>(getActivity(), mClient) {
            @Override
            public void onLoad(String url, BlogDetailModel obj) {
                Log.d(TAG, "mBlogDetailListener onLoad()");
                // Keeping the data means later resumes redraw from memory instead of fetching
                // again.
                mBlogData = obj.getData();
                showDetail();
            }
        };
    }

    //==============================================================================================
    // サブメソッド系
    //==============================================================================================

    /**
     * 画面描画
     */
    private void showDetail() {
        String title = mBlogData.getTitle();
        // A null or empty title leaves whatever text the layout already holds.
        if (title != null && !"".equals(title)) {
            mTextTitle.setText(title);
        }

        Date date = mBlogData.getPublicAtInDate();
        if (date != null) {
            String dateString = mFormat.format(date);
            mTextDate.setText(dateString);
        }

        String brand = "";
        ArrayList<BrandData> brands = mBlogData.getBrands();
        if (brands != null && brands.size() > 0) {
            if (brands.get(0).getName() != null && brands.get(0).getName().length() > 0) {
                brand = brands.get(0).getName() + "　";
            }
        }

        String brandAndShop = brand;
        ArrayList<ShopListModel.ShopData> shops = mBlogData.getShops();
        if (shops != null && shops.size() > 0) {

            if (shops.get(0).getName() != null) {
                brandAndShop += shops.get(0).getName();
            }
        }
        mTextBrandAndShop.setText(brandAndShop);

        //share
        if (mBlogData.getBrands() != null && mBlogData.getBrands().size() > 0) {
            if (mBlogData.getBrands().get(0).getEnglish_name() != null) {
                mEnglishBrandName = mBlogData.getBrands().get(0).getEnglish_name();
            }
        }

        if (mBlogData.getShops() != null && mBlogData.getShops().size() > 0) {
            if (mBlogData.getShops().get(0).getEnglish_name() != null) {
                mEnglishShopName = mBlogData.getShops().get(0).getEnglish_name();
            }
        }

        //htmlに表示
        String content = mBlogData.getContent();
        String header = mSetting.getString("pref_wrapper_header_for_blog");//ヘッダ
        String footer = mSetting.getString("pref_wrapper_footer_for_blog");//フッダ
        // Empty or null content skips loading, so the WebView keeps whatever it showed before.
        if (content != null && !"".equals(content)) {
            if (header != null) {
                content = header + content;
            }
            if (footer != null) {
                content += footer;
            }
            // The match is case-sensitive, so only this exact spelling of the doctype is removed.
            content = content.replace("<!DOCTYPE HTML>", "");
            content = WebViewHeightFixJSI.injectJavascript(content);
            // With a null base URL the page loads as about:blank, so relative links have no site
            // to resolve against.
            mWebView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        }
        // Like
        boolean preFollow = mBlogData.isLike() != null ? mBlogData.isLike() : false;
        boolean like = mRPM.isFollow(mBlogData.getId(), preFollow);
        mIButtonLiked.setChecked(like);

        if(mNewIconFlag) {
            mNewIcon.setVisibility(View.VISIBLE);
        }
        // 既読管理
        mNewMan.consume(mBlogId);
        if (getActivity() != null) {
            ((EFBaseActivity) getActivity()).setTabMenuNew("pref_new_blog_manager", mNewMan.count() > 0);
        }


        mGroupLoading.setVisibility(View.GONE);
        mGroupBody.setVisibility(View.VISIBLE);
    }

    /**
     * 再工程
     */
    @Override
    public void reloadWithData(Bundle extras) {
        Log.d(TAG, "reloadWithData");
    }


    /**
     * Loads a drawable with no theme applied.
     */
    private Drawable getDrawableExtra(Resources res, int id) {
        return ResourcesCompat.getDrawable(res, id, null);
    }

    /**
     * Builds a relative share path, because the host part formatted in is empty. For example,
     * "alpha", "ginza" and "x1" give "/brand/alpha/shop/ginza/x1". If any of the three is null or
     * empty the result is "". The brand and shop lists must be non-null, since their sizes are
     * read without a check.
     */
    private String getShareUrl() {
        String shareUrl = "";
        String enBrand = "";
        String enShop = "";
        String shortid = "";

        int size;
        size = mBlogData.getBrands().size();
        if (size > 0) {
            if (mBlogData.getBrands().get(0).getEnglish_name() != null && mBlogData.getBrands().get(0).getEnglish_name().length() > 0) {
                enBrand = mBlogData.getBrands().get(0).getEnglish_name();
            }
        }

        size = mBlogData.getShops().size();
        if (size > 0) {
            if (mBlogData.getShops().get(0).getEnglish_name() != null && mBlogData.getShops().get(0).getEnglish_name().length() > 0) {
                enShop = mBlogData.getShops().get(0).getEnglish_name();
            }
        }

        if (mBlogData.getShortid() != null) {
            shortid = mBlogData.getShortid();
        }

        if (!enBrand.equals("") && !enShop.equals("") && !shortid.equals("")) {
            shareUrl = String.format("%s/brand/%s/shop/%s/%s", "", enBrand, enShop, shortid);
        }
        Log.d("shareUrl", shareUrl);
        return shareUrl;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false leaves every key event to the activity and other handlers.
        return false;
    }


    //変数
    private static final String LINE_APP_ID = "jp.naver.line.android";
    boolean isSelected;
    /**
     * Set from the first brand's and first shop's English names in showDetail, and read by
     * shouldOverrideUrlLoading to build utm_campaign.
     */
    private String mEnglishBrandName = "";
    private String mEnglishShopName = "";

}

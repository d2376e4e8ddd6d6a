/*
 * Shows an item detail overlay by binding views under a root view and rendering the item as an
 * HTML page in a WebView. The root view is either the window's decor view or one passed in. show()
 * fetches the snaps that use the item, then calls createHtml() whether the fetch succeeds or
 * fails. createHtml() assembles material, content, a Color thumbnail grid and a linked Styling
 * grid, loads the page and switches to the body view. The WebView client intercepts every tap:
 * Styling links carry an index into mSnapDatas that tapRelatedItem() opens, and http(s) links open
 * an in-app browser.
 */
package com.seldezo.androidstudiotemplate;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.model.ContentData;
import com.seldezo.androidstudiotemplate.model.ImageData;
import com.seldezo.androidstudiotemplate.model.ItemListModel;
import com.seldezo.androidstudiotemplate.model.SnapListModel;
import com.seldezo.androidstudiotemplate.util.AddParameterUtil;
import com.seldezo.androidstudiotemplate.util.EverforthSendLog;
import com.seldezo.androidstudiotemplate.util.JsonCacheManagerBuilder;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.seldezo.androidstudiotemplate.util.SLConst;
import com.seldezo.androidstudiotemplate.util.SendLogModelBuilder;
import com.seldezo.androidstudiotemplate.util.WebViewHeightFixJSI;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.net.JsonCacheManager;
import com.quanovo.libv2.setting.AppSettingManager;
import com.quanovo.libv2.util.Log;
import com.quanovo.libv2.view.ObservableWebView;

import java.util.ArrayList;

/**
 * 商品詳細画面
 */
public class ItemOverlay {
    /**
     * One caller-supplied listener handles the body, the dummy body, the close button and WebView
     * clicks, and is also called with a null view on every intercepted link.
     */
    private View.OnClickListener mListener;
    private ViewGroup mGroupLoading;
    private ViewGroup mGroupBody;
    private ViewGroup mGroupBody_d;

    private JsonCacheManager mClient;

    private ImageButton mImageButton;
    private ObservableWebView mWebContent;
    private HttpImageCacheManager mHICM;
    private ViewGroup mColorArea;
    private ViewGroup mStylingArea;
    private TextView mStylingAreaLabel;
    private ViewGroup mColorStylingArea;
    private ArrayList<ImageView> mColors;
    private ArrayList<ImageView> mStyles;
    private TextView mNoStylingText;
    private ViewGroup mStylingLoading;

    private Activity mActivity;
    private AppSettingManager mSetting;
    /**
     * Width in density-independent units, derived in init(); createHtml() splits it into thumbnail
     * widths.
     */
    private int mDisplayWidth;
    private ArrayList<ContentData> mBlogDatas;
    /**
     * Snaps from the latest successful show() fetch; the Styling grid link indexes point into this
     * list, so it must not change between rendering and a tap.
     */
    private ArrayList<SnapListModel.SnapData> mSnapDatas;
    private ArrayList<SnapListModel.SnapData> mSnaps;
    /**
     * Set only by requestStylingData(), and its URL is handed to the styling detail screen, so
     * that call must come before tapRelatedItem().
     */
    private RequestUrlUtil mRequestURL;
    private View mView;
    private FailOverOnLoadListener<SnapListModel> mSnapGridListener;
    private float mScale;
    /**
     * When true, createHtml() adds a CSS rule making all page text white.
     */
    private boolean isTextWhite = false;

    private static final String TAG = "ItemOverlay";

    /**
     * Color項目のサムネイル表示枚数
     */
    private Integer ColorMaxCount = 0;

    /**
     * Styling項目のサムネイル表示枚数
     */
    private Integer StylingMaxCount = 0;

    /**
     * Color,Styling表示列数
     */
    private int mColumns = 4;

    /**
     * Color画像の高さを可変／固定にするか
     */
    private boolean isHeightFreeColorImg = false;

    /**
     * Styling画像の高さを可変／固定にするか
     */
    private boolean isHeightFreeRelatedImg = true;

    /**
     * 関連アイテム選択時のリンクパス<br>
     * このパス+"/n"で指定する<br>
     * n : 0からのStylingの番号<br>
     * 例: app://tap_snap_btn/2 → 3番目のStylingをタップ
     */
    private String relatedItemPath = "app://tap_snap_btn";

    /**
     * Item id sent with link-tap logs; a later item with a null id keeps the previous value.
     */
    private String mId = "";

    /**
     * Looks up the overlay views in the activity's window decor view.
     */
    public ItemOverlay(Activity activity,  View.OnClickListener listener) {
        mView = activity.getWindow().getDecorView();
        mListener = listener;
        init(activity);
    }

    /**
     * Looks up the overlay views under the given view instead of the decor view.
     */
    public ItemOverlay(Activity activity, View view, View.OnClickListener listener) {
        mView = view;
        mListener = listener;
        init(activity);
    }

    /**
     * The activity must be a TopActivity because of the cast. The display width is converted from
     * pixels to dp, e.g. 1080 px at density 3.0 gives 360.
     */
    private void init(Activity activity) {
        int dw = ((TopActivity)activity).getDisplayWidth();
        int dh = activity.getResources().getDisplayMetrics().heightPixels;
        float dpi = activity.getResources().getDisplayMetrics().density;
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        float density = activity.getResources().getDisplayMetrics().density;
        int displayWidth = (int)(dw / density);
        mDisplayWidth = displayWidth;
        mActivity = activity;
        mClient = JsonCacheManagerBuilder.build(mActivity.getApplicationContext());
        mHICM = new HttpImageCacheManager(mActivity.getApplicationContext());
        mSetting = new AppSettingManager(mActivity.getApplicationContext());
        mGroupLoading = (ViewGroup) mView.findViewById(R.id.group_detail_loading);
        mGroupBody = (ViewGroup) mView.findViewById(R.id.group_detail_body);
        mGroupBody.setClickable(true);
        mGroupBody.setOnClickListener(mListener);
        mColorStylingArea = (ViewGroup) mView.findViewById(R.id.detail_item_colorstyling_area);
        mColorStylingArea.setVisibility(View.VISIBLE);
        mColorArea = (ViewGroup) mView.findViewById(R.id.detail_item_color_area);
        mStylingArea = (ViewGroup) mView.findViewById(R.id.detail_item_styling_area);
        mStylingAreaLabel = (TextView) mView.findViewById(R.id.detail_item_styling_section_label);
        mStylingLoading = (ViewGroup) mView.findViewById(R.id.group_loading);
        mColors = new ArrayList<ImageView>();
        mStyles = new ArrayList<ImageView>();
        mGroupBody_d = (ViewGroup) mView.findViewById(R.id.group_detail_body_dummy);
        mGroupBody_d.setOnClickListener(mListener);
        mImageButton = (ImageButton) mView.findViewById(R.id.detail_item_button_close);
        mImageButton.setOnClickListener(mListener);
        mNoStylingText = (TextView)mView.findViewById(R.id.detail_item_no_styling);
        mWebContent = (ObservableWebView) mView.findViewById(R.id.detail_item_webview_content);
        mWebContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebContent.getSettings().setJavaScriptEnabled(true);
        mWebContent.setOnClickListener(mListener);
        WebViewHeightFixJSI.addToWebView(mActivity, mWebContent);
        mWebContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The listener runs before the URL is inspected, so every link tap, whatever its
                // kind, also fires the caller's click handling.
                mListener.onClick(null);
                if (url.startsWith(relatedItemPath)) {
                    tapRelatedItem(Integer.parseInt(url.replace(relatedItemPath + "/", "")), activity);
                } else if (url == null || url.equals("")) {

                } else if (url.startsWith("http://") || url.startsWith("https://")) {
                    // Extra item-detail query parameters are appended before the tap is logged
                    // with mId, so the log and the browser both use the extended URL.
                    url = AddParameterUtil.urlWithExtraParams(url, AppCustomizedConfig.URL_PARAMS_FOR_ITEM_DETAILS_ALL_NEW);
                    EverforthSendLog.getInstance(activity).sendLinkAction(activity, SendLogModelBuilder.getActionLinkTapLogModel(SLConst.UAConst.MediaContext.PRODUCT_DETAIL_FULL, url, SLConst.UAConst.Mediator.PRODUCTCLASS, mId));
                    Bundle b = new Bundle();
                    b.putString("title", "");
                    b.putString("url", url);
                    Fragment f = new InAppBrowzerFragment();
                    f.setArguments(b);
                    String stackName = f.getClass().getSimpleName();
                    StackEntry stackEntry = new StackEntry(stackName, b);
                    // Chooses by simple class name: a TopActivity gets a stacked sub-fragment, and
                    // any other activity is cast to EFBaseActivity and shows the fragment
                    // directly.
                    if (mActivity.getClass().getSimpleName().equals("TopActivity")) {
                        TopActivity actv = (TopActivity) (mActivity);
                        actv.addSubFragment(stackEntry);
                    } else {
                        EFBaseActivity act = (EFBaseActivity) mActivity;
                        act.showFragment(f);
                    }
                }
                // Returning true for every URL keeps the WebView from navigating itself; schemes
                // other than the related path and http(s) are simply dropped.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The height fix runs once the page has loaded, so it sees the final content.
                WebViewHeightFixJSI.fixWebViewHeight(mWebContent);
            }
        });
        float scale = activity.getResources().getDisplayMetrics().density;
        mScale = scale;
    }

    /**
     * show item page.
     *
     * @param item item.
     * @param list image list.
     * @param activity activity.
     */
    public void show(ItemListModel.ItemData item, ArrayList<String> list, Activity activity) {
        // Fetches the item's snaps uncached, then renders. A failed fetch still renders, using
        // whatever mSnapDatas held before.
        if (item.getId() != null) {
            this.mId = item.getId();
        }
        final ArrayList<String> images = list;
        final ItemListModel.ItemData i = item;

        RequestUrlUtil ru = new RequestUrlUtil();
        ru.setUrl(AppConfig.getURLSnapsForGET());
        ru.putParam("_execution_mode", "production");
        ru.putParam("using_to", item.getId());
        ru.putParam("with", "like,content,using_to");
        // The request asks for snaps whose using_to is this item, with like, content and using_to
        // data included.
        mClient.requestCachelessGet(ru.getGetUrl(), SnapListModel.class, new FailOverOnLoadListener<SnapListModel>(activity, mClient) {

            @Override
            public void onLoad(String url, SnapListModel object) {
                mSnapDatas = object.getData();
                createHtml(i, images);
            }
            @Override
            public void onFailAccess(String err_url, String err_msg, int err_code, boolean is_update) {
                super.onFailAccess(err_url, err_msg, err_code, is_update);
                createHtml(i, images);
            }
        });
    }
    /**
     * タップされた関連アイテム（スナップ）の詳細表示
     *
     * @param position 関連アイテムの列番号（0から）
     * @param activity タップ時の呼び出し元アクティビティ
     */
    private void tapRelatedItem(int position, Activity activity) {
        // The position is an index into mSnapDatas as rendered by createRelativeStylingHtml(); the
        // whole list goes along so the detail screen can page through it.
        String id = mSnapDatas.get(position).getId();
        Bundle b = new Bundle();
        b.putString("extras_id", id);
        b.putInt("extras_current_position", position);
        b.putBoolean("extras_use_bridge_data_for_snap", true);
        b.putString("extra_mode", "mode_all");
        b.putString("extras_get_url", mRequestURL.getGetUrl());
        String stackName = "StylingDetailFragment";
        StackEntry stackEntry = new StackEntry(stackName, b);
        stackEntry.snapList = mSnapDatas;
        TopActivity actv = (TopActivity)(activity);
        actv.addSubFragment(stackEntry);
    }

    /**
     * 商品詳細のhtmlを生成します。
     *
     * @param item item.
     * @param list image list.
     */
    public void createHtml(ItemListModel.ItemData item, ArrayList<String> list) {
        // The page is built in a fixed order: material, content or summary, style rules, Color
        // grid, Styling grid. The header is then prepended and the footer appended.
        String strHtml = "";
        if (item.getMaterial() != null && !item.getMaterial().isEmpty()) {
            strHtml += "<div style=\"margin-bottom:2px; margin-top:20px;\"><b><img src=\"file:///android_asset/item_model.png\" height=\"15px\" /></b></div>";
            strHtml += item.getMaterial();
        }
        String html = "";
        if (item.getContent() != null) {
            html = item.getContent();
        } else if (item.getContent_summary() != null) {
            html = item.getContent_summary();
        }
        String header = mSetting.getString("pref_wrapper_header");
        String footer = mSetting.getString("pref_wrapper_footer");
        // 画像の横幅が 枚数分になるように指定
        int imageWidth = (mDisplayWidth - 24 - 34) / mColumns;
        double imageHeight = (double) imageWidth * 1;
        if (!html.equals("")) {
            strHtml += html;
        }

        strHtml += "<style>";
        strHtml += String.format(".related-item-height-free img { width: %dpx; margin:3px; vertical-align: top;}", imageWidth);
        strHtml += String.format(".related-item-height-fixed div { width: %dpx; height: %dpx; margin:3px; background-position: %s %s; background-size: cover; float: left;}", imageWidth, (int)imageHeight, "center", "center");
        strHtml += "section{background:rgba(255,255,255,0);}";
        if (isTextWhite) {
            strHtml += "*{color:white;}";
        }
        strHtml += "</style>";
        if (ColorMaxCount == null || ColorMaxCount > 0) {
            String colorHtml = createRelativeColorHtml(list, "ttl_color.png", ColorMaxCount, isHeightFreeColorImg);
            strHtml += colorHtml;
        }
        if (StylingMaxCount == null || StylingMaxCount > 0) {
            String stylingHtml = createRelativeStylingHtml(mSnapDatas, "item_styling.png", StylingMaxCount, isHeightFreeRelatedImg);
            strHtml += stylingHtml;
        }

        // The header gets a transparent-section style inserted before its closing head tag, so the
        // page shows through on the transparent WebView background set below.
        if (header != null) {
            String head = "";
            if (Build.VERSION.RELEASE.startsWith("4.4.2")) {
                head = header.replace("<!DOCTYPE HTML>", "");
            } else {
                head = header;
            }
            header = head.replace("</head>", "<style type=\"text/css\"> section{ background: transparent; }</style></head>");
            strHtml = header + strHtml;
        }
        if (footer != null) {
            strHtml += footer;
        }
        // Injection happens after the header and footer are attached, so the script is part of the
        // final document.
        strHtml = WebViewHeightFixJSI.injectJavascript(strHtml);
        mWebContent.loadDataWithBaseURL(null, strHtml, "text/html", "UTF-8", null);
        mWebContent.setBackgroundColor(0);
        // Switches to the body view right after loading starts, without waiting for
        // onPageFinished.
        showDetail();
    }

    private String createRelativeColorHtml(ArrayList<String> urls, String titleImage, Integer limitCount, boolean isHeightFree) {
        String html = "";

        // A name containing ".png" becomes an asset img tag; any other title is inserted as raw
        // HTML.
        if (titleImage.contains(".png")) {
            // 　画像だった場合は帯状の画像を設定して表示
            titleImage = "<img src=\"file:///android_asset/" + titleImage + "\" height=\"15px\" style=\"margin-bottom:0px; margin-top:0px;\"/>";
        }
        // With null or empty input the section is omitted entirely, title included.
        if (urls != null && urls.size() > 0) {
            // Colorのタイトル画像
            html += "<div style=\"margin-bottom:2px; margin-top:40px;\"><b>" + titleImage + "</b></div>";

            // The count is clamped to the list size: 10 URLs with a limit of 6 give 6, 3 URLs give
            // 3, and a null limit gives all of them.
            if (limitCount != null && urls.size() >= limitCount) {
            } else {
                limitCount = urls.size();
            }

            int index = 0;
            // Each outer pass opens one row div and the inner loop fills at most mColumns items,
            // e.g. 6 items in 4 columns give rows of 4 and 2.
            while (index < limitCount) {
                html += String.format("<div class='%s'>", (isHeightFree) ? "related-item-height-free" : "related-item-height-fixed");
                for (int column = 0; column < mColumns && index < limitCount; index++, column++) {
                    String url = urls.get(index);
                    if (isHeightFree) {
                        html += String.format("<img src=%s />", url);
                    } else {
                        html += String.format("<div style=\"background-image:url('%s')\" ></div>", url);
                    }
                }
                html += "</div>";
            }
        }
        return html;
    }

    /**
     * Same layout as the Color grid, but each thumbnail is a link whose trailing number is the
     * snap's index in snapDatas.
     */
    private String createRelativeStylingHtml(ArrayList<SnapListModel.SnapData> snapDatas, String titleImage, Integer limitCount, boolean isHeightFree) {
        String html = "";

        if (titleImage.contains(".png")) {
            // 　画像だった場合は帯状の画像を設定して表示
            titleImage = "<img src=\"file:///android_asset/" + titleImage + "\" height=\"15px\" style=\"margin-bottom:0px; margin-top:0px;\"/>";
        }
        if (snapDatas != null && snapDatas.size() > 0) {
            html += "<div style=\"clear:both; margin-bottom:2px; margin-top:20px;\"><b>" + titleImage + "</b></div>";

            if (limitCount != null && snapDatas.size() >= limitCount) {
            } else {
                limitCount = snapDatas.size();
            }

            int index = 0;
            while (index < limitCount) {
                html += String.format("<div class='%s'>", (isHeightFree) ? "related-item-height-free" : "related-item-height-fixed");
                for (int column = 0; column < mColumns && index < limitCount; index++, column++) {
                    String url = "";
                    // A snap without images gets an empty image URL but still occupies its cell
                    // and index.
                    if (snapDatas.get(index).getImages().size() > 0) {
                        url = snapDatas.get(index).getImages().get(0).getUrl();
                    }
                    snapDatas.get(index).getId();
                    if (isHeightFree) {
                        // The index embedded here is what shouldOverrideUrlLoading() parses back
                        // and passes to tapRelatedItem().
                        html += String.format("<a href=\"" + relatedItemPath + "/%d\"><img src=%s /></a>", index, url);
                    } else {
                        html += String.format("<a href=\"" + relatedItemPath + "/%d\"><div style=\"background-image:url('%s')\"></div></a>", index, url);
                    }
                }
                html += "</div>";
            }
        }
        return html;
    }

    /**
     * Joins the ids with commas and no spaces, e.g. ids a, b, c give "a,b,c"; an empty list gives
     * "".
     */
    private String createIds(ArrayList<ItemListModel.UsedByModel> usedByList) {
        String ids = "";
        for (int k = 0; k < usedByList.size(); k++) {
            ItemListModel.UsedByModel model = usedByList.get(k);
            if (ids.equals("")) {
                ids = String.format("%s", model.getId());
            } else {
                ids = String.format("%s,%s", ids, model.getId());
            }
        }
        return ids;
    }
    /**
     * Body and loading views are always toggled together so only one shows at a time.
     */
    public void showLoading() {
        mGroupBody.setVisibility(View.GONE);
        mGroupLoading.setVisibility(View.VISIBLE);
    }

    /**
     * Also hides the separate Styling loading indicator.
     */
    public void showDetail() {
        mGroupBody.setVisibility(View.VISIBLE);
        mGroupLoading.setVisibility(View.GONE);
        mStylingLoading.setVisibility(View.GONE);
    }

    public void hide() {
        mGroupBody.setVisibility(View.GONE);
        mGroupLoading.setVisibility(View.GONE);
    }

    /**
     * Unlike show(), this goes through the cache-enabled request, limits the result to 5 snaps and
     * keeps the URL for tapRelatedItem().
     */
    public void requestStylingData(ItemListModel.ItemData item) {
        Log.d(TAG, "requestStylingData: " + item.getId());
        mRequestURL = new RequestUrlUtil();
        mRequestURL.setUrl(AppConfig.getURLSnapsForGET());
        mRequestURL.putParam("_execution_mode", "production");
        mRequestURL.putParam("using_to", item.getId());
        mRequestURL.putParam("limit", "5");
        mClient.requestGet(mRequestURL.getGetUrl(), SnapListModel.class, mSnapGridListener);

    }

}

/*
 * Drives a snap detail overlay. It binds a snap's date, shop, brand, model profile and link rows
 * into views found under a root view, then fetches the snap's used products as items and renders
 * the content plus a grid of related-item thumbnails into a WebView. After construction, show()
 * fills the text views and link rows and issues a cacheless GET. Both the success and failure
 * callbacks of that GET call createHtml, which loads the page and switches to the detail state.
 * Taps inside the WebView are routed by URL: the close sentinel goes to the supplied listener,
 * related-item URLs open an item detail fragment, and web links get tracking parameters, are
 * logged and open an in-app browser. mTabMode, mId and the English names feed the tracking
 * parameters, while mItemDatas feeds both the thumbnail grid and tap handling.
 */
package com.seldezo.androidstudiotemplate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.model.BrandData;
import com.seldezo.androidstudiotemplate.model.ImageData;
import com.seldezo.androidstudiotemplate.model.ItemListModel;
import com.seldezo.androidstudiotemplate.model.LinkData;
import com.seldezo.androidstudiotemplate.model.ShopListModel;
import com.seldezo.androidstudiotemplate.model.SnapListModel;
import com.seldezo.androidstudiotemplate.util.AddParameterUtil;
import com.seldezo.androidstudiotemplate.util.EverforthSendLog;
import com.seldezo.androidstudiotemplate.util.JsonCacheManagerBuilder;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.seldezo.androidstudiotemplate.util.SLConst;
import com.seldezo.androidstudiotemplate.util.SendLogModelBuilder;
import com.seldezo.androidstudiotemplate.util.WebViewHeightFixJSI;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.net.JsonCacheManager;
import com.quanovo.libv2.setting.AppSettingManager;
import com.quanovo.libv2.view.ObservableWebView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Holds the overlay's views and the per-snap state set by show(), which the WebView client and
 * link listener read later when taps arrive.
 */
public class StylingOverlay {

    Context context;

    private JsonCacheManager mClient;
    private AppSettingManager mSetting;

    private LayoutInflater mInflater;

    private View mView;
    private ViewGroup mGroupBody, mGroupBody_d, mGroupLinks, mGroupLoading;
    private TextView mUpdate, mDate, mShopName, mBrandName, mModelProf;
    private ImageButton mImageButton;

    private HttpImageCacheManager mHICM;
    private TopActivity mTopActivity;

    private View.OnClickListener mListener;
    private SimpleDateFormat mFormat;
    private ArrayList<LinkData> mLinks;
    private ObservableWebView mWebContent;

    private static final String TAG = "StylingOverlay";
    /**
     * When true, createHtml appends a CSS rule that colours every element white.
     */
    private boolean isTextWhite = true;
    /**
     * A value of 0 makes createHtml skip the related-item section entirely, null shows every item,
     * and a positive value caps the number of thumbnails.
     */
    private Integer RelatedItemMaxCount = 0;
    /**
     * Thumbnails per row, and also the divisor used to compute each thumbnail's width.
     */
    private int mColumns = 3;
    /**
     * Chooses between an img tag (free height) and a fixed-size div with a background image for
     * each thumbnail.
     */
    private boolean isHeightFreeRelatedImg = true;
    /**
     * Prefix of related-item links. Each link is written as prefix + "/" + index and parsed back
     * the same way when tapped.
     */
    private String relatedItemPath = "app://tap_item_btn";
    private boolean showLinkBtn = true;

    private View.OnClickListener mOnClickListener;
    /**
     * These start empty and are only overwritten in show() when the new snap has a value, so a
     * snap lacking a value keeps the previous snap's value in the tracking parameters.
     */
    private String mId = "";
    private String mEnglishBrandName = "";
    private String mEnglishShopName = "";
    private RequestUrlUtil mRequestURL;
    private String mTabMode = "";
    private ArrayList<SnapListModel.SnapData.ProductForSnap> mProducts;
    private ArrayList<ItemListModel.ItemData> mItemDatas;
    private ArrayList<ShopListModel.ShopData> mShops;
    private FailOverOnLoadListener<ItemListModel> mItemListListener;
    /**
     * Used as a CSS pixel width when sizing related-item thumbnails.
     */
    private int mDisplayWidth;

    /**
     * Uses the activity's content root as the view tree. The activity must be a TopActivity,
     * because init casts it.
     */
    public StylingOverlay(Activity activity, View.OnClickListener listener) {
        mView = activity.findViewById(android.R.id.content);
        mListener = listener;
        init(activity);
    }

    /**
     * Same as the other constructor, but the views are looked up under the given root instead.
     */
    public StylingOverlay(Activity activity, View view, View.OnClickListener listener) {
        mView = view;
        mListener = listener;
        init(activity);
    }

    private void init(Activity activity) {
        TopActivity topActivity = (TopActivity) activity;

        int widthDip = topActivity.getDisplayWidth();

        // dipに戻す
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();

        int heightPx = metrics.heightPixels;
        float heightDip = metrics.heightPixels / metrics.density;

        int widthPx = metrics.widthPixels;
        float widthDp = metrics.widthPixels / metrics.density;

        // The value from getDisplayWidth is divided by density and truncated, e.g. 1080 / 3.0
        // gives 360.
        mDisplayWidth = (int) (widthDip / metrics.density);

        // フィールドに設定.
        mTopActivity = topActivity;

        mClient = JsonCacheManagerBuilder.build(activity);
        mHICM = new HttpImageCacheManager(activity);
        mSetting = new AppSettingManager(activity);

        mInflater = activity.getLayoutInflater();
        mFormat = new SimpleDateFormat(activity.getResources().getString(R.string.format_date));

        mGroupLoading = mView.findViewById(R.id.group_detail_loading);
        mGroupBody = mView.findViewById(R.id.group_detail_body);
        // The body, the dummy body and the close button all forward clicks to the caller's
        // listener, so the caller decides what a tap outside the content does.
        mGroupBody.setOnClickListener(mListener);

        mGroupBody_d = mView.findViewById(R.id.group_detail_body_dummy);
        mGroupBody_d.setOnClickListener(mListener);

        mUpdate = mView.findViewById(R.id.detail_update_text);
        mDate = mView.findViewById(R.id.detail_date);
        mShopName = mView.findViewById(R.id.detail_shop_name_snap);
        mBrandName = mView.findViewById(R.id.detail_brand_name_snap);
        mModelProf = mView.findViewById(R.id.detail_model_profile);

        mImageButton = mView.findViewById(R.id.detail_item_button_close);
        mImageButton.setOnClickListener(mListener);

        mGroupLinks = mView.findViewById(R.id.group_links);
        mWebContent = mView.findViewById(R.id.detail_item_webview_content);
        mWebContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // JavaScript must be on for the height-fix script that addToWebView binds and that
        // createHtml injects into the page.
        mWebContent.getSettings().setJavaScriptEnabled(true);

        WebViewHeightFixJSI.addToWebView(mTopActivity, mWebContent);

        final Activity context = activity;

        mWebContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The page signals closing by navigating to this sentinel string. It is handed to
                // the caller's listener with the WebView as the clicked view.
                if (url.equals("SNAP_OVERLAY_CLOSE")) {
                    mListener.onClick(view);
                    return true;
                }

                String line = "";
                if (url.startsWith(relatedItemPath)) {
                    int index;
                    try {
                        index = Integer.parseInt(url.replace(relatedItemPath + "/", ""));
                    } catch (NumberFormatException e) {
                        return true;
                    }
                    // The index is checked against mItemDatas, the same list
                    // createRelativeItemHtml numbered the links from.
                    if (mItemDatas != null && index >= 0 && index < mItemDatas.size()) {
                        tapRelatedItem(index, activity);
                    }
                    return true;
                } else {

                    // Only http and https URLs get tracking parameters. Other schemes leave line
                    // empty, so the log entry and browser both receive "".
                    if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {

                        try {
                            url = AddParameterUtil.urlWithExtraParams(url, createStylingLinkParam());

                        } catch (Exception e) {
                            // If adding the parameters throws, the URL becomes empty rather than
                            // falling back to the raw link.
                            url = "";
                            e.getStackTrace();
                        }
                        // Spaces are stripped after the parameters are added, since the campaign
                        // value joins names that may contain spaces.
                        url = url.replace(" ", "");
                        line = url;
                    }

                    EverforthSendLog.getInstance(context).sendLinkAction(context,
                            SendLogModelBuilder.getActionLinkTapLogModel(SLConst.UAConst.MediaContext.SNAP_DETAIL_FULL,
                                    line, SLConst.UAConst.Mediator.SNAP, mId));

                    // The page is opened in a separate SubActivity. Returning true below keeps the
                    // WebView itself from navigating.
                    Intent webIntent = new Intent(activity, SubActivity.class);
                    webIntent.putExtra("extras_fragment_name", "InAppBrowzerFragment");
                    webIntent.putExtra("title", "");
                    webIntent.putExtra("url", line);
                    activity.startActivity(webIntent);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The height is recomputed after every load so the WebView fits its content.
                WebViewHeightFixJSI.fixWebViewHeight(mWebContent);
            }
        });

        // Handles taps on the inflated link rows. It reads the title and URL back from the row's
        // TextViews, where show() stored them, and opens the browser as a sub-fragment with the
        // link title.
        mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView linkName = (TextView) (v.findViewById(R.id.detail_link_name));
                String linkNameString = linkName.getText().toString();

                TextView linkUrl = (TextView) (v.findViewById(R.id.detail_link));
                String linkUrlString = linkUrl.getText().toString();
                String url = "";
                // As in the WebView client, only http and https links get parameters. Any other
                // scheme leaves url empty.
                if (linkUrlString != null && (linkUrlString.startsWith("http://") || linkUrlString.startsWith("https://"))) {
                    try {
                        url = AddParameterUtil.urlWithExtraParams(linkUrlString, createStylingLinkParam());

                    } catch (Exception e) {
                        url = "";
                        e.getStackTrace();
                    }
                    url = url.replace(" ", "");

                }

                EverforthSendLog.getInstance(activity).sendLinkAction(activity,
                        SendLogModelBuilder.getActionLinkTapLogModel(SLConst.UAConst.MediaContext.SNAP_DETAIL_FULL,
                                url, SLConst.UAConst.Mediator.SNAP, mId));

                InAppBrowzerFragment fg = new InAppBrowzerFragment();
                Bundle bundle = new Bundle();
                bundle.putString("title", linkNameString);
                bundle.putString("url", url);
                StackEntry stackEntry = new StackEntry(InAppBrowzerFragment.class.getSimpleName(), bundle);
                mTopActivity.addSubFragment(stackEntry);
            }
        };
    }


    /**
     * Builds alternating key/value pairs for the URL query. Example: mode "mode_followshop", brand
     * "B", shop "S" and id "42" give utm_content "snap_details_shop" and utm_campaign "B_S_42".
     * Unknown modes fall back to "all".
     */
    private String[] createStylingLinkParam() {

        String[] param;
        String utmContent = "all";

        // The mode passed to show() must not be null, since equals is called on it here.
        if (mTabMode.equals("mode_all")) {
            utmContent = "all";

        } else if (mTabMode.equals("mode_followbrand")) {
            utmContent = "brand";
        } else if (mTabMode.equals("mode_followshop")) {
            utmContent = "shop";
        } else if (mTabMode.equals("mode_like")) {
            utmContent = "like";
        }

        param = new String[]{
                "utm_source",
                "ExampleApp",
                "utm_medium",
                "app_a",
                "utm_content",
                "snap_details_" + utmContent,
                "utm_campaign",
                mEnglishBrandName + "_" + mEnglishShopName + "_" + mId,
        };
        return param;
    }

    /**
     * Binds one snap into the overlay, then requests its used products and renders the page once
     * the request finishes either way.
     */
    public void show(SnapListModel.SnapData snapData, Activity activity, String mode) {

        mTabMode = mode;

        // Any exception while binding the text fields is logged, and the method carries on with
        // links and items. Fields already set before the failure keep their values.
        try {

            if (snapData.getId() != null) {
                mId = snapData.getId();
            }

            // 作成日
            Date updateAt = snapData.getPublicAtInDate();
            // The result reads as "DATE：" + the formatted date + " UP", using the pattern from
            // R.string.format_date.
            String date = "DATE：";
            date += mFormat.format(updateAt);
            date += " UP";
            mDate.setText(date);

            // 店舗名
            mShops = snapData.getShops();
            // Views are not cleared when a value is missing, so text from a previously shown snap
            // stays visible.
            if (mShops != null && mShops.size() > 0) {
                String shop = "SHOP INFO：";
                shop += mShops.get(0).getName();
                mShopName.setText(shop);
            }
            // ブランド名
            if (mShops != null && mShops.size() > 0
                    && mShops.get(0).getBrands() != null && mShops.get(0).getBrands().size() > 0) {
                // Uses the first brand of the first shop, cast to BrandData.
                mBrandName.setText(((BrandData) mShops.get(0).getBrands().get(0)).getName());
            }

            // 読者モデル
            String profile = snapData.getAuthor_name();
            if (!TextUtils.isEmpty(profile)) {
                mModelProf.setText("MODEL PROFILE：" + profile);
            }

            //link action log用リンク
            if (snapData.getBrands() != null && snapData.getBrands().size() > 0 && ((BrandData) snapData.getBrands().get(0)).getEnglish_name() != null) {
                mEnglishBrandName = ((BrandData) snapData.getBrands().get(0)).getEnglish_name();
            }

            if (mShops != null && mShops.size() > 0 && mShops.get(0).getEnglish_name() != null) {
                mEnglishShopName = mShops.get(0).getEnglish_name();
            }


        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "項目がありません。", e);
        }
        // リンク

        mGroupLinks.setVisibility(View.GONE);
        if (showLinkBtn) {

            // This runs outside the try block, so getLinks must return a non-null list here.
            mLinks = snapData.getLinks();

            // リセット
            mGroupLinks.removeAllViews();
            // Rows are rebuilt from scratch on each call. Links with a null or empty URL are
            // skipped.
            for (int i = 0; i < mLinks.size(); i++) {

                if (mLinks.get(i).getUrl() == null
                        || mLinks.get(i).getUrl().equals("")) {
                    continue;
                }
                View linkView = mInflater.inflate(R.layout.link_detail_area,
                        mGroupLinks, false);
                mGroupLinks.setVisibility(View.VISIBLE);

                // 区切りバーは表示しない
                View divider = linkView.findViewById(R.id.detail_link_divider);
                divider.setVisibility(View.GONE);

                mGroupLinks.addView(linkView);

                // リンク名をセット
                TextView linkName = (TextView) linkView
                        .findViewById(R.id.detail_link_name);
                linkName.setText(mLinks.get(i).getTitle());

                // リンクをセット
                TextView link = (TextView) linkView
                        .findViewById(R.id.detail_link);
                link.setText(mLinks.get(i).getUrl());

                // The shared listener works for every row because it reads the URL from the row's
                // own TextView.
                linkView.setOnClickListener(mOnClickListener);
            }


        }


        // 使用商品（関連アイテム）
        String based_on = "";
        // Joins product ids with commas, e.g. ids 10, 11 and 12 give "10,11,12". With no products
        // the ids parameter is sent empty.
        if (snapData.getUsing_to() != null && snapData.getUsing_to().size() > 0) {
            for (SnapListModel.SnapData.ProductForSnap p : snapData.getUsing_to()) {
                if (based_on.equals("")) {
                    based_on += p.getId();
                } else {
                    based_on += "," + p.getId();
                }
            }
        }

        RequestUrlUtil requestUrlUtil;
        requestUrlUtil = new RequestUrlUtil();
        requestUrlUtil.setUrl(AppConfig.getURLItemsForGET());
        requestUrlUtil.putParam("_execution_mode",
                "production");
        requestUrlUtil.putParam("ids", based_on);
        requestUrlUtil.putParam("with", "content,powertypeinstance,product");


        // The request bypasses the cache. Failure still renders the page, without refreshing
        // mItemDatas, so the grid then shows whatever list it held before.
        mClient.requestCachelessGet(requestUrlUtil.getGetUrl(),
                ItemListModel.class, new FailOverOnLoadListener<ItemListModel>(
                        activity, mClient) {
                    @Override
                    public void onLoad(String url, ItemListModel object) {
                        // アイテム
                        mItemDatas = object.getData();

                        createHtml(snapData);

                    }

                    @Override
                    public void onFailAccess(String url, String errorMessage,
                                             int httpStatus, boolean isRetry) {
                        super.onFailAccess(url, errorMessage, httpStatus, isRetry);
                        createHtml(snapData);
                    }
                });

    }

    /**
     * 関連アイテムのタップ
     *
     * @param index
     * @param activity
     */
    private void tapRelatedItem(int index, Activity activity) {
        // index is a position in mItemDatas, as encoded in the related-item link.
        String itemId = mItemDatas.get(index).getId();

        Bundle bundle = new Bundle();
        bundle.putString("extras_id", itemId);
        bundle.putInt("extras_current_position", index);
        bundle.putBoolean("extras_use_bridge_data_for_item", true);

        // モード変更
        bundle.putString("extra_mode", "mode_all");
        // Reuses the request URL built by requestUsingToData, so that method must have run before
        // a related item is tapped.
        bundle.putString("extras_get_url", mRequestURL.getGetUrl());

        StackEntry entry1 = new StackEntry(ItemPagingDetailFragment.class
                .getSimpleName(),
                bundle);
        // The whole item list travels with the stack entry alongside the current position.
        entry1.itemList = mItemDatas;
        ((TopActivity) activity).addSubFragment(entry1);
    }

    /**
     * スナップ詳細webview記事
     *
     * @param snapData
     */
    public void createHtml(SnapListModel.SnapData snapData) {

        String html = "";
        // Full content is preferred over the summary. Both getters must return non-null strings,
        // since isEmpty is called on them.
        if (!snapData.getContent().isEmpty()) {
            html = snapData.getContent();
        } else if (!snapData.getContent_summary().isEmpty()) {
            html = snapData.getContent_summary();
        }

        {
            if (!html.equals("")) {
                // The CONTENTS heading is added only when there is some body text.
                html = "<div style=\"margin-bottom:2px; margin-top:20px;\"><b>CONTENTS</b></div>" + html;
            }

            // The wrapper header and footer come from app settings. Either may be null, in which
            // case it is skipped.
            String header = this.mSetting.getString("pref_wrapper_header");
            String footer = this.mSetting.getString("pref_wrapper_footer");

            // 関連アイテム画像1枚分の幅
            int bw = (mDisplayWidth - 24 - 34) / mColumns;

            int bh = bw * 1;

            html = html + "<style>"
                    + String.format(".related-item-height-free img { width: %dpx; margin:3px; vertical-align: top;}", bw)
                    + String.format(".related-item-height-fixed div { width: %dpx; height: %dpx; margin:3px; background-position: center top; background-size: cover; float: left;}", bw, bh)
                    + "section{background:rgba(255,255,255,0);}";

            if (isTextWhite) {
                html += "*{color:white;}";
            }

            html += "</style>";

            // Checks the configured count with the null and 0 rules described on
            // RelatedItemMaxCount.
            if (RelatedItemMaxCount == null || RelatedItemMaxCount > 0) {
                html += createRelativeItemHtml(mItemDatas, "RELATED ITEM", RelatedItemMaxCount, isHeightFreeRelatedImg);
            }

            if (header != null) {
                // On Android 4.4.2 the DOCTYPE is removed from the header before it is used.
                if (Build.VERSION.RELEASE.startsWith("4.4.2")) {
                    header = header.replace("<!DOCTYPE HTML>", "");
                }
                // A transparent section background is injected before </head>. This only takes
                // effect if the header contains that exact tag.
                header = header.replace("</head>", "<style type=\"text/css\"> " +
                        "section{ background: transparent; }" +
                        "</style></head>");
                html = header + html;
            }

            if (footer != null) {
                html += footer;
            }

            // The height-fix script is injected into the final HTML before loading. The
            // transparent background lets the overlay behind the page show through.
            html = WebViewHeightFixJSI.injectJavascript((String) html);
            mWebContent.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            mWebContent.setBackgroundColor(Color.argb(0, 0, 0, 0));

        }

        // The loading view is swapped for the body only after the page has been handed to the
        // WebView.
        showDetail();
    }

    // Idをカンマで結合する
    private String createIds(
            ArrayList<SnapListModel.SnapData.ProductForSnap> strings) {
        // Produces the same comma-joined id string as the loop in show(), e.g. "10,11,12".
        String ids = "";
        for (int i = 0; i < strings.size(); i++) {
            SnapListModel.SnapData.ProductForSnap item = strings.get(i);

            if (ids.equals("")) {
                ids = String.format("%s", item.getId());
            } else {
                ids = String.format("%s,%s", ids, item.getId());
            }

        }

        return ids;
    }

    /**
     * Returns "" when items is null or empty, so neither the title nor any grid is emitted.
     */
    private String createRelativeItemHtml(ArrayList<ItemListModel.ItemData> items, String title, Integer relativeItemMaxCount, boolean isHeightFree) {
        String html = "";


        // タイトルが画像ファイル名ならアセットの画像で表示する
        if (title.contains(".png")) {
            // A title containing ".png" is rendered as a 15px-high image from the app's assets
            // instead of text.
            title = "<img src=\"file:///android_asset/" + title + "\" height=\"15px\" style=\"margin-bottom:0px; margin-top:0px;\"/>";
        }

        if (!(items == null || items.size() <= 0)) {

            html = "<div style=\"margin-bottom:2px; margin-top:20px;\"><b>" + title + "</b></div>";

            // Caps the count at the list size, e.g. with 5 items a null limit becomes 5, a limit
            // of 3 stays 3, and with 2 items a limit of 3 becomes 2.
            if (relativeItemMaxCount == null || items.size() < relativeItemMaxCount) {
                relativeItemMaxCount = items.size();
            }

            // i advances only in the inner loop, so each div holds up to mColumns thumbnails.
            // Example: 5 items and 3 columns give rows for items 0–2 and 3–4.
            for (int i = 0; i < relativeItemMaxCount; ) {
                String divClass = "";
                divClass = "related-item-height-free";

                html += "<div class='" + divClass + "'>";

                for (int j = 0; j < mColumns && i < relativeItemMaxCount; j++, i++) {
                    String url;

                    // The first image URL is used, or an empty src when the item has no images.
                    if (items.get(i).getImages()
                            .size() > 0) {
                        url = ((ImageData) items.get(i).getImages().get(0)).getUrl();
                    } else {
                        url = "";
                    }

                    String itemId = items.get(i).getId();
                    if (isHeightFree) {
                        // The href carries the item's position i, which shouldOverrideUrlLoading
                        // parses back to open that item.
                        html += String.format("<a href=\"" + relatedItemPath + "/%d\"><img src=%s /></a>", i, url);

                    } else {
                        html += String.format("<a href=\"" + relatedItemPath + "/%d\"><div style=\"background-image:url('%s')\" /></div></a>", i, url);
                    }
                }
                html += "</div>";
            }
        }

        return html;
    }

    /**
     * 読み込み中に変更
     */
    public void showLoading() {
        // Shows the loading view in place of the body. showDetail reverses this, and hide turns
        // both off.
        mGroupBody.setVisibility(View.GONE);
        mGroupLoading.setVisibility(View.VISIBLE);
    }

    /**
     * アイテム詳細に変更
     */
    public void showDetail() {
        mGroupBody.setVisibility(View.VISIBLE);
        mGroupLoading.setVisibility(View.GONE);
    }

    /**
     * オーバーレイを非表示にする
     */
    public void hide() {
        mGroupBody.setVisibility(View.GONE);
        mGroupLoading.setVisibility(View.GONE);
    }

    /**
     * スナップのusing_toからアイテムを取得
     */
    public void requestUsingToData(SnapListModel.SnapData item) {
        // Builds and stores mRequestURL for items used by this snap. tapRelatedItem later passes
        // that URL on to the item detail fragment.
        Log.d(TAG, "requestItemData: " + item.getId());

        mRequestURL = new RequestUrlUtil();
        mRequestURL.setUrl(AppConfig.getURLItemsForGET());
        mRequestURL.putParam("_execution_mode", "production");
        mRequestURL.putParam("using_to", item.getId());
        mRequestURL.putParam("with", "using_to");

        mClient.requestGet(mRequestURL.getGetUrl(),
                ItemListModel.class, mItemListListener);

    }
}

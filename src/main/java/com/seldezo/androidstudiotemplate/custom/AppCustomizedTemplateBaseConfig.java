/*
 * Supplies the shared defaults that each template variant inherits: header colors and font size,
 * start page and tab indices, bar heights, side-menu visibility flags, NEW-icon switches, tab mode
 * keys and a static set of link buttons. The screen setting-model fields start null and are filled
 * by a subclass constructor. That constructor runs after every initializer here, so subclasses can
 * read the parsed colors. Color strings go through convertColor, which falls back to white when
 * parsing fails.
 */
package com.seldezo.androidstudiotemplate.custom;

import android.graphics.Color;

import com.seldezo.androidstudiotemplate.AppCustomizedConfig;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;
import com.seldezo.androidstudiotemplate.model.TGlobalNavigationSettingModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class AppCustomizedTemplateBaseConfig {
    
    /* ヘッダーのカラー */
    public int headerBgColor = convertColor("#ffffffff");
    /**
     * Both header colors use the AARRGGBB form that Color.parseColor accepts, so the leading ff
     * makes them opaque; the background above is white and this title color is black.
     */
    public int headerTitleFontColor = convertColor("#ff000000");
    /**
     * Compile-time constant; isDisplaySideMenu below copies it, so that per-instance flag starts
     * false but can be changed on its own.
     */
    public static final boolean showSetingBtnOnDetail = false;
    // 詳細画面にサイドメニューボタンを表示する
    public boolean isDisplaySideMenu = showSetingBtnOnDetail;
    /**
     * Static, so every config instance shares one value; V2 passes it to each text header it
     * builds.
     */
    public static Integer headerTitleFontSize = 12; // V2ヘッダーのフォントサイズ

    /* 初期起動ページ番号の設定 */
    public int defaultStartFragmentId = 0;
    /**
     * Default is 5; V1 registers five navigation entries and V2 eight.
     */
    public int showGlovalMenuCount = 5;

    /* タブページ関係の設定 */
    public boolean isShowBackBtnOnTabFragment = false; // タブページに戻るボタンを表示する

    public Integer tabHeightSize = 44;
    public int defaultStartTabIndex = 0;

    /* グローバルメニュー関係の設定 */
    public Integer globalMenuHeightSize = 50;

    /* リスト背景カラーを偶数セルだけ変える */
    public boolean isEvenLineColor = false;

    /* サイドメニュー関係の設定 */
    // ブランドフォロー関係のメニューを表示する
    public boolean isShowMenuTitleFollowBrand = false;
    public boolean isShowMenuFollowBrand = false;
    // 店舗フォロー関係のメニューを表示する
    public boolean isShowMenuTitleFollowShop = false;
    public boolean isShowMenuShopDistance = false;
    public boolean isShowMenuShopArea = true;
    public boolean isShowMenuShopBrand = false;
    public boolean isShowMenuShopFollow = true;
    // プッシュ通知関係のメニューを表示する
    public boolean isShowMenuTitlePush = true;
    public boolean isShowMenuPush = true;
    // アプリメニュー関係のメニューを表示する
    public boolean isShowMenuTitleOthers = false;
    // アプリ内遷移メニューを表示する
    public boolean isShowMenuTitleInAppTransition = false;
    public boolean isShowMenuInAppTransition = false;
    // リンクメニューを表示する
    public boolean isShowMenuTitleLink = true;
    public boolean isShowhowLinkIcon = false;

    /* Final Values
     * ---------------------------------------------------------------------------*/

    // 詳細画面にNEWアイコンを表示
    public static final boolean NEW_ICON_AT_DETAIL = true;
    // リスト画面にNEWアイコンを表示
    public static final boolean NEW_ICON_FOR_ITEM_LIST = true;
    // グリッド画面にNEWアイコンを表示
    public static final boolean NEW_ICON_FOR_ITEM = true;
    public static final boolean NEW_ICON_FOR_NEWS = true;
    public static final boolean NEW_ICON_FOR_BLOG = true;
    public static final boolean NEW_ICON_FOR_COUPON = false;

    /* TAB ID
     * ---------------------------------------------------------------------------*/

    public static final String MODE_ALL = "mode_all";
    public static final String MODE_FOLLOWBRAND = "mode_followbrand";
    public static final String MODE_FOLLOWSHOP = "mode_followshop";
    public static final String MODE_LIKE = "mode_like";

    /* 共通データ
     * ---------------------------------------------------------------------------*/

    // アプリのリンクボタンの設定
    public static final LinkedHashMap<String, String> SETTING_LINKS_1 = new LinkedHashMap<>();

    /**
     * LinkedHashMap keeps insertion order, so the links come out as ONLINE SHOP, Facebook,
     * Twitter, Instagram; putting an existing key again changes its URL but keeps its position.
     * Only the references are final, and the maps themselves stay mutable.
     */
    public static final LinkedHashMap<String, LinkedHashMap<String, String>> SETTING_LINKS_GROUPS = new LinkedHashMap<>();

    static {
        // Runs once when the class is first initialized and copies the URL values from
        // AppCustomizedConfig into the map.
        SETTING_LINKS_1.put("ONLINE SHOP", AppCustomizedConfig.ONLINE_SITE_URL);
        SETTING_LINKS_1.put("Facebook", AppCustomizedConfig.FACEBOOK_URL);
        SETTING_LINKS_1.put("Twitter", AppCustomizedConfig.TWITTER_URL);
        SETTING_LINKS_1.put("Instagram", AppCustomizedConfig.INSTAGRAM_URL);
        // The group holds the same map object, not a copy, so later edits to SETTING_LINKS_1 show
        // up under the LINK key.
        SETTING_LINKS_GROUPS.put("LINK", SETTING_LINKS_1);
    }

    /* 汎用データ
     * ---------------------------------------------------------------------------*/

    public ArrayList<TGlobalNavigationSettingModel> globalNavigationSettings;
    public TCommonSettingModel topSettings;
    public TCommonSettingModel blogSettings;
    public TCommonSettingModel newsSettings;
    public TCommonSettingModel itemSettings;
    public TCommonSettingModel stylingSettings;
    public TCommonSettingModel couponSettings;
    public TCommonSettingModel membersSettings;
    public TCommonSettingModel shopSettings;
    public TCommonSettingModel sidemenuSettings;
    public TCommonSettingModel brandFollowSettings;
    public TCommonSettingModel sidemenuTitleFollowBrandSetting;
    public TCommonSettingModel sidemenuTitleFollowShopSetting;
    public TCommonSettingModel sidemenuTitleInAppTransitionSetting;
    public TCommonSettingModel sidemenuTitleLinkSetting;
    public TCommonSettingModel sidemenuTitlePushSetting;
    public TCommonSettingModel sidemenuTitleOthersSetting;

    /**
     * Static and shared like headerTitleFontSize; V2 passes it to every side-menu title.
     */
    public static Integer sidemenuTitleFontSize = 14; // サイドメニューのフォントサイズ

    /* 便利メソッド
     * ---------------------------------------------------------------------------*/

    public int convertColor(String colorString) {
        int resultColor;
        // Color.parseColor throws on an unrecognized string such as "#12". The catch turns that
        // into white (#FFFFFF, opaque since it has no alpha digits) instead of failing the field
        // initializer that called it.
        try {
            resultColor = Color.parseColor(colorString);
        } catch (Exception e) {
            resultColor = Color.parseColor("#FFFFFF");
        }
        return resultColor;
    }
}

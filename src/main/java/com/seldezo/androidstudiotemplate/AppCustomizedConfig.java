/*
 * Holds the per-app settings as static constants: share text, UTM keys and values, preference and
 * intent keys, API paths, tag strings and page URLs. Most fields are plain literals, which other
 * classes compile in directly, so a changed value only takes effect once those classes are
 * rebuilt. The remaining URLs are computed when the class initializes. Some append a path to
 * AppConfig.getURLFreeContentsBaseForGET(); others pass a base URL and one of the URL_PARAMS_FOR_*
 * arrays to AddParameterUtil.urlWithExtraParams. Those arrays are flat key/value lists and must
 * stay declared above the fields that use them, because static initializers run in source order.
 */
package com.seldezo.androidstudiotemplate;

import com.seldezo.androidstudiotemplate.util.AddParameterUtil;

/*
// # app_カスタマイズオプション
*/
public class AppCustomizedConfig {
    /*
    // # アプリ毎の変更箇所はここに書く（変数を並べていく）
    */
    // SNS：インテントの際に記事タイトルの前に追加する文言
    public static final String SNS_PRE_MESSAGE = "Appでクーポンゲット！";

    // URLにパラメータを追加するアプリ（get）かどうか
    public static final boolean OVERWRITE_PARAMETER = true;

    // URLにパラメータを追加する時の既存touroku cgiのsharedomain
    public static final String SHAREDOMAIN = "";

    // UTMパラメータ定数
    public static final String UTM_SOURCE = "utm_source";
    /**
     * Every URL_PARAMS_FOR_* array below pairs this string with UTM_MEDIUM, while UTM_SOURCE in
     * those arrays gets its own literal value, so changing this constant changes the medium slot
     * of all nine arrays.
     */
    public static final String URL_PARAM_UTM_SOURCE_APP_A = "app_a";

    public static final String UTM_MEDIUM = "utm_medium";
    public static final String URL_PARAM_UTM_MEDIUM_COUPON = "coupon";
    public static final String URL_PARAM_UTM_MEDIUM_BLOG = "blog";
    public static final String URL_PARAM_UTM_MEDIUM_ITEM = "item";
    public static final String URL_PARAM_UTM_MEDIUM_SNAP = "snap";
    public static final String URL_PARAM_UTM_MEDIUM_NEWS = "news";
    public static final String URL_PARAM_UTM_MEDIUM_NAVI = "navi";
    public static final String URL_PARAM_UTM_MEDIUM_SETTING = "setting";
    public static final String URL_PARAM_UTM_MEDIUM_MEMBERS = "members";

    /**
     * Each URL_PARAMS_FOR_* array uses exactly one of the nine content values below, so the
     * content slot is what tells the links apart. In URL_PARAMS_FOR_MEMBERS_NEW, index 4 holds
     * this key and index 5 holds members_details: keys sit at even indices and values at the odd
     * index after them, giving four pairs in eight entries.
     */
    public static final String UTM_CONTENT = "utm_content";
    public static final String URL_PARAM_UTM_CONTENT_TOP_MV = "top_mv";
    public static final String URL_PARAM_UTM_CONTENT_TOP_NEWSBUTTON = "top_newsbutton";
    public static final String URL_PARAM_UTM_CONTENT_TOP_ONLINEBUTTON = "top_onlinebutton";
    public static final String URL_PARAM_UTM_CONTENT_NAVI_PICKUP = "navi_pickup";
    public static final String URL_PARAM_UTM_CONTENT_NAVI_ONLINE = "navi_online";
    public static final String URL_PARAM_UTM_CONTENT_NAVI_MEMBERS = "navi_members";
    public static final String URL_PARAM_UTM_CONTENT_APP_SETTING = "app_setting";
    public static final String URL_PARAM_UTM_CONTENT_MEMBERS_DETAILS = "members_details";
    public static final String URL_PARAM_UTM_CONTENT_ITEM_DETAILS_ALL = "item_details_all";
    // 記事リンク・スナップ記事・ニュースに使用
    public static final String URL_PARAM_UTM_CAMPAIGN_LINK_LIST = "link_list";
    // コンテントリンケージ
    public static final String URL_PARAM_UTM_CAMPAIGN_CONTENT_LINK = "content_link";
    // オーバーレイリンク
    public static final String URL_PARAM_UTM_CAMPAIGN_OVERLAY_LINK = "overlay_link";

    /**
     * A literal constant, so the arrays further down may reference it wherever it sits. In those
     * arrays it is paired with a literal value, not with the URL_PARAM_UTM_CAMPAIGN_* constants
     * above.
     */
    public static final String UTM_CAMPAIGN = "utm_campaign";
    //ページング読み込み用
    public static final String URL_PARAM_UTM_CAMPAIGN_PAGING = "paging";

    // プッシュ通知：コンテントリンケージのページ番号
    public static final String CONTENTLINKAGE_PUSH_RESOURCE_ID = "contentlinkage_push_resource_id";

    // 自アプリのダウンロードページ（URL）
    public static final String MY_APP_DOWNLOAD_PAGE = "https://www.google.co.jp/";

    // 問合せのアプリバージョン
    public static final String CONTACTUS_APP_VERSION = "";

    // インテントフィルター用
    public static final String APP_SEND_LOG_INTENT_FILTER_NAME = "jp.co.dianashoesapp.TopActivity.SendLogs";

    // プッシュ通知（インテントフィルター）ビルド判別用FLAG
    public static final String APP_VERSION_NAME = "app_version_name";

    // データベースNAME
    public static final String APP_DATABASE_NAME = "DIANAApp.db";

    // ユーザー情報key
    public static final String PREF_NAME_USERDATA = "pref_name_userdata";
    /**
     * Key names for stored user data. If a value is renamed, anything saved under the old string
     * is no longer found by code that reads with the new one.
     */
    public static final String PREF_NAME_USERNAME = "pref_name_username";
    public static final String PREF_NAME_USERPASSWORD = "pref_name_userpassword";

    // 新着アイテム管理のprefs名
    public static final String PREF_NEW_FOR_ITEM_NAME = "pref_new_item_manager";
    /**
     * Two separate key names keep item data and item-list data apart. The strings must stay
     * different, or both would read and write the same entry.
     */
    public static final String PREF_NEW_FOR_ITEM_LIST_NAME = "pref_new_item_list_manager";

    // メッセージAPIのパス
    public static final String GET_MESSAGE_LIST = "/message_select";
    /**
     * Each message path starts with a slash, as GET_MESSAGE_LIST above and GET_CHECK_PASSWORD
     * below also do. The part a path is joined to should therefore not end with a slash, or the
     * URL gets a doubled one.
     */
    public static final String GET_MESSAGE_DETAIL = "/message_fetch";
    public static final String GET_MESSAGE_INFO = "/message_info";
    public static final String GET_MESSAGE_ALL_READ = "/message_mark_read_all";
    /**
     * 同意ページのURL(仮)
     */
    public static final String AGREE_URL = "https://www.google.co.jp/";

    /*
     * 最初の同意（会員登録）が済んでいることを変数とする。
     */
    public static final boolean FIRST_REGISTRATION = true;
    // 記事リンク・スナップ記事のURLのドメインチェック（MEMBERSのみ）
    public static final String PREF_MEMBERS_LINK_BASE_URL_DOMAIN_HTTP = "http://www.examplebrand.example";
    /**
     * The same host appears under http and https, so a prefix check needs both strings. A link
     * starting with either scheme matches only its own constant.
     */
    public static final String PREF_MEMBERS_LINK_BASE_URL_DOMAIN_HTTPS = "https://www.examplebrand.example";
    /**
     * Both pages serve as bases further down. PREF_PRIVACY_POLICY_URL feeds PRIVACY_POLICY_URL.
     * PREF_ONLINE_SHOP_URL feeds ONLINE_SITE_URL (utm_content app_setting) and TOP_ONLINE_SHOP_URL
     * (utm_content top_onlinebutton), so one page yields two tracked links.
     */
    public static final String PREF_PRIVACY_POLICY_URL = "http://www.examplebrand.example/shop/guide/guide_site.aspx";
    public static final String PREF_ONLINE_SHOP_URL = "http://www.examplebrand.example/shop/default.aspx";
    // RSS: クリエイター一覧のフィード (RSSListFragment が記事にクリエイター名・URL・サムネイルを付ける)
    public static final String RSS_CREATORS_URL = "https://www.examplebrand.example/rss/creators.xml";

    public static final String GET_CHECK_PASSWORD = "/checkpassword";
    /**
     * トップ画像
     */
    public static final String TOP_IMAGES_URL = AppConfig.getURLFreeContentsBaseForGET()
            + "DIANAApp/InitialImage";
    /**
     * As with TOP_IMAGES_URL, the suffix is joined with no separator, so the path only comes out
     * right if the base ends with a slash. The call runs once during class initialization, so the
     * value is fixed from then on and is not inlined into other classes.
     */
    public static final String TOP_BANNER_URL = AppConfig.getURLFreeContentsBaseForGET()
            + "app_column_image";
    /**
     * トップ画像：タイマースライド
     */
    public static final long SLIDE_WAIT_MSEC = 4000;

    /*
     * URLに付与するUTMパラメータ
     */
    public static final String
            URL_PARAMS_FOR_TOP_MV_NEW[] = {
                    UTM_SOURCE, "DIANAApp",
                    UTM_MEDIUM, URL_PARAM_UTM_SOURCE_APP_A,
                    UTM_CONTENT, URL_PARAM_UTM_CONTENT_TOP_MV,
                    UTM_CAMPAIGN, "DIANAApp",
            },

    URL_PARAMS_FOR_TOP_NEWSBUTTON_NEW[] = {
            UTM_SOURCE, "DIANAApp",
            UTM_MEDIUM, URL_PARAM_UTM_SOURCE_APP_A,
            UTM_CONTENT, URL_PARAM_UTM_CONTENT_TOP_NEWSBUTTON,
            UTM_CAMPAIGN, "DIANAApp",
    },
    URL_PARAMS_FOR_TOP_ONLINEBUTTON_NEW[] = {
            UTM_SOURCE, "DIANAApp",
            UTM_MEDIUM, URL_PARAM_UTM_SOURCE_APP_A,
            UTM_CONTENT, URL_PARAM_UTM_CONTENT_TOP_ONLINEBUTTON,
            UTM_CAMPAIGN, "DIANAApp",
    },
    URL_PARAMS_FOR_NAVI_PICKUP_NEW[] = {
            UTM_SOURCE, "DIANAApp",
            UTM_MEDIUM, URL_PARAM_UTM_SOURCE_APP_A,
            UTM_CONTENT, URL_PARAM_UTM_CONTENT_NAVI_PICKUP,
            UTM_CAMPAIGN, "DIANAApp",
    },
    URL_PARAMS_FOR_NAVI_ONLINE_NEW[] = {
            UTM_SOURCE, "DIANAApp",
            UTM_MEDIUM, URL_PARAM_UTM_SOURCE_APP_A,
            UTM_CONTENT, URL_PARAM_UTM_CONTENT_NAVI_ONLINE,
            UTM_CAMPAIGN, "DIANAApp",
    },
    URL_PARAMS_FOR_NAVI_MEMBERS_NEW[] = {
            UTM_SOURCE, "DIANAApp",
            UTM_MEDIUM, URL_PARAM_UTM_SOURCE_APP_A,
            UTM_CONTENT, URL_PARAM_UTM_CONTENT_NAVI_MEMBERS,
            UTM_CAMPAIGN, "DIANAApp",
    },
    URL_PARAMS_FOR_SETTING_NEW[] = {
            UTM_SOURCE, "DIANAApp",
            UTM_MEDIUM, URL_PARAM_UTM_SOURCE_APP_A,
            UTM_CONTENT, URL_PARAM_UTM_CONTENT_APP_SETTING,
            UTM_CAMPAIGN, "DIANAApp",
    },
    URL_PARAMS_FOR_MEMBERS_NEW[] = {
            UTM_SOURCE, "DIANAApp",
            UTM_MEDIUM, URL_PARAM_UTM_SOURCE_APP_A,
            UTM_CONTENT, URL_PARAM_UTM_CONTENT_MEMBERS_DETAILS,
            UTM_CAMPAIGN, "DIANAApp",
    },
    URL_PARAMS_FOR_ITEM_DETAILS_ALL_NEW[] = {
            UTM_SOURCE, "DIANAApp",
            UTM_MEDIUM, URL_PARAM_UTM_SOURCE_APP_A,
            UTM_CONTENT, URL_PARAM_UTM_CONTENT_ITEM_DETAILS_ALL,
            UTM_CAMPAIGN, "DIANAApp",
    };

    /**
     * ONLINE SHOPリンクURL
     */
    public static final String
            ONLINE_SITE_URL = AddParameterUtil.urlWithExtraParams(
            PREF_ONLINE_SHOP_URL,
            URL_PARAMS_FOR_SETTING_NEW), INSTAGRAM_URL = AddParameterUtil.urlWithExtraParams(
            "https://www.instagram.com/examplebrand/", URL_PARAMS_FOR_SETTING_NEW), FACEBOOK_URL =
            AddParameterUtil.urlWithExtraParams("https://www.facebook.com/examplebrand",
                    URL_PARAMS_FOR_SETTING_NEW), TWITTER_URL = AddParameterUtil.urlWithExtraParams(
            "https://twitter.com/examplebrand", URL_PARAMS_FOR_SETTING_NEW), PRIVACY_POLICY_URL =
            AddParameterUtil.urlWithExtraParams(PREF_PRIVACY_POLICY_URL, URL_PARAMS_FOR_SETTING_NEW);

    /**
     * All of these links go through urlWithExtraParams with URL_PARAMS_FOR_MEMBERS_NEW, except the
     * first, which uses the top online-button array. The sign-up, registration, reminder and
     * my-page links therefore share one utm_content value, members_details, and cannot be told
     * apart by it.
     */
    public static final String

            TOP_ONLINE_SHOP_URL =
            AddParameterUtil.urlWithExtraParams(PREF_ONLINE_SHOP_URL, URL_PARAMS_FOR_TOP_ONLINEBUTTON_NEW),
            // メンバーズ登録URL
    SIGN_UP_URL =
                    AddParameterUtil.urlWithExtraParams("https://www.examplebrand.example/shop/customer/agree.aspx",
                            URL_PARAMS_FOR_MEMBERS_NEW),
            // 登録案内URL
    REGISTRATION_URL =
                    AddParameterUtil.urlWithExtraParams(
                            "http://www.examplebrand.example/shop/contents2/diamo_info.aspx",
                            URL_PARAMS_FOR_MEMBERS_NEW),
            // ID忘れURL
    REMINDER_ID_URL =
                    AddParameterUtil.urlWithExtraParams("https://www.examplebrand.example/shop/customer/askid.aspx",
                            URL_PARAMS_FOR_MEMBERS_NEW),
            // パスワード忘れURL
    REMINDER_PASSWORD_URL = AddParameterUtil.urlWithExtraParams(
            "https://www.examplebrand.example/shop/customer/askpass.aspx", URL_PARAMS_FOR_MEMBERS_NEW),
            // MEMBERSTOPURL
    MYPAGE_URL =
                    AddParameterUtil.urlWithExtraParams("https://www.examplebrand.example/shop/customer/menu.aspx",
                            URL_PARAMS_FOR_MEMBERS_NEW);

    /**
     * A literal boolean constant, so code that tests it is compiled against its value. Flipping it
     * requires rebuilding the classes that read it.
     */
    public static final boolean SHARING_SNS = false;

    /*
     * 新着の背景：URL
     */
    public static final String NEWS_BANNER_URL = AppConfig.getURLFreeContentsBaseForGET()
            + "DIANAApp/images/news/banner";

    /**
     * 強制バージョンアップ
     */
    public static final String FORCE_VERSION_UP_URL =
            AppConfig.getURLFreeContentsBaseForGET() + "versionup_android";

    /**
     * 記事タイトルの[／]を除去するかどうか
     */
    public static final boolean REMOVE_BACKSLASH = false;
    /*
    ずっと使う共通
     */
    public static final String STYLING_LIKE = "styling_like";
    /**
     * Five distinct identifiers for like, follow and consume actions. Keep them unique, since code
     * that tells actions apart by string would merge any two that shared a value.
     */
    public static final String BLOG_LIKE = "blog_like";
    public static final String ITEM_LIKE = "item_like";
    public static final String SHOP_FOLLOW = "shop_follow";
    public static final String BRAND_FOLLOW = "brand_follow";
    public static final String COUPON_CONSUME = "coupon_consume";

    /*
    // # アプリ毎の変更箇所はここに終わり
    */

    /*
    // # 最初から決まっている部分
    */
    /*
    // 起動：定数
    */
    //最初に設定される_フラグ（トークンを取得したかどうかの判定）
    public static final String SETTING_FIRST_BOOT = "setting_first_boot";
    /**
     * Its value is its name in lowercase, the pattern every NEED_TO_REFRESH_* key in this class
     * follows. This keeps the keys unique for as long as the names are.
     */
    public static final String NEED_TO_REFRESH_TOP_DATA = "need_to_refresh_top_data";
    /*
    // 必読：お気に入り店舗設定がされているかの判断
    */
    public static final String FOLLOWED_SHOP = "followed_shop";
    /*
    // 必読：お気に入りブランド設定がされているかの判断
    */
    public static final String FOLLOWED_BRAND = "followed_brand";
    /*
    // お知らせ：定数
    */
    // お知らせ情報のintentkeyとして使用
    public static final String NEED_TO_REFRESH_MESSAGE_FOLLOW = "need_to_refresh_message_follow";
    // 保存系intent
    public static final String NEED_TO_REFRESH_NEWS_FOLLOW = "need_to_refresh_news_follow";
    /**
     * The followbrand and followshop keys differ from NEED_TO_REFRESH_NEWS_FOLLOW only by a
     * suffix. An exact match tells them apart, but a startsWith check on the shorter key would
     * also match both.
     */
    public static final String NEED_TO_REFRESH_NEWS_FOLLOWBRAND = "need_to_refresh_news_followbrand";
    public static final String NEED_TO_REFRESH_NEWS_FOLLOWSHOP = "need_to_refresh_news_followshop";
    // 要読込系intent
    public static final String NEED_TO_REFRESH_NEWS_INFO = "need_to_refresh_news_info";
    /*
    クーポン：共通
    */
    // クーポンを必要とする画面遷移の際、初期のクーポン設定をする事を必要とする画面にobjectに持たせる
    // クーポンとして必要なlistの選択
    public static final String TAG_COUPON = "company.coupon.category.クーポン種別.クーポン";
    /**
     * TAG_EXTRA is a prefix of TAG_EXTRA_COMMON and TAG_EXTRA_BRAND, so a prefix match on it also
     * selects both of those, while TAG_COUPON matches neither. The tags contain non-ASCII
     * characters, so the source must be compiled with the encoding it is saved in.
     */
    public static final String TAG_EXTRA = "company.coupon.category.クーポン種別.特典";
    public static final String TAG_EXTRA_COMMON = "company.coupon.category.クーポン種別.特典.共通";
    public static final String TAG_EXTRA_BRAND = "company.coupon.category.クーポン種別.特典.ブランド";

    /*
    新着：初期に設定する必要がある定数
    */
    // 新着が提供されているタグ
    public static final String TAG_NEWS_INFO = "company.free.INFORMATION";

    // SV取り扱い店舗を示す店舗タグ
    public static final String TAG_SHOP_SV_LOGO = "company.shop.category.タイプ.SV取り扱い店舗";

    // スナップのオーバーレイ表示フラグ
    public static final String SNAP_OVERLAY_OPEN_FLAG = "snap_overlay_open_flag";
    /*
    // プッシュ：intent key に使用する為（※急ぐ場合だけ）
    */
    public static final String NEED_TO_REFRESH_STYLING_ALL = "need_to_refresh_styling_all";

    /*
    // ランキング:初期に設定する必要がある定数
    */
    public static final boolean
            /*アイテム在庫判定をするフラグ。*/
            ITEM_STOCK = false, /* このフラグに応じて、ポップアップが出たり、表示に必要な項目を追加する*/
    BLOG_TAG = false;

    /*
    // # 他から参照されている部分
    */

    /*
    店舗/在庫：API通信のタグ
     */

    // インテントに設定されているKEY word
    public static final String
            INIT_STORE = "init_store", INIT_TYPES = "init_types", INIT_FINISH = "init_finish";

    // onresumeの更新判定に使用するためのkey word
    public static final String
            NEED_TO_REFRESH_ITEM_FOLLOW = "need_to_refresh_item_follow",
            NEED_TO_REFRESH_SHOP_FOLLOW = "need_to_refresh_shop_follow",
            NEED_TO_REFRESH_STOCK_FOLLOW = "need_to_refresh_stock_follow";

    // 遷移元のintent filter reuiqrd
    public static final String
            NEED_TO_REFRESH_ITEM_ALL = "need_to_refresh_item_all", NEED_TO_REFRESH_ITEM_FOLLOWSHOP =
            "need_to_refresh_item_followshop",
            NEED_TO_REFRESH_ITEM_FOLLOWBRAND = "need_to_refresh_item_followbrand",
            NEED_TO_REFRESH_ITEM_LIKE = "need_to_refresh_item_like";

    // 遷移元のintent filter reuiqrd
    public static final String
            /*ブランド毎、一覧へ遷移する際に必要なbrand code*/
    NEED_TO_REFRESH_ITEM_CATEGORY_ALL = "need_to_refresh_item_category_all",
    /*タイプごと、一覧へ遷移する際に必要なtypes code*/
    NEED_TO_REFRESH_ITEM_CATEGORY_FOLLOW = "need_to_refresh_item_category_follow";
    /*
    ブログ
     */
    // 遷移元のintent filter reuiqrd
    public static final String
            NEED_TO_REFRESH_BLOG_FOLLOWSHOP = "need_to_refresh_blog_followshop",
            NEED_TO_REFRESH_BLOG_FOLLOWBRAND = "need_to_refresh_blog_followbrand",
            NEED_TO_REFRESH_BLOG_LIKE = "need_to_refresh_blog_like";

    /*
    クーポン:初期に設定する必要がある定数
    */
    // onresumeの更新判定に使用するためのkey word
    public static final String
            NEED_TO_REFRESH_COUPON = "need_to_refresh_coupon",
            NEED_TO_REFRESH_COUPON_FOLLOWSHOP = "need_to_refresh_coupon_followshop",
            NEED_TO_REFRESH_COUPON_FOLLOWBRAND = "need_to_refresh_coupon_followbrand";

    /*
    スタイリング:初期に設定する必要がある定数
    *///遷移元別のintent filter
    public static final String
            NEED_TO_REFRESH_STYLING_FOLLOW = "need_to_refresh_styling_follow",
            NEED_TO_REFRESH_STYLING_FOLLOWSHOP = "need_to_refresh_styling_followshop",
            NEED_TO_REFRESH_STYLING_FOLLOWBRAND = "need_to_refresh_styling_followbrand",
            NEED_TO_REFRESH_STYLING_LIKE = "need_to_refresh_styling_like";
    /**
     * The women and men styling keys follow the same naming pattern as the styling keys above.
     * HAVE_FOLLOW_BRAND_MINIMUM below is 0, so any non-negative count of followed brands meets it.
     */
    public static final String
            NEED_TO_REFRESH_STYLING_WOMEN = "need_to_refresh_styling_women",
            NEED_TO_REFRESH_STYLING_MEN = "need_to_refresh_styling_men";
    /*
    // ＩＤ登録
    */
    // お気に入りブランドの最低登録数
    public static final int HAVE_FOLLOW_BRAND_MINIMUM = 0;
}

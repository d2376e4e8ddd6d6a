/*
 * Holds the API base URL, the push vibration pattern and the plan-specific configuration.
 * getConfig builds the configuration lazily: V2 for the V2 template plan and V1 for any other
 * plan. It builds a new one whenever AppTemplateConfig reports a different plan from the cached
 * one. Each URL getter joins the current base URL to a path constant at the time of the call.
 */
package com.seldezo.androidstudiotemplate;

import android.content.Context;

import com.seldezo.androidstudiotemplate.custom.AppCustomizedTemplateBaseConfig;
import com.seldezo.androidstudiotemplate.custom.AppCustomizedV1Config;
import com.seldezo.androidstudiotemplate.custom.AppCustomizedV2Config;
import com.seldezo.androidstudiotemplate.custom.AppTemplateConfig;
import com.quanovo.libv2.GlobalConfig;

/**
 * アプリの設定: API の URL と、プランごとのテンプレート設定
 *
 * Every URL is API_BASE_URL plus a path of GlobalConfig (message paths from AppCustomizedConfig).
 * Nothing here may call getConfig() while this class loads: AppCustomizedConfig builds its static
 * URLs from this class, and the plan configs read AppCustomizedConfig.
 */
public class AppConfig {

    /**
     * API サーバーのベース URL (設定)
     */
    public static String API_BASE_URL = "https://api.brand-app.example/api";

    /**
     * プッシュ通知のバイブレーション (待ち, 振動, 待ち, 振動 [msec])
     */
    public static final long[] PUSH_NOTIFY_VIBRATE_PATTERN = {0, 300, 200, 300};

    /**
     * The cached configuration and the plan it was built for. Only getConfig reads or writes them,
     * and it does so under the class lock.
     */
    private static AppCustomizedTemplateBaseConfig sConfig;
    private static AppTemplateConfig.Plan sConfigPlan;

    /**
     * The plan's config, made once for the plan that AppTemplateConfig names (made again only if
     * the plan is changed).
     */
    public static synchronized AppCustomizedTemplateBaseConfig getConfig() {
        // If the plan changes, for example from V1 to V2, the next call builds a new object. A
        // caller still holding the old config keeps using the old object.
        if (sConfig == null || sConfigPlan != AppTemplateConfig.getPlan()) {
            sConfigPlan = AppTemplateConfig.getPlan();
            // Enum identity check. Any other plan, including null, gives the V1 config, and a null
            // plan is then cached like any other.
            if (sConfigPlan == AppTemplateConfig.Plan.EFTPlanV2Template) {
                sConfig = new AppCustomizedV2Config();
            } else {
                sConfig = new AppCustomizedV1Config();
            }
        }
        return sConfig;
    }

    /**
     * Delegates to GlobalConfig; the result does not depend on the plan.
     */
    public static int getVersionCode(Context context) {
        return GlobalConfig.getVersionCode(context);
    }

    /**
     * API_BASE_URL is read at each call and is not final, so assigning it a new value changes
     * every URL built afterwards.
     */
    public static String getURLNeedToUpdateForGET() { return API_BASE_URL + GlobalConfig.GET_NEED_TO_UPDATE; }
    public static String getURLTokenRefreshForPOST() { return API_BASE_URL + GlobalConfig.POST_REFRESH_TOKEN; }
    public static String getURLRegisterForPOST() { return API_BASE_URL + GlobalConfig.POST_REGISTER; }
    public static String getURLRegisterProvisionalForPOST() { return API_BASE_URL + GlobalConfig.POST_REGISTER_PROVISIONAL; }
    public static String getURLUnregisterForPOST() { return API_BASE_URL + GlobalConfig.POST_UNREGISTER; }
    public static String getURLLoginForPOST() { return API_BASE_URL + GlobalConfig.POST_LOGIN; }
    public static String getURLLogoutForPOST() { return API_BASE_URL + GlobalConfig.POST_LOGOUT; }
    public static String getURLPasswordResetForPOST() { return API_BASE_URL + GlobalConfig.POST_RESET_PASSWORD; }
    public static String getURLCheckPasswordForGET() { return API_BASE_URL + GlobalConfig.GET_CHECKPASSWORD; }
    public static String getURLCheckUsernameForGET() { return API_BASE_URL + GlobalConfig.GET_CHECKUSERNAME; }
    public static String getURLUpdateProfileForPOST() { return API_BASE_URL + GlobalConfig.POST_UPDATEPROFILE; }
    public static String getURLUserBaseForGET() { return API_BASE_URL + GlobalConfig.GET_USER; }
    public static String getURLShopsLocationForGET() { return API_BASE_URL + GlobalConfig.GET_SHOPS_LOCATION; }
    public static String getURLShopsForGET() { return API_BASE_URL + GlobalConfig.GET_SHOPS; }
    /**
     * This getter and the next one return the same URL as getURLShopsForGET.
     */
    public static String getURLShopsBrandForGET() { return API_BASE_URL + GlobalConfig.GET_SHOPS; }
    public static String getURLShopsRegionForGET() { return API_BASE_URL + GlobalConfig.GET_SHOPS; }
    public static String getURLShopDetailBaseForGET() { return API_BASE_URL + GlobalConfig.GET_SHOP_DETAIL; }
    public static String getURLBrandsForGET() { return API_BASE_URL + GlobalConfig.GET_BRANDS; }
    public static String getURLBrandFollowBaseForPOST() { return API_BASE_URL + GlobalConfig.POST_BRANDFOLLOW; }
    public static String getURLBrandFollowDeleteBaseForPOST() { return API_BASE_URL + GlobalConfig.POST_BRANDFOLLOW_DELETE; }
    public static String getURLShopFollowBaseForPOST() { return API_BASE_URL + GlobalConfig.POST_SHOPFOLLOW; }
    public static String getURLBlogLikeBaseForPOST() { return API_BASE_URL + GlobalConfig.POST_BLOGLIKE; }
    public static String getURLSnapLikeBaseForPOST() { return API_BASE_URL + GlobalConfig.POST_SNAPLIKE; }
    public static String getURLItemLikeBaseForPOST() { return API_BASE_URL + GlobalConfig.POST_ITEMLIKE; }
    public static String getURLItemsForGET() { return API_BASE_URL + GlobalConfig.GET_ITEM_LIST; }
    public static String getURLItemDetailBaseForGET() { return API_BASE_URL + GlobalConfig.GET_ITEM_DETAIL; }
    public static String getURLNewsForGET() { return API_BASE_URL + GlobalConfig.GET_NEWS; }
    public static String getURLNewsDetailBaseForGET() { return API_BASE_URL + GlobalConfig.GET_NEWS_DETAIL; }
    public static String getURLSnapsForGET() { return API_BASE_URL + GlobalConfig.GET_SNAPS; }
    public static String getURLSnapDetailBaseForGET() { return API_BASE_URL + GlobalConfig.GET_SNAP_DETAIL; }
    public static String getURLCouponsForGET() { return API_BASE_URL + GlobalConfig.GET_COUPONS; }
    public static String getURLCouponBaseForGET() { return API_BASE_URL + GlobalConfig.GET_COUPON_DETAIL; }
    public static String getURLCouponconsumeBaseForPOST() { return API_BASE_URL + GlobalConfig.POST_COUPONCONSUME; }
    public static String getURLFreeContentsBaseForGET() { return API_BASE_URL + GlobalConfig.GET_FREECONTENTS; }
    public static String getURLTagsForGET() { return API_BASE_URL + GlobalConfig.GET_TAGS; }
    public static String getURLBlogForGET() { return API_BASE_URL + GlobalConfig.GET_BLOGS; }
    public static String getURLBlogDetailBaseForGET() { return API_BASE_URL + GlobalConfig.GET_BLOG_DETAIL; }
    public static String getURLAddAsyncLogForPOST() { return API_BASE_URL + GlobalConfig.POST_ADD_ASYNCLOG; }
    public static String getURLUpdatePushTokenForPOST() { return API_BASE_URL + GlobalConfig.POST_UPDATE_PUSH_TOKEN; }
    public static String getURLACKPushMessageBaseForPOST() { return API_BASE_URL + GlobalConfig.POST_ACK_PUSH_MESSAGE; }
    public static String getURLUserActionBaseForPOST() { return API_BASE_URL + GlobalConfig.POST_USER_EVENT; }
    /**
     * The three message getters take their paths from AppCustomizedConfig instead of GlobalConfig,
     * and read them on each call like the rest.
     */
    public static String getURLMessageListForGET() { return API_BASE_URL + AppCustomizedConfig.GET_MESSAGE_LIST; }
    public static String getURLMessageDetailForGET() { return API_BASE_URL + AppCustomizedConfig.GET_MESSAGE_DETAIL; }
    public static String getURLMessageAllasReadForPOST() { return API_BASE_URL + AppCustomizedConfig.GET_MESSAGE_ALL_READ; }
}

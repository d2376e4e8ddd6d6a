/*
 * Holds the request paths of a remote API, the intent extra keys used for push notifications, and
 * a helper that reads the app's version code. Paths that end in a slash are prefixes: appending a
 * further segment to them gives a nested path. Several constants share one value (GET_NEWS and
 * GET_NEWS_LIST, GET_COUPON and GET_COUPONS, GET_BLOGS and GET_BLOG_LIST, and each GET_x_DETAIL
 * and POST_x pair), so only the name tells them apart.
 */
package com.quanovo.libv2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import timber.log.Timber;

public class GlobalConfig {
    /**
     * The GET_ or POST_ prefix is only part of the name; each constant holds just a path, so the
     * HTTP method is chosen wherever the path is used.
     */
    public static final String GET_NEED_TO_UPDATE = "/needtoupdate";
    public static final String POST_REFRESH_TOKEN = "/refreshtoken";
    public static final String POST_REGISTER = "/register";

    public static final String POST_REGISTER_PROVISIONAL = "/register_provisional";
    public static final String POST_UNREGISTER = "/unregister";
    public static final String GET_SHOPS_LOCATION = "/shops_location";
    public static final String POST_LOGIN = "/login";
    public static final String POST_LOGOUT = "/logout";
    public static final String POST_RESET_PASSWORD = "/resetpassword";
    public static final String GET_CHECKPASSWORD = "/checkpassword";
    public static final String GET_SHOPS = "/shops";
    public static final String GET_SHOP_LIST = "/shop";
    /**
     * GET_SHOP_DETAIL and POST_SHOP are the same string, so swapping one for the other at a call
     * site changes no request.
     */
    public static final String GET_SHOP_DETAIL = "/shop/";
    public static final String POST_SHOP = "/shop/";
    public static final String GET_BRANDS = "/brands";
    public static final String GET_BRAND = "/brand";
    public static final String POST_BRAND = "/brand/";
    public static final String POST_BRANDFOLLOW = "/users/brandfollow/";
    public static final String POST_BRANDFOLLOW_DELETE = "/users/brandfollow_delete/";
    public static final String POST_SHOPFOLLOW = "/users/shopfollow/";
    public static final String POST_SHOPFOLLOW_DELETE = "/users/shopfollow_delete/";
    public static final String POST_NEWSLIKE = "/users/newslike/";
    public static final String POST_NEWSLIKE_DELETE = "/users/newslike_delete/";
    public static final String POST_SNAPLIKE = "/users/snaplike/";
    public static final String POST_SNAPLIKE_DELETE = "/users/snaplike_delete/";
    public static final String POST_ITEMLIKE = "/users/itemlike/";
    public static final String GET_USER = "/users/";
    public static final String POST_UPDATEPROFILE = "/updateprofile";
    public static final String GET_CHECKUSERNAME = "/checkusername";
    public static final String GET_ITEM_LIST = "/productclass";
    public static final String GET_ITEM_DETAIL = "/productclass/";
    public static final String POST_ITEM = "/productclass/";
    public static final String GET_NEWS = "/news";
    /**
     * GET_NEWS_LIST equals GET_NEWS, with no trailing slash, while GET_NEWS_DETAIL is the same
     * word with a slash and so expects a segment after it.
     */
    public static final String GET_NEWS_LIST = "/news";
    public static final String GET_NEWS_DETAIL = "/news/";
    public static final String POST_NEWS = "/news/";
    public static final String GET_SNAPS = "/snaps";
    public static final String GET_SNAP_LIST = "/snap";
    public static final String GET_SNAP_DETAIL = "/snap/";
    public static final String POST_SNAP = "/snap/";
    public static final String GET_COUPON = "/coupon";
    public static final String GET_COUPONS = "/coupon";
    public static final String GET_COUPON_DETAIL = "/coupon/";
    public static final String POST_COUPONCONSUME = "/couponconsume/";
    public static final String GET_FREECONTENTS = "/contents/";
    public static final String GET_FOLLOWED_CONTENTS = "/followedcontents";
    /**
     * The value begins with GET_FOLLOWED_CONTENTS and adds "/shop/", so it is a sub-path of that
     * endpoint that takes one more segment.
     */
    public static final String GET_FOLLOWED_CONTENTS_BY_SHOP =
        "/followedcontents/shop/";
    public static final String GET_TAGS = "/tags";
    public static final String GET_BLOGS = "/blog";
    public static final String GET_BLOG_LIST = "/blog";
    public static final String GET_BLOG_DETAIL = "/blog/";
    public static final String POST_BLOG = "/blog/";
    public static final String POST_BLOGLIKE = "/users/bloglike/";
    public static final String POST_BLOGLIKE_DELETE = "/users/bloglike_delete/";
    public static final String GET_REGIONS = "/regions";

    public static final String POST_ADD_ASYNCLOG = "/addasynclog";

    public static final String POST_UPDATE_PUSH_TOKEN = "/update_push_token";
    public static final String POST_ACK_PUSH_MESSAGE = "/ack_push_message/";

    public static final String POST_USER_EVENT = "/user_event";

    // push notifications
    public static final String EXTRAS_IS_KICKED_FROM_PUSH =
        "extras_is_kicked_from_push";
    /**
     * Paired with EXTRAS_IS_KICKED_FROM_PUSH as extra keys; their values are read only where an
     * intent is built or received.
     */
    public static final String EXTRAS_PUSH_ID = "extras_push_id";


    /**
     * Looks up this app's own package through the PackageManager and returns its versionCode, or
     * -1 if the lookup throws NameNotFoundException.
     */
    public static int getVersionCode(final Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi =
                pm.getPackageInfo(context.getPackageName(), 1);

            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException nnfe) {
            Timber.e(nnfe.getMessage(), nnfe);
            // -1 is the failure result, so callers that compare versions must treat a negative
            // value as unknown rather than as an old version.
            return -1;
        }
    }
}

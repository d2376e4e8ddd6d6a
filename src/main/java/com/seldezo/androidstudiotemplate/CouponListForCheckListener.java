/*
 * Handles the result of the coupon list check request. On a successful load it registers the
 * returned coupons with TopActivity's coupon NewStatusManager, then shows or hides the coupon
 * tab's new badge depending on whether that manager counts any new item. Failures go straight to
 * the FailOverOnLoadListener base class.
 */
package com.seldezo.androidstudiotemplate;

import android.content.Context;

import com.seldezo.androidstudiotemplate.model.CouponListModel;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.net.JsonCacheManager;
import com.quanovo.libv2.util.Log;

class CouponListForCheckListener extends FailOverOnLoadListener<CouponListModel> {
    final TopActivity topActivity;
    CouponListForCheckListener(TopActivity topActivity, Context context, JsonCacheManager client) {
        super(context, client);
        this.topActivity = topActivity;
    }

    @Override
    public void onLoad(String requestUrl, CouponListModel model) {
        Log.d("TopActivity", "mCouponListForCheckListener.onLoad()");
        // The coupons are passed through TopActivity.addNewStatus, which copies them into a list
        // of NewIconShowable before handing them to the manager.
        topActivity.addNewStatus(model.getData(), topActivity.mNewCouponMan);
        topActivity.mNewCouponMan.verbose();
        // The badge goes on the first tab whose new-tag name contains "pref_new_coupon_manager";
        // when no tab matches, setTabMenuNew finds index -1 and changes nothing.
        topActivity.setTabMenuNew("pref_new_coupon_manager", topActivity.mNewCouponMan.count() > 0);
        Log.d("TopActivity", "coupon new count:" + topActivity.mNewCouponMan.count());
    }

    @Override
    public void onFailAccess(String requestUrl,
                             String responseMessage, int httpStatusCode, boolean isCache) {
        super.onFailAccess(requestUrl, responseMessage, httpStatusCode, isCache);
    }
}

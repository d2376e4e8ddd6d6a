/*
 * Creates the JsonCacheManager through JsonCacheManager.getInstance. It passes the application
 * context, the AppConfig endpoint URLs and fixed client id and secret strings. EverforthSendLog
 * calls it on every user action.
 */
package com.seldezo.androidstudiotemplate.util;

import android.content.Context;

import com.seldezo.androidstudiotemplate.AppConfig;
import com.quanovo.libv2.net.JsonCacheManager;

/**
 * JsonCacheManagerを作るクラス
 */
public class JsonCacheManagerBuilder {
	
	public static JsonCacheManager build(Context context) {
		JsonCacheManager client = JsonCacheManager.getInstance(
				context.getApplicationContext(),
				AppConfig.getURLRegisterProvisionalForPOST(),
				AppConfig.getURLTokenRefreshForPOST(),
				"clientid",
				"clientSecret",
				AppConfig.getURLAddAsyncLogForPOST(),
				AppConfig.getURLLoginForPOST(),
                AppConfig.getURLLogoutForPOST(),  
                AppConfig.getURLUnregisterForPOST()
				);
		return client;
	}

}

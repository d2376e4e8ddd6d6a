/*
 * Handles failed JsonCacheManager loads by showing a Toast and recording the cache key in the
 * client's failover log. When the failure text contains /register_provisional, it parses the JSON
 * after "body: ". If that JSON reports maintenance with an end time that parses, the Toast
 * includes that time; otherwise the connection message is shown. The success callback and the
 * other two callbacks do nothing.
 */
package com.quanovo.libv2.net;

import android.content.Context;
import android.widget.Toast;

import com.quanovo.libv2.model.BaseCacheModel;
import com.quanovo.libv2.util.ISO8601Parser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import net.arnx.jsonic.JSON;

public class FailOverOnLoadListener<T extends BaseCacheModel> implements JsonCacheManager.OnLoadListener<T> {

	private final JsonCacheManager mClient;
	private final Context mContext;

	public FailOverOnLoadListener(Context context, JsonCacheManager client) {
		mContext = context;
		mClient = client;
	}

	@Override
	public void onFailAccess(String cacheKey, String responseString, int httpStatusCode,
			boolean logActionExecuteStatus) {
		
		if(responseString.indexOf("/register_provisional") != -1) {
			// The offset 6 is the length of "body: ", so for "... body: {\"a\":1}" the body
			// becomes "{\"a\":1}".
			String body = responseString.indexOf("body: ") != -1 ? responseString.substring(responseString.indexOf("body: ") + 6) : null;
			Map<String, Object> result = JSON.decode(body);
			// Returning here skips both the Toast and the failover log below.
			if(result == null) {
				return;
			}
			Boolean maintenance_undergoing = (Boolean) result.get("maintenance_undergoing");
			String maintenance_end_str = (String) result.get("maintenance_end");
			Date maintenance_end = ISO8601Parser.parse(maintenance_end_str);
			// The pattern prints month, day and time, for example "03月05日14:30".
			DateFormat df = new SimpleDateFormat("MM月dd日HH:mm");
			
			if (mContext != null && Boolean.TRUE.equals(maintenance_undergoing) && maintenance_end != null) {
				String maintenance_end_out_str = df.format(maintenance_end);
				Toast.makeText(mContext, "現在システムメンテナンス中のため、恐れ入りますが、" + maintenance_end_out_str + "以降にご利用ください。",
					Toast.LENGTH_LONG).show();
			} else if (mContext != null) {
				Toast.makeText(mContext, "サーバと通信出来ませんでした。電波状況が良い場所に移動してお試しください", Toast.LENGTH_LONG).show();
			}
		} else {
			if (mContext != null) {
				Toast.makeText(mContext, "サーバと通信出来ませんでした。電波状況が良い場所に移動してお試しください", Toast.LENGTH_LONG).show();
			}
		}

		// With logActionExecuteStatus set, the client's WithSyncFlag variant is used; otherwise a
		// plain failover entry is added.
		if (logActionExecuteStatus) {
			mClient.addFailoverAsyncLogWithSyncFlag(cacheKey);
		} else {
			mClient.addFailoverAsyncLog(cacheKey);
		}
	}
	
	public void onServiceUnavailable() {

	}
	
	public void onUnauthorizedAccess() {

	}
	
	@Override
	public void onLoad(String cacheKey, T model) {

	}
	
	private static final float[] retryTime = { 0.5f, 1, 2, 3, 4, 8 };
}

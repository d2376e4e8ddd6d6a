/*
 * Queues push message payloads in a private preferences file and hands them out oldest first.
 * addMessage stores each payload under the next number, from 1 up to 100, and saves that number as
 * the counter. takeMessage removes the lowest-numbered stored payload. Once the payload at the
 * counter's number is taken, the counter is cleared and numbering restarts at 1.
 * takeMessageWithNoticeToServer takes a payload, decodes its push id and posts that id to a server
 * URL, while registration state is read from the separate settings store kept by
 * AppSettingManager.
 */
package com.quanovo.libv2.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.quanovo.libv2.model.BaseCacheModel;
import com.quanovo.libv2.model.BasePushMessage;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.net.JsonCacheManager;
import com.quanovo.libv2.setting.AppSettingManager;
import com.quanovo.libv2.util.Log;

import net.arnx.jsonic.JSON;

public class PushMessageManager {
	
    private static final String TAG = "PushMessageManager";

    private final Context mContext;
	
    private final AppSettingManager mSetting;
    private final SharedPreferences mPref;
    private static final String PUSH_PREF_NAME = "push_pref";
    private static final String PREF_MAX_NUMBER = "max_number";
    private static final int MAX_SIZE = 100;
    
    public PushMessageManager(Context context) {
        mContext = context;
        mPref = context.getSharedPreferences(PUSH_PREF_NAME, Context.MODE_PRIVATE);
        // The settings store is opened with the application context, while mContext keeps the
        // caller's context for the network listener.
        mSetting = new AppSettingManager(context.getApplicationContext());
    }

    public boolean hasRegistrationId() {
        // Tests only that the key is present, so a stored empty string still counts as registered.
        return mSetting.contains(AppSettingManager.KEY_REGISTRATIOIN_ID);
    }
    
    /**
     * Only logs; it neither requests nor stores a token.
     */
    public void checkRegistered() {
        Log.d(TAG, "checkRegistered");
        if (!hasRegistrationId()){
            Log.d(TAG, "requesting push token from GCMIntentService...");
        } else {
            Log.d(TAG, "found push token: " + mSetting.getString(AppSettingManager.KEY_REGISTRATIOIN_ID, "MISSING!"));
        }
    }
    
    public void addMessage(String message) {
        // Locks on the preferences object, which Android shares for one file name within a
        // process, so separate managers also do not interleave the read, increment and write of
        // the counter.
        synchronized(mPref) {
            int number = mPref.getInt(PREF_MAX_NUMBER, 0) + 1;
            // Once 100 numbers have been used, further messages are dropped silently until
            // takeMessage empties the queue and clears the counter. For example, counter 100 gives
            // number 101, so nothing is written.
            if (number > MAX_SIZE) {
                return;
            }
            SharedPreferences.Editor editor = mPref.edit();
            editor.putString(String.valueOf(number), message);
            editor.putInt(PREF_MAX_NUMBER, number);
            // commit writes synchronously, so the payload and the new counter are both stored
            // before the lock is released.
            editor.commit();
        }
    }
    
    /**
     * Counts stored payload keys from 0 through the counter, capped at 100; with no counter the
     * loop checks only key 0.
     */
    public int countMessage() {
        int s=0;
        int max = mPref.getInt(PREF_MAX_NUMBER, 0);
        if (max > MAX_SIZE) max = MAX_SIZE;
        for (int i=0; i<=max; i++) {
            if (mPref.contains(String.valueOf(i))) s++;
        }
        return s;
    }
    
    public String takeMessage() {
        int max = mPref.getInt(PREF_MAX_NUMBER, 0);
        if (max > MAX_SIZE) max = MAX_SIZE;
        // Scans below the counter for the lowest key still present, so messages come out in
        // insertion order. For example, after three adds (keys 1 to 3, counter 3) the calls return
        // 1, then 2, then 3 from the final step below.
        for (int i=0; i<max; i++) {
            String key = String.valueOf(i);
            if (mPref.contains(key)) {
                String s=null;
                synchronized(mPref) {
                    s = mPref.getString(key, "");
                    SharedPreferences.Editor editor = mPref.edit();
                    editor.remove(key);
                    editor.commit();
                }
                return s;
            }
        }
        // 最後のメッセージを取り出したら、番号もリセットする
        String key = String.valueOf(max);
        synchronized(mPref) {
            String s = mPref.getString(key,"");
            // A missing key reads as empty, so an empty string stored here is treated the same as
            // no message.
            if (!"".equals(s)) {
	            SharedPreferences.Editor editor = mPref.edit();
	            editor.remove(key);
	            editor.remove(PREF_MAX_NUMBER);
	            editor.commit();
	            return s;
            }
            // No message at the counter's number either: the counter is still cleared, so the next
            // addMessage starts again at 1, and null means the queue is empty.
            SharedPreferences.Editor editor = mPref.edit();
            editor.remove(PREF_MAX_NUMBER);
            editor.commit();
		}
    	return null;
    }
    
    public String takeMessageWithNoticeToServer(JsonCacheManager cacheManager, String reportPushIdToServerUrl, final String repostMethodName) {
    	// takeMessage returns null on an empty queue; then null is returned and nothing is sent.
    	final String json = takeMessage();
    	if (json == null) {
    		return null;
    	}
    	// JSONIC maps the taken JSON into BasePushMessage; the raw string, not the decoded object,
    	// is what the caller gets back.
    	BasePushMessage pushMessage = JSON.decode(json, BasePushMessage.class);
    	String pushid = pushMessage.getPushid();
    	noticeToServer(pushid, cacheManager, reportPushIdToServerUrl, repostMethodName);
    	return json;
    }
    public void noticeToServer(String pushid, JsonCacheManager cacheManager, String reportPushIdToServerUrl, final String repostMethodName) {
    	// The push id is appended to the URL as is, with nothing between them. The response goes
    	// to a FailOverOnLoadListener built from mContext and the same cache manager.
    	cacheManager.requestPost(reportPushIdToServerUrl+ pushid, BaseCacheModel.class,  null,  new FailOverOnLoadListener<BaseCacheModel>(mContext, cacheManager));
    }

}

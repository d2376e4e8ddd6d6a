/*
 * Buffers URLs reported by cache hits and failovers in one private SharedPreferences string, then
 * posts the whole batch to a fixed endpoint. Each add appends to the stored string and arms a
 * single ten-minute Handler timer. When the timer fires, it marks a sync as needed and asks the
 * client to flush, but only if the client's queue is empty. syncFlash does the upload with a
 * client the caller supplies: it clears the store first and restores it if the post or its reply
 * fails. Locking on the preferences object keeps store edits in sequence.
 */
package com.quanovo.libv2.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.quanovo.libv2.model.BaseCacheModel;

import java.util.HashMap;

import net.arnx.jsonic.JSON;

import timber.log.Timber;

public class ASyncLogger {
	
	private static final String TAG = "ASyncLogger";
	
	private static ASyncLogger sInstance;
	
	/**
	 * Only the first call's arguments are used; later calls return the existing instance whatever
	 * they pass.
	 */
	public static ASyncLogger getInstance(Context context, JsonCacheManager client, String endPointUrl) {
		
		if(sInstance == null) {
			sInstance = new ASyncLogger(context, client, endPointUrl);
		}
		return sInstance;
	}
	
	private final SharedPreferences mPref;
	private final JsonCacheManager mClient;
	private final String mEndPointUrl;
	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that creates
	 * the singleton, where mTimerTask then runs.
	 */
	private final Handler mHandler = new Handler();
	
	private volatile boolean mIsNeedingSyncAccess;
	private boolean mReservedFlashTimer;
	
	private static final String ASYNCLOG_PREF_NAME = "asynclog_pref";
	private static final String PREF_LOG = "pref_log";
	
	private static final String crlf = "\r\n";
	private static final long FLASH_DELAY_MILLIS = 60 * 10 * 1000;
	
	private final Runnable mTimerTask = new Runnable() {
		
		@Override
		public void run() {
			
			mIsNeedingSyncAccess = true;
			mReservedFlashTimer = false;
			
			if(mClient.queueSize() == 0) {
				mClient.requestFlashASyncLog(); 
			}
		}
	};
	
	private ASyncLogger(Context context, JsonCacheManager client, String endPointUrl) {
		mClient = client;
		mPref = context.getSharedPreferences(ASYNCLOG_PREF_NAME, Context.MODE_PRIVATE);
		mEndPointUrl = endPointUrl;
		mIsNeedingSyncAccess = false;
		mReservedFlashTimer = false;
	}
	
	public void addCacheHitLog(String url) {
		synchronized(mPref) {
			String log = mPref.getString(PREF_LOG, "");
			// Each entry is preceded by CRLF, so adding "a" then "b" to an empty store gives
			// "\r\na\r\nb", with a leading separator.
			log = log + crlf + url;
			SharedPreferences.Editor editor = mPref.edit();
			editor.putString(PREF_LOG, log);
			editor.commit();
		}
		setFlashTimer();
	}
	
	public void addFailoverLog(String url) {
		synchronized(mPref) {
			String log = mPref.getString(PREF_LOG, "");
			log = log + crlf + url;
			SharedPreferences.Editor editor = mPref.edit();
			editor.putString(PREF_LOG, log);
			editor.commit();
		}
		setFlashTimer();
	}
	
	public void addFailoverLogWithSyncFlag(String url) {
		addFailoverLog(url);
		// The flag is set after the write, so isNeedingSyncAccess reports true before the timer
		// fires.
		mIsNeedingSyncAccess = true;
	}
	
	public boolean isNeedingSyncAccess() {
		return mIsNeedingSyncAccess;
	}
	
	public String getLog() {
		return mPref.getString(PREF_LOG, "");
	}
	
	public void syncFlash(EverforthRestfulClient client) {
		synchronized(mPref) {
			String log = mPref.getString(PREF_LOG, "");
			if("".equals(log)) {
				mIsNeedingSyncAccess = false;
				return;
			}
			// Clearing before the post keeps the batch from being sent twice; the catch block
			// writes the same string back so nothing is lost on failure.
			SharedPreferences.Editor editor = mPref.edit();
			editor.putString(PREF_LOG, "");
			editor.commit();
			
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("urls", log);
			
			try {
				
				 BaseCacheModel model = JSON.decode(client.post(mEndPointUrl, params), BaseCacheModel.class);
				 if(model == null || !model.isSuccess()) {
					 throw new Exception("fail access on syncFlash()");
				 }
				 
				 mIsNeedingSyncAccess = false;
				 // A successful sync cancels the pending timer, so the next add arms a fresh
				 // ten-minute delay.
				 if(mReservedFlashTimer) {
					 mHandler.removeCallbacks(mTimerTask);
					 mReservedFlashTimer = false;
				 }
				
			} catch(Exception e) {
				Timber.e(e.getMessage(), e);
				editor.putString(PREF_LOG, log);
				editor.commit();
			}
		}
	}

	private void setFlashTimer() {
		if(!mReservedFlashTimer) {
			mReservedFlashTimer = true;
			mHandler.postDelayed(mTimerTask, FLASH_DELAY_MILLIS);
		}
	}
}

/*
 * Keeps a retry queue of HTTP requests stored in SharedPreferences and replays it through
 * JsonCacheManager one entry at a time. addRequest sends a request at once and stores it with
 * addQueue only if that send fails; addQueue saves the entry and arms a one-minute Handler timer.
 * When the timer fires, requestTask posts mRequestTask, which checks connectivity, decodes the
 * oldest stored entry and sends it with the shared mListener. A success removes that entry and
 * starts the next one straight away, while a failure leaves the entry stored and arms the timer
 * again. An in-memory map records a follow flag per id.
 */
package com.quanovo.libv2.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.quanovo.libv2.model.BaseCacheModel;
import com.quanovo.libv2.model.RequestPoolData;
import com.quanovo.libv2.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import net.arnx.jsonic.JSON;

public class RequestPoolManager {

	/**
	 * 1000 * 60 = 60000 ms, so a queued retry waits one minute after the timer is armed.
	 */
	private static final long FLASH_DELAY_MILLIS = 1000 * 60;

	private static final String TAG = "RequestPoolManager";

	private static final String RPM_PREF_NAME = "requestpoolmanager_pref";
	// key set
	private static final String PREF_REQUEST = "pref_request";

	private static RequestPoolManager sInstance;

	public static final String REQUEST_GET = "GET";
	public static final String REQUEST_POST = "POST";
	public static final String REQUEST_POSTLTSV = "POSTLTSV";
	public static final String REQUEST_PUT = "PUT";

	private RequestPoolData mRequestPoolData;

	/**
	 * The exact stored string of the entry being sent, kept so removeRequestPoolData can find that
	 * same string by indexOf.
	 */
	private String mJsonString;

	/**
	 * Created with no Looper argument, so it binds to the thread that builds the singleton, and
	 * both Runnables below run on that thread.
	 */
	private final Handler mHandler = new Handler();
	private final ConnectivityManager mCM;
	private final SharedPreferences mPref;
	private final JsonCacheManager mClient;
	private FailOverOnLoadListener<BaseCacheModel> mListener;

	/** リクエスト実行可否 */
	private volatile boolean mIsRequestTaskEnable;

	/** タイマー設定しているかどうか(一回に付き一つしか登録されないようにするため) */
	private boolean mReservedRequestTimer;

	/**
	 * Only the first call builds the instance, so the context and client passed in later calls are
	 * ignored.
	 */
	public static RequestPoolManager getInstance(final Context context, final JsonCacheManager client) {
		if(sInstance == null) {
			sInstance = new RequestPoolManager(context, client);
		}
		return sInstance;
	}

	private RequestPoolManager(final Context context, final JsonCacheManager client) {
		mClient = client;
		mPref = context.getSharedPreferences(RPM_PREF_NAME, Context.MODE_PRIVATE);
		mCM = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		mReservedRequestTimer = false;
		// Shared listener for queued entries: onLoad deletes the sent head entry and chains to the
		// next, and onFailAccess keeps it and waits for the timer.
		mListener = new FailOverOnLoadListener<BaseCacheModel>(null, client) {

			@Override
			public void onLoad(final String url, final BaseCacheModel result) {
				super.onLoad(url, result);

				Log.d(TAG, "onLoad");

				if(test_mode) {
					test_mode = false;
					mIsRequestTaskEnable = false;
					setRequestTimer();
					return;
				}

				if(mRequestPoolData != null) {
					String id = mRequestPoolData.getId();
					Boolean follow = mRequestPoolData.getFollow();

					if(id != null && follow != null) {
						setFollow(id, follow);
					}
				}
				// Needs the mJsonString and mRequestPoolData that getRequestPoolData set for this
				// send; clearing the flag before requestTask lets the next entry be posted.
				removeRequestPoolData(mJsonString);
				mJsonString = null;
				mRequestPoolData = null;
				mIsRequestTaskEnable = false;
				requestTask();
			};

			@Override
			public void onFailAccess(final String url, final String message, final int errorCode, final boolean wasShown) {
				super.onFailAccess(url, message, errorCode, wasShown);
				Log.d(TAG, "onFailAccess");
				mIsRequestTaskEnable = false;
				setRequestTimer();
			};

		};
		mIdFollowMap = new HashMap<String, Boolean>();
	}

	public void addRequest(final String url, final String requestMode, final HashMap<String, String> params) {
		addRequest(url, requestMode, params, null);
	}

	public void addRequest(final String url, final String requestMode, final HashMap<String, String> params, final String tag) {
		addRequest(url, requestMode, params, null, null, tag);
	}

	/**
	 * Builds the entry and sends it at once; id and follow are only read back after a success, to
	 * update the follow map.
	 */
	public void addRequest(final String url, final String requestMode, final HashMap<String, String> params, final String id, final Boolean follow, final String tag) {

		RequestPoolData requestPoolData = new RequestPoolData();
		requestPoolData.setUrl(url);
		requestPoolData.setRequestMode(requestMode);
		requestPoolData.setParams(params);
		requestPoolData.setTag(tag);

		requestPoolData.setId(id);
		requestPoolData.setFollow(follow);

		addRequest(requestPoolData);
	}

	public void addRequest(final RequestPoolData requestPoolData) {

		// Each call gets its own listener that captures this entry, so a failed send can be saved
		// to the queue without being encoded again first.
		FailOverOnLoadListener<BaseCacheModel> listener = new FailOverOnLoadListener<BaseCacheModel>(null, mClient) {

			@Override
			public void onLoad(final String url, final BaseCacheModel result) {
				super.onLoad(url, result);
				Log.d(TAG, "onLoad");

				// On success nothing is removed from storage, because this entry was never stored;
				// requestTask then runs any entries already queued.
				if(requestPoolData != null) {
					String id = requestPoolData.getId();
					Boolean follow = requestPoolData.getFollow();

					if(id != null && follow != null) {
						setFollow(id, follow);
					}

				}
				requestTask();
			}

			@Override
			public void onFailAccess(final String url, final String message, final int errorCode, final boolean wasShown) {
				super.onFailAccess(url, message, errorCode, wasShown);
				Log.d(TAG, "onFailAccess");
				// The failed entry goes to the end of the stored queue and is retried by
				// mRequestTask after the timer fires.
				addQueue(requestPoolData);
				mIsRequestTaskEnable = false;
				setRequestTimer();
			};

		};

		// Any mode other than POSTLTSV, POST or PUT, including GET and null, is sent as a GET, and
		// params are dropped in that case.
		if(requestPoolData != null) {
			if(REQUEST_POSTLTSV.equals(requestPoolData.getRequestMode())) {
				mClient.requestPostLTSV(requestPoolData.getUrl(), BaseCacheModel.class, requestPoolData.getParams(), listener);
			}else if(REQUEST_POST.equals(requestPoolData.getRequestMode())) {
				mClient.requestPost(requestPoolData.getUrl(), BaseCacheModel.class, requestPoolData.getParams(), listener);
			}else if(REQUEST_PUT.equals(requestPoolData.getRequestMode())) {
				mClient.requestPut(requestPoolData.getUrl(), BaseCacheModel.class, requestPoolData.getParams(), listener);
			}else {
				mClient.requestGet(requestPoolData.getUrl(), BaseCacheModel.class, listener);
			}
		}
	}

	private HashMap<String, Boolean> mIdFollowMap;

	/**
	 * Example: on an empty map, isFollow("a", true) stores and returns true, and a later
	 * isFollow("a", false) still returns true. A null id stores nothing and returns false.
	 */
	public boolean isFollow(final String id, final boolean defaultValue) {
		Boolean follow = null;

		if(id != null) {
			synchronized (mIdFollowMap) {
				follow = mIdFollowMap.get(id);
				if(follow == null) {
					follow = defaultValue;
					mIdFollowMap.put(id, follow);
				}
			}
		}

		if(follow == null) {
			return false;
		}
		return follow;
	}

	public void setFollow(final String id, final boolean follow) {

		if(id != null) {
			synchronized (mIdFollowMap) {
				mIdFollowMap.put(id, follow);
			}
		}
	}

	/**
	 * These overloads lead to the last one, which records the follow value before the request
	 * runs, so isFollow reflects it while the request is in flight.
	 */
	public void addRquestFollow(final String baseUrl, final String id, final String requestMode, final boolean follow) {
		addRquestFollow(baseUrl, id, requestMode, (String)null, follow, (String)null);
	}

	public void addRquestFollow(final String baseUrl, final String id, final String requestMode, final String param, final boolean follow) {
		addRquestFollow(baseUrl, id, requestMode, param, follow, null);
	}

	public void addRquestFollow(final String baseUrl, final String id, final String requestMode, final boolean follow, final String tag) {
		addRquestFollow(baseUrl, id, requestMode, (String)null, follow, tag);
	}

	public void addRquestFollow(final String baseUrl, final String id, final String requestMode, final String param, final boolean follow, final String tag) {

		HashMap<String, String> params = null;
		// Example: param "f" with follow true gives the body {"f": "true"}; with a null param,
		// params stays null.
		if(param != null) {
			params = new HashMap<String, String>();
			params.put(param, String.valueOf(follow));
		}

		addRquestFollow(baseUrl, id, requestMode, params, follow, tag);
	}

	public void addRquestFollow(final String baseUrl, final String id, final String requestMode, final HashMap<String, String> params, final boolean follow) {
		addRquestFollow(baseUrl, id, requestMode, params, follow, null);
	}

	public void addRquestFollow(final String baseUrl, final String id, final String requestMode, final HashMap<String, String> params, final boolean follow, final String tag) {
		setFollow(id, follow);
		// The URL is baseUrl followed directly by id, so "u/" and "42" give "u/42".
		addRequest(baseUrl + id, requestMode, params, id, follow, tag);
	}

	public void addQueue(final String url, final String requestMode, final HashMap<String, String> params) {
		addQueue(url, requestMode, params, null);
	}

	public void addQueue(final String url, final String requestMode, final HashMap<String, String> params, final String tag) {

		RequestPoolData requestPoolData = new RequestPoolData();
		requestPoolData.setUrl(url);
		requestPoolData.setRequestMode(requestMode);
		requestPoolData.setParams(params);
		requestPoolData.setTag(tag);

		addQueue(requestPoolData);
	}

	public void addQueue(final RequestPoolData requestPoolData) {
		addRequestPoolData(requestPoolData);
		setRequestTimer();
	}

	/**
	 * Locks on mTimerTask, the same object mTimerTask.run locks on with this, so arming the timer
	 * and firing it cannot overlap. The flag allows only one pending post at a time.
	 */
	private void setRequestTimer() {
		synchronized (mTimerTask) {
			if(!mReservedRequestTimer) {
				Log.d(TAG, "start timer");
				mReservedRequestTimer = true;
				mHandler.postDelayed(mTimerTask, FLASH_DELAY_MILLIS);
			}
		}
	}

	/**
	 * mIsRequestTaskEnable stays true from this post until a callback or an empty queue clears it,
	 * so only one queued send is in flight at a time.
	 */
	private void requestTask() {
		synchronized (mRequestTask) {
			if(!mIsRequestTaskEnable) {
				mIsRequestTaskEnable = true;
				mHandler.post(mRequestTask);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void addRequestPoolData(final RequestPoolData requestPoolData) {
		synchronized (mPref) {
			String json = JSON.encode(requestPoolData);

			ArrayList<String> array = null;
			try {
				// An unreadable or absent stored value makes decode throw or return null, and
				// either way the queue is treated as empty.
				array = (ArrayList<String>)JSON.decode(mPref.getString(PREF_REQUEST, ""));
			}catch(final Exception e) {
			}

			if(array == null) {
				array = new ArrayList<String>();
			}

			array.add(json);
			String arrayString = JSON.encode(array);

			SharedPreferences.Editor editor = mPref.edit();
			editor.putString(PREF_REQUEST, arrayString);

			String tag = requestPoolData.getTag();
			if(tag != null) {
				// Counts how many stored entries carry this tag; contains reads this count.
				editor.putInt(tag, mPref.getInt(tag, 0) + 1);
			}
			editor.commit();
		}
	}

	/**
	 * Besides returning the head entry, this sets mJsonString and mRequestPoolData for the
	 * listener, and it drops any head entries that do not decode, saving the shorter queue.
	 */
	@SuppressWarnings("unchecked")
	private RequestPoolData getRequestPoolData() {
		mJsonString = null;
		mRequestPoolData = null;
		synchronized (mPref) {
			ArrayList<String> array = null;
			try {
				array = (ArrayList<String>)JSON.decode(mPref.getString(PREF_REQUEST, ""));
			}catch(final Exception e) {
			}

			if(array != null) {
				boolean flag = false;
				// Example: for ["bad", "good"], the first decode throws, "bad" is removed and
				// saved, and the loop then returns "good".
				while(flag == false && array.size() > 0) {
					mJsonString = array.get(0);
					String jsonString = mJsonString;
					Log.d(TAG, "length:" + array.size() + " json:" + jsonString);

					try {
						mRequestPoolData = JSON.decode(jsonString, RequestPoolData.class);
						flag = true;
					}catch(final Exception e) {
						SharedPreferences.Editor editor = mPref.edit();
						array.remove(0);
						editor.putString(PREF_REQUEST, JSON.encode(array));
						editor.commit();
						mJsonString = null;
						mRequestPoolData = null;
						Log.d(TAG, e.getMessage());
					}
				}
			}

		}
		return mRequestPoolData;
	}

	@SuppressWarnings("unchecked")
	private void removeRequestPoolData(final String json) {
		synchronized (mPref) {
			String arrayString = mPref.getString(PREF_REQUEST, "");

			ArrayList<String> array = null;
			try {
				array = (ArrayList<String>)JSON.decode(arrayString);
			}catch(final Exception e) {
			}

			// The tag is read from mRequestPoolData, which must still be the entry set by the last
			// getRequestPoolData.
			if(array != null && array.size() > 0) {
				int index = array.indexOf(json);
				if(index >= 0) {
					array.remove(index);
				}

				SharedPreferences.Editor editor = mPref.edit();
				editor.putString(PREF_REQUEST, JSON.encode(array));

				String tag = mRequestPoolData.getTag();
				if(tag != null) {
					int num = mPref.getInt(tag, 0);
					// The count is decremented but never goes below zero.
					editor.putInt(tag, num > 0 ? num - 1 : num);
				}
				editor.commit();
			}else {
				// When the stored queue is empty or unreadable, every key in this preferences file
				// is erased, tag counters included.
				SharedPreferences.Editor editor = mPref.edit();
				editor.clear();
				editor.commit();
			}
		}
	}

	/**
	 * Has the side effects of getRequestPoolData: it overwrites the current entry fields and may
	 * drop entries that do not decode.
	 */
	public boolean isPooled() {
		return getRequestPoolData() != null;
	}

	/**
	 * Clearing the flag makes any pending timer callback return without sending. The tag counters
	 * in preferences are left as they are.
	 */
	public void clear() {
		mReservedRequestTimer = false;
		synchronized (mPref) {
			SharedPreferences.Editor editor = mPref.edit();
			editor.putString(PREF_REQUEST, "");
			editor.commit();

			if(mIdFollowMap != null) {
				mIdFollowMap.clear();
			}
		}
	}

	/**
	 * Example: two entries stored with tag "x" give a count of 2; after one is sent the count is
	 * 1, so this still returns true.
	 */
	public boolean contains(final String tag) {
		return mPref.getInt(tag, 0) > 0;
	}

	public void onResume() {
		setRequestTimer();
	}

	/**
	 * The posted timer callback is not removed; instead it sees the cleared flag and returns
	 * without calling requestTask.
	 */
	public void onPause() {
		mReservedRequestTimer = false;
	}

	private final Runnable mTimerTask = new Runnable() {

		@Override
		public void run() {
			synchronized (this) {
				Log.d(TAG, "end timer");
				// A cleared flag means onPause or clear ran after the timer was armed, so this
				// firing is skipped.
				if(!mReservedRequestTimer) {
					return;
				}

				mReservedRequestTimer = false;
			}

			requestTask();
		}
	};

	private final Runnable mRequestTask = new Runnable() {

		@Override
		public void run() {
			NetworkInfo info = mCM.getActiveNetworkInfo();

			// With no connection, the flag is released and the timer is rearmed, so the queue is
			// tried again after another minute.
			if(info == null || !info.isConnected()) {
				mIsRequestTaskEnable = false;
				setRequestTimer();
				return;
			}

			RequestPoolData requestPoolData = getRequestPoolData();

			if(requestPoolData != null) {
				if(REQUEST_POSTLTSV.equals(requestPoolData.getRequestMode())) {
					mClient.requestPostLTSV(requestPoolData.getUrl(), BaseCacheModel.class, requestPoolData.getParams(), mListener);
				}else if(REQUEST_POST.equals(requestPoolData.getRequestMode())) {
					mClient.requestPost(requestPoolData.getUrl(), BaseCacheModel.class, requestPoolData.getParams(), mListener);
				}else if(REQUEST_PUT.equals(requestPoolData.getRequestMode())) {
					mClient.requestPut(requestPoolData.getUrl(), BaseCacheModel.class, requestPoolData.getParams(), mListener);
				}else {
					mClient.requestGet(requestPoolData.getUrl(), BaseCacheModel.class, mListener);
				}

			}else {
				// The queue is empty, so the flag is released; a later addQueue or onResume starts
				// the cycle again.
				mIsRequestTaskEnable = false;
			}
		}
	};

	private boolean test_mode = false;
}

/*
 * Queues REST requests, runs them on two background consumer threads, and keeps JSON responses in
 * two SharedPreferences stores keyed by request URL: one holds the body and the other the expiry
 * time in epoch milliseconds. Callers enqueue through the request methods. Each worker takes a
 * QueuedRequest and answers from the store while the expiry is still ahead. Otherwise it secures
 * an OAuth token, handles login, logout, unregister, log flush or cache clear, or sends the HTTP
 * call, decodes the JSON with JSONIC into the caller's model class and may store it. Results and
 * failures reach OnLoadListener through a Handler, so they run on the looper of the thread that
 * built the singleton. Cache edits are serialized on the expiry store, and token work on the
 * shared REST client.
 */
package com.quanovo.libv2.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;

import com.quanovo.libv2.model.BaseCacheModel;
import com.quanovo.libv2.model.HttpResponseModel;
import com.quanovo.libv2.model.OAuthResponseModel;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;

import net.arnx.jsonic.JSON;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;

import timber.log.Timber;

/**
 * JSONデータをキャッシュする
 */
public class JsonCacheManager {
    private static final String TAG = "JsonCacheManager";
    /**
     * Names of the two preference files. The first stores response JSON by URL and the second
     * stores, under the same URL key, the expiry time that accessOnMultiThread compares with
     * System.currentTimeMillis().
     */
    private static final String CACHE_FILENAME_STRAGE = "cache_filename_storage";
    private static final String CACHE_FILENAME_LIMIT = "cache_filename_limit";
    private Context mContext;
    private final SharedPreferences mPrefJson;
    /**
     * Also serves as the single lock for every edit of both stores, so a body and its expiry are
     * added or removed together.
     */
    private final SharedPreferences mPrefLimit;
    private final EverforthRestfulClient mRestfulClient;
    private final String mURLRegisterProvisional;
    private final String mURLTokenRefresh;
    private final String mOAuthClientId;
    private final String mOAuthClientSecret;
    private final String mURLAddAsyncLog;
    private final ASyncLogger mASyncLogger;
    private final String mURLLogin;
    private final String mURLLogout;
    private final String mURLUnregister;
    /**
     * First queue, consumed by mConsumerTask. It takes GET, non-token GET, login, synchronous
     * logout, unregister, log flush and cache clear requests, and every 503 retry is put back here
     * whichever queue it came from.
     */
    private final ArrayBlockingQueue<QueuedRequest<?>> mRequestQueue;
    /**
     * Second queue, consumed by mSecondConsumerTask. It takes POST, PUT, LTSV and log POSTs,
     * cacheless and fast GETs and asynchronous logout, so these are not held up behind the first
     * queue.
     */
    private final ArrayBlockingQueue<QueuedRequest<?>> mRequestSecondQueue;
    private final Thread mConsumerThread;
    private final Thread mSecondConsumerThread;
    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread running the
     * constructor, and every posted listener callback runs on that thread.
     */
    private final Handler mHandler = new Handler();
    private static JsonCacheManager sInstance;
    /**
     * add() on a full ArrayBlockingQueue throws IllegalStateException instead of waiting, so the
     * 101st pending request in either queue fails in the caller's thread.
     */
    private static final int QUEUE_SIZE = 100; //キューの許容サイズ
    /**
     * Volatile so that the false written by shutdown() is seen by both consumer threads, which
     * read it at the top of each loop.
     */
    private volatile boolean isRunning;
    /**
     * Called from a consumer thread, not through mHandler, when the token step reports that it
     * logged in.
     */
    private OnLoginProvisionalUserListener mOnLoginProvisionalUserListener = null;
    /**
     * Retry delays for a 503, indexed by retryCount after it is decremented. retryCount starts at
     * 5, so the retries wait 500, 1000, 2000, 4000 and 8000 ms, reading indexes 4 down to 0. Once
     * the count reaches 0 the next 503 is reported as a failure.
     */
    private final Long[] delayMillis = new Long[]{8000L, 4000L, 2000L, 1000L, 500L};

    /**
     * Callback pair for one request, run through mHandler. onFailAccess gets 0 as the response
     * code for errors that are not HTTP status errors, and its last flag is true for POST, PUT and
     * LTSV POST requests.
     */
    public interface OnLoadListener<T extends BaseCacheModel> {
        void onLoad(String url, T result);
        void onFailAccess(String url, String message, int httpResponseCode, boolean isPostOrPutMethod);
    }

    /**
     * Notified after the token check in accessOnMultiThread reports a login. The call is made
     * while the REST client lock is held.
     */
    public interface OnLoginProvisionalUserListener{
        void onLogin();
    }

    /**
     * Loop for the first queue. take() blocks while the queue is empty. An exception reaching the
     * catch, such as the InterruptedException that shutdown() causes, is logged and ends this
     * thread for good.
     */
    private final Runnable mConsumerTask = new Runnable() {

        @Override
        public void run() {
            try {
                while (isRunning) {
                    QueuedRequest<?> request = mRequestQueue.take();
                    accessOnMultiThread(request);
                }
            } catch (Exception e) {
                Timber.e(TAG, e.getMessage(), e);
            }
        }
    };

    /**
     * Same loop for the second queue. Because it runs next to the first, the two threads can be
     * inside accessOnMultiThread at the same time, so shared state there is guarded by locks on
     * the client and on mPrefLimit.
     */
    private final Runnable mSecondConsumerTask = new Runnable() {

        @Override
        public void run() {
            try {
                while (isRunning) {
                    QueuedRequest<?> request = mRequestSecondQueue.take();
                    accessOnMultiThread(request);
                }
            } catch (Exception e) {
                Timber.e(TAG, e.getMessage(), e);
            }
        }
    };

    /**
     * Opens both preference stores, takes the shared REST client and async logger, creates the two
     * bounded queues and starts both consumer threads, so requests are served as soon as
     * construction returns.
     */
    private JsonCacheManager(final Context context,
                            final String urlRegisterProvisional,
                            final String urlTokenRefresh,
                            final String oAuthClientId,
                            final String oAuthClientSecret,
                            final String urlAddAsyncLog,
                            final String urlLogin,
                            final String urlLogout,
                            final String urlUnregister) {
        mContext = context;
        mPrefJson = mContext.getSharedPreferences(CACHE_FILENAME_STRAGE, Context.MODE_PRIVATE);
        mPrefLimit = mContext.getSharedPreferences(CACHE_FILENAME_LIMIT, Context.MODE_PRIVATE);
        mRestfulClient = EverforthRestfulClient.getInstance(context);
        mURLRegisterProvisional = urlRegisterProvisional;
        mURLTokenRefresh = urlTokenRefresh;
        mOAuthClientId = oAuthClientId;
        mOAuthClientSecret = oAuthClientSecret;
        mURLAddAsyncLog = urlAddAsyncLog;
        // The logger gets this manager and the async-log URL. The queues and threads it may feed
        // are created in the lines below.
        mASyncLogger = ASyncLogger.getInstance(context, this, urlAddAsyncLog);
        mURLLogin = urlLogin;
        mURLLogout = urlLogout;
        mURLUnregister = urlUnregister;

        // Each queue holds at most QUEUE_SIZE waiting requests, counted per queue.
        mRequestQueue = new ArrayBlockingQueue<QueuedRequest<?>>(QUEUE_SIZE);
        mRequestSecondQueue = new ArrayBlockingQueue<QueuedRequest<?>>(QUEUE_SIZE);

        // Set before the threads start so that both loops pass their first isRunning check.
        isRunning = true;
        mConsumerThread = new Thread(mConsumerTask);
        mConsumerThread.start();

        mSecondConsumerThread = new Thread(mSecondConsumerTask);
        mSecondConsumerThread.start();
    }

    /**
     * Eight-argument form for callers without an unregister endpoint. It passes null, so
     * mURLUnregister is null and requestUnregister then calls the client with null.
     */
    private JsonCacheManager(final Context context,
                             final String urlRegisterProvisional,
                             final String urlTokenRefresh,
                             final String oAuthClientId,
                             final String oAuthClientSecret,
                             final String urlAddAsyncLog,
                             final String urlLogin,
                             final String urlLogout) {
        this(context,
                urlRegisterProvisional,
                urlTokenRefresh,
                oAuthClientId,
                oAuthClientSecret,
                urlAddAsyncLog,
                urlLogin,
                urlLogout,
                null);
    }

    /**
     * シングルトンインスタンスを返す.単一スレッド前提.
     * @param context
     * @return
     */
    public static JsonCacheManager getInstance(final Context context,
                                               final String urlRegisterProvisional,
                                               final String urlTokenRefresh,
                                               final String oAuthClientId,
                                               final String oAuthClientSecret,
                                               final String urlAddAsyncLog,
                                               final String urlLogin,
                                               final String urlLogout,
                                               final String urlUnregister) {
        // Only the first call builds the instance. Arguments on later calls are ignored even if
        // they differ, and the unsynchronized check expects all callers to be on one thread.
        if (null == sInstance) {
            sInstance = new JsonCacheManager(context,
                    urlRegisterProvisional,
                    urlTokenRefresh,
                    oAuthClientId,
                    oAuthClientSecret,
                    urlAddAsyncLog,
                    urlLogin,
                    urlLogout,
                    urlUnregister);
        }
        return sInstance;
    }

    public static JsonCacheManager getInstance(final Context context,
                                               final String urlRegisterProvisional,
                                               final String urlTokenRefresh,
                                               final String oAuthClientId,
                                               final String oAuthClientSecret,
                                               final String urlAddAsyncLog,
                                               final String urlLogin,
                                               final String urlLogout) {
        // Same lazy creation as the nine-argument form. Whichever overload runs first fixes the
        // URLs and credentials for the life of the process.
        if (null == sInstance) {
            sInstance = new JsonCacheManager(context,
                    urlRegisterProvisional,
                    urlTokenRefresh,
                    oAuthClientId,
                    oAuthClientSecret,
                    urlAddAsyncLog,
                    urlLogin,
                    urlLogout);
        }
        return sInstance;
    }

    /**
     * POSTデータをキューに投入する. JSONレスポンスをDTOにパースして返す.
     *
     * @param url
     * @param pojoClass
     * @param params
     * @param listener
     */
    public <T extends BaseCacheModel> void requestPost(final String url, final Class<T> pojoClass,
                                                        final HashMap<String, String> params, final OnLoadListener<T> listener) {
        // A null listener makes the call do nothing: no request is queued and no error is raised.
        if (null == listener) {
            return;
        }
        // Boolean-flag constructor: true marks POST, and nonCache true keeps the response out of
        // the store. The token is still used because nonToken stays false.
        mRequestSecondQueue.add(new QueuedRequest<T>(true, url, pojoClass, params, listener, true));
    }

    /**
     * トークンを使わないPOSTデータをキューに投入する. JSONレスポンスをDTOにパースして返す.
     *
     * @param url
     * @param pojoClass
     * @param params
     * @param listener
     */
    public <T extends BaseCacheModel> void requestPostNonToken(final String url, final Class<T> pojoClass,
                                                               final HashMap<String, String> params, final OnLoadListener<T> listener) {
        if (null == listener) {
            return;
        }
        // With nonToken true the whole token block in accessOnMultiThread is skipped, including
        // the pending-log flush, and the POST goes out with whatever auth the client holds.
        mRequestSecondQueue.add(new QueuedRequest<T>(true, url, pojoClass, params, listener, true,true));
    }

    /**
     * PUTデータをキューに投入する. JSONレスポンスをDTOにパースして返す.
     *
     * @param url
     * @param pojoClass
     * @param params
     * @param listener
     */
    public <T extends BaseCacheModel> void requestPut(final String url, final Class<T> pojoClass,
                                                       final HashMap<String, String> params, final OnLoadListener<T> listener) {
        if (null == listener) {
            return;
        }
        // The int-type constructor turns TYPE_PUT into TYPE_NORMAL with isPutMethod set, so it
        // takes the plain HTTP path in accessOnMultiThread.
        mRequestSecondQueue.add(new QueuedRequest<T>(QueuedRequest.TYPE_PUT, url, pojoClass, params, listener, true));
    }

    /**
     * POSTLTSVデータをキューに投入する. JSONレスポンスをDTOにパースして返す.
     *
     * @param url
     * @param pojoClass
     * @param params
     * @param listener
     */
    public <T extends BaseCacheModel> void requestPostLTSV(final String url, final Class<T> pojoClass,
                                                       final HashMap<String, String> params, final OnLoadListener<T> listener) {
        if (null == listener) {
            return;
        }
        // Mapped to TYPE_NORMAL with isPostLTSVMethod, which is checked first in the dispatch
        // chain, before the log, POST and PUT flags.
        mRequestSecondQueue.add(new QueuedRequest<T>(QueuedRequest.TYPE_POSTLTSV, url, pojoClass, params, listener, true));
    }

    /**
     * ログのPOSTデータをキューに投入する. JSONレスポンスをDTOにパースして返す.
     *
     * @param url
     * @param pojoClass
     * @param params
     * @param listener
     *
     */
    public <T extends BaseCacheModel> void requestPostLog(final String url, final Class<T> pojoClass,
                                                               final HashMap<String, String> params, final OnLoadListener<T> listener) {
        if (null == listener) {
            return;
        }
        // Mapped to TYPE_NORMAL with isPostLogMethod. A failure reports false as the POST/PUT
        // flag, since that flag does not include log POSTs.
        mRequestSecondQueue.add(new QueuedRequest<T>(QueuedRequest.TYPE_POST_LOG, url, pojoClass, params, listener, true));
    }

    /**
     * ログインを行う
     *
     * @param pojoClass
     * @param params
     * @param listener
     */
    public <T extends OAuthResponseModel> void requestLogin(final Class<T> pojoClass,
                                                             final HashMap<String, String> params,
                                                             final OnLoadListener<T> listener) {
        if (null == listener) {
            return;
        }
        // Queued with no URL. The caller's params reach client.login(), and the result is passed
        // to onLoad under mURLLogin after a cast to T.
        mRequestQueue.add(new QueuedRequest<T>(QueuedRequest.TYPE_LOGIN, pojoClass, params, listener));
    }

    /**
     * ログアウトを行う
     *
     * @param pojoClass
     * @param listener
     */
    public <T extends BaseCacheModel> void requestLogout(final Class<T> pojoClass,
                                                          final OnLoadListener<T> listener) {
        // Defaults to the first queue, so the logout waits behind any GETs and logins already
        // queued.
        requestLogout(pojoClass, listener, false);
    }
    /**
     * ログアウトを行う　trueの場合はセカンドキューに投入する
     *
     * @param pojoClass
     * @param listener
     * @param isAsync
     */
    public <T extends BaseCacheModel> void requestLogout(final Class<T> pojoClass,
                                                          final OnLoadListener<T> listener,
                                                          final boolean isAsync) {
        if (null == listener) {
            return;
        }
        // true sends the logout to the second queue, where it may run alongside first-queue work.
        // The token lock still keeps it apart from other token-using requests.
        if(isAsync) {
            mRequestSecondQueue.add(new QueuedRequest<T>(QueuedRequest.TYPE_LOGOUT, pojoClass, null, listener));
        }else {
            mRequestQueue.add(new QueuedRequest<T>(QueuedRequest.TYPE_LOGOUT, pojoClass, null, listener));
        }
    }

    /**
     * 退会を行う
     */
    public <T extends BaseCacheModel> void requestUnregister(final Class<T> pojoClass,
                                                          final OnLoadListener<T> listener) {
        if (null == listener) {
            return;
        }
        // On success both cache stores are wiped before onLoad is posted, as with logout.
        mRequestQueue.add(new QueuedRequest<T>(QueuedRequest.TYPE_UNREGISTER, pojoClass, null, listener));
    }

    /**
     * 非同期ログをフラッシュする
     *
     * @param <T>
     */
    public <T extends BaseCacheModel> void requestFlashASyncLog() {
        // Carries no URL, class or listener. accessOnMultiThread flushes the async log inside the
        // token block and returns before any cache or HTTP step.
        mRequestQueue.add(new QueuedRequest<T>(QueuedRequest.TYPE_FLASH_ASYNCLOG, null, null, null));
    }

    /**
     * GETデータをキューに投入する.JSONレスポンスをDTOにパースして返す
     *
     * @param url
     * @param pojoClass
     * @param listener
     */
    public <T extends BaseCacheModel> void requestGet(final String url,
                                                       final Class<T> pojoClass, final OnLoadListener<T> listener) {
        // Unlike most enqueue methods it accepts a null listener. The request still runs and its
        // response can still be cached, with nobody told of the result.
        mRequestQueue.add(new QueuedRequest<T>(false, url, pojoClass, null, listener));
    }

    /**
     * Cache非対応のGETデータをキューに投入する.JSONレスポンスをDTOにパースして返す
     *
     * @param url
     * @param pojoClass
     * @param listener
     */
    public <T extends BaseCacheModel> void requestCachelessGet(final String url,
                                                        final Class<T> pojoClass, final OnLoadListener<T> listener) {
        if (null == listener) {
            return;
        }
        // Same flags as requestPost but with false, so it is a GET that is never read from or
        // written to the store.
        mRequestSecondQueue.add(new QueuedRequest<T>(false, url, pojoClass, null, listener, true));
    }

    /**
     * GETデータをセカンドキューに投入する.JSONレスポンスをDTOにパースして返す
     *
     * @param url
     * @param pojoClass
     * @param listener
     */
    public <T extends BaseCacheModel> void requestFastGet(final String url,
                                                              final Class<T> pojoClass, final OnLoadListener<T> listener) {
        if (null == listener) {
            return;
        }
        // Cacheable GET like requestGet, but placed on the second queue so it is not delayed by
        // first-queue work.
        mRequestSecondQueue.add(new QueuedRequest<T>(false, url, pojoClass, null, listener));
    }

    /**
     * トークンを使わないGETデータをキューに投入する.JSONレスポンスをDTOにパースして返す
     *
     * @param url
     * @param pojoClass
     * @param listener
     */
    public <T extends BaseCacheModel> void requestGetNonToken(final String url,
                                                             final Class<T> pojoClass, final OnLoadListener<T> listener) {
        // nonCache and nonToken are both true: the request uses getResponseNonToken, skips the
        // token block and never touches the store.
        mRequestQueue.add(new QueuedRequest<T>(false, url, pojoClass, null, listener, true, true));
    }

    /**
     * 期限切れキャッシュの消去をキューに投入する
     *
     * @param <T>
     */
    public <T extends BaseCacheModel> void requestCacheClear() {
        // Empty URL and null class and listener. The worker reaches the TYPE_CACHECLEAR check
        // after the token step and prunes expired entries.
        mRequestQueue.add(new QueuedRequest<T>(QueuedRequest.TYPE_CACHECLEAR, "", null, null, null));
    }

    /**
     * キューをクリア
     */
    public void clearQueue() {
        // Only the first queue is emptied. Requests already taken by a thread, and everything on
        // the second queue, are not affected.
        mRequestQueue.clear();
    }

    /**
     * 即座にキューを終了
     */
    public void shutdown() {
        // Clears pending first-queue work, then stops the loops. The interrupts wake threads
        // blocked in take(), and those threads then leave through the catch.
        clearQueue();
        isRunning = false;
        mConsumerThread.interrupt();
        mSecondConsumerThread.interrupt();
    }

    /**
     * 現在のキューのサイズを返す
     *
     * @return キューのサイズ
     */
    public int queueSize() {
        // Counts only the first queue. Second-queue requests and requests being processed are not
        // counted.
        return mRequestQueue.size();
    }

    /**
     * 指定したentrykeyをキャッシュから消去
     *
     * @param entrykey
     */
    public void clearFor(final String entrykey) {
        // Each store is checked and committed on its own, so a key present in only one of them is
        // still removed from that one.
        synchronized (mPrefLimit) {
            if (mPrefLimit.contains(entrykey)) {
                final SharedPreferences.Editor editor = mPrefLimit.edit();
                editor.remove(entrykey);
                editor.commit();
            }
            if (mPrefJson.contains(entrykey)) {
                final SharedPreferences.Editor editor = mPrefJson.edit();
                editor.remove(entrykey);
                editor.commit();
            }
        }
    }

    /**
     * 指定した文字列で始まるentrykeyをキャッシュから消去
     *
     * @param startWithString
     */
    public void clearStartWith(final String startWithString) {
        synchronized (mPrefLimit) {
            // getAll() returns a map, so removals are gathered in one Editor and applied with a
            // single commit per store instead of changing the set while iterating over it.
            final Set<String> keys = mPrefLimit.getAll().keySet();
            final Iterator<String> iter = keys.iterator();
            SharedPreferences.Editor editor = mPrefLimit.edit();
            while (iter.hasNext()) {
                String key = iter.next();
                if (key.startsWith(startWithString)) {
                    editor.remove(key);
                    Timber.d(TAG, "deleted cache: "+key);
                }
            }
            editor.commit();

            // The JSON store is scanned by its own keys, so a body left without an expiry entry is
            // also removed if it matches the prefix.
            final Set<String> keysJson = mPrefJson.getAll().keySet();
            final Iterator<String> iterJson = keysJson.iterator();
            editor = mPrefJson.edit();
            while (iterJson.hasNext()) {
                String key = iterJson.next();
                if (key.startsWith(startWithString)) {
                    editor.remove(key);
                }
            }
            editor.commit();
        }
    }

    public void clearEndpoint(String urlstr) {
        // Builds the prefix from scheme, host and path only, so the query string and fragment are
        // dropped. Cached entries for that endpoint are then cleared whatever query they were
        // fetched with.
        Uri uri = Uri.parse(urlstr);
        String key = uri.getScheme() + "://" + uri.getHost() + uri.getPath();
        Timber.d(TAG, "clear endpoint url: " + urlstr + " -> " + key);
        clearStartWith(key);
    }

    /**
     * 全てのキャッシュを消去
     */
    public void clearAllCache() {
        // Both stores are emptied under the same lock, so no other cache edit can run between the
        // two clears.
        synchronized (mPrefLimit) {
            mPrefLimit.edit().clear().commit();
            mPrefJson.edit().clear().commit();
        }
    }

    /**
     * Counts expiry entries, one for each cached URL that has a limit, and ignores the JSON store.
     */
    public int countCacheSize() {
        synchronized (mPrefLimit) {
            Map<String, ?> map  = mPrefLimit.getAll();
            return map.size();
        }
    }

    /**
     * 指定した日時を超えたentrykeyをキャッシュから消去
     *
     * @param limit
     */
    public void clearBefore(final Date limit) {
        // Entries whose expiry is strictly earlier than this instant are removed. An entry
        // expiring exactly at limit is kept because of the time <= val test.
        final long time = limit.getTime();
        synchronized (mPrefLimit) {
            final Set<String> keys = mPrefLimit.getAll().keySet();
            boolean deleted = false;
            SharedPreferences.Editor editor = mPrefLimit.edit();
            SharedPreferences.Editor editorJson = mPrefJson.edit();
            for (String key: keys) {
                // Long.MIN_VALUE marks a missing key, so an entry that somehow stores that value
                // is skipped as well.
                final long val = mPrefLimit.getLong(key, Long.MIN_VALUE);
                if (Long.MIN_VALUE == val) {
                    continue;
                }

                if(time <= val) {
                    continue;
                }

                editor.remove(key);
                editorJson.remove(key);
                deleted = true;
                Timber.d("clear cache: %s",key);

            }
            // Commits only when at least one key was removed, so a call that finds nothing to
            // delete writes nothing.
            if (deleted) {
                editor.commit();
                editorJson.commit();
            }
        }
    }

    /**
     * 指定したキーのcacheを削除する
     *
     * @param url
     */
    private void removeCache(final String url) {
        // Removes the expiry first and the body second, and the lookup in accessOnMultiThread
        // reads the expiry first. Once the expiry is gone the URL counts as a miss, even if its
        // body is still there.
        synchronized (mPrefLimit) {
            SharedPreferences.Editor editor = mPrefLimit.edit();
            editor.remove(url);
            editor.commit();

            SharedPreferences.Editor editorJson = mPrefJson.edit();
            editorJson.remove(url);
            editorJson.commit();
            Timber.d(TAG,"clear cache: "+url);
        }
    }

    /**
     * 指定したキーのcacheを更新する
     *
     * @param url
     * @param jsonString
     * @param limit
     */
    private void updateCache(final String url, final String jsonString, final long limit) {
        // Writes the body before the expiry. A lookup that sees the new expiry therefore finds the
        // body already stored, because a hit reads the JSON only after the expiry test passes.
        synchronized (mPrefLimit) {
            SharedPreferences.Editor editor = mPrefJson.edit();
            editor.putString(url, jsonString);
            editor.commit();

            SharedPreferences.Editor editorLimit = mPrefLimit.edit();
            editorLimit.putLong(url, limit);
            editorLimit.commit();
        }
    }

    /**
     * 指定タイプのリクエストを処理する.
     *
     * @param request
     * @param <T>
     */
    private <T extends BaseCacheModel> void accessOnMultiThread(final QueuedRequest<T> request) {
        // Handles one dequeued request, in this order: cache hit; removal of an expired entry;
        // token check, log flush and session requests under the client lock; cache clear; HTTP
        // call, decode, callback and storing. Any failure of the HTTP step is reported through
        // onFailAccess.
        final String url = request.url;
        final Class<T> pojoClass = request.pojoClass;
        // Read outside the mPrefLimit lock. A missing key gives Long.MIN_VALUE, which is never
        // greater than now, so the lookup counts as a miss.
        final long limit = mPrefLimit.getLong(url, Long.MIN_VALUE);
        final long now = System.currentTimeMillis();
        final String urlName = request.url;
        Timber.i(TAG, "now: " + now + ", cache limit: " + limit);

        // Example: a stored limit of now + 60000 is a hit and the stored JSON is decoded without
        // network access, unless nonCache is set. A limit of now or earlier falls through to the
        // network path.
        if (limit > now && !request.nonCache) { /** 更新時刻を超えていない */
            final String jsonString =  mPrefJson.getString(url, "");
            Timber.i(TAG, "cache hit: " + url + ", json string: " + jsonString);
            // The body is read after the limit. If it is missing, the empty-string default is what
            // gets decoded.
            final T jsonObject = JSON.decode(jsonString, pojoClass);

            if (null != request.listener) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        request.listener.onLoad(url, jsonObject);
                    }
                });
            }
            Timber.i(TAG, "add async log: " + url);
            // Each hit is recorded through the async logger. These records are sent later by a
            // flush on a token-using request.
            mASyncLogger.addCacheHitLog(url);
        } else { /** 更新時刻を超えている */
            // An expired entry is removed before the fetch, so if the fetch fails nothing stale
            // stays in the store.
            if (Long.MIN_VALUE != limit) { /** cacheが存在している */
                Timber.i(TAG, "cache timeout: " + url);
                removeCache(url); /**  該当cacheを削除 */
            }
            try {
                // Token handling, log flushing and the login, logout and unregister requests all
                // depend on this block. nonToken requests skip it completely.
                if (!request.nonToken) { /** トークン使用有り */
                    // Both consumer threads lock the shared client here, so only one token check
                    // or session request runs at a time. The later HTTP calls for normal requests
                    // run outside this lock.
                    synchronized (mRestfulClient) {

                        // Gets or refreshes the OAuth token only when the current one cannot be
                        // used. true means a login took place, which is what triggers the
                        // provisional-user listener.
                        final boolean isLoginResponse = mRestfulClient.getAccessTokenByOAuthIfCanNotUseIt(mURLRegisterProvisional, mURLTokenRefresh, mOAuthClientId, mOAuthClientSecret);

                        if(null != mOnLoginProvisionalUserListener && isLoginResponse) {
                            mOnLoginProvisionalUserListener.onLogin();
                        }

                        // A flush request has no URL or listener: it sends the async log after the
                        // token check and ends here. A log waiting for a sync access (a failed
                        // POST or PUT, or a timer that found the queue busy) goes before this request.
                        if(QueuedRequest.TYPE_FLASH_ASYNCLOG == request.type || mASyncLogger.isNeedingSyncAccess()) {
                            mASyncLogger.syncFlash(mRestfulClient);
                        }
                        if(QueuedRequest.TYPE_FLASH_ASYNCLOG == request.type) {
                            Timber.i(TAG, "in accessOnMultiThread(), flash async log by TYPE_FLASH_ASYNCLOG");
                            return;
                        }

                        // Login uses mURLLogin with the caller's params, ignores request.url and
                        // returns without touching the store, so login responses are never cached.
                        if(QueuedRequest.TYPE_LOGIN == request.type) { /** ログインリクエストの場合 */
                            try {
                                // The response is returned as OAuthResponseModel and cast to T in
                                // onLoad. requestLogin restricts T to OAuthResponseModel
                                // subclasses.
                                final OAuthResponseModel oAuthResponseModel = mRestfulClient.login(mURLLogin, mOAuthClientId, mOAuthClientSecret, request.params);
                                if (null != request.listener) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            request.listener.onLoad(mURLLogin, (T) oAuthResponseModel);
                                        }
                                    });
                                }
                            } catch (final Exception e) {
                                Timber.e(TAG, e.getMessage(), e);
                                if (null != request.listener) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // 0 is passed because this catch also handles errors
                                            // that carry no HTTP status.
                                            request.listener.onFailAccess(mURLLogin, e.getMessage(), 0, request.isPostMethod || request.isPutMethod || request.isPostLTSVMethod);
                                        }
                                    });
                                }
                            }
                            return;
                        }

                        // The cache is cleared only after the logout call succeeds. If it fails,
                        // cached data for the old session stays.
                        if(QueuedRequest.TYPE_LOGOUT == request.type) { /** ログアウトリクエストの場合 */
                            try {
                                final BaseCacheModel baseCacheModel = mRestfulClient.logout(mURLLogout, mOAuthClientId, mOAuthClientSecret);
                                // 全てのキャッシュを削除する
                                clearAllCache();
                                if (null != request.listener) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            request.listener.onLoad(mURLLogout, (T) baseCacheModel);
                                        }
                                    });
                                }
                            } catch (final Exception e) {
                                Timber.e(TAG, e.getMessage(), e);
                                if (null != request.listener) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            request.listener.onFailAccess(mURLLogout, e.getMessage(), 0, request.isPostMethod || request.isPutMethod || request.isPostLTSVMethod);
                                        }
                                    });
                                }
                            }
                            return;
                        }

                        // Uses mURLUnregister, which is null when the eight-argument getInstance
                        // built the singleton.
                        if(QueuedRequest.TYPE_UNREGISTER == request.type) { /** 退会リクエストの場合 */
                            try {
                                final BaseCacheModel baseCacheModel = mRestfulClient.unregister(mURLUnregister, mOAuthClientId, mOAuthClientSecret);
                                // 全てのキャッシュを削除する
                                clearAllCache();
                                if (null != request.listener) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            request.listener.onLoad(mURLUnregister, (T) baseCacheModel);
                                        }
                                    });
                                }
                            } catch (final Exception e) {
                                Timber.e(TAG, e.getMessage(), e);
                                if (null != request.listener) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            request.listener.onFailAccess(mURLUnregister, e.getMessage(), 0, request.isPostMethod || request.isPutMethod || request.isPostLTSVMethod);
                                        }
                                    });
                                }
                            }
                            return;
                        }
                    }
                }
                // Runs only after the token step, since cache-clear requests are not nonToken.
                // clearBefore(now) removes each entry whose limit is below the current time.
                if(QueuedRequest.TYPE_CACHECLEAR == request.type) {
                    clearBefore(new Date(now));
                    return;
                }
                // Only the GET path fills lifelimit from the response model. POST and PUT leave it
                // null, so the decoded object keeps its own value.
                String lifelimit = null;
                String jsonString = "";
                // The flags are tested in a fixed order, and a request with none of them set is a
                // GET, token-based or not according to nonToken.
                if (request.isPostLTSVMethod) { /** TSVをPOSTする場合 */
                    jsonString = mRestfulClient.postLTSV(request.url, request.params);
                } else if (request.isPostLogMethod) { /** ログをPOSTする場合 */
                    jsonString = mRestfulClient.postLog(request.url, request.params);
                } else if (request.isPostMethod) { /** postを使う場合 */
                    jsonString = mRestfulClient.post(request.url, request.params);
                } else if (request.isPutMethod) { /** putを使う場合 */
                    jsonString = mRestfulClient.put(request.url, request.params);
                } else {
                    HttpResponseModel httpResponseModel;
                    if(request.nonToken) {
                        httpResponseModel = mRestfulClient.getResponseNonToken(request.url);
                    }else {
                        httpResponseModel = mRestfulClient.getResponse(request.url);
                    }
                    jsonString = httpResponseModel.getJsonString();
                    lifelimit = httpResponseModel.getLifelimit();
                    Timber.d(TAG, "max-age:" + lifelimit);
                }
                Timber.d("from " + urlName + ", got new jsonString: " + jsonString);
                // JSONIC maps the body onto the caller's class. A decode error goes to the generic
                // catch and is reported with code 0.
                final T jsonObject = JSON.decode(jsonString, pojoClass);
                Timber.d("from " + urlName + ", decoded JSON: " + jsonObject);

                // The GET lifelimit overrides whatever the decoded body set, and it decides below
                // whether and how long the response is stored.
                if (null != lifelimit) {
                    jsonObject.setLifelimit(lifelimit);
                }

                // The callback is posted before storing, so it may run before updateCache has
                // committed.
                if (null != request.listener) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            request.listener.onLoad(url, jsonObject);
                        }
                    });
                }

                // Read back after the possible override. "" and "0" both mean the response is not
                // stored.
                lifelimit = jsonObject.getLifelimit();
                if("".equals(lifelimit) || "0".equals(lifelimit)) { /** レスポンス上で期限が"0"のもの、""のものは対象外 */
                    return;
                }

                // Checked after the callback, so nonCache responses are still delivered and are
                // only kept out of the store.
                if (request.nonCache) { /** キャッシュ対象外 */
                    return;
                }

                Timber.i(TAG, "caching: " + url);
                // The model converts its lifelimit text to the epoch-millisecond limit that the
                // hit test compares with now.
                final long newLimit = jsonObject.getLifeLimitInLong();
                Timber.i(TAG, "lifelimit: " + lifelimit + ", in long: " + newLimit);

                updateCache(url, jsonString, newLimit);

            } catch (final HttpResponseException e) {
                // A 503 is retried only while retryCount is above zero. With the count at zero the
                // else branch reports it like any other HTTP error.
                if(0 != request.retryCount && 503 == e.getStatusCode()) {
                    final String message = e.getMessage();
                    Timber.d(TAG, "message : " + message);

                    // The status message carries the response body after the marker "body: ", and
                    // adding 6 skips that marker. Without the marker, body stays null.
                    int index = (null != message) ? message.indexOf("body: ") : -1;
                    final String body = (-1 != index) ? message.substring(index + 6) : null;
                    Map<String, Object> responseBody = null;
                    Boolean isMaintenanceUndergoing = null;
                    try {
                        // If maintenance_undergoing holds a non-Boolean, the cast throws, the
                        // catch sets responseBody to null, and the request is dropped.
                        responseBody = JSON.decode(body);
                        if (null != responseBody) {
                            isMaintenanceUndergoing = (Boolean)responseBody.get("maintenance_undergoing");
                        }
                    } catch (final Exception e2) {
                        Timber.e(TAG, "503 body could not be read", e2);
                        responseBody = null;
                    }
                    // With no readable body the method returns: no retry is scheduled and the
                    // listener is not told.
                    if (null == responseBody) {
                        return;
                    }
                    // A missing or false maintenance flag means the 503 is retried after a delay
                    // taken from delayMillis.
                    if(null == isMaintenanceUndergoing || !isMaintenanceUndergoing) {
                        Timber.e(TAG, "HttpResponseException(StatusCode 503 retry)", e);
                        request.retryCount--;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The retry goes to the first queue even if the request came from
                                // the second, and it keeps its decremented retryCount.
                                mRequestQueue.add(request);
                            }
                        }, delayMillis[request.retryCount]);
                    }else {
                        // During maintenance only a message containing /register_provisional is
                        // passed to the listener. Other 503s in maintenance end here with no
                        // callback.
                        index = message.indexOf("/register_provisional");
                        if (-1 != index) { /** メンテ中のときにregister_provisionalを呼んだとき */
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != request.listener) {
                                        request.listener.onFailAccess(url, e.getMessage(), e.getStatusCode(), request.isPostMethod || request.isPutMethod || request.isPostLTSVMethod);
                                    }
                                }
                            });
                        }
                    }
                } else {
                    // A 401 first refreshes the access token; either way the listener is told.
                    if(401 == e.getStatusCode()) {
                        try {
                            mRestfulClient.getNewAccessToken(mURLRegisterProvisional, mOAuthClientId, mOAuthClientSecret);
                        } catch (final ClientProtocolException e1) {
                            e1.printStackTrace();
                        } catch (final IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    // Any other HTTP status, or a 503 whose retries are used up, reaches the
                    // listener with its real status code.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != request.listener) {
                                request.listener.onFailAccess(url, e.getMessage(), e.getStatusCode(), request.isPostMethod || request.isPutMethod || request.isPostLTSVMethod);
                            }
                        }
                    });
                }
            } catch (final Exception e) {
                // Non-HTTP failures, such as I/O errors, decode errors or an unusable client, are
                // reported with code 0.
                Timber.e(TAG, "Exception: " + e.getMessage(), e);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != request.listener) {
                            request.listener.onFailAccess(url, e.getMessage(), 0, request.isPostMethod || request.isPutMethod || request.isPostLTSVMethod);
                        }
                    }
                });
            }
        }
    }

    /**
     * 暫定ユーザーログイン時のリスナーを設定する
     *
     * @param listener
     */
    public void setOnLoginProvisionalUser(final OnLoginProvisionalUserListener listener) {
        // Replaces any earlier listener, and null turns the notification off. The consumer threads
        // read the field without a lock.
        mOnLoginProvisionalUserListener = listener;
    }

    /**
     * Hands the URL to the async logger's failover list, to be sent by a later flush.
     */
    public void addFailoverAsyncLog(final String url) {
        mASyncLogger.addFailoverLog(url);
    }

    /**
     * Like addFailoverAsyncLog, but the logger marks it for a sync access, so the next token-using
     * request flushes the log before its own work.
     */
    public void addFailoverAsyncLogWithSyncFlag(final String url) {
        mASyncLogger.addFailoverLogWithSyncFlag(url);
    }

    /**
     * One queued unit of work. type routes session, flush and cache-clear requests, while
     * TYPE_NORMAL requests are told apart by the method flags. The fields are public and set only
     * by the constructors, apart from retryCount.
     */
    public class QueuedRequest<T extends BaseCacheModel> {
        /**
         * TYPE_GET, TYPE_POST, TYPE_PUT, TYPE_POSTLTSV and TYPE_POST_LOG are only constructor
         * inputs: the int-type constructors turn them into TYPE_NORMAL plus a method flag, so they
         * never reach accessOnMultiThread.
         */
        public static final int TYPE_NORMAL = 1;
        public static final int TYPE_LOGIN = 2;
        public static final int TYPE_LOGOUT = 3;
        public static final int TYPE_FLASH_ASYNCLOG = 4;
        public static final int TYPE_GET = 5;
        public static final int TYPE_POST = 6;
        public static final int TYPE_PUT = 7;
        public static final int TYPE_POSTLTSV = 8;
        public static final int TYPE_POST_LOG = 9;
        public static final int TYPE_UNREGISTER = 90;
        public static final int TYPE_CACHECLEAR = 99;

        public String url;
        public HashMap<String, String> params;
        public OnLoadListener<T> listener;
        public Class<T> pojoClass;
        public int type;
        public boolean isPostMethod;
        public boolean isPutMethod;
        public boolean isPostLTSVMethod;
        public boolean isPostLogMethod;
        public boolean nonCache;
        public boolean nonToken;
        /**
         * Remaining 503 retries. It is decremented before scheduling and used as the index into
         * delayMillis.
         */
        public int retryCount = 5;

        /**
         * Constructor for session and flush requests with no URL. Any other type throws
         * RuntimeException("unknown type"), and cache and token use stay enabled.
         */
        public QueuedRequest(int type, final Class<T> pojoClass, final HashMap<String, String> params,
                             final OnLoadListener<T> listener) {
            if (QueuedRequest.TYPE_LOGIN != type && QueuedRequest.TYPE_LOGOUT != type && QueuedRequest.TYPE_UNREGISTER != type && QueuedRequest.TYPE_FLASH_ASYNCLOG != type) {
                throw new RuntimeException("unknown type");
            }
            this.pojoClass = pojoClass;
            this.params = params;
            this.listener = listener;
            this.type = type;
            this.nonCache = false;
            this.nonToken = false;
        }

        public QueuedRequest(int type, final Class<T> pojoClass, final HashMap<String, String> params,
                             final OnLoadListener<T> listener, boolean nonCache) {
            if (QueuedRequest.TYPE_LOGIN != type && QueuedRequest.TYPE_LOGOUT != type && QueuedRequest.TYPE_UNREGISTER != type && QueuedRequest.TYPE_FLASH_ASYNCLOG != type) {
                throw new RuntimeException("unknown type");
            }
            this.pojoClass = pojoClass;
            this.params = params;
            this.listener = listener;
            this.type = type;
            this.nonCache = nonCache;
        }

        public QueuedRequest(int type, final Class<T> pojoClass, final HashMap<String, String> params,
                             final OnLoadListener<T> listener, boolean nonCache, boolean nonToken) {
            if (QueuedRequest.TYPE_LOGIN != type && QueuedRequest.TYPE_LOGOUT != type && QueuedRequest.TYPE_UNREGISTER != type && QueuedRequest.TYPE_FLASH_ASYNCLOG != type) {
                throw new RuntimeException("unknown type");
            }
            this.pojoClass = pojoClass;
            this.params = params;
            this.listener = listener;
            this.type = type;
            this.nonCache = nonCache;
            this.nonToken = nonToken;
        }

        /**
         * Boolean-flag constructor: true means POST and false means GET. type is always
         * TYPE_NORMAL and both nonCache and nonToken are false.
         */
        public QueuedRequest(final boolean isPostMethod, final String url, final Class<T> pojoClass,
                             final HashMap<String, String> params, final OnLoadListener<T> listener) {
            this.isPostMethod = isPostMethod;
            this.url = url;
            this.pojoClass = pojoClass;
            this.params = params;
            this.listener = listener;
            this.type = TYPE_NORMAL;
            this.nonCache = false;
            this.nonToken = false;
        }

        public QueuedRequest(final boolean isPostMethod, final String url, final Class<T> pojoClass,
                             final HashMap<String, String> params, final OnLoadListener<T> listener, boolean nonCache) {
            this.isPostMethod = isPostMethod;
            this.url = url;
            this.pojoClass = pojoClass;
            this.params = params;
            this.listener = listener;
            this.type = TYPE_NORMAL;
            this.nonCache = nonCache;
            this.nonToken = false;
        }

        public QueuedRequest(final boolean isPostMethod, final String url, final Class<T> pojoClass,
                             final HashMap<String, String> params, final OnLoadListener<T> listener, boolean nonCache, boolean nonToken) {
            this.isPostMethod = isPostMethod;
            this.url = url;
            this.pojoClass = pojoClass;
            this.params = params;
            this.listener = listener;
            this.type = TYPE_NORMAL;
            this.nonCache = nonCache;
            this.nonToken = nonToken;
        }

        /**
         * Maps TYPE_GET, TYPE_POST and TYPE_PUT to TYPE_NORMAL with the matching flag, and keeps
         * any other type as given, such as TYPE_CACHECLEAR.
         */
        public QueuedRequest(int type, final String url, final Class<T> pojoClass,
                             final HashMap<String, String> params, final OnLoadListener<T> listener) {
            this.url = url;
            this.pojoClass = pojoClass;
            this.params = params;
            this.listener = listener;
            switch (type) {
                case TYPE_GET:
                    this.type = QueuedRequest.TYPE_NORMAL;
                    break;
                case TYPE_POST:
                    this.isPostMethod = true;
                    this.type = QueuedRequest.TYPE_NORMAL;
                    break;
                case TYPE_PUT:
                    this.isPutMethod = true;
                    this.type = QueuedRequest.TYPE_NORMAL;
                    break;
                default:
                    this.type = type;
                    break;
            }
        }

        /**
         * Also maps TYPE_POSTLTSV and TYPE_POST_LOG, then applies nonCache. nonToken keeps its
         * default of false.
         */
        public QueuedRequest(int type, final String url, final Class<T> pojoClass,
                             final HashMap<String, String> params, final OnLoadListener<T> listener, boolean nonCache) {
            this.url = url;
            this.pojoClass = pojoClass;
            this.params = params;
            this.listener = listener;
            switch (type) {
                case TYPE_GET:
                    this.type = QueuedRequest.TYPE_NORMAL;
                    break;
                case TYPE_POST:
                    this.isPostMethod = true;
                    this.type = QueuedRequest.TYPE_NORMAL;
                    break;
                case TYPE_PUT:
                    this.isPutMethod = true;
                    this.type = QueuedRequest.TYPE_NORMAL;
                    break;
                case TYPE_POSTLTSV:
                    this.isPostLTSVMethod = true;
                    this.type = QueuedRequest.TYPE_NORMAL;
                    break;
                case TYPE_POST_LOG:
                    this.isPostLogMethod = true;
                    this.type = QueuedRequest.TYPE_NORMAL;
                    break;
                default:
                    this.type = type;
                    break;
            }
            this.nonCache = nonCache;
        }

        /**
         * Same mapping as the six-argument form, and it also sets nonToken so the request can skip
         * the token block.
         */
        public QueuedRequest(int type, final String url, final Class<T> pojoClass,
                             final HashMap<String, String> params, final OnLoadListener<T> listener, boolean nonCache, boolean nonToken) {
            this.url = url;
            this.pojoClass = pojoClass;
            this.params = params;
            this.listener = listener;
            switch (type) {
                case TYPE_GET:
                    this.type = QueuedRequest.TYPE_NORMAL;
                    break;
                case TYPE_POST:
                    this.isPostMethod = true;
                    this.type = QueuedRequest.TYPE_NORMAL;
                    break;
                case TYPE_PUT:
                    this.isPutMethod = true;
                    this.type = QueuedRequest.TYPE_NORMAL;
                    break;
                case TYPE_POSTLTSV:
                    this.isPostLTSVMethod = true;
                    this.type = QueuedRequest.TYPE_NORMAL;
                    break;
                case TYPE_POST_LOG:
                    this.isPostLogMethod = true;
                    this.type = QueuedRequest.TYPE_NORMAL;
                    break;
                default:
                    this.type = type;
                    break;
            }
            this.nonCache = nonCache;
            this.nonToken = nonToken;
        }
    }
}

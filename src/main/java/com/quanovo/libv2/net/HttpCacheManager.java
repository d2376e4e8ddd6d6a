/*
 * Downloads image URLs on a fixed thread pool and saves each one to a temp file in a single
 * storage directory. It keeps url-to-path mappings in SharedPreferences so later requests are
 * answered from disk. request either reports a stored path at once or adds the caller to a pending
 * download keyed by URL, so concurrent requests share one DownloadTask. The download thread writes
 * the file, then posts to the Handler to record the mapping and notify each waiting listener;
 * failures post removeLiseners instead. checkUpCacheFiles and the two delete methods prune files
 * and mappings.
 */
package com.quanovo.libv2.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import com.quanovo.libv2.net.RestfulClient.OnAccessListener;
import com.quanovo.libv2.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.HttpResponseException;

/**
 * 指定URLから画像をダウンロードし、URLに紐付けて保存するクラス
 */
public class HttpCacheManager {

	private static final String TAG = "HttpCacheManager";

	/**
	 * Keeps the first instance created. This variant uses an app-private directory named cache,
	 * and a later call to either variant does not change the directory or the SD flag.
	 */
	public static HttpCacheManager getInstance(Context context, String prefname, int nThreads) {
		if (sInstance == null) {
			mIsUsingSDCard = false;
			sInstance = new HttpCacheManager(context, prefname, nThreads);
			sStorageDir = sInstance.makeDir("cache", mIsUsingSDCard);
		}
		return sInstance;
	}
	
	public static HttpCacheManager getInstance(Context context, String prefname, 
												int nThreads, String storagePath) {
		
		if (sInstance == null) {
			mIsUsingSDCard = true;
			sInstance = new HttpCacheManager(context, prefname, nThreads);
			// checkStoragePath turns "images" into "/images/", so the directory becomes the
			// external storage root followed by /images/.
			sStorageDir = sInstance.makeDir(Environment.getExternalStorageDirectory() + checkStoragePath(storagePath), mIsUsingSDCard);
		}
		return sInstance;
	}
	
	private static HttpCacheManager sInstance;
	private static File sStorageDir;

	private final ExecutorService mExecutor;
	private final Handler mHandler;
	/**
	 * Maps each downloaded URL to the absolute path of its saved file; request treats the presence
	 * of a key as a cache hit.
	 */
	private final SharedPreferences mHasFiles;
	private final Context mContext;
	/**
	 * URLs with a download in flight, mapped to the listeners waiting for them. An entry exists
	 * from the first request until the download succeeds or fails.
	 */
	private final ConcurrentHashMap<String, ArrayList<OnLoadListener>> mRequests;

	private static volatile boolean mIsUsingSDCard;

	private HttpCacheManager(Context context, String prefname, int nThreads) {
		mContext = context;
		// Created in the constructor, so result and failure callbacks run on the looper of the
		// thread that first calls getInstance.
		mHandler = new Handler();
		mExecutor = Executors.newFixedThreadPool(nThreads);
		mHasFiles = context.getSharedPreferences(prefname, 0);
		mRequests = new ConcurrentHashMap<String, ArrayList<OnLoadListener>>();
	}

	public boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	public boolean isExternalStorageReadOnly() {
		return Environment.MEDIA_MOUNTED_READ_ONLY
				.equals(Environment.getExternalStorageState());
	}

	/**
	 * SDカード、内部ROMのどちらかに保存先ディレクトリを用意するメソッド
	 */
	private File makeDir(String path, boolean isSD) {

		File dir;
		
		if (isSD) {
			dir = new File(path);
		} else {
			dir = mContext.getDir(path, 0);
		}
		// mkdirs is tried only when the path is not already a directory; if creation fails,
		// getInstance throws.
		if(!dir.isDirectory() && !dir.mkdirs()) {
			throw new RuntimeException("Can not create " + path);
		}
		return dir;
	}

	private static String checkStoragePath(String str) {
		if (!str.endsWith("/")) {
			str += "/";
		}
		if (!str.startsWith("/")) {
			str = "/" + str;
		}
		return str;
	}
	
	public interface OnLoadListener {

		public boolean onLoadPath(String url, String path, boolean isUsingSDCard);

		public void onFailDownload(String url, String reason);
	}
	
	public interface OnLoadListener2 extends OnLoadListener {

		public boolean onLoadPath(String url, String path, boolean isCache, boolean isUsingSDCard);
		
		public void onFailDownload(String url, String reason);
	}

	private class DownloadTask implements Runnable {
		
		public DownloadTask(Uri url, OnAccessListener listener) {
			mUrl = url;
			mLisener = listener;
		}
		private final Uri mUrl;
		private final OnAccessListener mLisener;

		@Override
		public void run() {
			
			final String url = mUrl.toString();
			
			Log.d(TAG, "begin to download: [" + url + "]");
			
			try {
				RestfulClient client = new RestfulClient();
				// The stream is handed to mOnAccessListener, which writes the file and notifies
				// listeners; this catch handles only errors raised by the request itself.
				client.get(url, null, mLisener);
			} catch (Exception e) {
				if (e instanceof HttpResponseException) {
					final HttpResponseException error = (HttpResponseException) e;
					Log.e(TAG, error.getMessage(), error);
				} else {
					Log.e(TAG, e.getMessage(), e);
				}
				// Cleanup is posted to the Handler so that changes to mRequests and the callbacks
				// happen on the same thread as on the success path.
				mHandler.post(new Runnable() {

					public void run() {
						removeLiseners(url);
					}
				});
			}
		}
	}
	
	private void removeLiseners(String url) {
		ArrayList<OnLoadListener> listeners = mRequests.remove(url);
		if (listeners != null) {
			for (OnLoadListener listener : listeners) {
				listener.onFailDownload(url, "HTTP not success");
			}
		}
	}

	
	private final OnAccessListener mOnAccessListener = new OnAccessListener() {
		
		@Override
		public void onAccess(BufferedInputStream bis, final String url) {
			
			final File path;
			try {
				// Each download gets a unique temp name with the prefix tempimage_, so repeated
				// downloads of the same URL never collide but each leaves its own file.
				path = File.createTempFile("tempimage_", "", sStorageDir);
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(path));
				byte[] buffer = new byte[1024];
				long total = 0;
				int len = bis.read(buffer);
				while (len != -1) {
					// Data is copied in 1024-byte chunks until read returns -1; total is used only
					// for the log line.
					total += len;
					bos.write(buffer, 0, len);
					len = bis.read(buffer);
				}
				bos.close();
				Log.d(TAG, "download finished from " + url + " : " + total + " bytes.");
				mHandler.post(new Runnable() {

					public void run() {
						Editor e = mHasFiles.edit();

						e.putString(url, path.toString());
						e.commit();

						// The entry is removed before listeners are notified, so a request made
						// inside a callback finds the URL in mHasFiles and is answered from disk.
						ArrayList<OnLoadListener> listeners = mRequests
								.remove(url);
						if (listeners != null) {
							for (OnLoadListener listener : listeners) {
								listener.onLoadPath(url, path.toString(),
										mIsUsingSDCard);
								
								// An OnLoadListener2 receives both overloads: first the
								// three-argument call, then the four-argument one with isCache
								// false.
								if(listener instanceof OnLoadListener2) {
									OnLoadListener2 l2 = (OnLoadListener2) listener;
									l2.onLoadPath(url, path.toString(), false, mIsUsingSDCard);
								}
							}
							
						}
					}
				});

			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
				mHandler.post(new Runnable() {

					public void run() {
						removeLiseners(url);
					}
				});
			}
		}
	};
	
	/**
	 * 保存先ファイルが存在しなくなったキャッシュ登録を削除する
	 */
	public void checkUpCacheFiles() {
		
		// Commits one removal for each missing file; entries with empty paths are left alone.
		Map<String, ?> allFiles = mHasFiles.getAll();
		Set<String> keys = allFiles.keySet();
		for (String key : keys) {
			String path = (String) allFiles.get(key);
			if (path == null || path.equals(""))
				continue;
			File file = new File(path);
			if (!file.exists()) {
				Editor e = mHasFiles.edit();
				e.remove(key);
				e.commit();
			}
		}
	}

	/**
	 * Deletes files last modified before now minus disableElapsed; for example, 3600000 removes
	 * files untouched for over an hour. It also drops entries whose file is already gone, keeps
	 * entries with empty paths, and commits all removals together at the end.
	 */
	public synchronized void deleteCacheBefore(long disableElapsed) {
		
		long now = System.currentTimeMillis();
		long nowUnit = now - disableElapsed;

		Map<String, ?> allFiles = mHasFiles.getAll();
		Set<String> keys = allFiles.keySet();
		String path;
		File file;
		Editor editor = mHasFiles.edit();
		for (String key : keys) {
			path = (String) allFiles.get(key);
			Log.d(TAG, "delete target cache file: " + path);
			if (path == null || path.equals("")) {
				continue;
			}
			file = new File(path);
			Log.d(TAG, "delete target cache file: " + path);
			if (file.exists()) {
				if (file.lastModified() < nowUnit) {
					file.delete();
					editor.remove(key);
				}
			} else {
				editor.remove(key);
			}
		}
		editor.commit();
	}

	/**
	 * Entries with null or empty paths are skipped and stay registered; every other entry is
	 * removed, whether or not its file existed.
	 */
	public synchronized void deleteAllCache() {

		Map<String, ?> allFiles = mHasFiles.getAll();
		Set<String> keys = allFiles.keySet();
		String path;
		File file;
		Editor editor = mHasFiles.edit();
		for (String key : keys) {
			path = (String) allFiles.get(key);
			Log.d(TAG, "delete target cache file: " + path);
			if (path == null || path.equals("")) {
				continue;
			}
			file = new File(path);
			if (file.exists()) {
				file.delete();
			}
			editor.remove(key);
		}
		editor.commit();
	}

	public int countCacheFiles() {

		// Counts every stored entry, including those whose file is gone unless checkUpCacheFiles
		// ran first.
		return mHasFiles.getAll().size();
	}

	/**
	 * 画像のダウンロードリクエストを受け取るメソッド
	 */
	public void request(final String url, OnLoadListener listener) {
		
		// A cache hit needs a non-null listener and is reported synchronously on the calling
		// thread; an OnLoadListener2 also gets the four-argument call with isCache true.
		if (mHasFiles.contains(url) && listener != null) {
			
			listener.onLoadPath(url, mHasFiles.getString(url, null), mIsUsingSDCard);
			if(listener instanceof OnLoadListener2) {
				OnLoadListener2 l2 = (OnLoadListener2) listener;
				l2.onLoadPath(url, mHasFiles.getString(url, null), true, mIsUsingSDCard);
			}
		} else if (url != null && !"".equals(url)) {

			Uri uri = Uri.parse(url);
			String lastPathSegment = uri.getLastPathSegment();
		
			String filename = lastPathSegment != null ? lastPathSegment.toLowerCase() : null;
			
			// Only URLs whose last path segment ends in .png, .jpg, .jpeg or .gif, in any letter
			// case, are downloaded. The query is not part of the segment, so "a.PNG?x=1" is
			// accepted.
			if (uri != null && lastPathSegment != null && filename != null
					&& (filename.endsWith(".png") || filename.endsWith(".jpg")
							|| filename.endsWith(".jpeg") || filename.endsWith(".gif"))) {
				
				// A further request for a URL already downloading only adds its listener, so one
				// DownloadTask serves all of them.
				if (mRequests.containsKey(url)) {
					mRequests.get(url).add(listener);
				} else {
					ArrayList<OnLoadListener> listeners = new ArrayList<OnLoadListener>();
					listeners.add(listener);
					mRequests.put(url, listeners);
					
					mExecutor.execute(new DownloadTask(uri, mOnAccessListener));
				}
				
				Log.d(TAG, "queued:" + url);
				
			} else {
				Log.d(TAG, "reject:" + url);
				listener.onFailDownload(url, "URL do not have image file(.png or .jpg or .jpeg or .gif)");
			}
		} else {
			Log.d(TAG, "reject:" + url);
			listener.onFailDownload(url, "URL is empty");
		}
	}
	
	public void shutdown() {
		
		// Stops accepting tasks; a later request that needs a download makes execute throw
		// RejectedExecutionException, while cache hits still work.
		mExecutor.shutdown();
	}
}

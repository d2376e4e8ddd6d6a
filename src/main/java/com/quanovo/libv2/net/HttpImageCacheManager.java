/*
 * Keeps a table from image URL to the views and listeners waiting for that image, and asks a
 * shared HttpCacheManager to fetch each URL into a file. When a download finishes, the callback
 * decodes the file and, for each waiting receiver, either hands the bitmap to its listener or sets
 * it on the ImageView, then drops the URL's entry. Before a request is queued, the URL may be
 * rewritten with a size suffix chosen from the screen width. Views are tagged with their URL at
 * request time, so a reused view that now shows another URL is not overwritten.
 */
package com.quanovo.libv2.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.quanovo.libv2.util.Log;
import com.quanovo.libv2.util.URLBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class HttpImageCacheManager {
	private static final String TAG = "HttpImageCacheManager";
	private static final int THREAD_POOL_SIZE = 3;
	private final HttpCacheManager mHCM;

	// HashMap from image url to image binder
	private final HashMap<String, ArrayList<ImageRequestSet>> mRequestedUrlAndReceivers;

	/**
	 * Width classes in pixels, each with a file-name suffix; Undefined leaves URLs unchanged.
	 */
	public static enum ImageSize {
		Undefined(-1, ""), XS(160, "_xs"), S(320, "_s"), M(640, "_m"), L(1280,
				"_l");

		private final int width;
		private final String suffix;

		ImageSize(int width, String suffix) {
			this.width = width;
			this.suffix = suffix;
		}

		public int getWidth() {
			return width;
		}

		public String getSuffix() {
			return suffix;
		}

		/**
		 * Appends this size's suffix to the URL's file name through URLBuilder, unless the name
		 * already ends with any size's suffix; a name ending in "_s" is returned as is even when
		 * this size is L.
		 */
		public String convert(String url) {
			if (equals(Undefined))
				return url;
			URLBuilder builder = new URLBuilder(url);
			for (ImageSize is : ImageSize.values()) {
				if (is.equals(Undefined))
					continue;
				if (builder.getFileName().endsWith(is.getSuffix()))
					return url;
			}
			builder.setFileName(builder.getFileName() + getSuffix());
			return builder.toString();
		}

		private static ImageSize[] valuesOrderBySize = null;

		/**
		 * Builds the width-sorted array once and caches it; synchronized so concurrent first calls
		 * don't race on the cache. Widths are distinct, so the TreeSet drops nothing and the order
		 * is Undefined, XS, S, M, L.
		 */
		public static synchronized ImageSize[] valuesOrderBySize() {
			if (valuesOrderBySize != null)
				return valuesOrderBySize;
			Set<ImageSize> set = new TreeSet<ImageSize>(
					new Comparator<ImageSize>() {
						@Override
						public int compare(ImageSize lhs, ImageSize rhs) {
							return lhs.getWidth() - rhs.getWidth();
						}
					});
			for (ImageSize is : ImageSize.values()) {
				set.add(is);
			}
			return (valuesOrderBySize = set.toArray(new ImageSize[] {}));
		}
	}

	private BitmapFactory.Options mOptions;
	/**
	 * Stays Undefined unless auto-detection finds a class or setImageSize is called; it only
	 * affects requests made afterwards.
	 */
	private ImageSize imageSize = ImageSize.Undefined;
	private Context context;

	/**
	 * One waiting receiver for a URL; any field may be null, and a request without an image relies
	 * on its listener alone.
	 */
	private class ImageRequestSet {
		public ImageView image = null;
		public View progress = null;
		public Animation animation = null;
		public OnLoadImageListener listener;
	}

	private final HttpCacheManager.OnLoadListener mListener = new HttpCacheManager.OnLoadListener2() {

		@Override
		public boolean onLoadPath(String url, String path, boolean loadedFromMemory,
				boolean isHideErrorDialog) {
			ArrayList<ImageRequestSet> reqs = mRequestedUrlAndReceivers.get(url);
			if (null != reqs) {
				for (ImageRequestSet req : reqs) {
					if (null != req.image) {
						// The tag was set to the converted URL in request, so a mismatch means the
						// view was given another URL since.
						final String checkUrl = (String) req.image.getTag();
						Log.d(TAG, "downloaded url: "+url+", checkUrl: "+checkUrl);
						if (url.equals(checkUrl)) {
							// FIXME:
							// Resize or compress images whose resolution is
							// unnecessarily high
							Bitmap bitmap = BitmapFactory.decodeFile(path,
									mOptions);
							// The file is decoded again for every matching receiver.
							if (null == req.listener 
									|| false == req.listener.onLoadImage(bitmap,
											loadedFromMemory, url, req.image,
											req.progress, req.animation)) {
								if (null != req.progress) {
									req.progress
											.setVisibility(ImageView.INVISIBLE);
								}
								req.image.setImageBitmap(bitmap);
								req.image.setVisibility(ImageView.VISIBLE);
								// Animates only on a real download, not when the image came from
								// memory.
								if (null != req.animation
										&& !loadedFromMemory) {
									req.image.setAnimation(req.animation);
								}
								Log.d(TAG, "image set and visible");
							} else {
								break;
							}
						} else {
							// A reused view gets its listener's failure callback; without a
							// listener it is left untouched.
							if (null == req.listener
									|| false == req.listener.onFailDownload(
											url, req.image, req.progress,
											req.animation)) {
								Log.d(TAG, "This ImageView is used by other image's URL");
							} else {
								break;
							}
						}
					} else {
						// A receiver with no view and no listener has nothing to deliver to, so
						// nothing is decoded for it.
						if (null == req.listener) {
							continue;
						}

						// FIXME:
						// Resize or compress images whose resolution is
						// unnecessarily high
						Bitmap bitmap = BitmapFactory.decodeFile(path, mOptions);
						if (null == req.listener 
								|| false == req.listener.onLoadImage(bitmap,
										loadedFromMemory, url, req.image,
										req.progress, req.animation)) {
							continue;
						} else {
							break;
						}
					}
				}
				mRequestedUrlAndReceivers.remove(url);
			}
			return true;
		}

		@Override
		public void onFailDownload(String url, String message) {
			Log.d(TAG, "stoped loading: "+url+", why:"+message);
			ArrayList<ImageRequestSet> reqs = mRequestedUrlAndReceivers.remove(url);
			if (null != reqs) {
				for (ImageRequestSet req : reqs) {
					if (null == req.listener 
							|| false == req.listener.onFailDownload(url,
									req.image, req.progress, req.animation)) {
						;
					} else {
						break;
					}
				}
			}
		}

		@Override
		public boolean onLoadPath(String url, String path, boolean loadedFromMemory) {
			return false;
		}
	};

	public HttpImageCacheManager(Context context, boolean isSizeAutoDetected,
			int threadPoolSize) {
		this.context = context;
		mHCM = HttpCacheManager.getInstance(context, "image_cache",
				threadPoolSize);
		mRequestedUrlAndReceivers = new HashMap<String, ArrayList<ImageRequestSet>>();

		// Picks the smallest class at least as wide as the screen: a 720 px screen gets L (1280),
		// a 320 px screen gets S. A screen wider than 1280 px leaves imageSize Undefined, so URLs
		// are not converted.
		if (isSizeAutoDetected) {
			try {
				Display display = ((WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay();
				int device_width = display.getWidth();

				for (ImageSize is : ImageSize.valuesOrderBySize()) {
					if (is.getWidth() >= device_width) {
						imageSize = is;
						break;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Log.d(TAG, ex.getMessage());
			}

		}

		// RGB_565 stores two bytes per pixel and drops alpha; inDensity marks decoded bitmaps with
		// the screen's density.
		mOptions = new BitmapFactory.Options();
		mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		mOptions.inPurgeable = true;
		mOptions.inDensity = context.getResources().getDisplayMetrics().densityDpi;
	}

	public HttpImageCacheManager(Context context) {
		this(context, true, THREAD_POOL_SIZE);
		this.context = context;
	}

	public HttpImageCacheManager(Context context, int poolSize) {
		this(context, true, poolSize);
		this.context = context;
	}

	public HttpImageCacheManager(Context context, boolean isSizeAutoDetected) {
		this(context, isSizeAutoDetected, THREAD_POOL_SIZE);
		this.context = context;
	}

	public void deleteCacheBefore(int days) {
		// The 1000L makes the product a long, so 30 days becomes 2,592,000,000 ms without int
		// overflow.
		mHCM.deleteCacheBefore(1000L * 60 * 60 * 24 * days);
	}

	public void deleteAllCache() {
		mHCM.deleteAllCache();
	}

	public ImageSize getImageSize() {
		return imageSize;
	}

	public void setImageSize(ImageSize imageSize) {
		this.imageSize = imageSize;
	}

	public void request(String url) {
		request(url, null, null, null, null, true);
	}

	public void request(String url, boolean isAutoConvert) {
		request(url, null, null, null, null, isAutoConvert);
	}

	public void request(String url, OnLoadImageListener listener) {
		request(url, null, null, null, listener, true);
	}

	public void request(String url, OnLoadImageListener listener,
			boolean isAutoConvert) {
		request(url, null, null, null, listener, isAutoConvert);
	}

	public void request(String url, ImageView image) {
		request(url, image, null, null, null, true);
	}

	public void request(String url, ImageView image, boolean isAutoConvert) {
		request(url, image, null, null, null, isAutoConvert);
	}

	public void request(String url, ImageView image, OnLoadImageListener listener) {
		request(url, image, null, null, listener, true);
	}

	public void request(String url, ImageView image,
			OnLoadImageListener listener, boolean isAutoConvert) {
		request(url, image, null, null, listener, isAutoConvert);
	}

	public void request(String url, ImageView image, View progress) {
		request(url, image, progress, null, null, true);
	}

	public void request(String url, ImageView image, View progress,
			boolean isAutoConvert) {
		request(url, image, progress, null, null, isAutoConvert);
	}

	public void request(String url, ImageView image, View progress,
			OnLoadImageListener listener) {
		request(url, image, progress, null, listener, true);
	}

	public void request(String url, ImageView image, View progress,
			OnLoadImageListener listener, boolean isAutoConvert) {
		request(url, image, progress, null, listener, isAutoConvert);
	}

	public void request(String url, ImageView image, int animationResId) {
		// This and the other int-resource overloads without a flag go through the overload that
		// passes isAutoConvert as true.
		request(url, image, null, animationResId, null);
	}

	public void request(String url, ImageView image, int animationResId,
			boolean isAutoConvert) {
		request(url, image, null, animationResId, null, isAutoConvert);
	}

	public void request(String url, ImageView image, int animationResId,
			OnLoadImageListener listener) {
		request(url, image, null, animationResId, listener);
	}

	public void request(String url, ImageView image, int animationResId,
			OnLoadImageListener listener, boolean isAutoConvert) {
		request(url, image, null, animationResId, listener, isAutoConvert);
	}

	public void request(String url, ImageView image, View progress,
			int animationResId) {
		request(url, image, progress, animationResId, null);
	}

	public void request(String url, ImageView image, View progress,
			int animationResId, boolean isAutoConvert) {
		request(url, image, progress, animationResId, null, isAutoConvert);
	}

	public void request(String url, ImageView image, View progress,
			int animationResId, OnLoadImageListener listener) {
		// The animation is loaded from the resource with the stored context at request time.
		request(url, image, progress, AnimationUtils.loadAnimation(context,
				animationResId), listener, true);
	}

	public void request(String url, ImageView image, View progress,
			int animationResId, OnLoadImageListener listener, boolean isAutoConvert) {
		request(url, image, progress, AnimationUtils.loadAnimation(context,
				animationResId), listener, isAutoConvert);
	}

	public void request(String url, ImageView image, View progress,
			Animation anim, OnLoadImageListener listener, boolean isAutoConvert) {
		// A null URL is ignored: no view is tagged and no progress is shown.
		if (null == url)
			return;

		// Conversion happens before tagging, so the tag, the map key and the URL reported by the
		// callback all match.
		if (isAutoConvert) {
			url = imageSize.convert(url);
		}

		if (null != progress) {
			// The progress view is shown at once; the default handling hides it on success.
			progress.setVisibility(View.VISIBLE);
		}

		if (null != image) {
			image.setTag(url);
		}

		ImageRequestSet newRequest = new ImageRequestSet();
		newRequest.image = image;
		newRequest.progress = progress;
		newRequest.animation = anim;
		newRequest.listener = listener;

		addReceivers(url, newRequest);
	}

	private void addReceivers(String url, ImageRequestSet request) {
		// Keyed by the converted URL, so the same image requested with and without conversion gets
		// two entries.
		ArrayList<ImageRequestSet> receivers = mRequestedUrlAndReceivers
				.get(url);

		if (null != receivers) {

			boolean isContained = false;
			Iterator<ImageRequestSet> iterator = receivers.iterator();

			while (iterator.hasNext()) {
				ImageRequestSet next = iterator.next();
				// Dedup is by ImageView identity; listener-only requests (null image) are always
				// kept. The download is requested again regardless.
				if (null != request.image && next.image == request.image) {
					isContained = true;
					break;
				}
			}

			if (!isContained) {
				receivers.add(request);
			}
		} else {
			receivers = new ArrayList<HttpImageCacheManager.ImageRequestSet>();
			receivers.add(request);
			mRequestedUrlAndReceivers.put(url, receivers);
		}

		mHCM.request(url, mListener);
	}

	public void shutdown() {
		mHCM.shutdown();
	}

	/**
	 * Each callback returns true to claim the event and stop delivery to later receivers of the
	 * same URL, or false to let the default handling run.
	 */
	public static interface OnLoadImageListener {
		boolean onLoadImage(Bitmap bitmap, boolean loadedFromMemory,
				String url, ImageView image, View progress, Animation animation);

		boolean onFailDownload(String url, ImageView image, View progress,
				Animation animation);

	}
}

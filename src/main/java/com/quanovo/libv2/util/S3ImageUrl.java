/*
 * Rewrites an image URL so its filename carries a size suffix before the extension, keeping
 * scheme, host, query and fragment; the three wrappers pick _s, _m or _l.
 */
package com.quanovo.libv2.util;

import android.net.Uri;

import java.util.List;

public class S3ImageUrl {

	private final static String TAG = "S3ImageUrl";
	
	public static String changeToThumbImage(String imageUrl) {
		return changeFilenameSuffixInUrl(imageUrl, "_s");
	}
	
	public static String changeToDefaultImage(String imageUrl) {
		return changeFilenameSuffixInUrl(imageUrl, "_m");
	}
	
	public static String changeToHighImage(String imageUrl) {
		return changeFilenameSuffixInUrl(imageUrl, "_l");
	}
	
	public static String changeFilenameSuffixInUrl(String imageUrl, String suffix) {
		Log.d(TAG, "base image: " + imageUrl);
		Uri uri = Uri.parse(imageUrl);
		// imageUrl must have at least one path segment, since filename is dereferenced below.
		String filename = uri.getLastPathSegment();
		List<String> pathSegments = uri.getPathSegments();
		StringBuilder urlBuilder = new StringBuilder();
		for (String string : pathSegments) {
			if (!string.equals(filename)) {
				urlBuilder.append(string);
				urlBuilder.append("/");
			}
		}
		// A filename without a dot gets the suffix appended at its end.
		int lastDotIndex = filename.lastIndexOf(".");
		if (lastDotIndex < 0) lastDotIndex = filename.length();
		// lastIndexOf picks the final dot, e.g. a/b/photo.v2.jpg with _s becomes
		// a/b/photo.v2_s.jpg.
		String extension = filename.substring(lastDotIndex);
		String changedFilename = filename.substring(0, lastDotIndex) + suffix + extension;
		Log.d(TAG, "changedFilename: " + changedFilename);
		
		urlBuilder.append(changedFilename);
		
		// buildUpon copies every part of the original URI, and only the path is replaced.
		Uri.Builder uriBuilder = uri.buildUpon();
		uriBuilder.path(urlBuilder.toString());
		return uriBuilder.build().toString();
	}
}

package com.quanovo.libv2.util;

/**
 * Splits a URL around the file name of its path, so the name can be changed while the
 * extension, the rest of the path, the query and the fragment stay as they were.
 * "http://host/a/photo.jpg?x=1" gives the file name "photo", and setFileName("photo_m") gives
 * "http://host/a/photo_m.jpg?x=1".
 */
public class URLBuilder {

	private final String mPrefix;
	private String mFileName;
	private final String mExtension;
	private final String mSuffix;

	public URLBuilder(String url) {
		// The path ends at the query or the fragment, whichever comes first.
		int end = url.length();
		int query = url.indexOf('?');
		if (query >= 0)
			end = query;
		int fragment = url.indexOf('#');
		if (fragment >= 0 && fragment < end)
			end = fragment;

		// With no slash before end, lastIndexOf gives -1, start is 0, and everything before end is
		// the name.
		int start = url.lastIndexOf('/', end - 1) + 1;
		String name = url.substring(start, end);
		// A name without a dot has no extension.
		int dot = name.lastIndexOf('.');
		if (dot < 0)
			dot = name.length();

		mPrefix = url.substring(0, start);
		mFileName = name.substring(0, dot);
		// The extension keeps its dot and only the last dot counts: "a.tar.gz" gives the name
		// "a.tar" and the extension ".gz".
		mExtension = name.substring(dot);
		mSuffix = url.substring(end);
	}

	/**
	 * The file name without its extension.
	 */
	public String getFileName() {
		return mFileName;
	}

	public void setFileName(String fileName) {
		mFileName = fileName;
	}

	@Override
	public String toString() {
		return mPrefix + mFileName + mExtension + mSuffix;
	}
}

/*
 * A Timber debug tree that writes to Logcat, dropping untagged messages and any whose tag was
 * passed to ignore. When link display is on it appends a " (File:line)" caller suffix. Messages
 * shorter than 4000 characters go out in one call. Longer ones are split at newlines and into
 * 4000-character chunks, and the caller suffix is printed as its own final line. mCallerInfo
 * carries the suffix from log to printMultipleLines.
 */
package com.quanovo.libv2.log;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Logclassを拡張した{@link Timber.DebugTree}
 * @see Timber.DebugTree
 *
 */
public class ExtDebugTree extends Timber.DebugTree {

	/**
	 * Chunk size for one Log call. Messages this long or longer go through printMultipleLines.
	 */
	private static final int MAX_LOG_LENGTH = 4000;
	private static final String CALLER_INFO_FORMAT = " (%s:%s)";

	private boolean mShowLink = true;//logcatで出力にリンクを付けるかどうか
	
	private ArrayList<String> mIgnoredTags;
	private String mCallerInfo;
	
	public ExtDebugTree(){
		mIgnoredTags = new ArrayList<String>();
	}
	
	@Override
	protected void log(int priority, String tag, String message, Throwable t) {
		if(tag != null){
			if(!mIgnoredTags.contains(tag)){
				// When links are off, mCallerInfo keeps whatever value it had before.
				if(mShowLink) mCallerInfo = getCallerInfo(new Throwable().getStackTrace());
				if (message.length() < MAX_LOG_LENGTH) {
					printSingleLine(priority, tag, message + mCallerInfo);
				} else {
					printMultipleLines(priority, tag, message);
				}
			}
		}
	}
	
	/**
	 * Example: a 9000-character message with no newlines prints chunks 0-4000, 4000-8000 and
	 * 8000-9000.
	 */
	private void printMultipleLines(int priority, String tag, String message) {
		int length = message.length();
		int newline, i = 0, end;
		while (i < length) {
			newline = message.indexOf('\n', i);
			newline = newline != -1 ? newline : length;
			do {
				// A chunk ends at the next newline or after 4000 characters, whichever comes
				// first.
				end = Math.min(newline, i + MAX_LOG_LENGTH);
				printSingleLine(priority, tag, message.substring(i, end));
				i = end;
			} while (i < newline);

			// Steps past the newline so it is not printed.
			i++;
		}
		
		//show caller only when log has a tag.
		if( mShowLink && !TextUtils.isEmpty(mCallerInfo) ){
			printSingleLine(priority, tag, mCallerInfo);
		}

	}

	private void printSingleLine(int priority, String tag, String message) {
		if (priority == Log.ASSERT) {
			Log.wtf(tag, message);
		} else {
			Log.println(priority, tag, message);
		}
	}

    private String getCallerInfo(StackTraceElement[] elements) {
        // Index 5 of the trace captured in log is taken as the calling frame. Traces of five or
        // fewer frames give an empty suffix.
        if (elements == null || elements.length <= 5) return "";
        return formatForLogCat(elements[5]);
    }

    private static String formatForLogCat(StackTraceElement e) {
	    String cn = e.getClassName();
	    return String.format(CALLER_INFO_FORMAT, e.getFileName(), e.getLineNumber());
    }

	public void ignore(String string) {
		mIgnoredTags.add(string);
	}
	
	/**
	 * ログ出力にリンクを設けるかどうか<br>
	 * 基本的には自由に設定してください
	 * @param showLink
	 */
	public void setShowLink(boolean showLink) {
		this.mShowLink = showLink;
	}
	
}

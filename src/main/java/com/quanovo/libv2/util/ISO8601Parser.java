package com.quanovo.libv2.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * ISO8601のフォーマットのStringをjava.util.Dateオブジェクトへパースして返す<br>
 * 以下のフォーマットに対応
 * <li>yyyy-MM-dd'T'HH:mm:ssZ
 * 
 */
public class ISO8601Parser {

	private static final String TAG = "ISO8601Parser";

	public static Date parse(String dateStr) {
		// 例: 2012-05-07T15:32:00+0900
		if (dateStr == null) {
			return null;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());

		try {
			Log.d(TAG, "dateString: " + dateStr);
			Date date = sdf.parse(dateStr);
			Log.d(TAG, "parsed: " + date.toLocaleString());
			return date;
		} catch (ParseException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		// Returns null for a missing or unparsable date, so callers must check.
		return null;
	}

}

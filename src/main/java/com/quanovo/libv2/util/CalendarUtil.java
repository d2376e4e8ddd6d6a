/*
 * Formats a Date in the device's default time zone, either as a Japanese year-month-day string or
 * as the single kanji for its weekday.
 */
package com.quanovo.libv2.util;

import java.util.Calendar;
import java.util.Date;

public class CalendarUtil {

	// 年月日を日本語表記の文字列で返す
	public static String getDateString(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		StringBuilder builder = new StringBuilder();
		builder.append(calendar.get(Calendar.YEAR));
		builder.append("年");
		// Calendar.MONTH counts from 0, so May gives 4 and is printed as 5; no zero padding is
		// added, e.g. 2012-05-07 becomes 2012年5月7日.
		builder.append(calendar.get(Calendar.MONTH) + 1);
		builder.append("月");
		builder.append(calendar.get(Calendar.DAY_OF_MONTH));
		builder.append("日");

		return builder.toString();
	}

	// 曜日を文字列で返す
	public static String getWeekStirng(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		String weekString;
		switch (calendar.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.SUNDAY:
			weekString = "日";
			break;
		case Calendar.MONDAY:
			weekString = "月";
			break;
		case Calendar.TUESDAY:
			weekString = "火";
			break;
		case Calendar.WEDNESDAY:
			weekString = "水";
			break;
		case Calendar.THURSDAY:
			weekString = "木";
			break;
		case Calendar.FRIDAY:
			weekString = "金";
			break;
		case Calendar.SATURDAY:
			weekString = "土";
			break;
		default:
			// DAY_OF_WEEK always yields SUNDAY to SATURDAY, so this branch only completes the
			// switch.
			throw new RuntimeException("out of week index");
		}
		return weekString;
	}
}

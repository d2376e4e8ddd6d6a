/*
 * Turns a Date into Japanese text in two ways. getDateString reads the fields from a Calendar in
 * the default time zone and adds the weekday kanji from getWeekStirng. getDateStringSDF applies
 * DATE_PATTERN through SimpleDateFormat instead.
 */
package com.seldezo.androidstudiotemplate.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarUtilForAdam {

	/**
	 * Public and not final, so assigning a new pattern changes what getDateStringSDF returns for
	 * every caller.
	 */
	public static String DATE_PATTERN = "yyyy年MM月dd日 HH時mm分";
	
	public static String getDateString( Date date) {
		
		Calendar cal = Calendar.getInstance();
		cal.setTime( date );
		
		StringBuilder sb = new StringBuilder();
		sb.append( cal.get( Calendar.YEAR) ).append( "年")
		.append( cal.get(Calendar.MONTH) + 1 ).append( "月" )
		.append( cal.get( Calendar.DATE ) ).append( "日(")
		.append( getWeekStirng(date)).append(") " )
		.append( cal.get( Calendar.HOUR ) ).append( "時")
		.append( cal.get( Calendar.MINUTE ) ).append( "分");
		
		return sb.toString();
	}

	public static String getDateStringSDF( Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat( DATE_PATTERN );
		
		return sdf.format(date);
	}
	
	
	/**
	 * 曜日を取得して日本語表記で返す
	 */
	public static String getWeekStirng(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        String weekString = "";
        // DAY_OF_WEEK runs from 1 (SUNDAY) to 7 (SATURDAY), and each value maps to one kanji.
        switch (dayOfWeek) {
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
                throw new RuntimeException("out of week index");
        }
        return weekString;
    }
}

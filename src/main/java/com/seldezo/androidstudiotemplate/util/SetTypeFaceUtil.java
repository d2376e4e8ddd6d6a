/*
 * Applies one Typeface to every TextView in a view tree by walking it depth-first; setSANS_SERIF
 * passes the platform sans-serif face.
 */
package com.seldezo.androidstudiotemplate.util;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SetTypeFaceUtil {
	
	
	/**
	 * TextView, ViewGroup(LinearLayout, RelativeLayout)に対して
	 * Typefaceを再帰的に設定する
	 * 
	 * @param v View
	 * @param typeface Typeface
	 */
	public static void setFontStyle(View v, Typeface typeface) {
		if (v == null) { return; }
		// Groups are checked first and only their children are styled; Button and EditText extend
		// TextView, so they get the face too.
		if (v instanceof ViewGroup) {
			for(int i = 0; i < ((ViewGroup)v).getChildCount(); i++) {
				setFontStyle(((ViewGroup)v).getChildAt(i), typeface);
			}
		} else if(v instanceof TextView) {
			((TextView)v).setTypeface(typeface, Typeface.NORMAL);
		}
	}
	
	
	
	/**
	 * SansSerifを設定
	 * 
	 * @param v View
	 */
	public static void setSANS_SERIF(View v){
		if(v == null) return;
		
		setFontStyle(v, Typeface.SANS_SERIF);
	}
}

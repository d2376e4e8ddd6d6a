package com.quanovo.libv2.view.drampicker;

import android.content.Context;

public class Util {

	/**
	 * The display density: pixels per dp (1.0 at 160dpi, 3.0 at 480dpi).
	 */
	public static float getDisplayScale(Context context) {
		// Multiply dp by this to get pixels: 16 dp at 3.0 is 48 px.
		return context.getResources().getDisplayMetrics().density;
	}
}

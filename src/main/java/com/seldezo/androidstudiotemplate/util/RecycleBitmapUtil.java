/*
 * Frees the bitmap memory behind views. Each overload narrows the type one step, from View to
 * ImageView to Drawable to Bitmap, and does nothing for null or for any other type. The last
 * overload calls Bitmap.recycle.
 */
package com.seldezo.androidstudiotemplate.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.quanovo.libv2.util.Log;

public class RecycleBitmapUtil {

    private static final String TAG = "RecycleBitmapUtil";

    public static void recycleBitmap(View view) {
        if (view != null && view instanceof ImageView) {
            recycleBitmap((ImageView) view);
        }
    }

    public static void recycleBitmap(ImageView imageview) {
        Drawable d = imageview.getDrawable();
        // The drawable is detached before its bitmap is recycled, so the view stops drawing a
        // recycled bitmap.
        imageview.setImageDrawable(null);

        recycleBitmap(d);
    }

    public static void recycleBitmap(Drawable d) {
        if (d != null && d instanceof BitmapDrawable) {
            recycleBitmap(((BitmapDrawable) d).getBitmap());
        }
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
            Log.d(TAG, "bitmap recycle");
        }
    }
}

/*
 * Sizes an ImageView from its measure specs, optional fixed sizes and an optional width-to-height
 * ratio. When the scale type is MATRIX and the drawable is a BitmapDrawable, it also builds an
 * image matrix that scales and offsets the bitmap according to a clipping mode. The mode and ratio
 * come from attributes read by init, or from a string tag of the form "mode:ratio" that overrides
 * them. The setters change the fixed sizes and ratio afterwards. onMeasure does the work on each
 * measure pass: it first settles the size with setMeasuredDimension, then derives scale and
 * translation from that size, so the matrix follows the latest measured size.
 */
package com.quanovo.libv2.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.quanovo.libv2.util.Log;

public class InBoxImageView extends ImageView {

    /**
     * Accepted values of the clipping attribute or of the part before the colon in the tag; init
     * maps each to its ClippingMode, and any other value leaves the mode at None.
     */
    public static final String CLIPPING_STYLE = "style";
    public static final String CLIPPING_VERTICAL = "vertical";
    public static final String CLIPPING_HORIZONTAL = "horizontal";
    public static final String CLIPPING_AUTO = "auto";
    public static final String CLIPPING_AUTO_WHEN_VERTICAL_IS_TOP_ONLY = "auto_with_vertical_is_top_only";
    public static final String CLIPPING_AUTO_WHEN_VERTICAL_IS_BOTTOM_ONLY = "auto_with_vertical_is_bottom_only";
    public static final String CLIPPING_FULL = "full";
    public static final String CLIPPING_FULL_WHEN_VERTICAL_IS_TOP_ONLY = "full_with_vertical_is_top_only";
    public static final String CLIPPING_FULL_WHEN_VERTICAL_IS_BOTTOM_ONLY = "full_with_vertical_is_bottom_only";
    public static final String CLIPPING_SQUARE = "square";

    private static final String TAG = "InBoxImageView";

    /**
     * None is the default and leaves the matrix as identity (scale 1, no offset); STYLE and SQUARE
     * are selected by the "style" and "square" strings.
     */
    public enum ClippingMode {
        None,
        Vertical,
        Horizontal,
        Auto,
        AutoWithVerticalIsTopOnly,
        AutoWithVerticalIsBottomOnly,
        Full,
        FullWithVerticalIsTopOnly,
        FullWithVerticalIsBottomOnly,
        STYLE,
        SQUARE;
    }

    /**
     * Width divided by height, or null for no ratio adjustment; onMeasure uses it only to fill in
     * a side that measured as 0.
     */
    private Float mWidthDivHeightRatio;
    private ClippingMode mClippingMode = ClippingMode.None;
    /**
     * Fixed sizes that replace the sizes from the measure specs when non-null; set through
     * setmWidth and setmHeight.
     */
    private Integer mWidth;
    private Integer mHeight;
    /**
     * Labels for the nine Matrix values in the row-major order Matrix.getValues writes them, used
     * only by logMatrix.
     */
    private final String[] mMatrixString = new String[] {
        "MSCALE_X",
        "MSKEW_X",
        "MTRANS_X",
        "MSKEW_Y",
        "MSCALE_Y",
        "MTRANS_Y",
        "MPERSP_0",
        "MPERSP_1",
        "MPERS_2"
    };

    /**
     * Without attributes init is not run, so the mode stays None and no ratio is set until the
     * setters are used.
     */
    public InBoxImageView(Context context) {
        super(context);
        mWidthDivHeightRatio = null;
        mWidth = null;
        mHeight = null;
    }

    public InBoxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWidthDivHeightRatio = null;
        mWidth = null;
        mHeight = null;
        init(attrs);
    }

    public InBoxImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mWidthDivHeightRatio = null;
        mWidth = null;
        mHeight = null;
        init(attrs);
    }

    private void init(AttributeSet attrs) {

        if (null == attrs)
            return;

        // Attributes are looked up in a namespace URI equal to the runtime class's package name; a
        // missing or non-positive value (default -1) means no ratio.
        float wdiv = attrs.getAttributeFloatValue(getClass().getPackage().getName(), "widthDivHeightRatio", -1);
        if (0 < wdiv)
            mWidthDivHeightRatio = wdiv;
        else
            mWidthDivHeightRatio = null;

        mClippingMode = ClippingMode.None;
        String clippingString = attrs.getAttributeValue(getClass().getPackage().getName(), "clipping");
        // The View constructor has already set the tag from the layout by this point. A tag such
        // as "auto:1.5" overrides both attributes, giving mode Auto and ratio 1.5, while a tag
        // that does not split into exactly two parts is ignored.
        if (null != getTag() && getTag() instanceof String) {
            String tag = (String) getTag();
            if (tag.contains(":")) {
                String[] splitArray = tag.split(":");
                if (2 == splitArray.length) {
                    clippingString = splitArray[0];
                    // If the ratio part is not a number, the mode from the tag is still used and
                    // the ratio from the attribute is kept.
                    try {
                        float wdiv2 = Float.parseFloat(splitArray[1]);
                        if (0 < wdiv2)
                            mWidthDivHeightRatio = wdiv2;
                        else
                            mWidthDivHeightRatio = null;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Matching is exact and case-sensitive; an unknown or null string leaves the mode None.
        if (CLIPPING_VERTICAL.equals(clippingString))
            mClippingMode = ClippingMode.Vertical;
        else if (CLIPPING_HORIZONTAL.equals(clippingString))
            mClippingMode = ClippingMode.Horizontal;
        else if (CLIPPING_AUTO.equals(clippingString))
            mClippingMode = ClippingMode.Auto;
        else if (CLIPPING_AUTO_WHEN_VERTICAL_IS_TOP_ONLY.equals(clippingString))
            mClippingMode = ClippingMode.AutoWithVerticalIsTopOnly;
        else if (CLIPPING_AUTO_WHEN_VERTICAL_IS_BOTTOM_ONLY.equals(clippingString))
            mClippingMode = ClippingMode.AutoWithVerticalIsBottomOnly;
        else if (CLIPPING_FULL.equals(clippingString))
            mClippingMode = ClippingMode.Full;
        else if (CLIPPING_FULL_WHEN_VERTICAL_IS_TOP_ONLY.equals(clippingString))
            mClippingMode = ClippingMode.FullWithVerticalIsTopOnly;
        else if (CLIPPING_FULL_WHEN_VERTICAL_IS_BOTTOM_ONLY.equals(clippingString))
            mClippingMode = ClippingMode.FullWithVerticalIsBottomOnly;
        else if (CLIPPING_STYLE.equals(clippingString))
            mClippingMode = ClippingMode.STYLE;
        else if (CLIPPING_SQUARE.equals(clippingString))
            mClippingMode = ClippingMode.SQUARE;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.d(TAG, "enter onMeasure()");

        // Call parent measure.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Get current dimensions.
        int measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        // The sizes come straight from the specs' size fields, whatever their mode, and replace
        // what super.onMeasure measured.
        int measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        Log.d(TAG,  "measuredWidth: " + measuredWidth + ", measuredHeight: " + measuredHeight);
        Log.d(TAG,  "widthDivHeightRatio: " + mWidthDivHeightRatio);

        // override measured value if mWidth or mHeight is not null
        if (null != mWidth)
            measuredWidth = mWidth;
        if (null != mHeight)
            measuredHeight = mHeight;

        // adjust measured value by ratio
        if (null != mWidthDivHeightRatio) {
            // Only a side that is 0 is derived, and at most one side. With ratio 1.5 and width
            // 300, a height of 0 becomes (int)(300 / 1.5) = 200. If both sides are non-zero the
            // ratio is ignored, and if both are 0 the result stays 0.
            if (0 == measuredHeight)
                measuredHeight = (int)((float)measuredWidth / mWidthDivHeightRatio);
            else if (0 == measuredWidth)
                measuredWidth = (int)((float)measuredHeight * mWidthDivHeightRatio);

            Log.d(TAG,  "replace measuredWidth: " + measuredWidth + ", measuredHeight: " + measuredHeight);
        }

        // update measured value
        setMeasuredDimension(measuredWidth, measuredHeight);

        // The image matrix is only built for the MATRIX scale type; other scale types keep the
        // parent's own placement.
        if (!ScaleType.MATRIX.equals(getScaleType()))
            return;

        Log.d(TAG,  "use matrix, mode: " + mClippingMode.toString());

        Drawable d = getDrawable();
        // Only bitmap drawables are handled because the scale factors come from the bitmap's pixel
        // size.
        if (!(d instanceof BitmapDrawable))
            return;

        // These defaults give an identity matrix, which is what gets applied for None or a null
        // bitmap.
        float scaleWidth = 0;
        float scaleHeight = 0;
        float scale = 1;
        float translateWidth = 0;
        float translateHeight = 0;
        Bitmap bitmap = ((BitmapDrawable) d).getBitmap();

        if (null != bitmap) {
            // These are the factors that make the bitmap exactly fill the height and the width; a
            // 100x100 bitmap in a 300x200 view gives scaleYh 2 and scaleXw 3.
            float scaleYh = (float)measuredHeight / (float)bitmap.getHeight();
            float scaleXw = (float)measuredWidth / (float)bitmap.getWidth();

            // calculate scale, translate by clipping mode
            switch(mClippingMode) {
            // scaleWidth and scaleHeight both hold the scaled bitmap width here, so the square
            // is centred vertically by its scaled side.
            case SQUARE:
                // A 300x400 view and a 150x200 bitmap give scale 2, both sides 300, and
                // translateHeight (400 - 300) / 2 = 50; the bitmap's own height plays no part.
                scaleWidth = bitmap.getWidth() * scaleXw;
                scaleHeight = bitmap.getWidth() * scaleXw;

                scale = scaleXw;

                Log.d(TAG,  "measuredHeight: " + measuredHeight + ", scaledBitmapHeight: " + scaleHeight);
                Log.d(TAG,  "measuredWidth: " + measuredWidth + ", scaledBitmapWidth: " + scaleWidth);

                translateHeight = (measuredHeight - scaleHeight) / 2;
                break;
            // Fits the width and centres both ways; scaleWidth equals the measured width up to
            // float rounding, so translateWidth comes out near 0 and the result matches Vertical.
            case STYLE:
                scale = scaleXw;

                scaleWidth = bitmap.getWidth() * scale;
                scaleHeight = bitmap.getHeight() * scale;

                Log.d(TAG,  "measuredHeight: " + measuredHeight + ", scaledBitmapHeight: " + scaleHeight);
                Log.d(TAG,  "measuredWidth: " + measuredWidth + ", scaledBitmapWidth: " + scaleWidth);

                translateWidth = (measuredWidth - scaleWidth) / 2;
                translateHeight = (measuredHeight - scaleHeight) / 2;
                break;
            // Fits the width and centres vertically: a taller scaled bitmap gets a negative offset
            // and is cut equally top and bottom, while a shorter one leaves equal gaps.
            case Vertical:
                scale = scaleXw;

                scaleWidth = bitmap.getWidth() * scale;
                scaleHeight = bitmap.getHeight() * scale;

                Log.d(TAG,  "measuredHeight: " + measuredHeight + ", scaledBitmapHeight: " + scaleHeight);
                Log.d(TAG,  "measuredWidth: " + measuredWidth + ", scaledBitmapWidth: " + scaleWidth);

                translateHeight = (measuredHeight - scaleHeight) / 2;
                break;
            // Fits the height and centres horizontally, the mirror of Vertical.
            case Horizontal:
                scale = scaleYh;

                scaleWidth = bitmap.getWidth() * scale;
                scaleHeight = bitmap.getHeight() * scale;

                Log.d(TAG,  "measuredHeight: " + measuredHeight + ", scaledBitmapHeight: " + scaleHeight);
                Log.d(TAG,  "measuredWidth: " + measuredWidth + ", scaledBitmapWidth: " + scaleWidth);

                translateWidth = (measuredWidth - scaleWidth) / 2;
                break;
            // Auto takes the larger factor so the bitmap covers the view and the overflow is
            // cropped, while Full flips the test and takes the smaller so the whole bitmap fits
            // inside. With scaleYh 2 and scaleXw 3, Auto scales to 300x300 and shifts up 50, and
            // Full scales to 200x200 and shifts right 50. On a tie the else branch runs, which
            // gives the same factor.
            case Auto:
            case Full:
                if (ClippingMode.Auto == mClippingMode ? (scaleYh < scaleXw) : (scaleYh > scaleXw)) {
                    scale = scaleXw;
                    scaleWidth = bitmap.getWidth() * scale;
                    scaleHeight = bitmap.getHeight() * scale;

                    translateHeight = (measuredHeight - scaleHeight) / 2;

                    Log.d(TAG,  "measuredHeight: " + measuredHeight + ", scaledBitmapHeight: " + scaleHeight);
                    Log.d(TAG,  "measuredWidth: " + measuredWidth + ", scaledBitmapWidth: " + scaleWidth);

                } else {
                    scale = scaleYh;
                    scaleWidth = bitmap.getWidth() * scale;
                    scaleHeight = bitmap.getHeight() * scale;

                    translateWidth = (measuredWidth - scaleWidth) / 2;

                    Log.d(TAG,  "measuredHeight: " + measuredHeight + ", scaledBitmapHeight: " + scaleHeight);
                    Log.d(TAG,  "measuredWidth: " + measuredWidth + ", scaledBitmapWidth: " + scaleWidth);
                }
                break;
            // Uses the same scale choice as Auto and Full, but when the width factor wins the
            // bitmap's bottom edge meets the view's bottom. The offset is view height minus scaled
            // height, e.g. 200 - 300 = -100 for Auto, so any vertical cut falls at the top.
            case AutoWithVerticalIsTopOnly:
            case FullWithVerticalIsBottomOnly:
                if (ClippingMode.AutoWithVerticalIsTopOnly == mClippingMode ? (scaleYh < scaleXw) : (scaleYh > scaleXw)) {
                    scale = scaleXw;
                    scaleWidth = bitmap.getWidth() * scale;
                    scaleHeight = bitmap.getHeight() * scale;

                    translateHeight = (measuredHeight - scaleHeight);

                    Log.d(TAG,  "measuredHeight: " + measuredHeight + ", scaledBitmapHeight: " + scaleHeight);
                    Log.d(TAG,  "measuredWidth: " + measuredWidth + ", scaledBitmapWidth: " + scaleWidth);

                } else {
                    scale = scaleYh;
                    scaleWidth = bitmap.getWidth() * scale;
                    scaleHeight = bitmap.getHeight() * scale;

                    translateWidth = (measuredWidth - scaleWidth) / 2;

                    Log.d(TAG,  "measuredHeight: " + measuredHeight + ", scaledBitmapHeight: " + scaleHeight);
                    Log.d(TAG,  "measuredWidth: " + measuredWidth + ", scaledBitmapWidth: " + scaleWidth);
                }
                break;
            // Uses the same scale choice as Auto and Full, but when the width factor wins the
            // offset is 0, so the bitmap's top edge meets the view's top and any vertical cut or
            // gap is at the bottom.
            case AutoWithVerticalIsBottomOnly:
            case FullWithVerticalIsTopOnly:
                if (ClippingMode.AutoWithVerticalIsBottomOnly == mClippingMode ? (scaleYh < scaleXw) : (scaleYh > scaleXw)) {
                    scale = scaleXw;
                    scaleWidth = bitmap.getWidth() * scale;
                    scaleHeight = bitmap.getHeight() * scale;

                    translateHeight = 0;

                    Log.d(TAG,  "measuredHeight: " + measuredHeight + ", scaledBitmapHeight: " + scaleHeight);
                    Log.d(TAG,  "measuredWidth: " + measuredWidth + ", scaledBitmapWidth: " + scaleWidth);

                } else {
                    scale = scaleYh;
                    scaleWidth = bitmap.getWidth() * scale;
                    scaleHeight = bitmap.getHeight() * scale;

                    translateWidth = (measuredWidth - scaleWidth) / 2;

                    Log.d(TAG,  "measuredHeight: " + measuredHeight + ", scaledBitmapHeight: " + scaleHeight);
                    Log.d(TAG,  "measuredWidth: " + measuredWidth + ", scaledBitmapWidth: " + scaleWidth);
                }
                break;
            default:
                break;
            }
        }

        // make Matrix
        Matrix matrix = getImageMatrix();
        logMatrix("before", matrix);

        Log.d(TAG, "imageView w: " + getWidth() + ", h: " + getHeight());

        // Clearing the matrix means nothing from an earlier measure pass or scale type carries
        // over.
        matrix.reset();

        matrix.setScale(scale, scale, 0, 0);      // setScale replaces the current matrix values
        // postTranslate applies after the scale, so the offsets are in view pixels rather than
        // bitmap pixels.
        matrix.postTranslate(translateWidth, translateHeight);

        Log.d(TAG, "scale: " + scale + ", tranW: " + translateWidth + ", tranH: " + translateHeight);

        logMatrix("after", matrix);
        ((ImageView) this).setImageMatrix(matrix);
    }

    /**
     * Prints the nine values three per log line, one matrix row at a time, each labelled from
     * mMatrixString.
     */
    private void logMatrix(String pre, Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        for (int i = 0; i < values.length; i += 3) {
            String keyX = mMatrixString[i];
            float valueX = values[i];
            String keyY = mMatrixString[i + 1];
            float valueY = values[i + 1];
            String keyS = mMatrixString[i + 2];
            float valueS = values[i + 2];

            Log.d(TAG, pre + " matrix [" + keyX + "]: " + valueX + ", [" + keyY + "]: " + valueY + ", [" + keyS + "]: " + valueS);
        }
    }

    /**
     * Takes effect at the next onMeasure, since nothing here requests a layout. Unlike init, the
     * value is not checked for being positive, and null turns the ratio step off.
     */
    public void setWidthDivHeightRatio(Float widthDivHeightRatio) {
        this.mWidthDivHeightRatio = widthDivHeightRatio;
    }

    /**
     * Replaces the height spec size from the next onMeasure on; null goes back to the spec.
     */
    public void setmHeight(Integer mHeight) {
        this.mHeight = mHeight;
    }

    /**
     * Replaces the width spec size from the next onMeasure on; null goes back to the spec.
     */
    public void setmWidth(Integer mWidth) {
        this.mWidth = mWidth;
    }
}

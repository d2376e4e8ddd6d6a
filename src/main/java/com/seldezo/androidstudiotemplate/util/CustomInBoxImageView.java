/*
 * An ImageView that sizes itself from its measure specs, optional forced sizes and a width/height
 * ratio. When its scale type is MATRIX and it holds a BitmapDrawable, it also builds an image
 * matrix that scales and shifts the bitmap inside that box. The clipping mode and ratio are read
 * once at construction, either from XML attributes in the class's package namespace or from a
 * String tag of the form mode:ratio, which wins over the attributes. All matrix work happens
 * inside onMeasure, so the matrix reflects the drawable and sizes present at the latest measure
 * pass.
 */
package com.seldezo.androidstudiotemplate.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.quanovo.libv2.util.Log;

/**
 * ボックス内に画像を収めるImageView
 */
public class CustomInBoxImageView extends ImageView
{
	private static final String TAG = "InBoxImageView";

	/**
	 * Width divided by height; null means no ratio is applied. init keeps only positive values,
	 * while the setter stores whatever it is given.
	 */
	private Float mWidthDivHeightRatio = null;

	/**
	 * Chosen from the CLIPPING_* strings in init; it stays None when no attributes are given or
	 * the string matches none of them.
	 */
	private ClippingMode mClippingMode = ClippingMode.None;
	/**
	 * Strings accepted as the clipping attribute or as the mode part of the tag; each one maps to
	 * one ClippingMode in init.
	 */
	public static final String CLIPPING_VERTICAL = "vertical";
	public static final String CLIPPING_HORIZONTAL = "horizontal";
	public static final String CLIPPING_AUTO = "auto";
	public static final String CLIPPING_AUTO_WHEN_VERTICAL_IS_TOP_ONLY = "auto_with_vertical_is_top_only";
	public static final String CLIPPING_AUTO_WHEN_VERTICAL_IS_BOTTOM_ONLY = "auto_with_vertical_is_bottom_only";
	public static final String CLIPPING_FULL = "full";
	public static final String CLIPPING_FULL_WHEN_VERTICAL_IS_TOP_ONLY = "full_with_vertical_is_top_only";
	public static final String CLIPPING_FULL_WHEN_VERTICAL_IS_BOTTOM_ONLY = "full_with_vertical_is_bottom_only";
	public static final String CLIPPING_FULL_WHEN_VERTICAL_IS_BOTTOM_CLIPPING = "full_with_vertical_is_bottom_clipping";

	// 切取りの種別
	public enum ClippingMode
	{
		/**
		 * No scale or shift: the matrix is reset to identity, so the bitmap is drawn at its own
		 * size from the top-left corner.
		 */
		None,
		// 縦切取り
		Vertical,
		// 横切取り
		Horizontal,
		// 自動(縦切取り, 横切取りのうち切取り領域の少ない方)
		Auto,
		// 自動(縦切取り, 横切取りのうち切取り領域の少ない方)　縦切取りが必要な場合は上切取りのみを行う
		AutoWithVerticalIsTopOnly,
		// 自動(縦切取り, 横切取りのうち切取り領域の少ない方)　縦切取りが必要な場合は下切取りのみを行う
		AutoWithVerticalIsBottomOnly,
		// ボックスをイメージで埋め、縦or横を切取る
		Full,
		// ボックスをイメージで埋め、縦or横を切取る。縦切取りの場合は上のみを行う
		FullWithVerticalIsTopOnly,
		// ボックスをイメージで埋め、縦or横を切取る。縦切取りの場合は下のみを行う
		FullWithVerticalIsBottomOnly,
		//縦切取りの場合は下切取りのみを行う
		FullWithVerticalIsBottomClipping,
	}

	// 行列要素の名前（ログ出力用）
	private final String[] mMatrixString = {
			"MSCALE_X",                        // float 0
			"MSKEW_X",                        // float 1
			"MTRANS_X",                        // float 2
			"MSKEW_Y",                        // float 3
			"MSCALE_Y",                        // float 4
			"MTRANS_Y",                 // float 5
			"MPERSP_0",        // float 6
			"MPERSP_1",        // float 7
			"MPERS_2",                // float 8
	};

	// 外部から指定されたサイズ（指定時は計測値より優先）
	private Integer mWidth = null;
	private Integer mHeight = null;

	/**
	 * No attributes means init is not run: the mode stays None and no ratio applies until
	 * setWidthDivHeightRatio is called.
	 */
	public CustomInBoxImageView(Context context)
	{
		super(context);
	}

	public CustomInBoxImageView(Context context,  AttributeSet attrs)
	{
		super(context, attrs);
		init(attrs);
	}

	public CustomInBoxImageView(Context context,  AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(attrs);
	}

	/**
	 * Reads the ratio and clipping mode from attrs; with null attrs it returns at once and leaves
	 * the field defaults.
	 */
	private void init(AttributeSet attrs)
	{

		if(attrs == null)
		{
			return;
		}

		// Attributes are looked up in a namespace equal to this class's package name, so the
		// layout XML must declare that URI for them to be found.
		String uri = getClass().getPackage().getName();

		mClippingMode = ClippingMode.None;
		// A missing attribute yields the default -1, which, like zero or any negative value,
		// clears the ratio.
		float widthDivHeightRatio = attrs.getAttributeFloatValue(uri, "widthDivHeightRatio", -1);
		if(0 < widthDivHeightRatio)
		{
			mWidthDivHeightRatio = widthDivHeightRatio;
		}
		else
		{
			mWidthDivHeightRatio = null;
		}

		// アトリビュートのclippingモードを読む
		String mode = attrs.getAttributeValue(uri, "clipping");

		// タグが「モード:縦横比」の形式ならそちらを優先する
		if((getTag() != null) && (getTag() instanceof String))
		{
			String tagString = (String)getTag();
			if(tagString.contains(":"))
			{
				// Only an exact two-part tag is used: "auto:1.5" sets mode auto and ratio 1.5,
				// while "a:b:c" splits into three parts and is ignored.
				String[] split = tagString.split(":");
				if(split.length == 2)
				{
					mode = split[0];
					try
					{
						// If the ratio part is not a number, the mode from the tag still applies
						// and the ratio read from the attribute is kept.
						float ratio = Float.parseFloat(split[1]);
						if(0 < ratio)
						{
							mWidthDivHeightRatio = ratio;
						}
						else
						{
							mWidthDivHeightRatio = null;
						}
					}
					catch(NumberFormatException e)
					{
						e.printStackTrace();
					}
				}
			}
		}

		// A null or unmatched mode string falls through every branch, leaving the None set above.
		if(CLIPPING_VERTICAL.equals(mode))
		{
			mClippingMode = ClippingMode.Vertical;
		}
		else if(CLIPPING_HORIZONTAL.equals(mode))
		{
			mClippingMode = ClippingMode.Horizontal;
		}
		else if(CLIPPING_AUTO.equals(mode))
		{
			mClippingMode = ClippingMode.Auto;
		}
		else if(CLIPPING_AUTO_WHEN_VERTICAL_IS_TOP_ONLY.equals(mode))
		{
			mClippingMode = ClippingMode.AutoWithVerticalIsTopOnly;
		}
		else if(CLIPPING_AUTO_WHEN_VERTICAL_IS_BOTTOM_ONLY.equals(mode))
		{
			mClippingMode = ClippingMode.AutoWithVerticalIsBottomOnly;
		}
		else if(CLIPPING_FULL.equals(mode))
		{
			mClippingMode = ClippingMode.Full;
		}
		else if(CLIPPING_FULL_WHEN_VERTICAL_IS_TOP_ONLY.equals(mode))
		{
			mClippingMode = ClippingMode.FullWithVerticalIsTopOnly;
		}
		else if(CLIPPING_FULL_WHEN_VERTICAL_IS_BOTTOM_ONLY.equals(mode))
 		{
			mClippingMode = ClippingMode.FullWithVerticalIsBottomOnly;
 		}else if(CLIPPING_FULL_WHEN_VERTICAL_IS_BOTTOM_CLIPPING.equals(mode))
		{
			mClippingMode = ClippingMode.FullWithVerticalIsBottomClipping;
 		}

	}

	/**
	 * Lets ImageView measure first, then replaces its result with the spec sizes, forced sizes and
	 * ratio. Last, for the MATRIX scale type, it recomputes the image matrix against those final
	 * sizes.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{

		Log.d(TAG, "enter onMeasure()");
		// コンテンツのサイズを取得


		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The spec size is taken whatever the spec's mode, discarding the size super.onMeasure
		// computed.
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

		Log.d(TAG, "measuredWidth: " + measuredWidth + ", measuredHeight: " + measuredHeight);

		Log.d(TAG, "widthDivHeightRatio: " + mWidthDivHeightRatio);

		// Sizes set through setmWidth and setmHeight override the spec sizes.
		if(mWidth != null)
			measuredWidth = mWidth;

		if(mHeight != null)
			measuredHeight = mHeight;

		// The ratio only fills in a side that is zero, and height is checked first. For example,
		// width 300, height 0 and ratio 1.5 give height 200; if both sides are nonzero, neither
		// changes.
		if(mWidthDivHeightRatio != null)
		{
			if(measuredHeight == 0)
			{
				measuredHeight = (int)(measuredWidth / mWidthDivHeightRatio);
			}
			else if(measuredWidth == 0)
			{
				measuredWidth = (int)(measuredHeight * mWidthDivHeightRatio);
			}

			Log.d(TAG, "replace measuredWidth: " + measuredWidth + ", measuredHeight: " + measuredHeight);
		}

		// measuredDimensionに更新
		setMeasuredDimension(measuredWidth, measuredHeight);

		// The measured size is already set here, so the early returns below only skip the matrix
		// update.
		ScaleType st = getScaleType();

		if(ScaleType.MATRIX.equals(st))
		{
			Log.d(TAG, "use matrix, mode: " + mClippingMode.toString());

			// スケール、平行移動
			float scale;
			float tranW;
			float tranH;

			Drawable drawable = getDrawable();
			// A null or non-bitmap drawable returns here and leaves the matrix untouched.
			if(!(drawable instanceof BitmapDrawable))
			{
				// BitmapDrawable以外は処理しない
				return;
			}
			// A BitmapDrawable without a bitmap still reaches the matrix code below, which resets
			// the matrix to identity.
			Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();

			// デフォルトでスケール1, 平行移動なし
			scale = 1.0f;
			tranW = 0.0f;
			tranH = 0.0f;

			// 画像がある場合のみ算出する
			if(bitmap != null)
			{
				// ビットマップの縦幅、横幅から表示したいスケールを計算
				float scaleH = (float)measuredHeight / bitmap.getHeight();
				// scaleH and scaleW are the factors that make the bitmap's height, or its width,
				// equal the box's. The example below uses a 200x100 box and a 100x100 bitmap,
				// which gives scaleH 1 and scaleW 2.
				float scaleW = (float)measuredWidth / bitmap.getWidth();

				float scaleBmpWidth;
				float scaleBmpHeight;

				switch(mClippingMode)
				{
					// Scales to fill the width and centres vertically. A negative tranH crops
					// equally above and below; a positive one leaves equal bands.
					case Vertical:
					{
						// 縦切取り
						scaleBmpWidth = bitmap.getWidth() * scaleW;
						scaleBmpHeight = bitmap.getHeight() * scaleW;
						scale = scaleW;
						Log.d(TAG, "measuredHeight: " +measuredHeight+ ", scaledBitmapHeight: " +scaleBmpHeight);
						Log.d(TAG, "measuredWidth: " +measuredWidth + ", scaledBitmapWidth: " +scaleBmpWidth);

						// 縦切取りなら縦方向に0.5掛けてセンターに
						tranH = (measuredHeight - scaleBmpHeight) * 0.5f;
						break;
					}
					// Scales to fill the height and centres horizontally in the same way.
					case Horizontal:
					{
						// 横切取り
						scaleBmpWidth = bitmap.getWidth() * scaleH;
						scaleBmpHeight = bitmap.getHeight() * scaleH;
						scale = scaleH;
						Log.d(TAG, "measuredHeight: " +measuredHeight+ ", scaledBitmapHeight: " +scaleBmpHeight);
						Log.d(TAG, "measuredWidth: " +measuredWidth + ", scaledBitmapWidth: " +scaleBmpWidth);

						// 横切取りなら横方向に0.5掛けてセンターに
						tranW = (measuredWidth - scaleBmpWidth) * 0.5f;
						break;
					}
					// Auto takes the vertical branch when scaleH < scaleW, so it uses the larger
					// factor: the bitmap covers the box and the overflow is cropped centred
					// (example: scale 2, 200x200, tranH -50). Full inverts the test and uses the
					// smaller factor, so the whole bitmap fits with centred bands (example: scale
					// 1, tranW 50). Equal factors take the horizontal branch with no shift.
					case Auto:
					case Full:
					{
						// 縦横処理自動選択
						if((ClippingMode.Auto == mClippingMode) ? (scaleH < scaleW) : (scaleH > scaleW))
						{
							// 縦切取り
							scaleBmpWidth = bitmap.getWidth() * scaleW;
							scaleBmpHeight = bitmap.getHeight() * scaleW;
							scale = scaleW;
							Log.d(TAG, "measuredHeight: " +measuredHeight+ ", scaledBitmapHeight: " +scaleBmpHeight);
							Log.d(TAG, "measuredWidth: " +measuredWidth + ", scaledBitmapWidth: " +scaleBmpWidth);

							// 縦切取りなら縦方向に0.5掛けてセンターに
							tranH = (measuredHeight - scaleBmpHeight) * 0.5f;
						}
						else
						{
							// 横切取り
							scaleBmpWidth = bitmap.getWidth() * scaleH;
							scaleBmpHeight = bitmap.getHeight() * scaleH;
							scale = scaleH;
							Log.d(TAG, "measuredHeight: " +measuredHeight+ ", scaledBitmapHeight: " +scaleBmpHeight);
							Log.d(TAG, "measuredWidth: " +measuredWidth + ", scaledBitmapWidth: " +scaleBmpWidth);

							// 横切取りなら横方向に0.5掛けてセンターに
							tranW = (measuredWidth - scaleBmpWidth) * 0.5f;
						}
						break;
					}
					// Chooses the factor as Auto and Full do, but the vertical branch shifts by
					// the whole height difference, aligning the bitmap's bottom with the box's. In
					// the example, Auto gives tranH -100 and cuts only the top. Full, whose scaled
					// bitmap is shorter than the box, pushes it down to the bottom edge.
					case AutoWithVerticalIsTopOnly:
					case FullWithVerticalIsBottomOnly:
					{
						// 縦横処理自動選択
						if((ClippingMode.AutoWithVerticalIsTopOnly == mClippingMode) ? (scaleH < scaleW) : (scaleH > scaleW))
						{
							// 縦切取り
							scaleBmpWidth = bitmap.getWidth() * scaleW;
							scaleBmpHeight = bitmap.getHeight() * scaleW;
							scale = scaleW;
							Log.d(TAG, "measuredHeight: " +measuredHeight+ ", scaledBitmapHeight: " +scaleBmpHeight);
							Log.d(TAG, "measuredWidth: " +measuredWidth + ", scaledBitmapWidth: " +scaleBmpWidth);

							// 縦切取りなら上のみ切取り（つまりY方向にずらしたimageMatrixに設定する必要がある）
							tranH = (measuredHeight - scaleBmpHeight);
						}
						else
						{
							// 横切取り
							scaleBmpWidth = bitmap.getWidth() * scaleH;
							scaleBmpHeight = bitmap.getHeight() * scaleH;
							scale = scaleH;
							Log.d(TAG, "measuredHeight: " + measuredHeight + ", scaledBitmapHeight: " + scaleBmpHeight);
							Log.d(TAG, "measuredWidth: " + measuredWidth + ", scaledBitmapWidth: " + scaleBmpWidth);

							// 横切取りなら横方向に0.5掛けてセンターに
							tranW = (measuredWidth - scaleBmpWidth) * 0.5f;
						}
						break;
					}
					// Chooses the factor the same way, but the vertical branch leaves tranH at 0
					// and keeps the tops aligned, so any crop or band falls at the bottom.
					case AutoWithVerticalIsBottomOnly:
					case FullWithVerticalIsTopOnly:
					{
						// 縦横処理自動選択
						if((ClippingMode.AutoWithVerticalIsBottomOnly == mClippingMode) ? (scaleH < scaleW) : (scaleH > scaleW))
						{
							// 縦切取り
							scaleBmpWidth = bitmap.getWidth() * scaleW;
							scaleBmpHeight = bitmap.getHeight() * scaleW;
							scale = scaleW;
							Log.d(TAG, "measuredHeight: " +measuredHeight+ ", scaledBitmapHeight: " +scaleBmpHeight);
							Log.d(TAG, "measuredWidth: " +measuredWidth + ", scaledBitmapWidth: " +scaleBmpWidth);

							// 縦切取りなら下のみ

						}
						else
						{
							// 横切取り
							scaleBmpWidth = bitmap.getWidth() * scaleH;
							scaleBmpHeight = bitmap.getHeight() * scaleH;
							scale = scaleH;
							Log.d(TAG, "measuredHeight: " +measuredHeight+ ", scaledBitmapHeight: " +scaleBmpHeight);
							Log.d(TAG, "measuredWidth: " +measuredWidth + ", scaledBitmapWidth: " +scaleBmpWidth);

							// 横切取りなら横方向に0.5掛けてセンターに
							tranW = (measuredWidth - scaleBmpWidth) * 0.5f;
						}
						break;
					}
					// Always fills the width with no shift: the top edges align, and any overflow
					// is cut, or any gap left, at the bottom.
					case FullWithVerticalIsBottomClipping:
					{
						// 縦切取り（下のみ）
						scaleBmpWidth  = bitmap.getWidth() * scaleW;
						scaleBmpHeight = bitmap.getHeight() * scaleW;
						scale = scaleW;
						Log.d(TAG, "measuredHeight: " +measuredHeight+ ", scaledBitmapHeight: " +scaleBmpHeight);
						Log.d(TAG, "measuredWidth: " +measuredWidth + ", scaledBitmapWidth: " +scaleBmpWidth);

						break;
					}
					case None:
					default:
					{
						// 特別な処理は行わない
						break;
					}
				}
			}

			// イメージマトリックスを取得して
			Matrix matrix = getImageMatrix();

			// ログを取得
			logMatrix("before", matrix);

			// getWidth and getHeight still hold the previous layout's size, since measuring comes
			// before layout; the matrix uses the measured values instead.
			Log.d(TAG, "imageView w: " + getWidth() + ", h: " + getHeight());

			// スケール、平行移動をセット（Viewの左上頂点が基準）
			// matrixをリセット
			matrix.reset();
			// Scaling about the origin and then translating draws a bitmap point (x, y) at
			// (x*scale + tranW, y*scale + tranH).
			matrix.setScale(scale, scale, 0.0f, 0.0f);
			matrix.postTranslate(tranW, tranH);

			Log.d(TAG, "scale: " + scale + ", tranW: " + tranW + ", tranH: " + tranH);

			// ログを取得
			logMatrix("after", matrix);

			// imageMatrixにmatrixを設定
			setImageMatrix(matrix);
		}
	}

	/**
	 * Logs the nine values in Matrix.getValues order, three per line, labelled from mMatrixString,
	 * whose order must match that index order.
	 */
	private void logMatrix(String str, Matrix matrix)
	{
		// 行列の各要素の値を取得
		float[] values = new float[9];
		matrix.getValues(values);

		for(int i = 0; i < 9; i+=3)
		{
			Log.d(TAG, str + " matrix [" +mMatrixString[i+0]+ "]: " +values[i+0]+ ", [" +mMatrixString[i+1]+"]: "+values[i+1] +", [" + mMatrixString[i+2] + "]: " +values[i+2]);
		}
	}


	/**
	 * Takes effect on the next measure pass. null disables the ratio, and unlike init it does not
	 * reject zero or negative values.
	 */
	public void setWidthDivHeightRatio(Float widthDivHeightRatio)
	{
		mWidthDivHeightRatio = widthDivHeightRatio;
	}

	/**
	 * Forces the height used in onMeasure over the spec size; null goes back to the spec size. It
	 * applies on the next measure pass.
	 */
	public void setmHeight(Integer height)
	{
		mHeight = height;
	}

	/**
	 * Same as setmHeight, for the width.
	 */
	public void setmWidth(Integer width)
	{
		mWidth = width;
	}
}

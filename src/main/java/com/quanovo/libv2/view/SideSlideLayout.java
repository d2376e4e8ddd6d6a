package com.quanovo.libv2.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Side menu container. Child 0 is the side menu and is laid out just outside the right edge;
 * the other children (the content) are laid out as in a FrameLayout. Opening scrolls the whole
 * layout left by the scroll size, so the content slides left and the menu slides in from the
 * right; closing scrolls back to 0. While closed the menu lies outside the layout, so it is
 * neither drawn nor touched.
 */
public class SideSlideLayout extends FrameLayout {

	public interface OnChangedSideDrawerListener {
		/**
		 * Called when an open or close has finished. scrollValue is how far the content is slid:
		 * the scroll size when opened, 0 when closed.
		 */
		void onChanged(boolean isOpened, int scrollValue);
	}

	private static final int DURATION = 250;

	/**
	 * 0 until setScrollSize is called, and until then scroll() slides nowhere.
	 */
	private int mScrollSize;
	/**
	 * Flipped when a slide starts, not when it ends, so it names where the layout is going.
	 */
	private boolean mOpened = false;
	private ValueAnimator mAnimator;
	private OnChangedSideDrawerListener mListener;

	public SideSlideLayout(Context context) {
		super(context);
	}

	public SideSlideLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideSlideLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The distance the content slides when opened, in pixels; normally the side menu's width.
	 */
	public void setScrollSize(int scrollSize) {
		this.mScrollSize = scrollSize;
	}

	public void setOnChangedSideListener(OnChangedSideDrawerListener listener) {
		this.mListener = listener;
	}

	/**
	 * Opens when closed and closes when open, sliding over DURATION ms. A call during a slide
	 * turns it around from where it is.
	 */
	public void scroll() {
		mOpened = !mOpened;
		// The slide starts from the current scroll, so turning around midway covers a shorter
		// distance in the full DURATION.
		slideTo(mOpened ? mScrollSize : 0);
	}

	/**
	 * Closes at once, without sliding.
	 */
	public void immediateClose() {
		stopAnimation();
		mOpened = false;
		// Moves at once. No animator is left, so no end callback fires besides the report below.
		scrollTo(0, 0);
		notifyChanged();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The menu keeps its measured width and its vertical place, and starts at the right edge.
		View menu = getChildAt(0);
		int width = right - left;
		// Child 0 must exist. super placed the menu like any other child, and this moves it to x =
		// width: a 1080 px wide layout with an 800 px menu puts it from 1080 to 1880.
		menu.layout(width, menu.getTop(), width + menu.getMeasuredWidth(), menu.getBottom());
	}

	private void slideTo(int x) {
		stopAnimation();
		mAnimator = ValueAnimator.ofInt(getScrollX(), x);
		mAnimator.setDuration(DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Scrolling moves the drawing of the children, not their layout, so the menu keeps
				// the bounds set in onLayout.
				scrollTo((Integer) animation.getAnimatedValue(), 0);
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Cleared before notifying, so the listener may call scroll() again right away.
				mAnimator = null;
				notifyChanged();
			}
		});
		mAnimator.start();
	}

	private void stopAnimation() {
		if (mAnimator != null) {
			// The listeners go first, so a stopped slide reports nothing.
			mAnimator.removeAllUpdateListeners();
			mAnimator.removeAllListeners();
			mAnimator.cancel();
			mAnimator = null;
		}
	}

	private void notifyChanged() {
		if (mListener != null) {
			// Read once the slide has ended, so the value is the target: the scroll size or 0.
			mListener.onChanged(mOpened, getScrollX());
		}
	}
}

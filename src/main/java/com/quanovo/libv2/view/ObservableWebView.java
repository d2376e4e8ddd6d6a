/*
 * Reports a tap on a WebView to a listener held in this class. It records where a touch went down
 * and calls the listener on release if the touch moved less than 16 px on both axes. Every event
 * is still passed on to WebView's own handling.
 */
package com.quanovo.libv2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

public class ObservableWebView extends WebView {

	private final static float CLICK_RANGE = 16.0f;
	private float mDownX;
	private float mDownY;

	public OnClickListener listener;

	/**
	 * The listener is kept here instead of being passed to the parent, so onTouchEvent is what
	 * calls it.
	 */
	@Override
	public void setOnClickListener (View.OnClickListener listener) {
		this.listener = listener;
	}

	public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
		final float x = ev.getX();
		final float y = ev.getY();

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mDownY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(mDownX - x) >= CLICK_RANGE || Math.abs(mDownY - y) >= CLICK_RANGE) {
				// Moving the down point to (-16, -16) makes the release check fail for any
				// non-negative touch point, so a drag that returns to its start is not a click.
				mDownX = mDownY = CLICK_RANGE * -1;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!(Math.abs(mDownX - x) < CLICK_RANGE && Math.abs(mDownY - y) < CLICK_RANGE)) {
				break;
			}
			if (this.listener != null) {
				this.listener.onClick(this);
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
}

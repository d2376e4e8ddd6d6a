/*
 * A LinkMovementMethod that passes a URLSpan's URL to a listener when a touch is released over it,
 * in place of the default link handling; every other touch goes to LinkMovementMethod. All callers
 * share one instance, and getInstance replaces its listener, so the most recent listener receives
 * every click.
 */
package com.seldezo.androidstudiotemplate.util;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class CustomLinkMovementMethod extends LinkMovementMethod {

	/** ログタグ.	*/
	static private String TAG = CustomLinkMovementMethod.class.getSimpleName();

	/** インターフェース.	 */
	public interface TextViewLinkClickedListener {
		void onLinkClicked(String url);
	}

	/** TextViewクリックリスナー.	 */
	private TextViewLinkClickedListener mListener;

	/** インスタンス.	 */
	private static CustomLinkMovementMethod linkMovementMethod = new CustomLinkMovementMethod();

	/** 
	 * インスタンスの取得.
	 * @param listener リンククリック時のリスナー.
	 * @return MovementMethod.
	 */
	public static MovementMethod getInstance(TextViewLinkClickedListener listener) {
		linkMovementMethod.mListener = listener;
		return linkMovementMethod;
	}

	/**
	 * タッチイベントの設定.
	 */
	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		boolean ret = false;
		int action = event.getAction();

		if (action == MotionEvent.ACTION_UP) {

			// Turns the touch point into text-layout coordinates by removing padding and adding
			// scroll, then finds the character offset under it.
			int x = (int) event.getX();
			int y = (int) event.getY();

			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();

			x += widget.getScrollX();
			y += widget.getScrollY();

			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);

			URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

			// When several URLSpans cover the offset, only the first one returned is reported;
			// true marks the event as consumed.
			if (link.length != 0) {
				String url = link[0].getURL();
				widget.clearFocus(); // フォーカスを解除しておく
				mListener.onLinkClicked(url);
				ret = true;
			} else {
				ret = super.onTouchEvent(widget, buffer, event);
			}
		} else {
			ret = super.onTouchEvent(widget, buffer, event);
		}
		return ret;
	}
}

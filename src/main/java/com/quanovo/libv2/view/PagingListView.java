package com.quanovo.libv2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A vertical ListView whose rows are pages: after a swipe it settles on a row's top, one page up
 * or down from where the swipe started. The listener hears when a swipe starts, the page it
 * settled on, and when the settled page is the last one (to load more).
 */
public class PagingListView extends ListView {

	public interface OnPagingListener {
		/**
		 * The user started a swipe; firstVisibleItem is the top row shown at that moment.
		 */
		void onScrollStart(int firstVisibleItem);

		/**
		 * The list settled on its last page.
		 */
		void onNextListLoad(int nowPage);

		/**
		 * The list settled on nowPage.
		 */
		void onScrollFinish(int nowPage);
	}

	private OnPagingListener mPagingListener;
	/**
	 * The page the list last settled on. A single swipe moves it by one page at most.
	 */
	private int mNowPage = 0;
	/**
	 * True while the slide started by settle runs, so the idle at its end fixes the page instead
	 * of starting another slide.
	 */
	private boolean mSnapping = false;

	public PagingListView(Context context) {
		super(context);
		init();
	}

	public PagingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PagingListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// A later setOnScrollListener call replaces this listener and turns the paging off.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					// A touch takes over from a slide that is still running.
					mSnapping = false;
					if (mPagingListener != null) {
						mPagingListener.onScrollStart(getFirstVisiblePosition());
					}
				} else if (scrollState == SCROLL_STATE_IDLE) {
					settle();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public void setOnPagingListener(OnPagingListener listener) {
		this.mPagingListener = listener;
	}

	/**
	 * Shows the page at once, without telling the listener.
	 */
	public void setNowPage(int page) {
		mNowPage = page;
		mSnapping = false;
		setSelection(page);
	}

	/**
	 * Called when scrolling stops. The first time it slides to the nearest page top, kept within
	 * one page of the page the swipe started on; when that slide stops, the page is fixed and
	 * reported.
	 */
	private void settle() {
		View first = getChildAt(0);
		if (first == null) {
			return;
		}
		int position = getFirstVisiblePosition();
		if (!mSnapping) {
			int page = position;
			// More than half of the first row scrolled away means the next row is nearer.
			if (-first.getTop() > first.getHeight() / 2) {
				page++;
			}
			// Kept within one page each way: from page 3, a fling that stops on row 7 still
			// settles on page 4.
			page = Math.max(mNowPage - 1, Math.min(mNowPage + 1, page));
			// Never past the last row. An empty list does not get this far, since it has no child.
			page = Math.min(page, getCount() - 1);
			// Already on a page top, so there is no slide and the page is reported at once.
			if (page != position || first.getTop() != 0) {
				mSnapping = true;
				mNowPage = page;
				// This slide ends in another idle state, which takes the mSnapping branch.
				smoothScrollToPositionFromTop(page, 0);
				return;
			}
			mNowPage = page;
		} else {
			mSnapping = false;
			// The slide may stop a few pixels short of the page top.
			if (position != mNowPage || first.getTop() != 0) {
				setSelection(mNowPage);
			}
		}
		if (mPagingListener != null) {
			mPagingListener.onScrollFinish(mNowPage);
			// The last page also asks for more rows, after onScrollFinish.
			if (mNowPage == getCount() - 1) {
				mPagingListener.onNextListLoad(mNowPage);
			}
		}
	}
}

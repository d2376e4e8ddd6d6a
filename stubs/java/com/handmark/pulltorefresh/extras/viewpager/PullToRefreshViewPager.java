package com.handmark.pulltorefresh.extras.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Stand-in for PullToRefresh's extras module (not served): the library's PullToRefreshBase around
 * an androidx ViewPager, pulled sideways. Pulling before the first page is the start-side refresh,
 * pulling past the last page the end-side one (onPullUpToRefresh).
 */
public class PullToRefreshViewPager extends PullToRefreshBase<ViewPager> {

    public PullToRefreshViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.HORIZONTAL;
    }

    @Override
    protected ViewPager createRefreshableView(Context context, AttributeSet attrs) {
        ViewPager viewPager = new ViewPager(context, attrs);
        // An id of its own: sharing the layout's id with this view breaks saving view state.
        viewPager.setId(View.generateViewId());
        return viewPager;
    }

    @Override
    protected boolean isReadyForPullStart() {
        PagerAdapter adapter = getRefreshableView().getAdapter();
        return adapter != null && getRefreshableView().getCurrentItem() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        PagerAdapter adapter = getRefreshableView().getAdapter();
        return adapter != null && getRefreshableView().getCurrentItem() == adapter.getCount() - 1;
    }
}

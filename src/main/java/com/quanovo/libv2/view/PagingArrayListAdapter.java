/*
 * Adapter base that gives rows a fixed height: subclasses build rows in createNonLayoutedView, and
 * createView applies mViewHeight to each result unless the height is 0. notifyDataSetChanged(int)
 * sets the height and refreshes in one call.
 */
package com.quanovo.libv2.view;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import java.util.ArrayList;

public abstract class PagingArrayListAdapter<T> extends ArrayListAdapter<T> {
	private int mViewHeight;

	public PagingArrayListAdapter(Context context, ArrayList<T> items) {
		super(context, items);
	}

	public abstract View createNonLayoutedView(int position, T item, View view);

	public void notifyDataSetChanged(int viewHeight) {
		this.mViewHeight = viewHeight;
		super.notifyDataSetChanged();
	}
	
	public void setViewHeight(int height) {
		this.mViewHeight = height;
	}
	
	@Override
	public View createView(int position, T item, View view) {
		view = createNonLayoutedView(position, item, view);
		// A height of 0, the default, leaves the row as the subclass built it.
		if (this.mViewHeight != 0) {
			AbsListView.LayoutParams params = (AbsListView.LayoutParams) view.getLayoutParams();
			if (params == null) {
				params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, this.mViewHeight);
			} else {
				params.height = this.mViewHeight;
			}
			view.setMinimumHeight(mViewHeight);
		}
		return view;
	}
}

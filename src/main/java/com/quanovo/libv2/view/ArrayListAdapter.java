package com.quanovo.libv2.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * An adapter over an ArrayList: each row's view comes from createView, given the row's item and
 * the view to recycle (null when there is none). The context is not needed by this base.
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {
	private final ArrayList<T> mItems;

	public ArrayListAdapter(Context context, ArrayList<T> items) {
		// The list is kept, not copied, so changes to it show once notifyDataSetChanged is called.
		this.mItems = items;
	}

	public abstract View createView(int position, T item, View view);

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public T getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids move when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createView(position, getItem(position), convertView);
	}
}

/*
 * Supplies an expandable list with two fixed groups, CATEGORY and SPECIAL, backed by two ImageData
 * lists given to the constructor. CATEGORY shows one text row per item. SPECIAL packs its items
 * two per row with Picasso-loaded thumbnails and adds one trailing footer row. getChildrenCount
 * and getChild share this pairing arithmetic, and getChildView uses both to tell pair rows from
 * the footer. Tapping a thumbnail builds a StackEntry carrying the item's link and passes it to
 * the TopActivity.
 */
package com.seldezo.androidstudiotemplate;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.model.ImageData;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 商品一覧ヘッダーの展開リスト用アダプタ (CATEGORY / SPECIAL)
 *
 */
public class ItemGridHeaderAdapter extends BaseExpandableListAdapter {

	/**
	 * Group position 0 is CATEGORY; every other position is treated as SPECIAL.
	 */
	private String[] allGroup = { "CATEGORY", "SPECIAL" };

	/**
	 * Stored as given; the counts and rows reflect the list's current contents each time they are
	 * read.
	 */
	private ArrayList<ImageData> allCategory;
	private ArrayList<ImageData> allSpecial;
	/**
	 * notifyDataSetChanged is called on this adapter every time a group view is built.
	 */
	private ItemGridFragment.ItemArrayAdapter mAdapter;
	private Context context;
	private TopActivity topActivity;

	/**
	 * コンストラクタ
	 * @param itemArrayAdapter アダプタ
	 * @param activity トップアクティビティ
	 */
	public ItemGridHeaderAdapter(ItemGridFragment.ItemArrayAdapter itemArrayAdapter, TopActivity activity, Context ctx, ArrayList<ImageData> allCategory, ArrayList<ImageData> allSpecial) {
		mAdapter = itemArrayAdapter;
		this.allCategory = allCategory;
		this.allSpecial = allSpecial;
		this.context = ctx;
		this.topActivity = activity;
	}

	@Override
	public int getGroupCount() {
		return allGroup.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// CATEGORY はカテゴリー数、SPECIAL は2件ずつの行数＋フッター行
		int cnt = allCategory.size();
		if (groupPosition == 0) {
			return cnt;
		} else {
			int i = allSpecial.size() % 2;
			return allSpecial.size() / 2 + i + 1;
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		return allGroup[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if (groupPosition == 0) {
			return allCategory.get(childPosition);
		} else {
			ArrayList<ImageData> children = null;
			// The last position is the footer, and null is returned for it; other rows yield a
			// list of one or two items.
			if (childPosition != getChildrenCount(groupPosition) - 1) {
				children = new ArrayList<ImageData>();
				// With 5 items, childPosition 2 gives position 4, which adds item 4; position 5 is
				// not below 5, so the row holds one item.
				int position = childPosition * 2;
				if (position < allSpecial.size()) {
					children.add(allSpecial.get(position));
				} else {
					return children;
				}
				position++;
				if (position < allSpecial.size()) {
					children.add(allSpecial.get(position));
				}
			}
			return children;
		}

	}

	@Override
	public long getGroupId(int groupPosition) {
		// Every group id and child id is 0, which is consistent with hasStableIds returning false.
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		View view = convertView;

		// Group rows reuse convertView; child rows below always inflate a new view.
		if (view == null) {
			LayoutInflater inflater;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.list_row_item_parent, parent,
					false);
		}
		TextView text = (TextView) view.findViewById(R.id.list_row_brand_follow_text_title);
		text.setText(allGroup[groupPosition]);

		// ▼/▲ アイコンの設定
		ImageView arrow = (ImageView) view.findViewById(R.id.arrow);
		if(isExpanded) {
			arrow.setImageResource(R.drawable.arrow_list_reverse);
		} else {
			arrow.setImageResource(R.drawable.arrow_list);
		}
		mAdapter.notifyDataSetChanged();
		view.getHeight();
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		View view;

		if (groupPosition == 0) {
			LayoutInflater inflater;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.list_row_item_child, parent,
					false);
			// The cast holds because getChild returns ImageData for group 0.
			final ImageData data1 = (ImageData) getChild(groupPosition,
					childPosition);
			TextView text = (TextView) view.findViewById(R.id.list_row_brand_follow_text_title);
			text.setText(data1.getTitle());
		} else {

			LayoutInflater inflater;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// The footer is checked before getChild, which returns null for that position.
			if (childPosition == getChildrenCount(groupPosition) - 1) {
				view = inflater.inflate(R.layout.list_row_item_child_2_footer, parent, false);
				return view;
			}

			view = inflater.inflate(R.layout.list_row_item_child_2, parent, false);
			final ArrayList<ImageData> item2 = (ArrayList<ImageData>) getChild(groupPosition, childPosition);
			// These size checks let a one-item last row leave image2 as inflated.
			if (item2.size() > 0) {
				final ImageData data1 = item2.get(0);
				ImageView imageView = (ImageView) view.findViewById(R.id.image1);
				Picasso.get().load(data1.getUrl()).into(imageView);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The item's link travels under "url"; StackEntry names the target
						// fragment by its class name string.
						Bundle extra = new Bundle();
						extra.putString("url", data1.getUrl_link());
						new InAppBrowzerFragmentForOnlineStore().setArguments(extra);
						StackEntry stackEntry = new StackEntry("InAppBrowzerFragmentForOnlineStore", extra);
						topActivity.addSubFragment(stackEntry);
					}
				});
			}

			if (item2.size() > 1) {
				final ImageData data2 = item2.get(1);

				ImageView imageView = (ImageView) view.findViewById(R.id.image2);
				Picasso.get().load(data2.getUrl()).into(imageView);
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle extra = new Bundle();
						extra.putString("url", data2.getUrl_link());
						new InAppBrowzerFragmentForOnlineStore().setArguments(extra);
						StackEntry stackEntry = new StackEntry("InAppBrowzerFragmentForOnlineStore", extra);
						topActivity.addSubFragment(stackEntry);
					}
				});
			}
		}
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// All child rows report as selectable.
		return true;
	}

}

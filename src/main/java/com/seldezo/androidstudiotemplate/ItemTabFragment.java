/*
 * Provides the item tab: it takes its settings and layout from the item configuration and adapts
 * the base tab header. The search button is shown and pushes an item search screen onto the
 * activity's stack, while the shop button is hidden.
 */
package com.seldezo.androidstudiotemplate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seldezo.androidstudiotemplate.base.EFBaseTabFragment;
import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;

/**
 * Item tab fragment
 */
public class ItemTabFragment extends EFBaseTabFragment implements EFBaseTabFragment.TabFragmentInterface{

	private final String TAG = "ItemTabFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Settings and layout are assigned before the superclass onCreate runs, and again before
		// onCreateView.
		mTabSetting = getSetting();
		mUseLayout = getUseLayout();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mTabSetting = getSetting();
		mUseLayout = getUseLayout();
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// These header views must exist in the view returned by the base class.
		v.findViewById(R.id.header_button_search).setVisibility(View.VISIBLE);
		v.findViewById(R.id.header_button_shop).setVisibility(View.GONE);

		v.findViewById(R.id.header_button_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String stackName = "ItemSearchFragment";
				StackEntry stackEntry = new StackEntry(stackName, new Bundle());
				// The hosting activity must implement StackEntryHolder because of the cast; the
				// search screen starts with an empty bundle.
				StackEntry.StackEntryHolder actv = (StackEntry.StackEntryHolder)mActivity;
				actv.addSubFragment(stackEntry);
			}
		});

		return v;
	}

	@Override
	public TCommonSettingModel getSetting() {
		// Returns the item settings from AppConfig until mTabSetting is set; after that the stored
		// value is returned.
		if (mTabSetting == null) {
			return  AppConfig.getConfig().itemSettings;
		} else {
			return mTabSetting;
		}
	}

	@Override
	public int getUseLayout() {
		return R.layout.fragment_item;
	}

}

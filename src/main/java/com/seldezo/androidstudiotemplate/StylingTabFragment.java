/*
 * Configures the styling tab for EFBaseTabFragment: getSetting falls back to AppConfig's
 * stylingSettings while mTabSetting is null, and getUseLayout gives fragment_styling.
 */
package com.seldezo.androidstudiotemplate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seldezo.androidstudiotemplate.base.EFBaseTabFragment;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;

public class StylingTabFragment extends EFBaseTabFragment implements EFBaseTabFragment.TabFragmentInterface {
	private final String TAG = "StylingTabFragment";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both fields are assigned before super.onCreate, so they are already set when the base
		// class's onCreate runs.
		mTabSetting = getSetting();
		mUseLayout = getUseLayout();
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mTabSetting = getSetting();
		mUseLayout = getUseLayout();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public TCommonSettingModel getSetting() {
		// Once mTabSetting is set, the AppConfig value is no longer read.
		if(mTabSetting==null){
			return AppConfig.getConfig().stylingSettings;
		}else{
			return mTabSetting;
		}
	}

	@Override
	public int getUseLayout() {
		return R.layout.fragment_styling;
	}

}

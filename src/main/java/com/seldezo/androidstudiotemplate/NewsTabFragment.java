/*
 * Configures a tab of news lists on top of EFBaseTabFragment, supplying the news tab settings and
 * the fragment_news layout the base class builds from. Settings and layout are assigned again
 * before both onCreate and onCreateView call their base versions. The first child list is told to
 * show a banner.
 */
package com.seldezo.androidstudiotemplate;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.seldezo.androidstudiotemplate.base.EFBaseTabFragment;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;

public class NewsTabFragment extends EFBaseTabFragment implements EFBaseTabFragment.TabFragmentInterface{
    private final String TAG = NewsTabFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the fields are already set when the base method runs.
        mTabSetting = getSetting();
        mUseLayout = getUseLayout();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mTabSetting = getSetting();
        mUseLayout = getUseLayout();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initUI() {

    }

    /**
     * Returns the child list at index; an index outside childFragments throws
     * ArrayIndexOutOfBoundsException.
     */
    public Fragment getNewsListFragment(int index) {
        if (childFragments.length > 0) {
            Fragment fragment = childFragments[index];
        }
        return childFragments[index];
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public TCommonSettingModel getSetting() {
        // Until mTabSetting has been assigned, the news settings from AppConfig are returned
        // directly.
        if(mTabSetting == null){
            return AppConfig.getConfig().newsSettings;
        }
        return mTabSetting;
    }

    @Override
    protected Bundle getFragmentBundle(int index) {
        Bundle args = super.getFragmentBundle(index);
        // Only the first child fragment gets show_banner set to true.
        if (index == 0) {
            args.putBoolean("show_banner", true);
        }
        return args;
    }

    @Override
    public int getUseLayout() {
        return R.layout.fragment_news;
    }

    @Override
    public void reloadWithData(Bundle data) {

    }
}

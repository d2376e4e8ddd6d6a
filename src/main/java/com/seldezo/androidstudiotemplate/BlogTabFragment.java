/*
 * Blog tab that hands the base tab fragment its settings model and layout. The blog settings from
 * the app config are used unless a setting was already assigned.
 */
package com.seldezo.androidstudiotemplate;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seldezo.androidstudiotemplate.base.EFBaseTabFragment;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;

public class BlogTabFragment extends EFBaseTabFragment implements EFBaseTabFragment.TabFragmentInterface {

  private final String TAG = "BlogTabFragment";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Both fields are set before super.onCreate, so the base class finds them when it runs.
    mTabSetting = getSetting();
    mUseLayout = getUseLayout();

    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Set again here so the base class has them when it builds the view.
    mTabSetting = getSetting();
    mUseLayout = getUseLayout();

    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public TCommonSettingModel getSetting() {
    // Keeps a setting that is already present and falls back to the app-wide blog settings when
    // none is set.
    return mTabSetting == null ? AppConfig.getConfig().blogSettings : mTabSetting;
  }

  @Override
  public int getUseLayout() {
    return R.layout.fragment_blog;
  }

  @Override
  public void initUI() {
  }

  @Override
  public void reloadWithData(Bundle data) {
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    return false;
  }

}

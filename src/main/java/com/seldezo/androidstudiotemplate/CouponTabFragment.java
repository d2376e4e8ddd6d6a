/*
 * A coupon tab screen built on EFBaseTabFragment. It supplies its own layout and settings, using
 * the app-wide coupon settings when no tab setting was given, and lets the base class build the
 * view. When opened from a stack entry it adds a back button that calls goBack.
 * getCouponListFragment returns one of the base class's child fragments by index.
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

public class CouponTabFragment extends EFBaseTabFragment implements EFBaseTabFragment.TabFragmentInterface {
    private final String TAG = CouponTabFragment.class.getSimpleName();

    @Override
    public void initUI() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void reloadWithData(Bundle bundle) {

    }

    @Override
    public TCommonSettingModel getSetting() {
        // A null tab setting means none was assigned, so the shared couponSettings from AppConfig
        // are used; a tab setting that is set always wins.
        if(mTabSetting == null) {
            return AppConfig.getConfig().couponSettings;
        }
        return mTabSetting;
    }

    @Override
    public int getUseLayout() {
        return R.layout.fragment_coupon;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both fields are assigned before super.onCreate runs, so they already hold the coupon
        // values while the base class is created.
        mTabSetting = getSetting();
        mUseLayout = getUseLayout();
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Assigned again before the base view is built, so the view uses the same setting and
        // layout that onCreate chose.
        mTabSetting = getSetting();
        mUseLayout = getUseLayout();
        View view = super.onCreateView(inflater, container,savedInstanceState);

        // The back button is shown and wired only after the base view exists, since findViewById
        // needs the inflated header; a root tab has no screen to go back to.
        if (fromStackEntry) {
        view.findViewById(R.id.header_button_back).setVisibility(View.VISIBLE);
        view.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
    }

	@Override
	public void onResume() {
		super.onResume();	

	}
    public Fragment getCouponListFragment(int didx) {
        if(childFragments.length > 0) {
            Fragment f = childFragments[didx];
        }
        // didx must be a valid index into childFragments; an empty array or an index outside it
        // throws ArrayIndexOutOfBoundsException.
        return childFragments[didx];
    }
}

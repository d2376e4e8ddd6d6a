package com.seldezo.androidstudiotemplate;

import android.view.View;

import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;

/**
 * Click handler that opens the activity's side menu, for a CouponDetailFragment or an
 * ItemSearchFragment. The fragment's activity must be an EFBaseActivity and still attached when
 * clicked.
 */
class SideMenuClickListener implements View.OnClickListener {
    final EFBaseFragment fragment;
    SideMenuClickListener(EFBaseFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ((EFBaseActivity)fragment.getActivity()).sideMenuOpen(v);

    }
}

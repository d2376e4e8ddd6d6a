package com.seldezo.androidstudiotemplate;

import android.view.View;

import com.quanovo.libv2.activity.EFBaseActivity;

/**
 * The fragment's activity must be an EFBaseActivity and still attached when clicked.
 */
class SideMenuClickListener implements View.OnClickListener {
    final CouponDetailFragment fragment;
    SideMenuClickListener(CouponDetailFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ((EFBaseActivity)fragment.getActivity()).sideMenuOpen(v);

    }
}

/*
 * Forwards a click to the hosting activity's sideMenuOpen, reaching that activity through the
 * fragment given at construction and casting it to EFBaseActivity.
 */
package com.seldezo.androidstudiotemplate;

import android.view.View;

import com.quanovo.libv2.activity.EFBaseActivity;

class SideMenuOpenListener implements View.OnClickListener {
    final StylingDetailFragment fragment;

    SideMenuOpenListener(final StylingDetailFragment detailFragment) {
        fragment = detailFragment;
    }

    @Override
    public void onClick(final View v) {
        EFBaseActivity homeActivity = (EFBaseActivity) fragment.getActivity();
        homeActivity.sideMenuOpen(v);
    }
}

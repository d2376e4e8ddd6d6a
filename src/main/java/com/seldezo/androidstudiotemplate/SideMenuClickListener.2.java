package com.seldezo.androidstudiotemplate;

import android.view.View;

import com.quanovo.libv2.activity.EFBaseActivity;

/**
 * Click handler that opens the activity's side menu. The fragment must be attached to an
 * EFBaseActivity when the click happens.
 */
class SideMenuClickListener implements View.OnClickListener {
    private final ItemSearchFragment fragment;

    SideMenuClickListener(ItemSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        EFBaseActivity activity = (EFBaseActivity) fragment.getActivity();
        activity.sideMenuOpen(v);
    }
}

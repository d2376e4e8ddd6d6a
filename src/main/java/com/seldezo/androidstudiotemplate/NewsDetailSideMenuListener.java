/*
 * Click listener that opens the side menu of the activity hosting the given NewsDetailFragment.
 */
package com.seldezo.androidstudiotemplate;

import android.view.View;

import com.quanovo.libv2.activity.EFBaseActivity;

class NewsDetailSideMenuListener implements View.OnClickListener {
    final NewsDetailFragment fragment;

    NewsDetailSideMenuListener(NewsDetailFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        EFBaseActivity act = (EFBaseActivity) fragment.getActivity();
        act.sideMenuOpen(v);
    }
}

/*
 * Click listener that opens the host activity's side menu on behalf of a blog detail fragment,
 * passing along the clicked view.
 */
package com.seldezo.androidstudiotemplate;

import android.view.View;

import com.quanovo.libv2.activity.EFBaseActivity;

class BlogDetailSideMenuListener implements View.OnClickListener{

    final BlogDetailFragment fragment;

    BlogDetailSideMenuListener(BlogDetailFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ((EFBaseActivity)fragment.getActivity()).sideMenuOpen(v);
    }
}

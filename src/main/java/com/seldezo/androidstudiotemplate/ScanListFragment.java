/*
 * Scan list fragment with no behaviour of its own: it creates no view, the base fragment's hooks
 * are empty, and onKeyDown returns false for every key.
 */
package com.seldezo.androidstudiotemplate;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.quanovo.libv2.fragment.EFBaseFragment;

public class ScanListFragment extends EFBaseFragment {

    private final static String TAG = "ScanListFragment";
    private ViewGroup mGroupLoading;

    public ScanListFragment() {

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

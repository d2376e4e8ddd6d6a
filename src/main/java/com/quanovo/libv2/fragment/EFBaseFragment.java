/*
 * Abstract base fragment that, on attach, casts its host to EFBaseActivity and copies the host's
 * shared services into its own fields. It records whether it sits between onResume and onPause,
 * logs lifecycle steps under a fixed tag, and builds a header over its view once the view exists.
 * The navigation methods check whether the host's simple class name is "TopActivity". If it is,
 * they use that activity's sub-fragment stack; if not, they use the support fragment manager's
 * back stack or the host's showFragment.
 */
package com.quanovo.libv2.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.seldezo.androidstudiotemplate.TopActivity;
import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.util.UserLoginManager;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.net.JsonCacheManager;
import com.quanovo.libv2.net.RequestPoolManager;
import com.quanovo.libv2.setting.AppSettingManager;
import com.quanovo.libv2.view.EFFragmentHeader;

import timber.log.Timber;

public abstract class EFBaseFragment extends Fragment {
    protected EFBaseActivity mActivity;
    protected EFFragmentHeader mHeader;
    protected AppSettingManager mSetting;
    protected HttpImageCacheManager mHICM;
    protected RequestPoolManager mRPM;
    protected UserLoginManager mULM;
    protected JsonCacheManager mClient;
    public boolean fromStackEntry = false;
    public int stackEntryPosition;
    private boolean active;

    public abstract void reloadWithData(Bundle args);

    public abstract boolean onKeyDown(int keyCode, KeyEvent event);

    public abstract void initUI();

    public void onClickLeftButton(View v) {}
    public void onClickRightButton(View v) {}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host must be an EFBaseActivity, or this cast throws ClassCastException. The services
        // are read only once, so these fields keep whatever the host held at attach time.
        mActivity = (EFBaseActivity) activity;
        mClient = mActivity.getClient();
        mSetting = mActivity.getSetting();
        mHICM = mActivity.getHICM();
        mRPM = mActivity.getRPM();
        mULM = mActivity.getULM();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentLifecycleLog("onCreate()");
    }

    @Override
    public void onPause() {
        super.onPause();
        fragmentLifecycleLog("onPause()");
        active = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentLifecycleLog("onResume()");
        // Set after super.onResume so isActive turns true only once the fragment has resumed.
        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        fragmentLifecycleLog("onStop()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fragmentLifecycleLog("onDestroy()");
    }

    public boolean isActive() { return active; }

    public void log(String message) {
        // Logs at verbose level, tagged with the concrete subclass's simple name.
        Timber.tag(getClass().getSimpleName()).v(message);
    }

    public void fragmentLifecycleLog(String methodName) {
        Timber.tag("FragmentLifecycle")
            .d(getClass().getSimpleName() + "." + methodName);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs on each view creation, so a recreated view gets a new header bound to it.
        mHeader = new EFFragmentHeader(getView(), this);
    }

    protected void onBack() {
        mActivity.onBack();
    }

    public void goBack() {
        // The test matches only a class whose simple name is exactly "TopActivity"; a subclass of
        // it has a different simple name and takes the else branch.
        if (getActivity().getClass().getSimpleName().equals("TopActivity")) {
            TopActivity pActivity = (TopActivity) getActivity();
            pActivity.popSubFragment();
        } else {
            // Pops only the top back stack entry.
            this.getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    public void goBackAll() {
        if (getActivity().getClass().getSimpleName().equals("TopActivity")) {
            TopActivity pActivity = (TopActivity) getActivity();
            pActivity.popAllSubFragments();
        } else {
            // Popping from the first entry's id inclusively clears the whole back stack, including
            // the first entry.
            FragmentManager fm = this.getActivity().getSupportFragmentManager();
            // getBackStackEntryAt(0) would throw on an empty stack, so with no entries nothing
            // happens.
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack(fm.getBackStackEntryAt(0).getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }

    /**
     * The TopActivity branch uses only se and ignores frag; the other branch uses only frag and
     * ignores se.
     */
    public void showSubFragment(Fragment frag, StackEntry se) {
        if (getActivity().getClass().getSimpleName().equals("TopActivity")) {
            TopActivity pActivity = (TopActivity) getActivity();
            pActivity.addSubFragment(se);
        } else {
            EFBaseActivity pActivity = (EFBaseActivity) getActivity();
            pActivity.showFragment(frag);
        }
    }
}

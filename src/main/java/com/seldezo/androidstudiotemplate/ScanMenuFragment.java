/*
 * Shows the scan menu layout, whose two buttons each open a new ScanTabFragment. The only
 * difference between the buttons is the tab index stored under EXTRAS_SCAN_SELECT_KEY: CAMERAVIEW
 * for the camera button and NUMBERVIEW for the number button. The new fragment is passed to the
 * host activity's showFragment, so the host must be an EFBaseActivity or the cast fails.
 */
package com.seldezo.androidstudiotemplate;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;

/**
 * TOP画面のfragment
 */
public class ScanMenuFragment extends EFBaseFragment {

    private final String TAG = "ScanTopViewFragment";
    /**
     * Argument key that ScanTabFragment.onCreate reads to choose its first child fragment.
     */
    public static final String EXTRAS_SCAN_SELECT_KEY = "extras_scan_select_key";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View ret = null;
        ret = inflater.inflate(R.layout.fragment_scan_top, container, false);
        // Listeners are attached to the newly inflated view before it is returned.
        setListener(ret);
        return ret;
    }

    private void setListener(View v) {

        // A new ScanTabFragment and Bundle are created on every tap; nothing is reused between
        // taps.
        v.findViewById(R.id.scan_camera_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment nextFragment = new ScanTabFragment();
                Bundle bundle = new Bundle();
                bundle.putInt(EXTRAS_SCAN_SELECT_KEY,ScanTabFragment.CAMERAVIEW);
                nextFragment.setArguments(bundle);
                ((EFBaseActivity)getActivity()).showFragment(nextFragment);
            }
        });

        v.findViewById(R.id.scan_number_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment nextFragment = new ScanTabFragment();
                Bundle bundle = new Bundle();
                bundle.putInt(EXTRAS_SCAN_SELECT_KEY,ScanTabFragment.NUMBERVIEW);
                nextFragment.setArguments(bundle);
                ((EFBaseActivity)getActivity()).showFragment(nextFragment);
            }
        });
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

    @Override
    public void initUI() {

    }

    @Override
    public void reloadWithData(Bundle data) {

    }

    /**
     * Returns false for every key code.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}

/*
 * Hosts two child fragments, ScanCaptureCodeFragment and ScanInputCodeFragment, in the
 * scan_content container and switches between them with two tab buttons. onCreate builds both
 * children once and reads the starting tab from the EXTRAS_SCAN_SELECT_KEY argument; onCreateView
 * wires the buttons and shows that tab. Each switch replaces the container's content through the
 * child fragment manager and disables the button of the tab now shown. The host activity's tab
 * menu is hidden while this fragment is started and shown again when it stops.
 */
package com.seldezo.androidstudiotemplate;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;

public class ScanTabFragment extends EFBaseFragment {
    private final String TAG = "ScanTopContentViewFragment";
    /**
     * Indices into childFragments, and also the values ScanMenuFragment passes in.
     */
    public static final int CAMERAVIEW = 0;
    public static final int NUMBERVIEW = 1;
    public static final String EXTRAS_SCAN_INFO_KEY = "extras_scan_info_key";
    /**
     * 子FRAGMENT：0:cameraView 1:numberView
     */
    private Fragment[] childFragments;
    /**
     * Index of the child shown last; every showChildFragment call updates it.
     */
    private int currentFragment = 0;
    private ImageButton mCameraBtn;
    private ImageButton mNumberBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same two instances are used for every switch, so returning to a tab re-adds the
        // fragment created here.
        childFragments = new Fragment[2];
        childFragments[CAMERAVIEW] = new ScanCaptureCodeFragment();
        childFragments[NUMBERVIEW] = new ScanInputCodeFragment();

        // Requires arguments to be set; if the key is missing, getInt gives 0, which is the camera
        // tab.
        currentFragment = getArguments().getInt(ScanMenuFragment.EXTRAS_SCAN_SELECT_KEY);

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View ret = null;
        ret = inflater.inflate(R.layout.fragment_scan_top_content, container, false);
        ret.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        mCameraBtn = (ImageButton) ret.findViewById(R.id.scan_cameraView_camera_btn);
        mCameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChildFragment(CAMERAVIEW);
            }
        });

        mNumberBtn = (ImageButton) ret.findViewById(R.id.scan_cameraView_number_btn);
        mNumberBtn.findViewById(R.id.scan_cameraView_number_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChildFragment(NUMBERVIEW);
            }
        });

        // Runs after both buttons are assigned, because showChildFragment enables and disables
        // them.
        showChildFragment(currentFragment);
        return ret;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Hidden here and restored in onStop, so the menu is hidden exactly while this fragment is
        // started.
        if (getActivity() != null) {
            ((EFBaseActivity)getActivity()).setVisibleTabMenuWithAnim(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getActivity() != null) {
            ((EFBaseActivity)getActivity()).setVisibleTabMenuWithAnim(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * selectTab must be CAMERAVIEW or NUMBERVIEW, since it indexes the two-element childFragments
     * array.
     */
    public void showChildFragment(int selectTab){
        currentFragment = selectTab;
        switch (selectTab) {
            case CAMERAVIEW:
                mCameraBtn.setEnabled(false);
                mNumberBtn.setEnabled(true);
                break;
            case NUMBERVIEW:
                mCameraBtn.setEnabled(true);
                mNumberBtn.setEnabled(false);
                break;

        }

        showChildFragment(childFragments[selectTab],selectTab);
    }
    private void showChildFragment (final Fragment f, final int  position) {

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // replace removes whichever child is currently in scan_content before adding f.
        ft.replace(R.id.scan_content, f);
        ft.commit();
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

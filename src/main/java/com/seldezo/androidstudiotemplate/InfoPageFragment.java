/*
 * Shows one top-visual page inside InfoFragment's pager. onCreate reads the layout id, image URL
 * and link from its arguments, onCreateView inflates that layout, and each resume loads the image
 * into top_image_free through the mHICM loader with a fade-in animation. If the layout has a tap
 * button, a tap passes the link to the parent InfoFragment's nextFragment, so this page must be
 * hosted as a child of InfoFragment.
 */
package com.seldezo.androidstudiotemplate;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.quanovo.libv2.fragment.EFBaseFragment;

public class InfoPageFragment extends EFBaseFragment {

    /**
     * CommonLogger TAG (InfoChildFragment). <br>
     * CommonLoggerのタグ (InfoChildFragment)
     */
    private static final String TAG = "InfoChildFragment";

    /**
     * Keys for bundle. <br>
     * Bundleへ渡す用のキー
     */
    public static final String EXTRAS_LAYOUT_RESOURCE = "extras_layout_resource";
    public static final String EXTRAS_IMAGE_URL = "extras_image_url";
    public static final String EXTRAS_IMAGE_LINK = "extras_image_link";

    private int mlayoutResource;
    private String mImageUrl;
    private String mImageLink;
    //画像表示用のView
    private ImageView mImageView;
    private Button imageTapBtn;

    public InfoPageFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null){
            mlayoutResource = bundle.getInt(EXTRAS_LAYOUT_RESOURCE);
            mImageUrl = bundle.getString(EXTRAS_IMAGE_URL);
            mImageLink = bundle.getString(EXTRAS_IMAGE_LINK);
        }
    }

    /**
     * Create the view of this page. <br>
     * このページのビューを作る。
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view  = inflater.inflate(mlayoutResource, container, false);
        mImageView = (ImageView) view.findViewById(R.id.top_image_free);
        imageTapBtn = (Button)view.findViewById(R.id.fragment_info_btn_image_tap);
        // Layouts without the tap button simply get no tap handling.
        if(imageTapBtn != null) {
            imageTapBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The parent fragment is cast to InfoFragment, so the page must be created
                    // under InfoFragment's child fragment manager.
                    InfoFragment mHomeParentFragment = (InfoFragment)getParentFragment();
                    mHomeParentFragment.nextFragment(mImageLink);
                }
            });
        }
        return view;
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
        // The image is requested on every resume, not just once, so it is shown again when the
        // page comes back.
        showImage();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    private void showImage() {
        // Pages without an image URL skip the request and leave the image view as inflated.
        if(mImageUrl != null) {
            mHICM.request(mImageUrl, mImageView, R.anim.image_faidin);
        }
    }


    @Override
    public void initUI() {

    }

    /**
     * Process the onKeyDown. <br>
     * Basically, this process is the processing of the input from the input devices connected to the device.<br>
     * Can be used, if there is an "onKeyDown" concept, the operation processing.<br>
     * onKeyDownの処理。<br>
     * 基本的に端末に繋がっている入力デバイスからの入力の処理
     * onKeyDownの概念があればその処理作業にも利用可能。
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void reloadWithData(Bundle data) {

    }
}

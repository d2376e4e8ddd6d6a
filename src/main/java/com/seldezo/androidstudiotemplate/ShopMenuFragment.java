/*
 * Builds the shop search menu screen: flags read from the arguments in onCreate decide which
 * header buttons show and what each search entry passes on. The header is styled from AppConfig's
 * shop settings, using an image when one is configured and text styling otherwise. Tapping the
 * region, brand or type entry opens the matching list fragment through showSubFragment, with a
 * StackEntry keyed by that fragment's class name. The current-location entry first runs the
 * location permission flow (requestNecessaryPermissions, then onRequestPermissionsResult). It
 * reaches goToGPS, which opens ShopListFragment in a GPS mode, only once access is granted or not
 * needed.
 */
package com.seldezo.androidstudiotemplate;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;
import com.seldezo.androidstudiotemplate.util.EverforthSendLog;
import com.seldezo.androidstudiotemplate.util.SLConst;
import com.seldezo.androidstudiotemplate.util.SendLogModelBuilder;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 店舗メニューフラグメント
 *
 */
public class ShopMenuFragment extends EFBaseFragment {

    /**
     * Create Bundle関係
     */
    public static final String EXTRAS_FOLLOW = "extras_follow";
    /**
     * Like EXTRAS_FOLLOW, these argument keys are read as booleans in onCreate and default to
     * false when the key or the whole argument bundle is missing.
     */
    public static final String EXTRAS_SETTINGFOLLOW = "extras_settingfollow";
    public static final String EXTRAS_NAVIGATIONDOWN = "extras_navigationdown";
    public static final String EXTRAS_NOT_SHOW_MAP = "extras_not_show_map";

    private static final String TAG = "ShopMenuFragment";

    /** フォローShopから店舗選択de来ていればtrue */
    private boolean mFollow;

    /** option::フォローShopから店舗選択に来ているフラグ */
    private boolean mSettingFollow = false;

    /** option::ブログから店舗選択に来ているフラグ */
    private boolean mNavigationDown = false;

    /** layoutの設定 */
    private TCommonSettingModel mTabSetting;

    /**
     * GPS使用許可を求めるリクエストコード
     */
    protected static final int PERMISSION_REQUEST_CODE = 1110;


    /**
     * option::マップ画面を表示しない場合
     */
    private boolean notShowMap = false;

    /**
     * Selects the layout in onCreateView: 1 gives the text-button layout, 2 the table layout, and
     * any other value, including the initial 0, the default fragment_shop_menu; nothing shown here
     * changes it.
     */
    private int tableLayoutType = 0;

    /** メニュー項目ごとの表示有無 */
    private boolean isShowMenuGps = true;
    /**
     * These flags are read only in onCreateView. A section whose flag is false is left as the
     * layout defines it and gets no click listener, so with these values only the GPS and region
     * entries are set up.
     */
    private boolean isShowMenuRegion = true;
    private boolean isShowMenuType = false;
    private boolean isShowMenuBrand = false;

    @Override
    public void initUI() {

    }

    @Override
    public void reloadWithData(Bundle arguments) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded here and again in onCreateView if still null, because onCreateView reads header
        // fields of this setting without a null check.
        mTabSetting = AppConfig.getConfig().shopSettings;

        Bundle arguments = getArguments();
        // Without arguments all four flags keep their field default of false.
        if(arguments != null) {
            mFollow = arguments.getBoolean(EXTRAS_FOLLOW, false);
            mSettingFollow = arguments.getBoolean(EXTRAS_SETTINGFOLLOW, false);
            mNavigationDown = arguments.getBoolean(EXTRAS_NAVIGATIONDOWN, false);
            notShowMap = arguments.getBoolean(EXTRAS_NOT_SHOW_MAP,false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        int layoutId;
        if(tableLayoutType == 1){
            layoutId = R.layout.fragment_shop_menu_text_button;
        }else if(tableLayoutType == 2){
            layoutId = R.layout.fragment_shop_menu_table;
        }else{
            layoutId = R.layout.fragment_shop_menu;
        }

        View v = inflater.inflate(layoutId, container, false);
        if(mTabSetting == null) {
            mTabSetting = AppConfig.getConfig().shopSettings;
        }

        // 戻るボタンの制御
        v.findViewById(R.id.header_button_back).setVisibility(View.GONE);
        // The back button is hidden first and shown only when mFollow is set; its click listener
        // is attached either way.
        if(mFollow){
            v.findViewById(R.id.header_button_back).setVisibility(View.VISIBLE);
        }
        v.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // Shopボタンの制御
        v.findViewById(R.id.header_button_shop).setVisibility(View.GONE);

        // Both branches hide the side-menu button, as does the notShowMap check, so it stays
        // hidden for every flag combination while its click listener is still attached.
        if(mSettingFollow || mNavigationDown) {
            v.findViewById(R.id.header_button_menu).setVisibility(View.GONE);
        }else{
            v.findViewById(R.id.header_button_menu).setVisibility(View.GONE);
        }

        if(this.notShowMap){
            v.findViewById(R.id.header_button_menu).setVisibility(View.GONE);
        }

        v.findViewById(R.id.header_button_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EFBaseActivity) getActivity()).sideMenuOpen(v);
            }
        });


        FrameLayout layout = (FrameLayout) v.findViewById(R.id.group_title);
        ImageView imageInfo = (ImageView) v.findViewById(R.id.header_image_info);
        TextView textInfo = (TextView) v.findViewById(R.id.header_text_title);

        // A configured background image takes precedence over the background colour.
        if(mTabSetting.header.backgroundImage != null) {
            layout.setBackground(getDrawableExtra(getResources(), mTabSetting.header.backgroundImage));
        }else{
            layout.setBackgroundColor(mTabSetting.header.backgroundColor);
        }
        // With a title image the text title is left as the layout defines it; in the follow-shop
        // setting flow the configured image is then replaced by the fixed follow-shop header
        // drawable.
        if(mTabSetting.header.titleImage != null) {
            imageInfo.setVisibility(View.VISIBLE);
            imageInfo.setImageDrawable(getDrawableExtra(getResources(), mTabSetting.header.titleImage));
            if(this.mSettingFollow){
                imageInfo.setImageResource(R.drawable.header_followshop);
            }
        }else{
            // Without a title image the text title is shown with the configured text, size and
            // colour.
            textInfo.setVisibility(View.VISIBLE);
            textInfo.setText(mTabSetting.header.titleText);
            textInfo.setTextSize(mTabSetting.header.titleFontSize);
            textInfo.setTextColor(mTabSetting.header.titleFontColor);
        }

        if(isShowMenuGps) {
            // The row and its button are both made visible. Tapping the button does not navigate
            // directly but starts the permission check, which may finish later in
            // onRequestPermissionsResult.
            v.findViewById(R.id.shop_menu_gps).setVisibility(View.VISIBLE);
            v.findViewById(R.id.shop_menu_gps_button).setVisibility(View.VISIBLE);
            // 現在位置
            v.findViewById(R.id.shop_menu_gps_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // GPS検索
                    requestNecessaryPermissions();
                }
            });
        }

        if(isShowMenuRegion) {
            v.findViewById(R.id.shop_menu_region).setVisibility(View.VISIBLE);
            v.findViewById(R.id.shop_menu_region_button).setVisibility(View.VISIBLE);
            // 地域
            v.findViewById(R.id.shop_menu_region_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Bundle arguments = new Bundle();
                    // The follow-shop and blog flows pass the same settingfollow region flag; only
                    // the plain flow passes extras_with_tags_region.
                    if(mSettingFollow){
                        arguments.putBoolean("extras_with_tags_region_settingfollow", true);
                    }else if(mNavigationDown){
                        arguments.putBoolean("extras_with_tags_region_settingfollow", true);
                    }else {
                        arguments.putBoolean("extras_with_tags_region", true);
                    }

                    Fragment fragment = new ShopAreaListNewFragment();
                    fragment.setArguments(arguments);

                    // The StackEntry is keyed by the fragment's simple class name and carries the
                    // same Bundle that was set as the fragment's arguments.
                    StackEntry entry = new StackEntry(fragment.getClass().getSimpleName(), arguments);
                    showSubFragment(fragment, entry);
                }
            });
        }

        if(isShowMenuBrand) {
            v.findViewById(R.id.shop_menu_brand).setVisibility(View.VISIBLE);
            v.findViewById(R.id.shop_menu_brand_button).setVisibility(View.VISIBLE);
            // ブランド検索
            v.findViewById(R.id.shop_menu_brand_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Bundle arguments = new Bundle();
                    // Unlike the region entry, each flow sends different flags here: follow-shop
                    // passes two flags, blog passes extras_blog_followshop, and the plain flow
                    // passes extras_with_tags_brand.
                    if(mSettingFollow){
                        arguments.putBoolean("extras_with_tags_brand_follow", true);
                        arguments.putBoolean("extras_follow", true);
                    }else if(mNavigationDown){
                        arguments.putBoolean("extras_blog_followshop", true);
                    }else {
                        arguments.putBoolean("extras_with_tags_brand", true);
                    }
                    Fragment fragment = new ShopBrandListFragment();
                    fragment.setArguments(arguments);

                    StackEntry entry = new StackEntry(fragment.getClass().getSimpleName(), arguments);
                    showSubFragment(fragment, entry);
                }
            });
        }

        if(isShowMenuType) {

            v.findViewById(R.id.shop_menu_type).setVisibility(View.VISIBLE);
            v.findViewById(R.id.shop_menu_type_button).setVisibility(View.VISIBLE);
            // ジャンル検索
            v.findViewById(R.id.shop_menu_type_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Bundle arguments = new Bundle();
                    // The type entry passes the same flag in every flow and opens
                    // ShopAreaListFragment, not the new area list used for regions.
                    arguments.putBoolean("extras_with_tags_type", true);

                    Fragment fragment = new ShopAreaListFragment();
                    fragment.setArguments(arguments);

                    StackEntry entry = new StackEntry(fragment.getClass().getSimpleName(), arguments);
                    showSubFragment(fragment, entry);
                }
            });
        }

        return v;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false leaves key events unhandled by this fragment.
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();

        // 店舗トップの表示をロギングする。
        EverforthSendLog.getInstance(getActivity()).sendView(
                getActivity(),SendLogModelBuilder.getListViewLogModel(
                        SLConst.UAConst.Kind.NAVIGATE
                        , SLConst.UAConst.MediaContext.SHOP_TOP
                        , ""
                        , ""
                        , ""
                )
        );

        // The bottom tab menu is hidden when the screen is opened from the blog flow and shown
        // otherwise. This runs on every start, so returning to this screen sets it again.
        if(mNavigationDown) {
            ((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(false);
        }else{
            ((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(true);
        }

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
    public void onPause() {
        super.onPause();
    }

    /**
     * Loads a drawable by resource id with no theme applied.
     */
    private Drawable getDrawableExtra(Resources res, int id) {
        return ResourcesCompat.getDrawable(res, id, null);
    }

    /**
     * GPSの権限処理
     */
    protected void requestNecessaryPermissions() {
        // Only fine location is requested, though the loop below handles any number of entries in
        // this array.
        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        Context context = getContext();
        // Below API 23, permissions are granted at install time, so goToGPS runs directly; it also
        // runs directly when the fragment has no context.
        if (Build.VERSION.SDK_INT > 22 && context != null) {
            List<String> permissionsToRequest = new ArrayList<>();
            for (String permission : permissions) {
                int granted = context.checkSelfPermission(permission);
                if (granted == PackageManager.PERMISSION_DENIED) {
                    permissionsToRequest.add(permission);
                }
            }
            // When nothing is missing, goToGPS runs at once. For example, with fine location
            // denied the list holds that one permission, and the request below ends in
            // onRequestPermissionsResult with PERMISSION_REQUEST_CODE.
            if (permissionsToRequest.isEmpty()) {
                onPermissionCheck(true);
            } else {
                String[] arrPermissionsToRequest = new String[permissionsToRequest.size()];
                for (int i = 0; i < permissionsToRequest.size(); i++) {
                    arrPermissionsToRequest[i] = permissionsToRequest.get(i);
                }

                requestPermissions(arrPermissionsToRequest, PERMISSION_REQUEST_CODE);
            }
        } else {
            goToGPS();
        }
    }

    /**
     * Navigation happens only on a true result; a false result leaves the user on this menu, with
     * no message shown here.
     */
    private void onPermissionCheck(boolean result){
        if (result) {
            goToGPS();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code are ignored.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Starts true and turns false if any result is denied, so a single denial blocks
                // navigation; an empty grantResults array leaves it true and goToGPS runs.
                boolean opened = true;
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        opened = false;
                    }
                }

                onPermissionCheck(opened);

                break;
            default:
                break;
        }
    }

    /**
     * 現在位置から店舗を表示する
     */
    private void goToGPS() {
        Bundle arguments = new Bundle();

        // The follow-shop and blog flows both use the followgps mode, and the blog flow also
        // passes extras_blog_followshop; the plain flow uses extras_mode_gps.
        if(mSettingFollow){
            arguments.putString("extras_mode", "extras_mode_followgps");
        }else if(mNavigationDown){
            arguments.putString("extras_mode", "extras_mode_followgps");
            arguments.putBoolean("extras_blog_followshop", true);
        }else {
            arguments.putString("extras_mode", "extras_mode_gps");
        }

        Fragment fragment = new ShopListFragment();
        fragment.setArguments(arguments);

        StackEntry entry = new StackEntry(fragment.getClass().getSimpleName(), arguments);
        showSubFragment(fragment, entry);
    }
}

/*
 * Builds the side-menu settings screen from the app configuration and wires each row to where it
 * leads. onCreateView reads flags from AppConfig to show or hide fixed rows. It also fills the
 * header and section titles, and generates link rows from
 * AppCustomizedTemplateBaseConfig.SETTING_LINKS_GROUPS. The section-title helpers read four fields
 * that onCreateView reassigns just before each call. Most row clicks start a SubActivity or push a
 * StackEntry onto TopActivity, then post mKickTask to close the side menu after a delay; logout
 * goes through a confirmation dialog, the login manager and resetApp.
 */
package com.seldezo.androidstudiotemplate;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.res.ResourcesCompat;

import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.custom.AppCustomizedTemplateBaseConfig;
import com.seldezo.androidstudiotemplate.dialog.CustomDialog;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;
import com.seldezo.androidstudiotemplate.util.EverforthSendLog;
import com.seldezo.androidstudiotemplate.util.SLConst;
import com.seldezo.androidstudiotemplate.util.SendLogModelBuilder;
import com.seldezo.androidstudiotemplate.util.UserLoginManager;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.util.NewStatusManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment shown inside the side menu; mSetting, mULM and mRPM come from EFBaseFragment, and the
 * host Activity is cast to TopActivity or EFBaseActivity wherever their methods are needed.
 */
public class SettingFragment extends EFBaseFragment {
    private static final String TAG = "SettingFragment";

    /**
     * レイアウトサイズ定数
     */
    private final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;
    private final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;

    /**
     * Push toggle; it is only looked up and bound when isShowMenuPush is set, so it stays null
     * otherwise.
     */
    private ToggleButton mTogglePush;

    /**
     * Logout row; its visibility is recomputed from login state on every resume by
     * showGroupLogout.
     */
    private ViewGroup mGroupLogout;
    /**
     * Working targets for showSidemenuTitle and showSidemenuTitleForLinks. onCreateView points
     * these three at one section's title views, calls a helper, then points them at the next
     * section, so afterwards they hold only the last section drawn.
     */
    private ViewGroup mMenuTitleBg;
    private ImageView mMenuTitleImg;
    private TextView mMenuTitleText;

    /**
     * Header styling for this screen, taken from sidemenuSettings.
     */
    private TCommonSettingModel mTabSetting;

    /**
     * Style of the section title currently being drawn; reassigned before each helper call,
     * together with the three view fields above.
     */
    private TCommonSettingModel mSidemenuTitleSetting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here and read again in onCreateView if still null, so the header code there always
        // finds a value.
        mTabSetting = AppConfig.getConfig().sidemenuSettings;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_setting, container, false);
        // Fallback read so the header styling below has a configuration even if onCreate left this
        // field unset.
        if (mTabSetting == null) {
            mTabSetting = AppConfig.getConfig().sidemenuSettings;
        }
        FrameLayout mTitleGroup = (FrameLayout) v.findViewById(R.id.group_title);
        v.findViewById(R.id.header_button_shop).setVisibility(View.GONE);

        ImageView mImgHeaderTitleImg = (ImageView) v.findViewById(R.id.header_image_info);
        TextView mImgHeaderTitleText = (TextView) v.findViewById(R.id.header_text_title);

        // A configured background image takes priority over the background colour; the colour is
        // used only when no image is set.
        if (mTabSetting.header.backgroundImage != null) {
        	mTitleGroup.setBackground(getDrawableExtra(getResources(), mTabSetting.header.backgroundImage));
        } else {
        	mTitleGroup.setBackgroundColor(mTabSetting.header.backgroundColor);
        }
        // With a title image only the image view is made visible; without one only the text view
        // is shown, styled with the header's text, font size and font colour.
        if (mTabSetting.header.titleImage != null) {
            mImgHeaderTitleImg.setVisibility(View.VISIBLE);
            mImgHeaderTitleImg.setImageDrawable(getDrawableExtra(getResources(), mTabSetting.header.titleImage));
        } else {
            mImgHeaderTitleText.setVisibility(View.VISIBLE);
            mImgHeaderTitleText.setText(mTabSetting.header.titleText);
            mImgHeaderTitleText.setTextSize(mTabSetting.header.titleFontSize);
            mImgHeaderTitleText.setTextColor(mTabSetting.header.titleFontColor);
        }

        mGroupLogout = (ViewGroup) v.findViewById(R.id.fragment_setting_group_logout);

        v.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The side menu is no sub-screen: Back closes it and leaves the screen behind it.
                mKickTask.run();
            }
        });

        // メニュータイトル（ブランドをフォロー）
        if (AppConfig.getConfig().isShowMenuTitleFollowBrand) {
            // The style and all three target views are assigned first, because showSidemenuTitle
            // reads all four fields; calling it before these assignments would restyle the
            // previously drawn section.
            mSidemenuTitleSetting = AppConfig.getConfig().sidemenuTitleFollowBrandSetting;

            mMenuTitleBg = (ViewGroup) v.findViewById(R.id.setting_group_title_follow_brand);
            mMenuTitleBg.setVisibility(View.VISIBLE);
            mMenuTitleImg = (ImageView) v.findViewById(R.id.setting_group_menu_follow_brand_img);
            mMenuTitleText = (TextView) v.findViewById(R.id.setting_group_title_follow_brand_txt);

            showSidemenuTitle();
        }
        // ブランドをフォロー
        if (AppConfig.getConfig().isShowMenuFollowBrand) {
            v.findViewById(R.id.fragment_setting_group_brand).setVisibility(View.VISIBLE);
            v.findViewById(R.id.fragment_setting_group_brand).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Marks the row selected, opens BrandListFragment in a new SubActivity, then
                    // closes the side menu one second later through mKickTask.
                    v.setSelected(true);
                    Intent i = new Intent(getActivity(), SubActivity.class);
                    i.putExtra("extras_fragment_name", "BrandListFragment");
                    startActivity(i);
                    new Handler().postDelayed(mKickTask, 1000);
                }
            });
        }

        // メニュータイトル（店舗をフォロー）
        if (AppConfig.getConfig().isShowMenuTitleFollowShop) {
            // Same pattern for the follow-shop section: its own config and views are assigned,
            // then the shared helper draws it.
            mSidemenuTitleSetting = AppConfig.getConfig().sidemenuTitleFollowShopSetting;

            mMenuTitleBg = (ViewGroup) v.findViewById(R.id.setting_group_title_follow_shop);
            mMenuTitleBg.setVisibility(View.VISIBLE);
            mMenuTitleImg = (ImageView) v.findViewById(R.id.setting_group_menu_follow_shop_img);
            mMenuTitleText = (TextView) v.findViewById(R.id.setting_group_title_follow_shop_txt);

            showSidemenuTitle();
        }
        // 現在地から探す
        if(AppConfig.getConfig().isShowMenuShopDistance) {
            v.findViewById(R.id.fragment_setting_group_shop_distance).setVisibility(View.VISIBLE);
            v.findViewById(R.id.fragment_setting_group_shop_distance).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    v.setSelected(true);
                    // The permission check may navigate at once or only later from
                    // onRequestPermissionsResult; the side menu is closed after one second either
                    // way.
                    requestNecessaryPermissions();
                    new Handler().postDelayed(mKickTask, 1000);
                }
            });
        }
        if (AppConfig.getConfig().isShowMenuShopArea) {
            v.findViewById(R.id.fragment_setting_group_shop_area).setVisibility(View.VISIBLE);
            v.findViewById(R.id.fragment_setting_group_shop_area).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setSelected(true);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("extras_with_tags_region_settingfollow", true);
                    // The shop area list is pushed as a sub-fragment of TopActivity rather than
                    // started as a new Activity, with its flag passed in the bundle.
                    StackEntry entry = new StackEntry("ShopAreaListNewFragment", bundle);
                    ((TopActivity) getActivity()).addSubFragment(entry);
                    new Handler().postDelayed(mKickTask, 1000);
                }
            });
        }
        // 取扱いブランドから探す
        if (AppConfig.getConfig().isShowMenuShopBrand) {
            v.findViewById(R.id.fragment_setting_group_shop_brand).setVisibility(View.VISIBLE);
            v.findViewById(R.id.fragment_setting_group_shop_brand).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    v.setSelected(true);
                    // Opens ShopBrandListFragment in a SubActivity with the brand-follow extra set
                    // to true.
                    Intent i = new Intent(getActivity(), SubActivity.class);
                    i.putExtra("extras_fragment_name", "ShopBrandListFragment");
                    i.putExtra("extras_with_tags_brand_follow", true);
                    startActivity(i);
                    new Handler().postDelayed(mKickTask, 1000);
                }
            });
        }
        // キープ店舗
        if (AppConfig.getConfig().isShowMenuShopFollow) {
            v.findViewById(R.id.fragment_setting_group_shop_follow).setVisibility(View.VISIBLE);
            v.findViewById(R.id.fragment_setting_group_shop_follow).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    v.setSelected(true);
                    // Opens ShopListFragment in follow mode with "extra_show_menu" false, through
                    // TopActivity's sub-fragment stack.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("extras_follow", true);
                    bundle.putBoolean("extra_show_menu", false);
                    bundle.putString("extras_mode", "extras_mode_follow");
                    StackEntry entry = new StackEntry("ShopListFragment", bundle);
                    ((TopActivity) getActivity()).addSubFragment(entry);
                    new Handler().postDelayed(mKickTask, 1000);
                }
            });
        }

        // 設定リンク（グループごとに生成）
        LinearLayout mSettingLinks = (LinearLayout) v.findViewById(R.id.setting_links);

        // One group view is built per entry: the key is the section title and the value maps row
        // title to URL. The inner LinkedHashMap keeps insertion order, so a group's rows appear in
        // the order they were put into the config.
        for (Map.Entry<String, LinkedHashMap<String, String>> groupMap : AppCustomizedTemplateBaseConfig.SETTING_LINKS_GROUPS.entrySet()) {
            String groupTitle = groupMap.getKey();

            // Inflated without a parent; its layout params are supplied by the addView call at the
            // end of this loop body.
            View groupLinkView = getActivity().getLayoutInflater().inflate(R.layout.group_setting_link, null);

            LinearLayout mfragmentSettingGroupLinks = (LinearLayout) groupLinkView.findViewById(R.id.fragment_setting_group_links);            

            // メニュータイトル（リンク）
            if (AppConfig.getConfig().isShowMenuTitleLink) {
                mSidemenuTitleSetting = AppConfig.getConfig().sidemenuTitleLinkSetting;

                mMenuTitleBg = (ViewGroup) groupLinkView.findViewById(R.id.setting_group_title_link);
                mMenuTitleBg.setVisibility(View.VISIBLE);
                mMenuTitleImg = (ImageView) groupLinkView.findViewById(R.id.setting_group_menu_link_img);
                mMenuTitleText = (TextView) groupLinkView.findViewById(R.id.setting_group_title_link_txt);

                // The group key is set as the title text here, because showSidemenuTitleForLinks,
                // unlike showSidemenuTitle, never sets text and would otherwise leave the view's
                // text unchanged.
                mMenuTitleText.setText(groupTitle);

                showSidemenuTitleForLinks();
            }

            // title and url are final locals so each row's click listener keeps its own pair after
            // the loop moves on.
            for (Map.Entry<String, String> linkMap : groupMap.getValue().entrySet())
            {
            	final String title = linkMap.getKey();
            	final String url = linkMap.getValue();
            	
            	LinearLayout linkView = new LinearLayout(getActivity());
            	// Logs the tapped URL first, then chooses how to open it.
            	linkView.setOnClickListener( new View.OnClickListener() {
	 					@Override
	 					public void onClick(View v) {
	 			        	// LOG
	 			        	sendLog(url);
	 			        	v.setSelected(true);
	 						// Two specific titles open their URL with ACTION_VIEW, handing it to
	 						// whatever app handles that URI; every other title opens in
	 						// InAppBrowzerFragment inside SubActivity, with the URL passed as the
	 						// "url" extra.
	 						if (title.equals("\u304a\u554f\u3044\u5408\u308f\u305b") || title.equals("LINE")) {
	 							Uri uri = Uri.parse(url);
	 							Intent i = new Intent(Intent.ACTION_VIEW, uri);
	 							startActivity(i);
	 						} else {
	 							Intent i = new Intent(getActivity(), SubActivity.class);
	 							i.putExtra("extras_fragment_name", "InAppBrowzerFragment");
	 							i.putExtra("url", url);
	 							startActivity(i);
	 						}
	 						new Handler().postDelayed(mKickTask, 1000);
	 					}
            	});
            	linkView.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT,WRAP_CONTENT));
            	linkView.setOrientation(LinearLayout.HORIZONTAL);
            	linkView.setGravity(Gravity.CENTER_VERTICAL);
    			// Padding is given in dp and converted to pixels for the current screen. For
    			// example, at density 2.0, 5 dp becomes 10 px and 8 dp becomes 16 px; the int cast
    			// drops fractions, so 5 dp at density 1.5 gives 7 px, not 7.5.
    			int txPaddingTop = (int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
    			int txPaddingBottom = (int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
    			int txPaddingLeft = (int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
    			int txPaddingRight = (int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
            	linkView.setPadding(txPaddingLeft, txPaddingTop, txPaddingRight, txPaddingBottom);
            	
            	TextView textView = new TextView(getActivity());
            	textView.setText(title);
            	textView.setTextSize(15);
            	textView.setTextColor(getResources().getColor(R.color.setting_list_row_label));
            	textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            	int margin = (int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
            	int marginR = (int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
            	LinearLayout.LayoutParams textlp = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            	textlp.setMargins(margin, 0, marginR, 0);
            	// Weight 1 with a wrapped width lets the label take all width the icons leave
            	// over. This pushes the optional link icon and the arrow to the right edge of the
            	// row.
            	textlp.weight = 1.0f;
            	linkView.addView(textView, textlp);
            	
            	// コンフィグ設定によりリンクアイコンを表示
            	if (AppConfig.getConfig().isShowhowLinkIcon) {
                	LinearLayout linkIcon = new LinearLayout(getActivity());
            		ImageView linkImg = new ImageView(getActivity());
                	linkImg.setImageResource(R.drawable.btn_link);
                	LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                	linkIcon.addView(linkImg, llp);
                	int r = (int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
                	int l = (int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
            		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(r, l);            		
                	linkView.addView(linkIcon, lp);
            	}
        		// The arrow is added to every row as the last child, 30 dp wide by 50 dp tall,
        		// with a 10 dp right margin.
        		ImageView linkImg = new ImageView(getActivity());
            	linkImg.setImageResource(R.drawable.arrow);
            	int r = (int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
            	int l = (int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
            	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(r, l);
            	int mgr = (int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            	lp.setMargins(0, 0, mgr, 0);
            	linkView.addView(linkImg, lp);
            	
            	// Each row is followed by a 1 dp separator line, including the last row of a
            	// group.
            	mfragmentSettingGroupLinks.addView(linkView, new LinearLayout.LayoutParams(MATCH_PARENT,WRAP_CONTENT));
            	// 疑似罫線用
            	LinearLayout lineView = new LinearLayout(getActivity());
            	lineView.setBackgroundResource(R.color.lightgray3);
            	int height = (int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
            	mfragmentSettingGroupLinks.addView(lineView, new LinearLayout.LayoutParams(MATCH_PARENT, height));	
            }
            
            // The group view is attached to setting_links only after all of its rows have been
            // built.
            mSettingLinks.addView(groupLinkView, new LinearLayout.LayoutParams(MATCH_PARENT,WRAP_CONTENT));
        }

        // メニュータイトル（プッシュ）
        if (AppConfig.getConfig().isShowMenuTitlePush) {
            mSidemenuTitleSetting = AppConfig.getConfig().sidemenuTitlePushSetting;

            mMenuTitleBg = (ViewGroup) v.findViewById(R.id.setting_group_title_push);
            mMenuTitleBg.setVisibility(View.VISIBLE);
            mMenuTitleImg = (ImageView) v.findViewById(R.id.setting_group_menu_push_img);
            mMenuTitleText = (TextView) v.findViewById(R.id.setting_group_title_push_txt);

            showSidemenuTitle();
        }
        // プッシュ
        if (AppConfig.getConfig().isShowMenuPush) {
            v.findViewById(R.id.fragment_setting_group_push).setVisibility(View.VISIBLE);
            // The toggle starts from the stored "is_enable_push_message" value, and each change is
            // written straight back to mSetting under the same key.
            boolean isEnable = mSetting.getBoolean("is_enable_push_message");
            mTogglePush = (ToggleButton) v.findViewById(R.id.fragment_setting_toggle_push);
            mTogglePush.setChecked(isEnable);
            mTogglePush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mSetting.setBoolean("is_enable_push_message", isChecked);
                }
            });
        }

        // メニュータイトル（アプリ内トランジション）
        if (AppConfig.getConfig().isShowMenuTitleInAppTransition) {
            mSidemenuTitleSetting = AppConfig.getConfig().sidemenuTitleInAppTransitionSetting;

            mMenuTitleBg = (ViewGroup) v.findViewById(R.id.setting_group_title_in_app_transition);
            mMenuTitleBg.setVisibility(View.VISIBLE);
            mMenuTitleImg = (ImageView) v.findViewById(R.id.setting_group_menu_in_app_transition_img);
            mMenuTitleText = (TextView) v.findViewById(R.id.setting_group_title_in_app_transition_txt);

            showSidemenuTitle();
        }
        // アプリ内トランジション
        if (AppConfig.getConfig().isShowMenuInAppTransition) {
            // Unlike most rows, this one posts no mKickTask, so the side menu stays open after
            // CouponListFragment starts.
            v.findViewById(R.id.fragment_setting_group_in_app_transition).setVisibility(View.VISIBLE);
            v.findViewById(R.id.fragment_setting_group_in_app_transition).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    v.setSelected(true);
                    Intent i = new Intent(getActivity(), SubActivity.class);
                    i.putExtra("extras_fragment_name", "CouponListFragment");
                    startActivity(i);
                }
            });
        }

        // クーポン一覧
        v.findViewById(R.id.fragment_setting_group_check_coupon).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The coupon list and the month setting rows close the menu after 500 ms instead
                // of the 1000 ms the other rows use.
                Bundle bundle = new Bundle();
                bundle.putBoolean("extra_show_menu", false);
                StackEntry entry = new StackEntry("CouponListFragment", bundle);
                ((TopActivity) getActivity()).addSubFragment(entry);
                new Handler().postDelayed(mKickTask, 500);
            }
        });

        // ユーザー月設定
        v.findViewById(R.id.fragment_setting_group_set_month).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), SubActivity.class);
                i.putExtra("extras_fragment_name", "UserMonthFragment");
                startActivity(i);
                new Handler().postDelayed(mKickTask, 500);
            }
        });

        // メニュータイトル（その他）
        AppConfig.getConfig().isShowMenuTitleOthers = mULM.isLogin();
        // The flag tested here was just overwritten on the shared config object with
        // mULM.isLogin(), so the "others" section title appears only when the user is logged in at
        // the time the view is created.
        if (AppConfig.getConfig().isShowMenuTitleOthers) {
            mSidemenuTitleSetting = AppConfig.getConfig().sidemenuTitleOthersSetting;

            mMenuTitleBg = (ViewGroup) v.findViewById(R.id.setting_group_title_others);
            mMenuTitleBg.setVisibility(View.VISIBLE);
            mMenuTitleImg = (ImageView) v.findViewById(R.id.setting_group_menu_others_img);
            mMenuTitleText = (TextView) v.findViewById(R.id.setting_group_title_others_txt);

            showSidemenuTitle();
        }
        // The click only opens the confirmation dialog; the actual logout happens inside that
        // dialog's callback.
        mGroupLogout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                logout();
            }
        });
        return v;
    }

    /**
     * Applies mSidemenuTitleSetting to mMenuTitleBg, mMenuTitleImg and mMenuTitleText, so the
     * caller must set all four first. A background image resource takes priority over the colour.
     * An image fills the image view; only without an image is the text view made visible and given
     * text, size and colour.
     */
    private void showSidemenuTitle() {
        if (mSidemenuTitleSetting.sidemenuTitle.backgroundImage != null) {
            mMenuTitleBg.setBackgroundResource(mSidemenuTitleSetting.sidemenuTitle.backgroundImage);
        } else {
            mMenuTitleBg.setBackgroundColor(mSidemenuTitleSetting.sidemenuTitle.backGroundColor);
        }
        if (mSidemenuTitleSetting.sidemenuTitle.image != null) {
            mMenuTitleImg.setImageResource(mSidemenuTitleSetting.sidemenuTitle.image);
        } else {
            mMenuTitleText.setVisibility(View.VISIBLE);
            mMenuTitleText.setText(mSidemenuTitleSetting.sidemenuTitle.text);
            mMenuTitleText.setTextSize(mSidemenuTitleSetting.sidemenuTitle.fontSize);
            mMenuTitleText.setTextColor(mSidemenuTitleSetting.sidemenuTitle.fontColor);
        }
    }

    /**
     * Same styling as showSidemenuTitle except that the text itself is left alone, so the group
     * title the caller set on mMenuTitleText stays. When an image is configured, that text view is
     * not made visible.
     */
    private void showSidemenuTitleForLinks() {
        if (mSidemenuTitleSetting.sidemenuTitle.backgroundImage != null) {
            mMenuTitleBg.setBackgroundResource(mSidemenuTitleSetting.sidemenuTitle.backgroundImage);
        } else {
            mMenuTitleBg.setBackgroundColor(mSidemenuTitleSetting.sidemenuTitle.backGroundColor);
        }
        if (mSidemenuTitleSetting.sidemenuTitle.image != null) {
            mMenuTitleImg.setImageResource(mSidemenuTitleSetting.sidemenuTitle.image);
        } else {
            mMenuTitleText.setVisibility(View.VISIBLE);
            mMenuTitleText.setTextSize(mSidemenuTitleSetting.sidemenuTitle.fontSize);
            mMenuTitleText.setTextColor(mSidemenuTitleSetting.sidemenuTitle.fontColor);
        }
    }

    /**
     * Shows a confirmation dialog, and only action 0 runs mULM.logout; any other action does
     * nothing. On success a LOGOUT action log is sent and resetApp runs; the failure callback is
     * empty.
     */
    private void logout() {
        CustomDialog dialog = new CustomDialog();
        dialog.setResouce(R.layout.dialog_alert_common3);
        dialog.setTitle(R.string.setting_comment_1);
        dialog.setMessage(R.string.setting_comment_2);
        dialog.setOnClickCustomDialog(new CustomDialog.onClickCustomDialogListener() {

            @Override
            public void onClickCustomDialog(CustomDialog.CustomAction action) {
                if (action.action == 0) {
                    mULM.logout(getActivity(), new UserLoginManager.OnLogoutListener() {

                        @Override
                        public void onLogoutSuccess() {
                        	EverforthSendLog.getInstance (getActivity()).sendAction(getActivity(), SendLogModelBuilder.getActionLogModel(SLConst.UAConst.Kind.LOGOUT, SLConst.UAConst.MediaContext.ACCOUNT,
                                    SLConst.UAConst.Resouce.USER,""));
                            resetApp();
                        }

                        @Override
                        public void onLogoutFail() {
                        }
                    });
                }
            }
        });
        // Shown through the fragment manager, using this fragment's tag.
        dialog.show(getFragmentManager(), getTag());
    }

    /**
     * Clears the three NewStatusManager stores below and mRPM, then sets "init_finish" false in
     * mSetting. After that it switches the host activity to fragment 0 and closes the side slide.
     */
    private void resetApp() {
        // Each store is opened by its preference name and then cleared; the long argument differs
        // per store, but clear() is called the same way on each.
        NewStatusManager nsm = new NewStatusManager(getActivity(), "pref_new_blog_manager", 172800000L);
        nsm.clear();
        nsm = new NewStatusManager(getActivity(), "pref_new_news_manager", 432000000L);
        nsm.clear();
        nsm = new NewStatusManager(getActivity(), "pref_new_coupon_manager", 1209600000L);
        nsm.clear();
        mRPM.clear();
        mSetting.setBoolean("init_finish", false);
        ((EFBaseActivity) getActivity()).showFragment(0);
        ((TopActivity) getActivity()).SideSlideClose();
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
        // Refreshes the logout row on every resume, so a login state changed on another screen is
        // reflected when the menu shows again. mGroupLogout is assigned in onCreateView, which
        // runs before onResume.
        showGroupLogout();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Shows the logout row when mULM.isLogin() is true; otherwise it hides the row with GONE so
     * that it takes no space.
     */
    public void showGroupLogout() {
        if (mULM.isLogin()) {
            mGroupLogout.setVisibility(View.VISIBLE);
        } else {
            mGroupLogout.setVisibility(View.GONE);
        }
    }

	/**
	 * Required EFBaseFragment overrides; this screen builds its UI in onCreateView and onKeyDown
	 * returns false, so key events are not consumed here.
	 */
	@Override
	public void initUI() {}

	@Override
	public void reloadWithData(Bundle data) {}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {return false;}

	/**
	 * サイドメニューを閉じる
	 */
	private Runnable mKickTask = new Runnable() {
		@Override
		public void run() {
			// Only TopActivity has a side menu to close; in any other host Activity the task does
			// nothing.
			if (getActivity() instanceof TopActivity) {
				((TopActivity)getActivity()).sideMenuClose();
			}
		}
	};

    /**
     * Collects each permission in perms that is still denied, then either proceeds or asks the
     * user for the missing ones.
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected void requestNecessaryPermissions() {
        String[] perms = new String[] { "android.permission.ACCESS_FINE_LOCATION" };

        Context context = getContext();
        // Runtime permissions exist from API 23, so a level above 22 selects that path; otherwise
        // it goes straight to goToGPS.
        if (Build.VERSION.SDK_INT > 22 && context != null) {
            List<String> permList = new ArrayList<>();

            for (String perm : perms) {
                if (context.checkSelfPermission(perm) ==
                        PackageManager.PERMISSION_DENIED) {

                    permList.add(perm);
                }
            }
            // An empty list means nothing is missing, so it navigates at once via
            // onPermissionCheck(true).
            if (permList.isEmpty()) {

                onPermissionCheck(true);

            } else {
                // Copies the denied list into an array for requestPermissions. The answer arrives
                // later in onRequestPermissionsResult under request code 1110, which must match
                // the case checked there.
                String[] permissions = new String[permList.size()];
                for (int i = 0; i < permList.size(); i++) {
                    permissions[i] = permList.get(i);
                }

                requestPermissions(permissions, 1110);
            }
        } else {
            goToGPS();
        }
    }

    /**
     * Navigates only when granted; a refusal leaves the user on the current screen.
     */
    private void onPermissionCheck(boolean isGranted) {
        if (isGranted) {
            goToGPS();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1110:
                // A single denial makes the whole request count as refused; for example, results
                // {GRANTED, DENIED} give false, and no navigation happens.
                boolean isAllGranted = true;

                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        isAllGranted = false;
                    }
                }

                onPermissionCheck(isAllGranted);
                break;
        }
    }

    /**
     * Opens ShopListFragment in a SubActivity with "extras_mode_followgps" as the mode and the
     * follow flag set.
     */
    private void goToGPS() {
        Intent i = new Intent(getActivity(), SubActivity.class);
        i.putExtra("extras_fragment_name", "ShopListFragment");
        i.putExtra("extras_mode", "extras_mode_followgps");
        i.putExtra("extras_follow", true);
        startActivity(i);
    }

	/**
	 * Sends a link-tap action log in the SETTING context, passing the given string both as the
	 * logged item and as the URL argument.
	 */
	public void sendLog(String item) {
    	// LOG
    	EverforthSendLog.getInstance(getActivity()).sendUrlAction (getActivity(), SendLogModelBuilder.getActionLinkTapLogModel
    			(SLConst.UAConst.MediaContext.SETTING, item, SLConst.UAConst.Mediator.SETTING, ""), item);
	}

    /**
     * リソースIDからDrawableを取得する
     */
	private Drawable getDrawableExtra(Resources resource, int id) {
		// Loads a drawable by resource ID through ResourcesCompat, with a null theme.
		return ResourcesCompat.getDrawable(resource, id,  null);
	}
}

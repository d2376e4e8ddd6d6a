/*
 * Base fragment that shows a themed header, a row of tab buttons, and one child fragment per tab
 * in a shared content area. Subclasses must set mTabSetting and mUseLayout before onCreate, which
 * sizes the child-fragment, button and image arrays from the tab count. onCreateView inflates the
 * layout and styles the header from the setting. It creates one button per tab with its index as
 * the tag, then shows the current tab. A tab click goes through showChildFragment(int). That
 * method builds the tab's fragment by reflection the first time, swaps it into the content
 * container, restyles every button for the new selection and records the index.
 */
package com.seldezo.androidstudiotemplate.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.seldezo.androidstudiotemplate.AppConfig;
import com.seldezo.androidstudiotemplate.InfoFragment;
import com.seldezo.androidstudiotemplate.R;
import com.seldezo.androidstudiotemplate.SubActivity;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;

/**
 * タブ付きFragmentの基底クラス
 */
public class EFBaseTabFragment extends EFBaseFragment {
    /**
     * @description TAG
     */
    private final String TAG = EFBaseTabFragment.class.getSimpleName();

    private final int MP = LinearLayout.LayoutParams.MATCH_PARENT;
    private final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;

    /**
     * Header and per-tab appearance and fragment names; every loop and array here is sized by its
     * tabs list.
     */
    protected TCommonSettingModel mTabSetting;
    /**
     * Layout resource inflated by onCreateView; it must contain the header, tab menu and content
     * views looked up below.
     */
    protected int mUseLayout;

    public final static String EXTRA_SHOW_TITLE = "extra_show_title";
    public final static String EXTRA_SHOW_MENU = "extra_show_menu";
    /**
     * 切り換え先画面表示指定用キー
     */
    public final static String EXTRA_MODE = "extra_mode";

    /**
     * Cache of child fragments by tab index; each slot is filled lazily the first time its tab is
     * shown and then reused.
     */
    protected Fragment[] childFragments;
    private Button[] submenus;
    private ImageView[] submenusimage;
    /**
     * -1 until the first tab is shown; after that it keeps the last shown index, so a recreated
     * view returns to the same tab.
     */
    private int currentChildFragmentIndex;

    /**
     * タブ設定と使用レイアウトを提供する
     */
    public interface TabFragmentInterface {
        public int getUseLayout();
        public TCommonSettingModel getSetting();
    }

    /*
        Lifecycle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws if mTabSetting is still null here, which is why subclasses must assign it before
        // calling through.
        childFragments = new Fragment[mTabSetting.tabs.size()];
        submenus = new Button[mTabSetting.tabs.size()];
        submenusimage = new ImageView[mTabSetting.tabs.size()];
        currentChildFragmentIndex = -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The back button is shown only when the config flag is on and the layout is the news or
        // styling one; it then opens InfoFragment.
        View view = inflater.inflate(mUseLayout, container, false);

        // イベント設定
        // 通常FragmentタブではBack Button 非表示
        if (AppConfig.getConfig().isShowBackBtnOnTabFragment
                && (mUseLayout == R.layout.fragment_news || mUseLayout == R.layout.fragment_styling)
                ) {
            view.findViewById(R.id.header_button_back).setVisibility(View.VISIBLE);
            view.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((EFBaseActivity) getActivity()).showFragment(new InfoFragment());
                }
            });
        } else {
            // Hidden but still wired: a click would cast mActivity to StackEntryHolder, so the
            // host activity must implement it.
            view.findViewById(R.id.header_button_back).setVisibility(View.GONE);
            view.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((StackEntry.StackEntryHolder)mActivity).popSubFragment();
                }
            });
        }

        view.findViewById(R.id.header_button_menu).setVisibility(View.VISIBLE);
        view.findViewById(R.id.header_button_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EFBaseActivity)getActivity()).sideMenuOpen(v);
            }
        });

        // バッグアイコンでセレクトショップ一覧へ
        view.findViewById(R.id.header_button_shop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens SubActivity with extras that name the fragment to show there and two
                // boolean options.
                Intent i = new Intent(getActivity(), SubActivity.class);
                i.putExtra("extras_fragment_name", "ShopMenuFragment");
                i.putExtra("extras_not_show_map", true);
                i.putExtra("extras_follow", true);
                startActivity(i);
            }
        });

        // 変数に代入
        FrameLayout group_title = (FrameLayout)view.findViewById(R.id.group_title);
        ImageView header_image_info = (ImageView)view.findViewById(R.id.header_image_info);
        TextView header_text_title = (TextView)view.findViewById(R.id.header_text_title);

        // ヘッダー背景
        if(mTabSetting.header.backgroundImage != null)
            group_title.setBackground(getDrawableExtra(getResources(), mTabSetting.header.backgroundImage));
        else
            group_title.setBackgroundColor(mTabSetting.header.backgroundColor);

        // ヘッダー部分の表示 テキストまたは画像
        if(mTabSetting.header.titleImage != null) {
            header_image_info.setVisibility(View.VISIBLE);
            header_image_info.setImageDrawable(getDrawableExtra(getResources(), mTabSetting.header.titleImage));
        } else {
            header_text_title.setVisibility(View.VISIBLE);
            header_text_title.setText(mTabSetting.header.titleText);
            header_text_title.setTextSize(mTabSetting.header.titleFontSize);
            header_text_title.setTextColor(mTabSetting.header.titleFontColor);
        }

        LinearLayout fragment_tab_menu = (LinearLayout)view.findViewById(R.id.fragment_tab_menu);

        // 高さ調整
        ViewGroup.LayoutParams lp = fragment_tab_menu.getLayoutParams();
        // The tab row height is the configured tabHeightSize converted from dp to pixels, and the
        // same height is reused for each tab's image and button.
        lp.height = getTabPixelHeight(getActivity());
        fragment_tab_menu.setLayoutParams(lp);

        // タブが1つの場合はタブメニューを非表示
        if(1 == mTabSetting.tabs.size()) {
            // A single tab hides the menu, but its button is still built and its fragment still
            // shown below.
            fragment_tab_menu.setVisibility(View.GONE);
        }

        // タブの数だけボタンを用意するレイアウト
        for(int i = 0; i<mTabSetting.tabs.size(); i++){
            View inflate = getActivity().getLayoutInflater().inflate(R.layout.tab_base_layout, null);

            // HeightとWidthはLayout依存なのでコードで設定
            ImageView ic = (ImageView)inflate.findViewById(R.id.menu_title_image_id);

            // 高さ調整
            ViewGroup.LayoutParams ll = ic.getLayoutParams();
            ll.height = getTabPixelHeight(getActivity());
            ic.setLayoutParams(ll);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On Lollipop and newer the title image is raised above the button, so it draws on
                // top of the button background.
                ic.setTranslationZ(10f);
            }

            // 高さ調整
            Button bt = (Button)inflate.findViewById(R.id.menu_bg_image_id);
            bt.setHeight(getTabPixelHeight(getActivity()));
            // Width is an equal share of the display's pixel width run through convertDpToPx; the
            // weight of 1 set below also spreads the tabs evenly.
            bt.setWidth(convertDpToPx(getActivity(), getDisplayWidth(getActivity()) / mTabSetting.tabs.size()));
            bt.setGravity(Gravity.CENTER); // 画像をボタンのセンターに配置のため

            // タブ番号をタグに保持
            bt.setTag(i);

            if(mTabSetting.tabs.get(i).backgroundImage != null)
                bt.setBackground(getDrawableExtra(getResources(), mTabSetting.tabs.get(i).backgroundImage));

            if(mTabSetting.tabs.get(i).titleImage != null)
                ic.setImageDrawable(getDrawableExtra(getResources(), mTabSetting.tabs.get(i).titleImage));
            else {
                bt.setText(mTabSetting.tabs.get(i).titleText);
                bt.setTextSize(mTabSetting.tabs.get(i).titleFontSize);
            }

            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Maps the tag back to its index, falling back to 0 if no tab matches; since
                    // the tag is always a valid index, number equals btnInt.
                    int btnInt = (int)v.getTag();
                    int number = 0;
                    for(int i = 0; i<mTabSetting.tabs.size(); i++) {
                        if (btnInt == i) {
                            number = i;
                            break;
                        }
                    }
                    // 違うフラグメントの場合のみ
                    if(currentChildFragmentIndex != number) showChildFragment(number);
                }
            });
            submenus[i] = bt;

            submenusimage[i] = ic;

            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(WC, WC);
            lp2.weight = 1;
            fragment_tab_menu.addView(inflate, lp2);
        }

        // immediate switch !
        showChildFragment(currentChildFragmentIndex);
        return view;
    }

    private void showChildFragment(int index) {
        // Any negative index means the default tab; an index at or past the tab count would fail
        // on the array access.
        if(index < 0) index = AppConfig.getConfig().defaultStartTabIndex;

        if(childFragments[index] == null) {
            try {
                // The class name is this app's package plus the tab's fragmentName, so the
                // fragment must live directly in that package and have a public no-argument
                // constructor.
                Class<?> fragmentClass = Class.forName("com.seldezo.androidstudiotemplate."
                        + mTabSetting.tabs.get(index).fragmentName);
                if (fragmentClass != null) {
                    childFragments[index] = (Fragment)fragmentClass.newInstance();
                    childFragments[index].setArguments(getFragmentBundle(index));
                }
            } catch (java.lang.InstantiationException e) {
                // Creation failures are only printed; the slot then stays null.
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Fragment.InstantiationException e) {
                e.printStackTrace();
            }
        }
        // The fragment is displayed before the styling and index update, so
        // currentChildFragmentIndex names the previous tab until the swap has been committed.
        showChildFragment(childFragments[index], index);
        setTabMenuSelected(index);
        currentChildFragmentIndex = index;
    }

    // 子Fragmentへ渡す引数
    protected Bundle getFragmentBundle(int index){
        // Every child gets the title flag set to false and its tab's modeString; subclasses may
        // override this to pass more.
        Bundle b = new Bundle();
        b.putBoolean(EXTRA_SHOW_TITLE, false);
        b.putString(EXTRA_MODE, mTabSetting.tabs.get(index).modeString);

        return b;
    }

    private void showChildFragment(Fragment fragment, int index) {
        // Uses the child fragment manager, so tab swaps are scoped to this fragment rather than
        // the activity.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // 子の変更
        transaction.replace(R.id.content, fragment);
        // addToBackStackメソッドを読んでおけば戻るで戻ってこれる
        transaction.addToBackStack(null);
        // 変更を実行
        transaction.commit();
    }

    // タブの選択状況に合わせて表示と非表示を切り替える
    private void setTabMenuSelected(int index) {
        // Every tab is restyled on each change, so exactly one shows the active look afterwards.
        for(int i=0; i<mTabSetting.tabs.size(); i++) {
            if(index == i) {
                // Tabs with a background image switch by the view's selected state; color-only
                // tabs get the active or passive color set directly.
                if (mTabSetting.tabs.get(i).backgroundImage != null)
                    submenus[i].setSelected(true);
                else
                    submenus[i].setBackgroundColor(mTabSetting.tabs.get(i).tabActiveBackGroundColor);

                if (mTabSetting.tabs.get(i).titleImage != null) {
                    submenusimage[i].setSelected(true);
                } else {
                    submenus[i].setTextColor(mTabSetting.tabs.get(i).titleActiveFontColor);
                }
            } else {
                if (mTabSetting.tabs.get(i).backgroundImage != null)
                    submenus[i].setSelected(false);
                else
                    submenus[i].setBackgroundColor(mTabSetting.tabs.get(i).tabPassiveBackGroundColor);

                if (mTabSetting.tabs.get(i).titleImage != null) {
                    submenusimage[i].setSelected(false);
                } else {
                    submenus[i].setTextColor((mTabSetting.tabs.get(i).titlePassiveFontColor));
                }
            }
        }
    }

    /**
     * DrawableResource取得ショートカット
     * @param r Resources
     * @param id resource id (int)
     */
    private Drawable getDrawableExtra(Resources r, int id) {
        return ResourcesCompat.getDrawable(r, id, null);
    }

    /**
     * dpをpxに変換
     * @param context コンテキスト
     * @return px値
     */
    public static int convertDpToPx(Context context, int dp) {
        // Rounds to the nearest pixel; e.g. 45 dp at density 1.5 is 67.5, plus 0.5 gives 68.
        return (int)(dp * context.getResources().getDisplayMetrics().density + 0.5);
    }

    public int getDisplayWidth(Activity activity) {
        WindowManager windowManager = activity.getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    @Override
    public void initUI() {
        // empty implementation.
    }

    @Override
    public void reloadWithData(Bundle arguments) {
        // empty implementation.
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Returns false for every key.
        return false;
    }

    private Integer getTabPixelHeight(Context context) {
        // Reads tabHeightSize from AppConfig on each call and converts it from dp to pixels.
        return convertDpToPx(context, AppConfig.getConfig().tabHeightSize);
    }
}

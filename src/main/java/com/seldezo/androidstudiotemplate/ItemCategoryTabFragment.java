/*
 * Shows a category screen with a header title, a back button and two toggle buttons, each of which
 * picks one child fragment for the R.id.content container. onCreate reads the category and its
 * display name from the arguments. onCreateView wires the toggles and a child back-stack listener,
 * then shows the first child. showChildFragment(int) creates each child once by reflection from
 * childFragmentNames, caches it in childFragments, and hands it to the two-argument overload,
 * which replaces the container. currentChildFragmentIndex is shared by the click handlers, the
 * back-stack listener and that overload; it starts at -1 so the first display is not pushed to the
 * back stack.
 */
package com.seldezo.androidstudiotemplate;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;

/**
 * アイテム情報 タブ構成UI Fragment
 */
public class ItemCategoryTabFragment extends EFBaseFragment {
	/** ログ用 TAG */
    private final String TAG = "ItemCategoryTabFragment";

    /** 引数 : カテゴリー */
    public static final String EXTRAS_CATEGORY = "extras_category";
    /** 引数 : カテゴリー名 */
    public static final String EXTRAS_CATEGORY_NAME = "extras_category_name";

    /**
     * Passed to every child as EXTRAS_CATEGORY; stays null when no arguments bundle was set.
     */
    private String mCategory;
    /**
     * Shown as the header title text.
     */
    private String mCategoryName;

    /**
     * One slot per tab, filled on first display and reused afterwards; the back-stack listener
     * relies on this reuse because it matches children by identity.
     */
    private Fragment[] childFragments;
    /**
     * Index of the tab now shown, or -1 before the first display.
     */
    private int currentChildFragmentIndex;

    // サブメニュー関連
    private int[] submenu_ids = new int[] {R.id.menu_follow, R.id.menu_all};
    /**
     * Index i here, in submenu_ids, in childFragmentNames and in childFragmetParams all refer to
     * the same tab, so adding a tab means extending all four arrays together.
     */
    private ToggleButton submenus[];

    // タブ構成のフラグメント用
    private String[] childFragmentNames = new String[] {"ItemGridFragment", "ItemGridFragment"};
    /**
     * Sent to each child under "extra_mode"; this is the only argument that differs between the
     * two tabs.
     */
    private String[] childFragmetParams = new String[] {"mode_category_follow", "mode_category_all"};

    /* =========================================================================
     *　基本メソッド
     * =========================================================================*/

    // 初期処理
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        childFragments = new Fragment[childFragmentNames.length];
        // With -1, showChildFragment clamps the index to 0 and the transaction overload skips
        // addToBackStack.
        currentChildFragmentIndex = -1;

        Bundle bundle = getArguments();
        // Without arguments both fields stay null and are passed on as null.
        if (bundle != null) {
            // カテゴリー
        	mCategory = bundle.getString(EXTRAS_CATEGORY);
            // カテゴリー名
            mCategoryName = bundle.getString(EXTRAS_CATEGORY_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    	View v = inflater.inflate(R.layout.fragment_item_category, container, false);

        ((TextView)v.findViewById(R.id.header_text_title)).setText(mCategoryName);
    	// Pops the activity's fragment manager, not the child manager, so it leaves this screen
    	// instead of switching tabs.
    	v.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});

        // サブメニュー関連
        submenus = new ToggleButton[submenu_ids.length];
        for (int i = 0; i < submenu_ids.length; i++) {
            submenus[i] = v.findViewById(submenu_ids[i]);
            submenus[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Maps the clicked view's id back to its tab index; if no id matches, it falls
                    // back to tab 0.
                    int current = 0;
                    for (int j = 0; j < submenu_ids.length; j++) {
                        if (v.getId() == submenu_ids[j]) {
                            current = j;
                            break;
                        }
                    }
                    // A click on the tab already shown does nothing, which avoids a duplicate
                    // transaction and back-stack entry.
                    if (currentChildFragmentIndex != current) {
                        showChildFragment(current);
                    }
                }
            });
        }

        // 子フラグメントバックスタックのリスナー設定
        getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // After a back press pops the child stack, this finds which cached child now fills
                // R.id.content and syncs the index and toggles. A null or uncached fragment leaves
                // both unchanged.
                Fragment shown = getChildFragmentManager().findFragmentById(R.id.content);
                for (int i = 0; i < childFragments.length; i++) {
                    if (shown != null && childFragments[i] == shown) {
                        currentChildFragmentIndex = i;
                        setTabMenuSelected(i);
                        break;
                    }
                }
            }
        });
        // 初期表示
        showChildFragment(currentChildFragmentIndex);
        // イベントリスナーインスタンス生成＆登録
        setupListeners();
        return v;

    }

    @Override
	public void onDestroyView() {
        super.onDestroyView();
    }

	/**
	 * Passes false to setVisibleTabMenuWithAnim on start, and onStop passes true, so the
	 * activity's tab menu state is flipped back whenever this fragment stops.
	 */
	@Override
	public void onStart() {
		super.onStart();
		//タブメニュー非表示
		if (getActivity() != null) {
			((EFBaseActivity)getActivity()).setVisibleTabMenuWithAnim(false);
		}
	}

	@Override
    public void	onStop() {
        super.onStop();
		if (getActivity() != null) {
			((EFBaseActivity)getActivity()).setVisibleTabMenuWithAnim(true);
		}
    }
	// 表示時
	@Override
	public void onResume() {
		super.onResume();
	}

    /**
     * 子フラグメントの表示
     * @param index 番号
     */
    private void showChildFragment(int index) {
        // Turns the initial -1 into 0, so the first display shows the first tab.
        if (index < 0) {
            index = 0;
        }
        if (childFragments[index] == null) {
            try {
                // The class name is the package prefix plus the childFragmentNames entry; both
                // entries name the same class and differ only by the mode argument.
                Class classType = Class.forName("com.seldezo.androidstudiotemplate." + childFragmentNames[index]);
                if (classType != null) {
                    childFragments[index] = (Fragment)classType.newInstance();

                    // Each child gets its title and menu flags set to false, its mode string and
                    // the category.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("extra_show_title", false);
                    bundle.putBoolean("extra_show_menu", false);
                    bundle.putString("extra_mode", childFragmetParams[index]);

                    bundle.putString(EXTRAS_CATEGORY, mCategory);
                    childFragments[index].setArguments(bundle);
                }
            } catch (ClassNotFoundException e) {
                // The caught exceptions are printed and not rethrown, so the method goes on to the
                // transaction.
                e.printStackTrace();
            } catch (Fragment.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            }
        }
        //メニュー再表示
        showChildFragment(childFragments[index], index);
        // The index must be updated after the transaction, because the overload reads the old
        // value to decide on addToBackStack.
        setTabMenuSelected(index);
        currentChildFragmentIndex = index;
    }

    /**
     * 子フラグメントのトランザクション
     * @param fragment フラグメント
     * @param type 種別
     */
    private void showChildFragment(Fragment fragment, int type) {

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.content, fragment);
        // Only switches after the first display are added to the back stack, so back returns to
        // the previous tab while the initial tab has no entry to pop.
        if (currentChildFragmentIndex >= 0) {
            transaction.addToBackStack(null);	// 戻るボタン対応
        }
        transaction.commit();
    }

    /**
     * 現在選択されているタブメニューの設定
     */
    private void setTabMenuSelected(int index) {
        // Exactly one toggle is selected for an index from 0 to length-1; any other index clears
        // all of them.
        for (int i = 0; i < submenu_ids.length; i++) {
            if (index == i) {
                submenus[i].setSelected(true);
            } else {
                submenus[i].setSelected(false);
            }
        }
    }

    // タブメニューのリスナー設定
    private void setupListeners()
	{
    }

    private void requestListData() {}


	public void initUI() { }

	@Override
	public void reloadWithData(Bundle bundle) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false, so key events are never consumed here.
		return false;
	}
}

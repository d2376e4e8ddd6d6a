/*
 * Shows a header with a back button and two tab toggles that swap child fragments inside
 * R.id.content. onCreate reads the product and brand ids from the arguments. onCreateView wires
 * the toggles and a child back-stack listener, then shows the tab at currentChildFragmentIndex,
 * with -1 clamped to 0. Each child is built by reflection from a class name the first time its tab
 * is shown, given a mode string plus both ids, and cached in childFragments so later visits reuse
 * that instance. Every switch is pushed on the child back stack, and popping it makes the listener
 * re-sync the selected tab with whichever cached child is now shown.
 */
package com.seldezo.androidstudiotemplate;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;

public class StockTabFragment extends EFBaseFragment {

    private final String TAG = StockTabFragment.class.getSimpleName();

    private ToggleButton[] submenus;
    private ImageView[] submenuimage;
    /**
     * Parallel arrays: index i here matches submenu_imagelogo_ids, childFragmentNames and
     * childFragmetParams, so all four must keep the same length and order.
     */
    private int[] submenu_ids = {R.id.menu_stock_follow, R.id.menu_stock_distance};
    private int[] submenu_imagelogo_ids = {R.id.menu_stock_follow_image, R.id.menu_stock_distance_image};

    public static final String EXTRAS_PRODUCT_ID = "extras_product_id";
    private String mProductId;
    public static final String EXTRAS_BRAND_ID = "extras_brand_id";
    private String mBrandId;

    private Fragment[] childFragments;
    /**
     * Both tabs use the same class and differ only by the mode string at the same index in
     * childFragmetParams.
     */
    private String[] childFragmentNames = {"StockShopListFragment", "StockShopListFragment"};
    private String[] childFragmetParams = {"extras_mode_stock_follow", "extras_mode_stock_gps"};
    /**
     * -1 means no child has been shown yet; the click handler compares against this to skip
     * reselecting the current tab.
     */
    private int currentChildFragmentIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        childFragments = new Fragment[childFragmentNames.length];
        currentChildFragmentIndex = -1;

        Bundle bundle = getArguments();
        if (bundle != null) {
            mProductId = bundle.getString(EXTRAS_PRODUCT_ID);
            mBrandId = bundle.getString(EXTRAS_BRAND_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stock, container, false);

        view.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        // メニュー
        submenus = new ToggleButton[submenu_ids.length];
        for (int i = 0; i < submenu_ids.length; i++) {
            submenus[i] = (ToggleButton) view.findViewById(submenu_ids[i]);
            submenus[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If the clicked view's id matches no entry, the first tab is used.
                    int idx = 0;
                    for (int j = 0; j < submenu_ids.length; j++) {
                        if(view.getId() == submenu_ids[j]) {
                            idx = j;
                            break;
                        }
                    }

                    // Reclicking the current tab would otherwise push a duplicate back-stack entry
                    // for the same child.
                    if (currentChildFragmentIndex != idx) {
                        showChildFragment(idx);
                    }
                }
            });
        }

        submenuimage = new ImageView[submenu_imagelogo_ids.length];
        // The loop bound comes from submenu_ids, which relies on both id arrays being the same
        // length.
        for (int i = 0; i < submenu_ids.length; i++) {
            submenuimage[i] = (ImageView) view.findViewById(submenu_imagelogo_ids[i]);
        }

        getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                int backCount = getChildFragmentManager().getBackStackEntryCount();
                // After a pop, the child now in R.id.content is matched by identity against the
                // cached children; if none matches, or nothing is shown, the index and selection
                // stay as they were.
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

        // On first creation this shows tab 0; when the view is rebuilt on the same instance, the
        // last selected tab is restored.
        showChildFragment(currentChildFragmentIndex);

        setupListeners();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The host must be an EFBaseActivity; its tab menu is hidden while this fragment is
        // started and shown again in onStop.
        if (getActivity() != null) {
            ((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getActivity() != null) {
            ((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // フラグメントの再表示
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

    private void requestListData() {
    }

    private void setupListeners() {
    }

    // Child Fragment
    private void showChildFragment(int idx) {
        if (idx < 0) {
            idx = 0;
        }

        // フラグメントの作成
        if (childFragments[idx] == null) {
            try {
                // The class is looked up by prefixing this package to the stored name, so it must
                // live in this package and newInstance needs a public no-argument constructor.
                Class<?> fragmentClass = Class.forName("com.seldezo.androidstudiotemplate." + childFragmentNames[idx]);
                if (fragmentClass != null) {
                    childFragments[idx] = (Fragment) fragmentClass.newInstance();

                    Bundle bundle = new Bundle();
                    // These keys are literals: the mode key plus the same product and brand keys
                    // this fragment reads.
                    bundle.putString("extras_mode", childFragmetParams[idx]);
                    bundle.putString("extras_product_id", mProductId);
                    bundle.putString("extras_brand_id", mBrandId);

                    childFragments[idx].setArguments(bundle);
                }
            } catch (ClassNotFoundException e) {
                // Each failure is only printed, and childFragments[idx] remains null.
                e.printStackTrace();
            } catch (Fragment.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            }
        }

        // フラグメントの切り替え
        showChildFragment(childFragments[idx], idx);

        // メニューの変更
        setTabMenuSelected(idx);

        // 現在選択中のインデックスを保存
        currentChildFragmentIndex = idx;
    }

    private void showChildFragment(Fragment fragment, int position) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Replacing and adding to the back stack makes Back return to the previous tab, which
        // fires the listener registered in onCreateView.
        transaction.replace(R.id.content, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void setTabMenuSelected(int index) {
        // Sets selected state on both the toggle and its image, so only the tab at index is
        // highlighted; an out-of-range index clears every tab.
        for (int i = 0; i < submenu_ids.length; i++) {
            if (index == i) {
                submenus[i].setSelected(true);
                submenuimage[i].setSelected(true);
            } else {
                submenus[i].setSelected(false);
                submenuimage[i].setSelected(false);
            }
        }
    }
}

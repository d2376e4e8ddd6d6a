/*
 * Builds a search form of drum-picker criteria (category, a subcategory that depends on it, and a
 * price range in the current settings), loads each criterion's choice lists from JSON endpoints,
 * and on submit turns the chosen rows into a query string for an item grid fragment. onCreate
 * builds the SearchCriteria list once and keeps it in the activity's stack entry, so choices and
 * loaded data survive view recreation. onCreateView inflates one row per criterion and
 * setupListeners attaches a load listener per model class; onResume then calls requestListData,
 * whose callbacks fill each criterion's picker columns. Tapping a row opens showDialog, whose OK
 * handler stores the picker positions, rebuilds the subcategory from the chosen category and
 * checks the price order. mPositions and isOpenDialog are shared by the picker, the dialog buttons
 * and the row click handler.
 */
package com.seldezo.androidstudiotemplate;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.model.BrandData;
import com.seldezo.androidstudiotemplate.model.BrandListModel;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;
import com.seldezo.androidstudiotemplate.model.TagsListModel;
import com.seldezo.androidstudiotemplate.model.TagsTreeModel;
import com.seldezo.androidstudiotemplate.util.JsonCacheManagerBuilder;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.net.JsonCacheManager;
import com.quanovo.libv2.setting.AppSettingManager;
import com.quanovo.libv2.util.Log;
import com.quanovo.libv2.view.ChoicesDrumPicker;

import java.util.ArrayList;
import java.util.List;

public class ItemSearchFragment extends EFBaseFragment {
    private final String TAG = "ItemSearchFragment";
    private ProgressDialog mProgressDialog;
    private TopActivity mTopActivity;
    private JsonCacheManager mClient;
    /**
     * Latest positions reported by whichever picker changed last. The OK handler assigns this
     * array to the criterion being edited, so it only has meaning for the dialog that is open now.
     */
    private int[] mPositions;
    private List<SearchCriteria> mSearchCriterias;
    private TCommonSettingModel mTabSetting;
    private boolean mSearchColor;
    /**
     * Each of these numbers is both a criterion's no and its index in mSearchCriterias, because
     * get(priceNo), get(categoryNo) and get(subcategoryNo) index the list directly. Criteria are
     * added in the order below and null ones are skipped, so with type and brand null, category is
     * 0, subcategory 1 and price 2. Enabling another criterion means renumbering these so the two
     * still match.
     */
    private Integer typeNo = null;
    private Integer brandNo = null;
    private Integer categoryNo = 0;
    private Integer subcategoryNo = 1;
    private Integer colorNo = null;
    private Integer priceNo = 2;
    private Integer saleNo = null;
    private AppSettingManager mSetting;
    /**
     * Set when a row's dialog opens and cleared by OK, Cancel or the no-data toast, so a second
     * tap cannot stack another dialog.
     */
    private boolean isOpenDialog = false;
    private AlertDialog mAlertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTopActivity = (TopActivity) getActivity();
        mClient = JsonCacheManagerBuilder.build(getActivity());
        mTabSetting = AppConfig.getConfig().itemSettings;

        // Reuses the criteria kept in the stack entry, with their selections and loaded lists.
        // Otherwise it builds them and registers the new list there.
        if (mTopActivity != null && mTopActivity.getStackEntry(stackEntryPosition).itemSearchCriterias != null) {
            mSearchCriterias = mTopActivity.getStackEntry(stackEntryPosition).itemSearchCriterias;
        } else {
            mSearchCriterias = new ArrayList<>();
            mTopActivity.getStackEntry(stackEntryPosition).itemSearchCriterias = mSearchCriterias;

            if (typeNo != null) {
                String url = AppConfig.getURLTagsForGET() + "?pathname=ac.genre";
                mSearchCriterias.add(new SearchCriteria(typeNo, getString(R.string.search_title_type), url, null, TagsListModel.class));
            }

            if (brandNo != null) {
                String url = AppConfig.getURLBrandsForGET();
                String param = "brands=";
                mSearchCriterias.add(new SearchCriteria(brandNo, getString(R.string.search_title_brand), url, param, BrandListModel.class));
            }

            if (categoryNo != null) {
                // scope=tree returns a tree; the root's children become the category rows, and
                // each child's own children later feed the subcategory.
                String url = AppConfig.getURLTagsForGET() + "?pathname=company.product.category&scope=tree";
                mSearchCriterias.add(new SearchCriteria(categoryNo, getString(R.string.search_title_category), url, null, TagsTreeModel.class));
            }

            if (subcategoryNo != null) {
                // No url, so the constructor leaves this criterion disabled until showDialog fills
                // it from a category that has children.
                mSearchCriterias.add(new SearchCriteria(subcategoryNo, getString(R.string.search_title_subcategory), null, null, TagsListModel.class));
            }

            if (colorNo != null) {
                String url = AppConfig.getURLTagsForGET() + "?pathname=company.product.color_family";
                // Because color carries its own param, submit joins it as a separate query part
                // instead of folding it into the shared tags= list.
                String param = "part.tagops=and&part.tags=";
                mSearchCriterias.add(new SearchCriteria(colorNo, getString(R.string.search_title_color), url, param, TagsListModel.class));
            }

            if (priceNo != null) {
                // Price has no url and no model class; its two columns come from string arrays,
                // and nothing is fetched for it.
                String param = "effective_sell_price_range=";
                mSearchCriterias.add(new SearchCriteria(priceNo, getString(R.string.search_title_price), null, param, null));

                // FROM
                String[] names = getResources().getStringArray(R.array.search_price_from_table_names);
                String[] keywords = getResources().getStringArray(R.array.search_price_from_table_keywords);
                // Each array-based addSelectData call appends one column and reallocates positions
                // to the new column count, all zero.
                mSearchCriterias.get(priceNo).addSelectData(names, keywords);
                mSearchCriterias.get(priceNo).connectName = "";
                // Displayed names join with nothing and keywords join with "-". For example,
                // column keywords 1000 and 5000 would give effective_sell_price_range=1000-5000.
                mSearchCriterias.get(priceNo).connectKeyword = "-";
                // TO
                names = getResources().getStringArray(R.array.search_price_to_table_names);
                keywords = getResources().getStringArray(R.array.search_price_to_table_keywords);
                mSearchCriterias.get(priceNo).addSelectData(names, keywords);
            }

            if (saleNo != null) {
                String param = "on_sale=";
                mSearchCriterias.add(new SearchCriteria(saleNo, getString(R.string.search_title_sale), null, param, null));

                String[] names = getResources().getStringArray(R.array.search_sale_table_names);
                String[] keywords = getResources().getStringArray(R.array.search_sale_table_keywords);
                mSearchCriterias.get(saleNo).addSelectData(names, keywords);
            }

            // Recorded only when the criteria are built fresh.
            mTopActivity.getStackEntry(stackEntryPosition).fragment = this;
        }
    }

    @Override
    public void initUI() {
        // Nothing
    }

    @Override
    public void reloadWithData(Bundle data) {
        // Nothing
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mTabSetting == null) {
            mTabSetting = AppConfig.getConfig().itemSettings;
        }

        View view = inflater.inflate(R.layout.fragment_item_search, container, false);

        //########################################//
        // Header
        //########################################//
        View headerButtonShop = view.findViewById(R.id.header_button_shop);
        headerButtonShop.setVisibility(View.GONE);

        // Menu button
        final View headerButtonMenu = view.findViewById(R.id.header_button_menu);

        headerButtonMenu.setVisibility(View.INVISIBLE);

        // Back button
        View backButton = view.findViewById(R.id.header_button_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StackEntry.StackEntryHolder) mActivity).popSubFragment();
            }
        });

        FrameLayout layout = (FrameLayout) view.findViewById(R.id.group_title);

        ImageView info_img = (ImageView) view.findViewById(R.id.header_image_info);

        TextView info_txt = (TextView) view.findViewById(R.id.header_text_title);

        // A header background image takes priority over the background color.
        if (mTabSetting.header.backgroundImage != null) {
            layout.setBackground(
                    getDrawableExtra(getResources(), mTabSetting.header.backgroundImage)
            );
        } else {
            layout.setBackgroundColor(
                    mTabSetting.header.backgroundColor
            );
        }

        // The same priority applies to the title: an image hides the text title.
        if (mTabSetting.header.titleImage != null) {
            // Show image
            info_img.setVisibility(View.VISIBLE);
            info_img.setImageDrawable(getDrawableExtra(getResources(), mTabSetting.header.titleImage));
        } else {
            // Otherwise show text
            info_txt.setVisibility(View.VISIBLE);
            info_txt.setText(mTabSetting.header.titleText);
            info_txt.setTextSize(mTabSetting.header.titleFontSize);
            info_txt.setTextColor(mTabSetting.header.titleFontColor);
        }


        // One row per criterion. The row and its text view are stored on the criterion, so load
        // callbacks and dialogs can later call setEnabled and setText on it.
        final ViewGroup searchGroup = (ViewGroup) view.findViewById(R.id.fragment_search_group);
        for (final SearchCriteria searchCriteria : mSearchCriterias) {
            ViewGroup searchDetail = (ViewGroup) inflater.inflate(R.layout.search_detail, searchGroup, false);
            searchGroup.addView(searchDetail);

            searchCriteria.view = searchDetail;
            searchCriteria.textView = (TextView) searchDetail.findViewById(R.id.detail_search_name);
            searchCriteria.setText();

            // Rows stay disabled until their criterion has rows or a url. The subcategory stays
            // disabled until a category with children is chosen.
            searchDetail.setEnabled(searchCriteria.isEnabled());

            searchDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isOpenDialog stops a second tap from opening another dialog. The dialog's OK
                    // and Cancel buttons, or the no-data toast, clear it again.
                    if (mSearchCriterias != null && searchCriteria != null && !isOpenDialog) {
                        isOpenDialog = true;

                        showDialog(searchCriteria);
                    }
                }
            });
        }

        //
        // search button
        //
        view.findViewById(R.id.fragment_search_button_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchColor = false;

                // criteria collects &-joined key=value parts; param collects the keywords that
                // share one tags= list.
                StringBuffer criteria = new StringBuffer("");
                StringBuffer param = new StringBuffer("");
                for (SearchCriteria sc : mSearchCriterias) {
                    if (sc.isSelected()) {
                        // Tag-based criteria without their own param are merged into one comma
                        // list. For example, category keyword a, subcategory b and price 1000-5000
                        // end up as tags=a,b&tagops=and&effective_sell_price_range=1000-5000.
                        if (TagsListModel.class == sc.pojoClass || TagsTreeModel.class == sc.pojoClass) {
                            // tags is necessary
                            if (sc.param == null) {
                                if ("".equals(param.toString())) {
                                    param.append("tags=");
                                    param.append(sc.getParamKeyword());
                                } else {
                                    param.append(",");
                                    param.append(sc.getParamKeyword());
                                }
                            } else {
                                criteria.append(criteria.toString().equals("") ? "" : "&");
                                criteria.append(sc.getParamKeyword());
                            }
                        } else {
                            criteria.append(criteria.toString().equals("") ? "" : "&");
                            criteria.append(sc.getParamKeyword());
                        }

                        // is color set?
                        if (getString(R.string.search_title_color).equals(sc.title)) {
                            mSearchColor = true;
                        }
                    }
                }

                // tagops=and is added only when at least one tag keyword was collected, and the
                // tags part always comes first.
                if (!"".equals(param.toString())) {
                    if (!"".equals(criteria.toString())) {
                        criteria.insert(0, param.toString() + "&tagops=and&");
                    } else {
                        criteria.append(param.toString() + "&tagops=and");
                    }
                }

                Bundle info = new Bundle();
                // if criteria is empty, search will return all products
                if (!"".equals(criteria.toString())) {
                    Log.d(TAG, criteria.toString());
                    info.putString("extra_mode", "mode_search");
                } else {
                    info.putString("extra_mode", "mode_all");
                }

                info.putBoolean("extra_show_title", true);
                info.putBoolean("extra_show_menu", false);
                info.putString("extras_search", criteria.toString());
                info.putBoolean("search_color", mSearchColor);

                // The grid receives the mode, the query string and the color flag through the
                // Bundle built above.
                StackEntry entry = new StackEntry("ItemGridFragment", info);
                mTopActivity.addSubFragment(entry);
            }
        });
        //
        // reset button
        //
        view.findViewById(R.id.fragment_search_button_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every column goes back to row 0, which isSelected treats as no selection.
                // Criteria with no positions yet (no rows loaded) only get their text refreshed.
                for (SearchCriteria sc : mSearchCriterias) {
                    if (sc.positions != null) {
                        for (int i = 0; i < sc.positions.length; i++) {
                            sc.positions[i] = 0;
                        }

                        // The subcategory's rows depended on the category that was just reset, so
                        // its rows are cleared and the row is disabled. The int no is compared
                        // with the Integer after unboxing.
                        if (sc.no == subcategoryNo) {
                            sc.selectDatasList.get(0).clear();
                            sc.setEnabled(false);
                        }
                    }

                    sc.setText();
                }
            }
        });

        // Listeners must exist before onResume runs requestListData, which hands them to the
        // client.
        setupListeners();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Hides the tab menu while the search screen is shown.
        if (getActivity() != null) {
            ((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onResume() {
        super.onResume();

        // doNotReload skips exactly one reload and is cleared, so the next resume loads again.
        if (mTopActivity.getStackEntry(stackEntryPosition).doNotReload) {
            Log.d("StackEntry", "Skipping reload of list data");
            mTopActivity.getStackEntry(stackEntryPosition).doNotReload = false;
        } else {
            Log.d("StackEntry", "Loading (reloading) list data");
            requestListData();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        // Returning false leaves every key event unconsumed by this fragment.
        return false;
    }

    /**
     * Each listener adds the raw list to dataList, which stops requestListData from fetching
     * again. It then turns the list into one picker column whose row 0 is the criterion title with
     * a null keyword, so position 0 means nothing chosen. An empty response still counts as loaded
     * but adds no rows.
     */
    private void setupListeners() {
        for (final SearchCriteria searchCriteria : mSearchCriterias) {
            if (searchCriteria.pojoClass == TagsListModel.class) {
                searchCriteria.listener = new FailOverOnLoadListener<TagsListModel>(getActivity(), mClient) {
                    @Override
                    public void onLoad(String url, TagsListModel data) {
                        Log.d(TAG, "onLoad()");
                        ArrayList<TagsListModel.TagsData> list = new ArrayList<>();
                        list.addAll(data.getData());
                        searchCriteria.dataList.add(list);

                        // add button name
                        if (list.size() > 0) {
                            searchCriteria.addSelectData(searchCriteria.title, null);
                        }
                        // add data
                        for (TagsListModel.TagsData tData : list) {
                            // kids, home is not displayed
                            if (!tData.getName().equals("KIDS") && !tData.getName().equals("HOME")) {
                                searchCriteria.addSelectData(tData.getName(), tData.getPathname());
                            }
                        }
                    }
                };
            } else if (searchCriteria.pojoClass == TagsTreeModel.class) {
                searchCriteria.listener = new FailOverOnLoadListener<TagsTreeModel>(getActivity(), mClient) {
                    @Override
                    public void onLoad(String url, TagsTreeModel data) {
                        ArrayList<TagsListModel.TagsData> list = new ArrayList<>();
                        // Only the root's children become rows. showDialog later reads
                        // dataList.get(0) to find the chosen category's children, so row n maps to
                        // element n-1 because of the title row.
                        list.addAll(data.getData().getChildren());
                        searchCriteria.dataList.add(list);

                        // add button name
                        if (list.size() > 0) {
                            searchCriteria.addSelectData(searchCriteria.title, null);
                        }
                        // add data
                        for (TagsListModel.TagsData tData : list) {
                            searchCriteria.addSelectData(tData.getTitle(), tData.getPathname());
                        }
                    }
                };
            } else if (searchCriteria.pojoClass == BrandListModel.class) {
                searchCriteria.listener = new FailOverOnLoadListener<BrandListModel>(getActivity(), mClient) {
                    @Override
                    public void onLoad(String url, BrandListModel data) {
                        Log.d(TAG, "onLoad()");
                        ArrayList<BrandData> list = new ArrayList<>();
                        list.addAll(data.getData());
                        searchCriteria.dataList.add(list);

                        // add button name
                        if (list.size() > 0) {
                            searchCriteria.addSelectData(searchCriteria.title, null);
                        }
                        // add data
                        for (BrandData brandData : list) {
                            // The brand id is the keyword sent in the query.
                            searchCriteria.addSelectData(brandData.getName(), brandData.getId());
                        }
                    }
                };
            }
        }
    }

    private void requestListData() {
        for (SearchCriteria searchCriteria : mSearchCriterias) {
            // Skips criteria that are already loaded and those with nothing to fetch, such as
            // price and subcategory.
            if (searchCriteria.dataList.size() == 0 && searchCriteria.url != null) {
                String url = searchCriteria.url;
                mClient.requestFastGet(
                        url,
                        searchCriteria.pojoClass,
                        searchCriteria.listener
                );
            }
        }
    }

    /**
     * Waits for a criterion's rows before opening its dialog. If it has a url but no column yet, a
     * cancelable spinner is shown while the background step polls every 100 ms until the load
     * listener adds a column. Criteria without a url, or with rows already, go straight to
     * showDialog.
     */
    public void showDialogCheck(final SearchCriteria searchCriteria) {
        new AsyncTask<Void, Void, SearchCriteria>() {
            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                if (searchCriteria.url != null && searchCriteria.selectDatasList.size() == 0) {
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage(getActivity().getResources().getString(R.string.loading_label));
                    progressDialog.setIndeterminate(true);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }

                            // cancel(true) interrupts the sleep; the loop then sees isCancelled
                            // and returns null, so no dialog opens.
                            cancel(true);
                        }
                    });

                    progressDialog.show();
                }
            }

            @Override
            protected SearchCriteria doInBackground(Void... voids) {
                // wait until the list data has been loaded
                while (searchCriteria.url != null && searchCriteria.selectDatasList.size() == 0) {
                    try {
                        if (isCancelled()) return null;
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                return searchCriteria;
            }

            @Override
            protected void onPostExecute(SearchCriteria searchCriteria) {
                super.onPostExecute(searchCriteria);

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // A null result means the wait was cancelled.
                if (searchCriteria != null) {
                    showDialog(searchCriteria);
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }.execute();
    }

    /**
     * Builds a dialog that cannot be dismissed by back or an outside tap, so only OK or Cancel
     * close it, and both clear isOpenDialog. Its drum picker gets one column per selectDatasList
     * entry, with saved positions restored.
     */
    public void showDialog(final SearchCriteria searchCriteria) {
        // ダイアログを表示
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup dialogView = (ViewGroup) inflater.inflate(R.layout.dialog_search, null);
        builder.setView(dialogView);

        /*
         * PositiveButton押下時(OKボタン押下時の処理)
         */
        builder.setPositiveButton(R.string.search_send, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean doReShow = false;
                // The criterion now refers to the picker's position array from its last change
                // callback. setText shows the chosen titles before the subcategory is rebuilt
                // below.
                searchCriteria.positions = mPositions;
                searchCriteria.setText();

                // Choosing a category rebuilds the subcategory from scratch: its rows and
                // positions are dropped, so an earlier subcategory choice is lost. If the
                // placeholder row is chosen, it is left with no rows.
                if (searchCriteria.no == categoryNo) {
                    // category is selected
                    SearchCriteria categorySearchCriteria = mSearchCriterias.get(categoryNo);
                    SearchCriteria subcategorySearchCriteria = mSearchCriterias.get(subcategoryNo);

                    // reset subcategory
                    subcategorySearchCriteria.selectDatasList.clear();
                    subcategorySearchCriteria.positions = null;

                    List<TagsListModel.TagsData> dataList = (List<TagsListModel.TagsData>) categorySearchCriteria.dataList.get(0);

                    if (mPositions != null && mPositions[0] > 0) {
                        // not "選択してください"
                        List<TagsListModel.TagsData> childrenList = dataList.get(mPositions[0] - 1).getChildren();

                        if (childrenList != null && childrenList.size() > 0) {
                            subcategorySearchCriteria.setEnabled(true);

                            // row title
                            subcategorySearchCriteria.addSelectData(subcategorySearchCriteria.title, null);

                            for (TagsListModel.TagsData tData : childrenList) {
                                subcategorySearchCriteria.addSelectData(tData.getTitle(), tData.getPathname());
                            }
                        } else {
                            subcategorySearchCriteria.setEnabled(false);
                        }
                    }

                    subcategorySearchCriteria.setText();
                }

                // price "from" must be lower than price "to"
                if (searchCriteria.no == priceNo
                        && (mPositions[0] >= mPositions[1] && mPositions[1] != 0)) {
                    MessageDialog.showMessage(getFragmentManager(), getString(R.string.error_search_price));
                    doReShow = true;
                }

                if (mAlertDialog != null) {
                    mAlertDialog.dismiss();
                }

                if (doReShow) {
                    showDialog(searchCriteria);
                }

                isOpenDialog = false;
            }
        });
        /*
         * NegativeButton押下時(Cancelボタン押下時の処理)
         */
        builder.setNegativeButton(R.string.search_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mAlertDialog != null) {
                    mAlertDialog.dismiss();
                }
                isOpenDialog = false;
            }
        });

        final ChoicesDrumPicker picker = (ChoicesDrumPicker) dialogView.findViewById(R.id.dialog_choices_drum_picker);
        picker.setTextFontSize(14);
        List<String> names = new ArrayList<>();

        // names is cleared and refilled for each column. After the loop it holds the last column's
        // titles, which the size check below relies on.
        for (List<SearchCriteria.SelectData> sData : searchCriteria.selectDatasList) {
            names.clear();

            for (SearchCriteria.SelectData selectData : sData) {
                names.add(selectData.title);
            }

            picker.setDataList(names);
        }

        // Built after all columns are added and before setChoice restores the saved rows.
        picker.creat();

        // Saved rows are restored only when something is selected; otherwise the picker keeps its
        // defaults.
        if (searchCriteria.isSelected()) {
            for (int i = 0; i < searchCriteria.positions.length; i++) {
                picker.setChoice(searchCriteria.positions[i], i);
            }
        }

        picker.setOnChoiceChangedListener(new ChoicesDrumPicker.onChoiceChangedListener() {
            @Override
            public void onSelectChanged(String[] choices, int[] position) {
                mPositions = position;
            }
        });

        // If the last column has no rows, a toast is shown instead of the dialog and the guard
        // flag is cleared.
        if (names.size() > 0) {
            mAlertDialog = builder.create();
            //背景を透明にする
            mAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mAlertDialog.setCancelable(false);
            mAlertDialog.show();
        } else {
            Toast.makeText(getActivity(), "データが取得出来ませんでした。", Toast.LENGTH_SHORT).show();
            isOpenDialog = false;
        }
    }

    /**
     * One search field. selectDatasList holds the picker columns of rows, positions holds the
     * chosen row per column, and in fetched or derived columns row 0 is the title placeholder.
     */
    public static class SearchCriteria {
        public int no;
        public String title;
        public String url;

        /**
         * Raw model lists from each load; a non-empty dataList marks the criterion as loaded.
         */
        public ArrayList<List> dataList;
        public ArrayList<List<SelectData>> selectDatasList;

        public String param;
        /**
         * connectName joins the displayed titles and connectKeyword joins the keywords, with a
         * comma as the default.
         */
        public String connectName = "";
        public String connectKeyword = ",";
        public Class pojoClass;
        public FailOverOnLoadListener listener;

        public int[] positions;

        public ViewGroup view;
        public TextView textView;
        public boolean enabled;

        public SearchCriteria(int no, String title, String url, String param, Class pojoClass) {
            this.no = no;
            this.title = title;
            this.url = url;
            this.param = param;
            this.pojoClass = pojoClass;

            this.dataList = new ArrayList<>();
            this.selectDatasList = new ArrayList<>();

            // Only criteria with a url start enabled; the others are enabled when addSelectData
            // gives them rows.
            if (url != null) {
                enabled = true;
            } else {
                enabled = false;
            }
        }

        /**
         * Shows the chosen rows' titles joined by connectName when enabled and selected, otherwise
         * the plain title. For example, price titles A and B with an empty connectName show AB.
         */
        public void setText() {
            if (textView != null) {
                if (isEnabled()) {
                    if (isSelected()) {
                        StringBuffer text = new StringBuffer();

                        for (int i = 0; i < selectDatasList.size(); i++) {
                            if (text.length() > 0) text.append(connectName);

                            // positions must have one entry per column; both grow together in
                            // addSelectData.
                            text.append(selectDatasList.get(i).get(positions[i]).title);
                        }

                        textView.setText(text.toString());
                    } else {
                        textView.setText(title);
                    }
                } else {
                    textView.setText(title);
                }
            }
        }

        /**
         * Returns "" when nothing is selected. Otherwise the selected keywords are joined by
         * connectKeyword and prefixed with param. For example, color keyword k gives
         * part.tagops=and&part.tags=k, and a column left at row 0 contributes that row's keyword.
         */
        public String getParamKeyword() {
            if (isSelected()) {
                StringBuffer param = new StringBuffer();

                for (int i = 0; i < selectDatasList.size(); i++) {
                    if (i > 0) param.append(connectKeyword);

                    param.append(selectDatasList.get(i).get(positions[i]).keyword);
                }

                if (this.param != null) {
                    param.insert(0, this.param);
                }

                return param.toString();
            }

            return "";
        }


        /**
         * Appends one row to the last column. When no column exists, it first creates one and sets
         * positions to [0]; later calls never add columns. Each call enables the criterion and its
         * row view.
         */
        public void addSelectData(String name, String keyword) {
            if (selectDatasList.size() == 0) {
                selectDatasList.add(new ArrayList<SelectData>());
                positions = new int[selectDatasList.size()];
                positions[0] = 0;

            }

            selectDatasList.get(selectDatasList.size() - 1).add(new SelectData(name, keyword));

            setEnabled(true);
        }

        /**
         * Pairs names and keywords up to the shorter array, so extra entries in the longer one are
         * dropped. The new column reallocates positions to all zeros, which discards any earlier
         * selection.
         */
        public void addSelectData(String[] names, String[] keywords) {
            List<SelectData> datas = new ArrayList<>();

            int i = 0;

            while (i < names.length && i < keywords.length) {
                datas.add(new SelectData(names[i], keywords[i]));
                i++;
            }

            selectDatasList.add(datas);
            positions = new int[selectDatasList.size()];
            positions[0] = 0;

            setEnabled(true);
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;

            if (this.view != null) {
                view.setEnabled(enabled);
            }
        }

        /**
         * Positions are non-negative row indices, so the sum is zero only when every column is on
         * row 0. Null or empty positions count as not selected.
         */
        public boolean isSelected() {
            if (positions == null) {
                return false;
            }

            int positionSum = 0;

            for (int i : positions) {
                positionSum += i;
            }

            return positionSum == 0 ? false : true;
        }

        /**
         * One picker row: title is shown and keyword is sent. Title placeholder rows carry a null
         * keyword.
         */
        public class SelectData {
            public String title;
            public String keyword;

            public SelectData(String title, String keyword) {
                this.title = title;
                this.keyword = keyword;
            }
        }

    }

    /**
     * Loads the drawable resource without a theme.
     */
    private Drawable getDrawableExtra(Resources resource, int id) {
        return ResourcesCompat.getDrawable(resource, id, null);
    }

}

/*
 * Describes one entry on a stack of sub-fragments: the fragment name and argument bundle given at
 * construction, plus public fields that callers may fill with loaded model data, the fragment
 * instance and a no-reload flag. The constructor sets only the name and the bundle. Every other
 * reference field starts as null and doNotReload starts as false. StackEntryHolder is the
 * interface a host activity implements to push, pop, show and look up these entries, as
 * EFBaseTabFragment does when it casts its activity to pop a sub-fragment.
 */
package com.seldezo.androidstudiotemplate.base;

import android.os.Bundle;

import com.seldezo.androidstudiotemplate.ItemSearchFragment;
import com.seldezo.androidstudiotemplate.StylingSearchFragment;
import com.seldezo.androidstudiotemplate.model.ContentData;
import com.seldezo.androidstudiotemplate.model.ItemDetailModel;
import com.seldezo.androidstudiotemplate.model.ItemListModel;
import com.seldezo.androidstudiotemplate.model.NewsDetailModel;
import com.seldezo.androidstudiotemplate.model.ShopDetailModel;
import com.seldezo.androidstudiotemplate.model.SnapDetailModel;
import com.seldezo.androidstudiotemplate.model.SnapListModel;
import com.seldezo.androidstudiotemplate.model.TagsListModel;
import com.quanovo.libv2.fragment.EFBaseFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class StackEntry {
    // ===========================================================
    // Constants
    // ===========================================================

    public static final String LOG_TAG = "StackEntry";
    public static final String PARAM_STACK_POSITION = "params_stack_position";

    // ===========================================================
    // Fields
    // ===========================================================

    public String fragmentName;
    /**
     * Stored by reference as given; it may be null.
     */
    public Bundle params;

    public ItemDetailModel itemDetail;
    public ArrayList<ItemListModel.ItemData> itemList;
    public ShopDetailModel shopDetail;
    public ContentData newsData;
    public ContentData blogData;
    public NewsDetailModel newsDetail;
    public SnapDetailModel snapDetail;
    public ArrayList<SnapListModel.SnapData> snapList;
    public ArrayList<TagsListModel.TagsData> tagList;
    public List<StylingSearchFragment.SearchCriteria> stylingSearchCriterias;
    public List<ItemSearchFragment.SearchCriteria> itemSearchCriterias;

    public LinkedHashMap<String, ArrayList<String>> hashtagList;

    /**
     * Null unless a caller assigns the fragment instance built for this entry.
     */
    public EFBaseFragment fragment;

    /**
     * Defaults to false; callers set it directly, since the constructor leaves it alone.
     */
    public boolean doNotReload = false;

    // ===========================================================
    // Constructor
    // ===========================================================

    public StackEntry(String fragmentName, Bundle params) {
        this.fragmentName = fragmentName;
        this.params = params;
    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================

    public interface StackEntryHolder {
        public String getActivityClassName();
        /**
         * Pushes an entry onto the holder's stack.
         */
        public void addSubFragment(StackEntry stackEntry);
        public void popAllSubFragments();
        /**
         * Removes the top entry; EFBaseTabFragment's hidden back button calls this.
         */
        public void popSubFragment();
        /**
         * isAdd lets the caller choose whether showing also adds the entry.
         */
        public void showSubFragment(StackEntry stackEntry, boolean isAdd);
        public String getBottomFragmentName();
        /**
         * Looks up an entry by its stack index.
         */
        public StackEntry getStackEntry(int index);
    }
}

/*
 * Screens share data through these public static fields: one screen assigns a field and another
 * reads it later. Nothing here clears, copies or synchronizes the values. Each field is null until
 * first set and then keeps its last assignment for the life of the process.
 */
package com.seldezo.androidstudiotemplate.util;

import com.seldezo.androidstudiotemplate.model.ContentData;
import com.seldezo.androidstudiotemplate.model.CouponModel;
import com.seldezo.androidstudiotemplate.model.ItemDetailModel;
import com.seldezo.androidstudiotemplate.model.ItemListModel;
import com.seldezo.androidstudiotemplate.model.MessageData;
import com.seldezo.androidstudiotemplate.model.RSSItem;
import com.seldezo.androidstudiotemplate.model.ShopListModel;
import com.seldezo.androidstudiotemplate.model.SnapListModel;
import com.seldezo.androidstudiotemplate.model.TagsListModel;

import java.util.ArrayList;

import winterwell.jtwitter.Twitter;

/**
 * ActivityBridgeData - Activity間でデータを連携させる
 * Activity、Fragment間の連携はこのクラスの変数で連携する。
 */
public class ActivityBridgeData {

    public static Twitter twitter;

    public static RSSItem rssItem;
    /**
     * Each list field sits beside a field of its element type, as coupons does with couponData, so
     * a collection and one chosen entry can be handed over together.
     */
    public static ArrayList<CouponModel.CouponData> coupons;
    public static CouponModel.CouponData couponData;

    public static ArrayList<TagsListModel.TagsData> tagsDatas;

    public static ArrayList<SnapListModel.SnapData> snaps;
    public static SnapListModel.SnapData snapData;

    public static ArrayList<ContentData> blogs;
    public static ContentData contentData;

    public static ArrayList<ItemListModel.ItemData> items;
    public static ItemListModel.ItemData itemData;

    public static ShopListModel.ShopData shopData;

    public static ItemDetailModel itemDetail;

    public static MessageData messageData;



}

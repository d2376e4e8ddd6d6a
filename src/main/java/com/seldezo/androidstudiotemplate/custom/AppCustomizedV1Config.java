/*
 * Builds the image-based V1 layout of the template on top of the inherited defaults. The
 * constructor calls setSetting, which creates navigation entries, each naming a fragment, a
 * background drawable and a title image, and puts five of them in globalNavigationSettings. It
 * then gives each screen a setting model whose header is a background plus a title image. Blog,
 * news, item, styling and coupon models also get image tabs, each carrying a fragment name and one
 * of the inherited MODE_ keys, and the six side-menu title models share one background image.
 */
package com.seldezo.androidstudiotemplate.custom;

import com.seldezo.androidstudiotemplate.R;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;
import com.seldezo.androidstudiotemplate.model.TGlobalNavigationSettingModel;

import java.util.ArrayList;

/**
 * Each instance holds its own models, so constructing it twice gives two independent sets.
 */
public class AppCustomizedV1Config extends AppCustomizedTemplateBaseConfig {

    /**
     * Inherited field initializers have already run when this body starts, so setSetting only has
     * to fill the null setting fields.
     */
    public AppCustomizedV1Config() {
        setSetting();
    }

    /**
     * Each model is fully configured in a local variable before it is assigned to its field.
     */
    private void setSetting() {
        // グローバルメニューの設定
        TGlobalNavigationSettingModel globalNavigation0 = new TGlobalNavigationSettingModel();
        // Fragments are named by string, so a misspelled name still compiles and only shows up
        // wherever the name is later used.
        globalNavigation0.fragmentName = "InfoFragment";
        // Drawables are R resource IDs, so a missing image fails the build, unlike a wrong
        // fragment name; every entry except globalNavigation7 shares navi_menu_bg.
        globalNavigation0.globalMenuBackgroundImage = R.drawable.navi_menu_bg;
        globalNavigation0.globalMenuTitleImage = R.drawable.menu_top;

        TGlobalNavigationSettingModel globalNavigation1 = new TGlobalNavigationSettingModel();
        globalNavigation1.fragmentName = "BlogTabFragment";
        globalNavigation1.globalMenuBackgroundImage = R.drawable.navi_menu_bg;
        globalNavigation1.globalMenuTitleImage = R.drawable.menu_blog;
        // Only the blog, news and item entries set globalMenuNewTagName; the rest leave it at its
        // default.
        globalNavigation1.globalMenuNewTagName = "pref_new_blog_manager";

        TGlobalNavigationSettingModel globalNavigation2 = new TGlobalNavigationSettingModel();
        globalNavigation2.fragmentName = "NewsTabFragment";
        globalNavigation2.globalMenuBackgroundImage = R.drawable.navi_menu_bg;
        globalNavigation2.globalMenuTitleImage = R.drawable.menu_news;
        globalNavigation2.globalMenuNewTagName = "pref_new_news_manager";

        TGlobalNavigationSettingModel globalNavigation3 = new TGlobalNavigationSettingModel();
        globalNavigation3.fragmentName = "ItemTabFragment";
        globalNavigation3.globalMenuBackgroundImage = R.drawable.navi_menu_bg;
        globalNavigation3.globalMenuTitleImage = R.drawable.menu_item;
        globalNavigation3.globalMenuNewTagName = "pref_new_item_list_manager";

        TGlobalNavigationSettingModel globalNavigation4 = new TGlobalNavigationSettingModel();
        globalNavigation4.fragmentName = "StylingTabFragment";
        globalNavigation4.globalMenuBackgroundImage = R.drawable.navi_menu_bg;
        // The styling, coupon and online-shop entries set both a title text and a title image.
        globalNavigation4.globalMenuTitleText = "SNAP";
        globalNavigation4.globalMenuTitleImage = R.drawable.menu_styling;

        TGlobalNavigationSettingModel globalNavigation5 = new TGlobalNavigationSettingModel();
        globalNavigation5.fragmentName = "CouponListFragment";
        globalNavigation5.globalMenuBackgroundImage = R.drawable.navi_menu_bg;
        globalNavigation5.globalMenuTitleText = "COUPON";
        globalNavigation5.globalMenuTitleImage = R.drawable.menu_coupon;

        TGlobalNavigationSettingModel globalNavigation6 = new TGlobalNavigationSettingModel();
        globalNavigation6.fragmentName = "MembersFragment";
        globalNavigation6.globalMenuBackgroundImage = R.drawable.navi_menu_bg;
        globalNavigation6.globalMenuTitleImage = R.drawable.menu_members;

        TGlobalNavigationSettingModel globalNavigation7 = new TGlobalNavigationSettingModel();
        globalNavigation7.fragmentName = "InAppBrowzerFragmentForMember";
        globalNavigation7.globalMenuBackgroundImage = R.drawable.menu_members;
        globalNavigation7.globalMenuTitleImage = R.drawable.menu_members;

        TGlobalNavigationSettingModel globalNavigation8 = new TGlobalNavigationSettingModel();
        globalNavigation8.fragmentName = "ShopMenuFragment";
        globalNavigation8.globalMenuBackgroundImage = R.drawable.navi_menu_bg;
        globalNavigation8.globalMenuTitleImage = R.drawable.menu_shop;

        TGlobalNavigationSettingModel globalNavigation9 = new TGlobalNavigationSettingModel();
        globalNavigation9.fragmentName = "InAppBrowzerFragmentForOnlineStore";
        globalNavigation9.globalMenuBackgroundImage = R.drawable.navi_menu_bg;
        // The \n splits this label into two lines.
        globalNavigation9.globalMenuTitleText = "ONLINE\nSHOP";
        globalNavigation9.globalMenuTitleImage = R.drawable.menu_onlineshop;

        // A fresh list replaces any previous one. Entries go in as 0, 3, 1, 6, 2, that is Info,
        // Item, Blog, Members and News, so list position follows this order rather than the
        // variable numbers.
        this.globalNavigationSettings = new ArrayList<>();
        this.globalNavigationSettings.add(globalNavigation0);
        this.globalNavigationSettings.add(globalNavigation3);
        this.globalNavigationSettings.add(globalNavigation1);
        this.globalNavigationSettings.add(globalNavigation6);
        this.globalNavigationSettings.add(globalNavigation2);

        // ヘッダー設定
        TCommonSettingModel top = new TCommonSettingModel();
        // Every V1 header pairs the shared header_bg drawable with a screen-specific image; the
        // top screen uses the logo.
        top.setHeaderWithImage(R.drawable.header_bg, R.drawable.header_logo);
        this.topSettings = top;

        // ヘッダー設定
        TCommonSettingModel blog = new TCommonSettingModel();
        blog.setHeaderWithImage(R.drawable.header_bg, R.drawable.head_column);
        // タブ設定
        blog.addTabWithImage("BlogGridFragment", R.drawable.tab_3_bg_l, R.drawable.tab_blog_logo_all, MODE_ALL);
        this.blogSettings = blog;

        // ヘッダー設定
        TCommonSettingModel news = new TCommonSettingModel();
        news.setHeaderWithImage(R.drawable.header_bg, R.drawable.header_news);
        // Both news tabs name the same fragment; only the image and the mode key (MODE_ALL versus
        // MODE_FOLLOWSHOP) tell them apart.
        news.addTabWithImage("NewsListFragment", R.drawable.tab_2_bg, R.drawable.tab_blog_logo_all, MODE_ALL);
        news.addTabWithImage("NewsListFragment", R.drawable.tab_2_bg, R.drawable.tab_4_logo_followshop, MODE_FOLLOWSHOP);
        this.newsSettings = news;

        // ヘッダー設定
        TCommonSettingModel item = new TCommonSettingModel();
        item.setHeaderWithImage(R.drawable.header_bg, R.drawable.head_item);
        // タブ設定
        item.addTabWithImage("ItemGridFragment", R.drawable.tab_3_bg_l, R.drawable.tab_blog_logo_all, MODE_ALL);
        this.itemSettings = item;

        // ヘッダー設定
        TCommonSettingModel styling = new TCommonSettingModel();
        styling.setHeaderWithImage(R.drawable.header_bg, R.drawable.header_styling);
        // タブ設定
        styling.addTabWithImage("StylingGridFragment", R.drawable.tab_3_bg_l, R.drawable.tab_blog_logo_all, MODE_ALL);
        // The three styling tabs use tab_3_bg_l, tab_3_bg and tab_3_bg_r in turn, whereas all
        // three coupon tabs below use tab_3_bg.
        styling.addTabWithImage("StylingGridFragment", R.drawable.tab_3_bg, R.drawable.tab_4_logo_followbrand, MODE_FOLLOWBRAND);
        styling.addTabWithImage("StylingGridFragment", R.drawable.tab_3_bg_r, R.drawable.tab_styling_logo_fav, MODE_LIKE);
        this.stylingSettings = styling;

        // ヘッダー設定
        TCommonSettingModel coupon = new TCommonSettingModel();
        coupon.setHeaderWithImage(R.drawable.header_bg, R.drawable.header_coupon);
        // タブ設定
        coupon.addTabWithImage("CouponListFragment", R.drawable.tab_3_bg, R.drawable.tab_blog_logo_all, MODE_ALL);
        // The coupon tabs repeat CouponListFragment, which is also the fragment of
        // globalNavigation5, and differ only by image and mode key.
        coupon.addTabWithImage("CouponListFragment", R.drawable.tab_3_bg, R.drawable.tab_4_logo_followbrand, MODE_FOLLOWBRAND);
        coupon.addTabWithImage("CouponListFragment", R.drawable.tab_3_bg, R.drawable.tab_blog_logo_fav, MODE_FOLLOWSHOP);
        this.couponSettings = coupon;

        // ヘッダー設定
        TCommonSettingModel members = new TCommonSettingModel();
        // The members, shop, side-menu and brand-follow models get a header only, with no tabs.
        members.setHeaderWithImage(R.drawable.header_bg, R.drawable.head_members);
        this.membersSettings = members;

        // ヘッダー設定
        TCommonSettingModel shop = new TCommonSettingModel();
        shop.setHeaderWithImage(R.drawable.header_bg, R.drawable.head_shop);
        this.shopSettings = shop;

        // ヘッダー設定
        TCommonSettingModel sidemenu = new TCommonSettingModel();
        sidemenu.setHeaderWithImage(R.drawable.header_bg, R.drawable.head_setting);
        this.sidemenuSettings = sidemenu;

        // ヘッダー設定
        TCommonSettingModel brandfollow = new TCommonSettingModel();
        brandfollow.setHeaderWithImage(R.drawable.header_bg, R.drawable.header_followbrand);
        this.brandFollowSettings = brandfollow;

        // サイドメニューのタイトル設定
        TCommonSettingModel sidemenuTitleFollowBrand = new TCommonSettingModel();
        // Side-menu title models use addSidemenuTitleWithImage instead of a header; all six share
        // the ttl_store_back background and differ only in the title image.
        sidemenuTitleFollowBrand.addSidemenuTitleWithImage(R.drawable.ttl_store_back, R.drawable.ttl_brandfollow);
        this.sidemenuTitleFollowBrandSetting = sidemenuTitleFollowBrand;

        TCommonSettingModel sidemenuTitleFollowShop = new TCommonSettingModel();
        sidemenuTitleFollowShop.addSidemenuTitleWithImage(R.drawable.ttl_store_back, R.drawable.ttl_shopfollow);
        this.sidemenuTitleFollowShopSetting = sidemenuTitleFollowShop;

        TCommonSettingModel sidemenuTitleLink = new TCommonSettingModel();
        sidemenuTitleLink.addSidemenuTitleWithImage(R.drawable.ttl_store_back, R.drawable.ttl_link);
        this.sidemenuTitleLinkSetting = sidemenuTitleLink;

        TCommonSettingModel sidemenuTitlePush = new TCommonSettingModel();
        sidemenuTitlePush.addSidemenuTitleWithImage(R.drawable.ttl_store_back, R.drawable.ttl_push);
        this.sidemenuTitlePushSetting = sidemenuTitlePush;

        TCommonSettingModel sidemenuTitleInAppTransition = new TCommonSettingModel();
        sidemenuTitleInAppTransition.addSidemenuTitleWithImage(R.drawable.ttl_store_back, R.drawable.ttl_coupon);
        this.sidemenuTitleInAppTransitionSetting = sidemenuTitleInAppTransition;

        TCommonSettingModel sidemenuTitleOthers = new TCommonSettingModel();
        sidemenuTitleOthers.addSidemenuTitleWithImage(R.drawable.ttl_store_back, R.drawable.ttl_store_others);
        // Last assignment; after it, every setting-model field declared in the base class holds a
        // model.
        this.sidemenuTitleOthersSetting = sidemenuTitleOthers;

    }

}

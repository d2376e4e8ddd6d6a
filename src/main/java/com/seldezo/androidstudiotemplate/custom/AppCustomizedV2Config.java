/*
 * Builds the text-only V2 layout on top of the inherited defaults. setSetting, called from the
 * constructor, creates navigation entries that carry only a fragment name, a title text and
 * sometimes a new-tag key, and registers eight of them in globalNavigationSettings. It gives every
 * screen a text header built from the inherited header color, title color and shared font size.
 * Tabbed screens get text tabs keyed by the inherited MODE_ constants. The six side-menu titles
 * take their colors from the theme returned by AppTemplateConfig.getTheme(), read while the
 * constructor runs.
 */
package com.seldezo.androidstudiotemplate.custom;

import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;
import com.seldezo.androidstudiotemplate.model.TGlobalNavigationSettingModel;

import java.util.ArrayList;

public class AppCustomizedV2Config extends AppCustomizedTemplateBaseConfig {

    /**
     * Base initializers have already converted headerBgColor and headerTitleFontColor, so
     * setSetting reads real colors (white and black by default). The values are passed as ints
     * here, so later changes to those fields do not alter headers built by this call.
     */
    public AppCustomizedV2Config() {
        setSetting();
    }

    private void setSetting() {
        // グローバルメニューの設定
        TGlobalNavigationSettingModel globalNavigation0 = new TGlobalNavigationSettingModel();
        globalNavigation0.fragmentName = "InfoFragment";
        // V2 entries set no drawables, only title text, unlike V1.
        globalNavigation0.globalMenuTitleText = "HOME";

        TGlobalNavigationSettingModel globalNavigation1 = new TGlobalNavigationSettingModel();
        globalNavigation1.fragmentName = "BlogTabFragment";
        globalNavigation1.globalMenuTitleText = "BLOG";
        // As in V1, only blog, news and item carry a new-tag key, and they use the same keys.
        globalNavigation1.globalMenuNewTagName = "pref_new_blog_manager";

        TGlobalNavigationSettingModel globalNavigation2 = new TGlobalNavigationSettingModel();
        globalNavigation2.fragmentName = "NewsTabFragment";
        globalNavigation2.globalMenuTitleText = "NEWS";
        globalNavigation2.globalMenuNewTagName = "pref_new_news_manager";

        TGlobalNavigationSettingModel globalNavigation3 = new TGlobalNavigationSettingModel();
        globalNavigation3.fragmentName = "ItemTabFragment";
        globalNavigation3.globalMenuTitleText = "ITEM";
        globalNavigation3.globalMenuNewTagName = "pref_new_item_list_manager";

        TGlobalNavigationSettingModel globalNavigation4 = new TGlobalNavigationSettingModel();
        globalNavigation4.fragmentName = "StylingTabFragment";
        globalNavigation4.globalMenuTitleText = "SNAP";

        TGlobalNavigationSettingModel globalNavigation5 = new TGlobalNavigationSettingModel();
        // Named CouponTabFragment here, whereas V1's coupon entry and the coupon tabs in both
        // versions use CouponListFragment.
        globalNavigation5.fragmentName = "CouponTabFragment";
        globalNavigation5.globalMenuTitleText = "COUPON";

        TGlobalNavigationSettingModel globalNavigation6 = new TGlobalNavigationSettingModel();
        globalNavigation6.fragmentName = "InAppBrowzerFragmentForMember";
        globalNavigation6.globalMenuTitleText = "MEMBER";

        TGlobalNavigationSettingModel globalNavigation7 = new TGlobalNavigationSettingModel();
        globalNavigation7.fragmentName = "ShopMenuFragment";
        globalNavigation7.globalMenuTitleText = "SHOP";

        TGlobalNavigationSettingModel globalNavigation8 = new TGlobalNavigationSettingModel();
        globalNavigation8.fragmentName = "InAppBrowzerFragmentForOnlineStore";
        // The \n splits this label into two lines, as in V1.
        globalNavigation8.globalMenuTitleText = "ONLINE\nSHOP";


        // Eight entries go in, ordered HOME, NEWS, BLOG, COUPON, SNAP, SHOP, ONLINE SHOP, ITEM, so
        // list position follows this order and not the variable numbering.
        this.globalNavigationSettings = new ArrayList<>();
        this.globalNavigationSettings.add(globalNavigation0);
        this.globalNavigationSettings.add(globalNavigation2);
        this.globalNavigationSettings.add(globalNavigation1);
        this.globalNavigationSettings.add(globalNavigation5);
        this.globalNavigationSettings.add(globalNavigation4);
        this.globalNavigationSettings.add(globalNavigation7);
        this.globalNavigationSettings.add(globalNavigation8);
        this.globalNavigationSettings.add(globalNavigation3);

        // ヘッダー設定
        TCommonSettingModel top = new TCommonSettingModel();
        // Each header gets the inherited background color, its title, the inherited title color
        // and the static headerTitleFontSize, which is 12 unless it is changed elsewhere.
        top.setHeaderWithText(headerBgColor, "HOME", headerTitleFontColor, headerTitleFontSize);
        this.topSettings = top;

        // ヘッダー設定
        TCommonSettingModel blog = new TCommonSettingModel();
        blog.setHeaderWithText(headerBgColor, "BLOG", headerTitleFontColor, headerTitleFontSize);
        // タブ設定
        blog.addTabWithText("BlogGridFragment", "ALL", MODE_ALL);
        blog.addTabWithText("BlogGridFragment", "FOLLOW\nBRAND", MODE_FOLLOWBRAND);
        blog.addTabWithText("BlogGridFragment", "FOLLOW\nSHOP", MODE_FOLLOWSHOP);
        blog.addTabWithText("BlogGridFragment", "LIKE", MODE_LIKE);
        this.blogSettings = blog;

        // ヘッダー設定
        TCommonSettingModel news = new TCommonSettingModel();
        news.setHeaderWithText(headerBgColor, "NEWS", headerTitleFontColor, headerTitleFontSize);
        // News uses three tabs with single-line labels and no LIKE tab.
        news.addTabWithText("NewsListFragment", "ALL", MODE_ALL);
        news.addTabWithText("NewsListFragment", "FOLLOW BRAND", MODE_FOLLOWBRAND);
        news.addTabWithText("NewsListFragment", "FOLLOW SHOP", MODE_FOLLOWSHOP);
        this.newsSettings = news;

        // ヘッダー設定
        TCommonSettingModel item = new TCommonSettingModel();
        item.setHeaderWithText(headerBgColor, "ITEM", headerTitleFontColor, headerTitleFontSize);
        // タブ設定
        item.addTabWithText("ItemGridFragment", "ALL", MODE_ALL);
        // Item and styling repeat blog's four-tab pattern, each with its own grid fragment.
        item.addTabWithText("ItemGridFragment", "FOLLOW\nBRAND", MODE_FOLLOWBRAND);
        item.addTabWithText("ItemGridFragment", "FOLLOW\nSHOP", MODE_FOLLOWSHOP);
        item.addTabWithText("ItemGridFragment", "LIKE", MODE_LIKE);

        this.itemSettings = item;

        // ヘッダー設定
        TCommonSettingModel styling = new TCommonSettingModel();
        styling.setHeaderWithText(headerBgColor, "SNAP", headerTitleFontColor, headerTitleFontSize);
        // タブ設定
        styling.addTabWithText("StylingGridFragment", "ALL", MODE_ALL);
        styling.addTabWithText("StylingGridFragment", "FOLLOW\nBRAND", MODE_FOLLOWBRAND);
        styling.addTabWithText("StylingGridFragment", "FOLLOW\nSHOP", MODE_FOLLOWSHOP);
        styling.addTabWithText("StylingGridFragment", "LIKE", MODE_LIKE);
        this.stylingSettings = styling;

        // ヘッダー設定
        TCommonSettingModel coupon = new TCommonSettingModel();
        coupon.setHeaderWithText(headerBgColor, "COUPON", headerTitleFontColor, headerTitleFontSize);
        // タブ設定
        coupon.addTabWithText("CouponListFragment", "ALL", MODE_ALL);
        // Coupon follows news, with three single-line tabs, here on CouponListFragment.
        coupon.addTabWithText("CouponListFragment", "FOLLOW BRAND", MODE_FOLLOWBRAND);
        coupon.addTabWithText("CouponListFragment", "FOLLOW SHOP", MODE_FOLLOWSHOP);
        this.couponSettings = coupon;

        // ヘッダー設定
        TCommonSettingModel members = new TCommonSettingModel();
        // The members, shop, side-menu and brand-follow screens get a header and no tabs.
        members.setHeaderWithText(headerBgColor, "SHOP", headerTitleFontColor, headerTitleFontSize);
        this.membersSettings = members;

        // ヘッダー設定
        TCommonSettingModel shop = new TCommonSettingModel();
        shop.setHeaderWithText(headerBgColor, "SHOP", headerTitleFontColor, headerTitleFontSize);
        this.shopSettings = shop;

        // ヘッダー設定
        TCommonSettingModel sidemenu = new TCommonSettingModel();
        // sidemenuSettings is a screen header, separate from the six side-menu title models below.
        sidemenu.setHeaderWithText(headerBgColor, "SETTING", headerTitleFontColor, headerTitleFontSize);
        this.sidemenuSettings = sidemenu;

        // ヘッダー設定
        TCommonSettingModel brandfollow = new TCommonSettingModel();
        brandfollow.setHeaderWithText(headerBgColor, "BRAND FOLLOW", headerTitleFontColor, headerTitleFontSize);
        this.brandFollowSettings = brandfollow;

        // サイドメニューのタイトル設定
        TCommonSettingModel sidemenuTitleFollowBrand = new TCommonSettingModel();
        // Each title calls getTheme() twice, reading the static theme field at that moment. That
        // field must be non-null by then or this constructor throws a NullPointerException. The
        // font size is the static sidemenuTitleFontSize, 14 by default.
        sidemenuTitleFollowBrand.addSidemenuTitleWithText(AppTemplateConfig.getTheme().getSidemenuTitleBackgroundColor(), "FOLLOW BRAND", AppTemplateConfig.getTheme().getSidemenuTitleFontColor(), sidemenuTitleFontSize);
        this.sidemenuTitleFollowBrandSetting = sidemenuTitleFollowBrand;

        TCommonSettingModel sidemenuTitleFollowShop = new TCommonSettingModel();
        sidemenuTitleFollowShop.addSidemenuTitleWithText(AppTemplateConfig.getTheme().getSidemenuTitleBackgroundColor(), "FOLLOW SHOP", AppTemplateConfig.getTheme().getSidemenuTitleFontColor(), sidemenuTitleFontSize);
        this.sidemenuTitleFollowShopSetting = sidemenuTitleFollowShop;

        TCommonSettingModel sidemenuTitleLink = new TCommonSettingModel();
        sidemenuTitleLink.addSidemenuTitleWithText(AppTemplateConfig.getTheme().getSidemenuTitleBackgroundColor(), "LINK", AppTemplateConfig.getTheme().getSidemenuTitleFontColor(), sidemenuTitleFontSize);
        this.sidemenuTitleLinkSetting = sidemenuTitleLink;

        TCommonSettingModel sidemenuTitlePush = new TCommonSettingModel();
        // Titles may be non-ASCII; this one and the app-menu title below are Japanese strings
        // passed as they are.
        sidemenuTitlePush.addSidemenuTitleWithText(AppTemplateConfig.getTheme().getSidemenuTitleBackgroundColor(), "PUSH通知", AppTemplateConfig.getTheme().getSidemenuTitleFontColor(), sidemenuTitleFontSize);
        this.sidemenuTitlePushSetting = sidemenuTitlePush;

        TCommonSettingModel sidemenuTitleInAppTransition = new TCommonSettingModel();
        sidemenuTitleInAppTransition.addSidemenuTitleWithText(AppTemplateConfig.getTheme().getSidemenuTitleBackgroundColor(), "アプリメニュー", AppTemplateConfig.getTheme().getSidemenuTitleFontColor(), sidemenuTitleFontSize);
        this.sidemenuTitleInAppTransitionSetting = sidemenuTitleInAppTransition;

        TCommonSettingModel sidemenuTitleOthers = new TCommonSettingModel();
        sidemenuTitleOthers.addSidemenuTitleWithText(AppTemplateConfig.getTheme().getSidemenuTitleBackgroundColor(), "OTHERS", AppTemplateConfig.getTheme().getSidemenuTitleFontColor(), sidemenuTitleFontSize);
        // Last assignment; every setting-model field from the base class now holds a V2 model.
        this.sidemenuTitleOthersSetting = sidemenuTitleOthers;

    }
}

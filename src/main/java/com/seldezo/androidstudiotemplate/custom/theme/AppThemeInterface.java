/*
 * Contract for a colour theme: each method returns an Android ARGB colour int, split between
 * selected and unselected items, tabs and the side-menu title.
 */
package com.seldezo.androidstudiotemplate.custom.theme;

public interface AppThemeInterface {

    // アクティブ背景色取得
    int getActiveBackGroundColor();

    // アクティブフォント色取得
    int getActiveFontColor();

    // パッシブ背景色取得
    int getPassiveBackgroundColor();

    // パッシブフォント色取得
    int getPassiveFontColor();

    //タブのアクティブ背景色取得
    int getTabActiveBackgroundColor();

    //タブのアクティブフォント色取得
    int getTabActiveFontColor();

    //タブのパッシブ背景取得
    int getTabPassiveBackgroundColor();

    //タブのパッシブフォント色取得
    int getTabPassiveFontColor();

    int getSidemenuTitleBackgroundColor();

    int getSidemenuTitleFontColor();
}

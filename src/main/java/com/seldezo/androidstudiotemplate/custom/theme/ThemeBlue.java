/*
 * Light-blue theme: selected items and tabs use #3a9eb6 text on pale #d0e6f1, unselected ones use
 * white on #3b9fb9, and the side-menu title is white on grey #A6A6A6.
 */
package com.seldezo.androidstudiotemplate.custom.theme;

/**
 * 水色テーマ
 */
public class ThemeBlue extends AppThemeBase {

    public ThemeBlue(){
        //選択中
        activeBackgroundColor = "#d0e6f1";
        activeFontColor = "#3a9eb6";
        //未選択
        passiveBackgroundColor = "#3b9fb9";
        passiveFontColor = "#ffffff";
        //選択中
        tabActiveBackgroundColor = "#d0e6f1";
        tabActiveFontColor = "#3a9eb6";
        //未選択
        tabPassiveBackgroundColor = "#3b9fb9";
        tabPassiveFontColor = "#ffffff";
        //タグ選択欄の色
        sidemenuTitleBackgroundColor = "#A6A6A6";
        sidemenuTitleFontColor = "#ffffff";

    }
}

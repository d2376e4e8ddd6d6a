/*
 * Pink theme: selected items and tabs use #c1576e text on pale #f1c9d4, unselected ones use white
 * on #c15672, and the side-menu title is white on grey #A6A6A6.
 */
package com.seldezo.androidstudiotemplate.custom.theme;

/**
 * ピンクテーマ
 */
public class ThemePink extends AppThemeBase {

    public ThemePink(){
        //選択中
        activeBackgroundColor = "#f1c9d4";
        activeFontColor = "#c1576e";
        //未選択
        passiveBackgroundColor = "#c15672";
        passiveFontColor = "#ffffff";
        //選択中
        tabActiveBackgroundColor = "#f1c9d4";
        tabActiveFontColor = "#c1576e";
        //未選択
        tabPassiveBackgroundColor = "#c15672";
        tabPassiveFontColor = "#ffffff";
        //タグ選択欄の色
        sidemenuTitleBackgroundColor = "#A6A6A6";
        sidemenuTitleFontColor = "#ffffff";
    }
}

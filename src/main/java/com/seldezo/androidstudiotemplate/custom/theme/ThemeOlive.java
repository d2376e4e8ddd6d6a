/*
 * Olive theme: selected items and tabs use #7b8429 text on pale #dce3ba, unselected ones use white
 * on #7a8529, and the side-menu title is white on grey #A6A6A6.
 */
package com.seldezo.androidstudiotemplate.custom.theme;

/**
 * オリーブテーマ
 */
public class ThemeOlive extends AppThemeBase {

    public ThemeOlive(){
        //選択中
        activeBackgroundColor = "#dce3ba";
        activeFontColor = "#7b8429";
        //未選択
        passiveBackgroundColor = "#7a8529";
        passiveFontColor = "#ffffff";
        //選択中
        tabActiveBackgroundColor = "#dce3ba";
        tabActiveFontColor = "#7b8429";
        //未選択
        tabPassiveBackgroundColor = "#7a8529";
        tabPassiveFontColor = "#ffffff";
        //タグ選択欄の色
        sidemenuTitleBackgroundColor = "#A6A6A6";
        sidemenuTitleFontColor = "#ffffff";
    }
}

/*
 * Grey theme: selected items and tabs are white on dark #222222, unselected ones are #222222 on
 * light #c2c2c2, and the side-menu title is white on #A6A6A6.
 */
package com.seldezo.androidstudiotemplate.custom.theme;

/**
 * 灰色テーマ
 */
public class ThemeGray extends AppThemeBase {

    public ThemeGray(){
        //選択中
        activeBackgroundColor = "#222222";
        activeFontColor = "#ffffff";
        //未選択
        passiveBackgroundColor = "#c2c2c2";
        passiveFontColor = "#222222";
        //選択中
        tabActiveBackgroundColor = "#222222";
        tabActiveFontColor = "#ffffff";
        //未選択
        tabPassiveBackgroundColor = "#c2c2c2";
        tabPassiveFontColor = "#222222";
        //タグ選択欄の色
        sidemenuTitleBackgroundColor = "#A6A6A6";
        sidemenuTitleFontColor = "#ffffff";
    }
}

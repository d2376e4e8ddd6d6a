/*
 * Black theme: unselected items and tabs are white on black, selected ones swap to black on white,
 * and the side-menu title is white on black.
 */
package com.seldezo.androidstudiotemplate.custom.theme;

/**
 * 黒テーマ
 */
public class ThemeBlack extends AppThemeBase {

    public ThemeBlack(){
        //選択中
        activeBackgroundColor = "#ffffff";
        activeFontColor = "#000000";
        //未選択
        passiveBackgroundColor = "#000000";
        passiveFontColor = "#ffffff";
        //選択中
        tabActiveBackgroundColor = "#ffffff";
        tabActiveFontColor = "#000000";
        //未選択
        tabPassiveBackgroundColor = "#000000";
        tabPassiveFontColor = "#ffffff";
        //タグ選択欄の色
        sidemenuTitleBackgroundColor = "#000000";
        sidemenuTitleFontColor = "#ffffff";
    }
}

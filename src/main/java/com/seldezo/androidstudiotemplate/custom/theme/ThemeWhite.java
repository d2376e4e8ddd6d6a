/*
 * White theme: selected items and tabs are white on #222222, the same as ThemeGray, while
 * unselected ones are #222222 on white instead of grey; the side-menu title is white on #A6A6A6.
 */
package com.seldezo.androidstudiotemplate.custom.theme;

/**
 * 白テーマ
 */
public class ThemeWhite extends AppThemeBase {

    public ThemeWhite(){
        //選択中
        activeBackgroundColor = "#222222";
        activeFontColor = "#ffffff";
        //未選択
        passiveBackgroundColor = "#ffffff";
        passiveFontColor = "#222222";
        //選択中
        tabActiveBackgroundColor = "#222222";
        tabActiveFontColor = "#ffffff";
        //未選択
        tabPassiveBackgroundColor = "#ffffff";
        tabPassiveFontColor = "#222222";
        //タグ選択欄の色
        sidemenuTitleBackgroundColor = "#A6A6A6";
        sidemenuTitleFontColor = "#ffffff";
    }
}

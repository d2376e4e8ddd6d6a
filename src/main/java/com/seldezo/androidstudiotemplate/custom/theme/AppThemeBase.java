/*
 * Holds a theme's ten colours as hex strings and turns each one into a packed ARGB int when asked,
 * implementing AppThemeInterface. Theme subclasses in this package fill every field in their
 * constructors. Each getter parses its field again with Color.parseColor on every call, so nothing
 * is cached, and a badly formed string only fails when its getter runs, not when the theme is
 * built.
 */
package com.seldezo.androidstudiotemplate.custom.theme;

import android.graphics.Color;

abstract public class AppThemeBase implements AppThemeInterface {

    /**
     * Package-private so that constructors in the same package can assign it. Holds a "#rrggbb"
     * string such as "#ffffff", which the getter turns into the opaque int 0xFFFFFFFF.
     */
    String activeBackgroundColor;         //選択中
    String activeFontColor;
    String passiveBackgroundColor;        //未選択
    String passiveFontColor;
    String tabActiveBackgroundColor;      //選択中
    String tabActiveFontColor;
    String tabPassiveBackgroundColor;     //未選択
    String tabPassiveFontColor;
    String sidemenuTitleBackgroundColor;
    String sidemenuTitleFontColor;

    // アクティブ背景色取得
    @Override
    public int getActiveBackGroundColor() {
        // Color.parseColor throws IllegalArgumentException for a string it cannot read.
        return Color.parseColor(activeBackgroundColor);
    }

    // アクティブフォント色取得
    @Override
    public int getActiveFontColor() {
        return Color.parseColor(activeFontColor);
    }

    // パッシブ背景色取得
    @Override
    public int getPassiveBackgroundColor() {
        return Color.parseColor(passiveBackgroundColor);
    }

    // パッシブフォント色取得
    @Override
    public int getPassiveFontColor() {
        return Color.parseColor(passiveFontColor);
    }

    //タブのアクティブ背景色取得
    @Override
    public int getTabActiveBackgroundColor() {
        return Color.parseColor(tabActiveBackgroundColor);
    }

    //タブのアクティブフォント色取得
    @Override
    public int getTabActiveFontColor() {
        return Color.parseColor(tabActiveFontColor);
    }

    //タブのパッシブ背景取得
    @Override
    public int getTabPassiveBackgroundColor() {
        return Color.parseColor(tabPassiveBackgroundColor);
    }

    //タブのパッシブフォント色取得
    @Override
    public int getTabPassiveFontColor() {
        return Color.parseColor(tabPassiveFontColor);
    }

    //サイドメニューの色取得
    @Override
    public int getSidemenuTitleBackgroundColor() { return Color.parseColor(sidemenuTitleBackgroundColor); }
    @Override
    public int getSidemenuTitleFontColor() { return Color.parseColor(sidemenuTitleFontColor); }
}

/*
 * Grey-and-white theme whose tab colours match its item colours: selected is black on white,
 * unselected is white on #666666, and the side-menu title is white on #A6A6A6.
 */
package com.seldezo.androidstudiotemplate.custom.theme;

public class ThemeCustom extends AppThemeBase {

    public ThemeCustom(){

        activeBackgroundColor = "#FFFFFF";
        activeFontColor = "#000000";
        passiveBackgroundColor = "#666666";
        passiveFontColor = "#FFFFFF";
        tabActiveBackgroundColor = "#FFFFFF";
        tabActiveFontColor = "#000000";
        tabPassiveBackgroundColor = "#666666";
        tabPassiveFontColor = "#FFFFFF";
        sidemenuTitleBackgroundColor = "#A6A6A6";
        sidemenuTitleFontColor = "#FFFFFF";
    }
}

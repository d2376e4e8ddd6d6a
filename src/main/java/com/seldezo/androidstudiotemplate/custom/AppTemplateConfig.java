/*
 * Holds the chosen template plan, defaulting to V1, and the active theme, defaulting to
 * ThemeBlack, in public mutable static fields; AppCustomizedV2Config reads the theme while
 * building its side-menu titles.
 */
package com.seldezo.androidstudiotemplate.custom;

import com.seldezo.androidstudiotemplate.custom.theme.AppThemeInterface;
import com.seldezo.androidstudiotemplate.custom.theme.ThemeBlack;

public class AppTemplateConfig {

    public enum Plan{
        EFTPlanV1Template,
        EFTPlanV2Template,
    }

    public static Plan plan = Plan.EFTPlanV1Template;
    public static AppThemeInterface theme = new ThemeBlack();

    public static Plan getPlan() {
        return plan;
    }

    public static AppThemeInterface getTheme() {
        return theme;
    }
}

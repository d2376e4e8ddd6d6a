package com.seldezo.androidstudiotemplate.model;

import com.seldezo.androidstudiotemplate.custom.AppTemplateConfig;

/**
 * Holds the settings for one global navigation menu entry. The active and passive colours are
 * copied from the app theme when the object is built. The title font size defaults to 10, and the
 * new-tag name and bundle URL start as empty strings rather than null.
 */
public class TGlobalNavigationSettingModel {
    public String fragmentName = null;

    public Integer globalMenuBackgroundImage = null;

    public Integer globalMenuActiveBackGroundColor = AppTemplateConfig.getTheme().getActiveBackGroundColor();
    public Integer globalMenuPassiveBackGroundColor = AppTemplateConfig.getTheme().getPassiveBackgroundColor();

    public Integer globalMenuTitleImage = null;
    public String globalMenuTitleText = null;

    public Integer globalMenuTitleActiveFontColor = AppTemplateConfig.getTheme().getActiveFontColor();
    public Integer globalMenuTitlePassiveFontColor = AppTemplateConfig.getTheme().getPassiveFontColor();

    public Integer globalMenuTitleFontSize = 10;
    public String globalMenuNewTagName = "";

    public String fragmentBundleUrl = "";
}

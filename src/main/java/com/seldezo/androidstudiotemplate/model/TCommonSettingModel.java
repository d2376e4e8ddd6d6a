/*
 * Holds the settings for a common screen frame: one header, an ordered list of tabs and one side
 * menu title. Callers fill it through the setter and adder methods, which write into the
 * inner-class objects. The tab and side menu colours start from AppTemplateConfig's theme. The
 * theme is read when each Tab or SidemenuTitle is created, so a later theme change does not touch
 * objects that already exist.
 */
package com.seldezo.androidstudiotemplate.model;

import com.seldezo.androidstudiotemplate.custom.AppTemplateConfig;

import java.util.ArrayList;

public class TCommonSettingModel {
    public Header header = new Header();
    public ArrayList<Tab> tabs = new ArrayList<Tab>();
    public SidemenuTitle sidemenuTitle = new SidemenuTitle();

    /**
     * Each model gets its own Header, an empty tab list and its own SidemenuTitle, so models never
     * share these objects.
     */
    public TCommonSettingModel() {
        header = new Header();
        tabs = new ArrayList<Tab>();
        sidemenuTitle = new SidemenuTitle();
    }

    /**
     * A null field means the value was not set. The image setter and the text setter fill separate
     * fields and neither clears the other, so calling both leaves both groups filled.
     */
    public class Header {
        public Integer backgroundImage = null;
        public Integer backgroundColor = null;
        public Integer titleImage = null;
        public Integer titleFontColor = null;
        public String titleText = null;
        public Integer titleFontSize = null;
    }

    /**
     * This is an inner class, so a Tab can only be created through an enclosing model. The adders
     * below are the usual way to get one.
     */
    public class Tab {

        public String fragmentName = null;
        public Integer backgroundImage = null;

        public Integer tabActiveBackGroundColor = AppTemplateConfig.getTheme().getTabActiveBackgroundColor();
        public Integer tabPassiveBackGroundColor = AppTemplateConfig.getTheme().getTabPassiveBackgroundColor();

        public Integer titleImage = null;
        public String titleText = null;

        public Integer titleActiveFontColor = AppTemplateConfig.getTheme().getTabActiveFontColor();
        public Integer titlePassiveFontColor = AppTemplateConfig.getTheme().getTabPassiveFontColor();

        /**
         * The image adder and the three-argument text adder both keep this default of 13. Only the
         * eight-argument text adder overrides it.
         */
        public Integer titleFontSize = 13;
        public String modeString = null;


    }

    public class SidemenuTitle {
        public Integer backgroundImage = null;
        public Integer backGroundColor = AppTemplateConfig.getTheme().getSidemenuTitleBackgroundColor();
        public Integer image = null;
        public String text = null;
        public Integer fontColor = AppTemplateConfig.getTheme().getSidemenuTitleFontColor();
        public Integer fontSize = null;
    }


    /**
     * The int arguments are boxed into the nullable Integer fields. The text-based header fields
     * are left unchanged.
     */
    public void setHeaderWithImage(int backgroundImage, int titleImage) {
        this.header.backgroundImage = backgroundImage;
        this.header.titleImage = titleImage;
    }

    public void setHeaderWithText(int backgroundColor, String titleText, int titleFontColor, int titleFontSize) {
        this.header.backgroundColor = backgroundColor;
        this.header.titleText = titleText;
        this.header.titleFontColor = titleFontColor;
        this.header.titleFontSize = titleFontSize;
    }

    /**
     * Tabs are appended, so call order is tab order. Nothing checks for a repeated fragmentName,
     * so the same name can appear twice.
     */
    public void addTabWithImage(String fragmentName, int backgroundImage, int titleImage, String modeString) {
        Tab tab = new Tab();
        tab.fragmentName = fragmentName;
        tab.backgroundImage = backgroundImage;
        tab.titleImage = titleImage;
        tab.modeString = modeString;
        tabs.add(tab);
    }

    /**
     * Only the name, text and mode are set. The theme colours and the font size of 13 stay as they
     * were when the Tab was created.
     */
    public void addTabWithText(String fragmentName, String titleText, String modeString) {
        Tab tab = new Tab();
        tab.fragmentName = fragmentName;
        tab.titleText = titleText;
        tab.modeString = modeString;
        tabs.add(tab);
    }

    /**
     * This sets every colour, plus the font size, instead of taking the theme defaults.
     */
    public void addTabWithText(String fragmentName, int tabActiveBackGroundColor ,int tabPassiveBackGroundColor ,String titleText,
                               int titleActiveFontColor, int titlePassiveFontColor, int titleFontSize,
                               String modeString) {
        Tab tab = new Tab();
        tab.fragmentName = fragmentName;
        tab.tabActiveBackGroundColor = tabActiveBackGroundColor;
        tab.tabPassiveBackGroundColor = tabPassiveBackGroundColor;
        tab.titleText = titleText;
        tab.titleActiveFontColor = titleActiveFontColor;
        tab.titlePassiveFontColor = titlePassiveFontColor;
        tab.titleFontSize = titleFontSize;
        tab.modeString = modeString;
        tabs.add(tab);
    }

    /**
     * Despite the name, this overwrites the single side menu title rather than adding one. A
     * second call replaces the first call's values.
     */
    public void addSidemenuTitleWithImage(int backgroundImage, int image) {
        this.sidemenuTitle.backgroundImage = backgroundImage;
        this.sidemenuTitle.image = image;
    }
    public void addSidemenuTitleWithText(int backGroundColor, String text, int fontColor, int fontSize) {
        this.sidemenuTitle.backGroundColor = backGroundColor;
        this.sidemenuTitle.text = text;
        this.sidemenuTitle.fontColor = fontColor;
        this.sidemenuTitle.fontSize = fontSize;
    }
}

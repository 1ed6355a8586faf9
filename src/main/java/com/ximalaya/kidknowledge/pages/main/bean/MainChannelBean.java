/*
 * Describes one channel tab of the main page: its page id, title, page source code and an optional
 * style. The style groups the menu, tab indicator, normal and selected title, and background
 * settings, each in its own nested bean. Every class here implements Serializable, and every field
 * is a string, primitive, float array or one of these beans. A whole channel with its style can
 * therefore be written with Java serialization. No serialVersionUID is declared, so the default
 * one computed from each class's structure is used, and changing fields changes it.
 */
package com.ximalaya.kidknowledge.pages.main.bean;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class MainChannelBean implements Serializable{

    private String pageId;
    private String title;
    private int pageSource;
    /**
     * May be null. Readers of colors must check each level, since ChannelStyle and each of its
     * parts are also null until set.
     */
    private ChannelStyle style;

    public ChannelStyle getStyle() {
        return style;
    }

    public void setStyle(ChannelStyle style) {
        this.style = style;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPageSource() {
        return pageSource;
    }

    public void setPageSource(int pageSource) {
        this.pageSource = pageSource;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    /**
     * Setters other than setMenu return this, so a style can be built in one chain such as new
     * ChannelStyle().setTitle(t).setTitleSelected(s). setMenu returns void and needs its own
     * statement.
     */
    @Keep
    public static class ChannelStyle implements Serializable {

        private Menu menu;
        private TabIndicator tabIndicator;
        /**
         * title and titleSelected share TitleBean, so the normal and selected tab text have the
         * same shape and differ only in fontColor.
         */
        private TitleBean title;
        private TitleBean titleSelected;
        private BackgroundViewBean backgroundView;

        public Menu getMenu() {
            return menu;
        }

        public void setMenu(Menu menu) {
            this.menu = menu;
        }

        public TabIndicator getTabIndicator() {
            return tabIndicator;
        }

        public ChannelStyle setTabIndicator(TabIndicator tabIndicator) {
            this.tabIndicator = tabIndicator;
            return this;
        }

        public TitleBean getTitle() {
            return title;
        }

        public ChannelStyle setTitle(TitleBean title) {
            this.title = title;
            return this;
        }

        public TitleBean getTitleSelected() {
            return titleSelected;
        }

        public ChannelStyle setTitleSelected(TitleBean titleSelected) {
            this.titleSelected = titleSelected;
            return this;
        }

        public BackgroundViewBean getBackgroundView() {
            return backgroundView;
        }

        public ChannelStyle setBackgroundView(BackgroundViewBean backgroundView) {
            this.backgroundView = backgroundView;
            return this;
        }

    }

    @Keep
    public static class Menu implements Serializable {

        /**
         * Package-private, like TabIndicator's color, so classes in this package can read it
         * without the getter. Colors are raw strings whose format is not checked here.
         */
        String color;

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }
    }

    @Keep
    public static class TabIndicator implements Serializable {

        String color;

        public String getColor() {
            return color;
        }

        public TabIndicator setColor(String color) {
            this.color = color;
            return this;
        }
    }

    @Keep
    public static class TitleBean implements Serializable {

        private String fontColor;

        public String getFontColor() {
            return fontColor;
        }

        public TitleBean setFontColor(String fontColor) {
            this.fontColor = fontColor;
            return this;
        }

    }

    @Keep
    public static class BackgroundViewBean implements Serializable {

        private boolean isSupportAutoPicker;
        private String backgroundColor;
        private String backgroundImage;
        private String backgroundPosition;
        /**
         * Stored and returned by reference, so a caller that changes the array after setAlphas, or
         * through getAlphas, changes this bean.
         */
        private float[] alphas;

        public float[] getAlphas() {
            return alphas;
        }

        public void setAlphas(float[] alphas) {
            this.alphas = alphas;
        }


        public boolean isSupportAutoPicker() {
            return isSupportAutoPicker;
        }

        /**
         * Returns this so it chains with the other background setters; the field keeps its is
         * prefix while the accessors drop it.
         */
        public BackgroundViewBean setSupportAutoPicker(boolean supportAutoPicker) {
            isSupportAutoPicker = supportAutoPicker;
            return this;
        }

        public String getBackgroundColor() {
            return backgroundColor;
        }

        public BackgroundViewBean setBackgroundColor(String backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public String getBackgroundImage() {
            return backgroundImage;
        }

        public BackgroundViewBean setBackgroundImage(String backgroundImage) {
            this.backgroundImage = backgroundImage;
            return this;
        }

        public String getBackgroundPosition() {
            return backgroundPosition;
        }

        public BackgroundViewBean setBackgroundPosition(String backgroundPosition) {
            this.backgroundPosition = backgroundPosition;
            return this;
        }
    }

}

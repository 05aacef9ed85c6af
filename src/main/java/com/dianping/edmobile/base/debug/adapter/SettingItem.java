/*
 * Plain data holder for one row of a settings list: title, subtitle, selected position, icon
 * value, check state, and a view type that a list adapter can switch on. Three constructors cover
 * a title-only row, a titled row with a check state, and a fully specified row. Every field can
 * also be changed later through its setter.
 */
package com.dianping.edmobile.base.debug.adapter;

public class SettingItem {
    private String itemTitle;
    /**
     * Stays 0 unless it is passed to the six-argument constructor or set later.
     */
    private int itemSelectedPos;
    private int moreIcon;
    private String itemSubTitle;
    /**
     * Defaults to false; only the two-argument and six-argument constructors set it on creation.
     */
    private boolean checkBoxChecked = false;
    /**
     * Rows built with the shorter constructors keep type 0, so an adapter switching on this value
     * treats them alike.
     */
    private int viewType;

    public SettingItem(String title) {
        this.itemTitle = title;
    }

    public SettingItem(String title, int itemSelectedPos, int moreIcon, String itemSubTitle, boolean isChecked, int viewType) {
        this.itemTitle = title;
        this.itemSelectedPos = itemSelectedPos;
        this.moreIcon = moreIcon;
        this.itemSubTitle = itemSubTitle;
        this.checkBoxChecked = isChecked;
        this.viewType = viewType;
    }

    public SettingItem(String title, boolean isChecked) {
        this.itemTitle = title;
        this.checkBoxChecked = isChecked;
    }

    public boolean isCheckBoxChecked() {
        return checkBoxChecked;
    }

    public void setCheckBoxChecked(boolean checkBoxChecked) {
        this.checkBoxChecked = checkBoxChecked;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    public int getItemSelectedPos() {
        return itemSelectedPos;
    }

    public void setItemSelectedPos(int itemSelectedPos) {
        this.itemSelectedPos = itemSelectedPos;
    }

    public int getMoreIcon() {
        return moreIcon;
    }

    public void setMoreIcon(int moreIcon) {
        this.moreIcon = moreIcon;
    }

    public String getItemSubTitle() {
        return itemSubTitle;
    }

    public void setItemSubTitle(String itemSubTitle) {
        this.itemSubTitle = itemSubTitle;
    }
}

/*
 * Describes one row in a broadcast settings list. viewType selects one of the six TYPE_ kinds, and
 * each constructor fills the payload that kind of row uses: a BroadcastInfo record, a selection
 * string, or a looping flag. Fields that the chosen constructor does not set keep their defaults:
 * enableLooping false, selectInvalte an empty string, broadcastInfo null.
 */
package com.dianping.horai.model;

public class BroadCastInfoItem {
    public static final int TYPE_SCETION_TITLE = 0;
    public static final int TYPE_LOOPING_TOGGLE = 1;
    public static final int TYPE_TIME_SETTING = 2;
    public static final int TYPE_LOOPING_ITEM = 3;
    public static final int TYPE_ADD_ITEM = 4;
    public static final int TYPE_OTHER_ITEM = 5;
    private int viewType = 0;
    private String itemName;
    private BroadcastInfo broadcastInfo;

    private boolean enableLooping = false;
    private String selectInvalte = "";

    /**
     * For rows backed by a BroadcastInfo record; selectInvalte stays "" and enableLooping stays
     * false.
     */
    public BroadCastInfoItem(int viewType, String itemName, BroadcastInfo broadcastInfo) {
        this.viewType = viewType;
        this.itemName = itemName;
        this.broadcastInfo = broadcastInfo;
    }

    /**
     * For rows that show a selection string; broadcastInfo stays null.
     */
    public BroadCastInfoItem(int viewType, String itemName, String selectInvalte) {
        this.viewType = viewType;
        this.itemName = itemName;

        this.selectInvalte = selectInvalte;
    }

    /**
     * For rows that show an on/off looping flag; broadcastInfo stays null and selectInvalte stays
     * "".
     */
    public BroadCastInfoItem(int viewType, String itemName, boolean enableLooping) {
        this.viewType = viewType;
        this.itemName = itemName;

        this.enableLooping = enableLooping;
    }

    public boolean isEnableLooping() {
        return enableLooping;
    }

    public void setEnableLooping(boolean enableLooping) {
        this.enableLooping = enableLooping;
    }

    public String getSelectInvalte() {
        return selectInvalte;
    }

    public void setSelectInvalte(String selectInvalte) {
        this.selectInvalte = selectInvalte;
    }

    public BroadcastInfo getBroadcastInfo() {
        return broadcastInfo;
    }

    public void setBroadcastInfo(BroadcastInfo broadcastInfo) {
        this.broadcastInfo = broadcastInfo;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
}

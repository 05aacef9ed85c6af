/*
 * Describes one row of a broadcast settings list. viewType picks one of the TYPE_ constants, and
 * the other fields hold that row's data: a toggle flag, a selection string or a BroadcastInfo.
 */
package com.dianping.horai.base.model;

public class BroadCastInfoItem {

    /**
     * These are the view type codes 0 to 5 that are stored in viewType. Nothing here checks that a
     * value passed in falls in this range.
     */
    public static final int TYPE_SCETION_TITLE = 0;
    public static final int TYPE_LOOPING_TOGGLE = 1;
    public static final int TYPE_TIME_SETTING = 2;
    public static final int TYPE_LOOPING_ITEM = 3;
    public static final int TYPE_ADD_ITEM = 4;
    public static final int TYPE_OTHER_ITEM = 5;

    private int viewType = 0;
    private String itemName;
    private boolean enableLooping = false;
    private String selectInvalte = "";
    private BroadcastInfo broadcastInfo;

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

    /**
     * Each of the three constructors fills one payload field besides viewType and itemName. The
     * others keep their defaults: enableLooping false, selectInvalte the empty string, and
     * broadcastInfo null.
     */
    public BroadCastInfoItem(int viewType, String itemName, BroadcastInfo broadcastInfo) {
        this.viewType = viewType;
        this.itemName = itemName;
        this.broadcastInfo = broadcastInfo;
    }

    public BroadCastInfoItem(int viewType, String itemName, String selectInvalte) {
        this.viewType = viewType;
        this.itemName = itemName;
        this.selectInvalte = selectInvalte;
    }

    public BroadCastInfoItem(int viewType, String itemName, boolean enableLooping) {
        this.viewType = viewType;
        this.itemName = itemName;
        this.enableLooping = enableLooping;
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

package com.dianping.horai.base.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A picture or video shown on the TV. Two entries are the same media when their display names
 * match: the name keys the saved order and the deleted list.
 */
public class MediaInfo implements Serializable {
    private int type;
    private String displayName;
    private String url;
    private int order;
    private int state;

    public MediaInfo() {
    }

    public MediaInfo(int type, String displayName, String url) {
        this.type = type;
        this.displayName = displayName;
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaInfo && TextUtils.equals(displayName, ((MediaInfo) o).displayName);
    }

    @Override
    public int hashCode() {
        return displayName == null ? 0 : displayName.hashCode();
    }
}

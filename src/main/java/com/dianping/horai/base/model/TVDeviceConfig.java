/*
 * Holds TV display settings: a call switch, two font sizes that default to 50, a connecting flag,
 * an orientation and two template objects, each with a plain getter and setter.
 */
package com.dianping.horai.base.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class TVDeviceConfig implements Serializable {

    @Expose
    private boolean isTvCall = false;
    @Expose
    private int tipsFontSize = 50;
    @Expose
    private int tableNumFontSize = 50;

    //tv 模板
    private TVTemplateInfo tvTemplateInfo;
    //横竖屏
    private int orientation;
    //临时的 tv 模板样式
    private TVTemplateInfo tvTempTemplateInfo;

    public boolean isTvCall() {
        return isTvCall;
    }

    public void setTvCall(boolean tvCall) {
        isTvCall = tvCall;
    }

    public boolean isConnecting() {
        return isConnecting;
    }

    public void setConnecting(boolean connecting) {
        isConnecting = connecting;
    }

    /**
     * Declared after its accessors, but as a field it is still set to false before any method
     * runs.
     */
    private boolean isConnecting = false;

    public void setTableNumFontSize(int fontSize) {
        tableNumFontSize = fontSize;
    }

    public int getTableNumFontSize() {
        return tableNumFontSize;
    }

    public int getTipsFontSize() {
        return tipsFontSize;
    }

    public void setTipsFontSize(int tipsFontSize) {
        this.tipsFontSize = tipsFontSize;
    }

    public TVTemplateInfo getTvTemplateInfo() {
        return tvTemplateInfo;
    }

    public void setTvTemplateInfo(TVTemplateInfo tvTemplateInfo) {
        this.tvTemplateInfo = tvTemplateInfo;
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Defaults to 0 until it is set.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public TVTemplateInfo getTvTempTemplateInfo() {
        return tvTempTemplateInfo;
    }

    public void setTvTempTemplateInfo(TVTemplateInfo tvTempTemplateInfo) {
        this.tvTempTemplateInfo = tvTempTemplateInfo;
    }
}

/*
 * Collects one image load's measurements: network format, dimensions and byte count, decoded
 * bitmap format and size, target view size, alpha flags, cache origin, and page and module tags.
 * It flattens them into a key-value map for a monitoring report. Other code fills the fields
 * through setters, and getMonitorDataMap reads them all back in one step. Unset ints stay 0 and
 * unset strings stay null.
 */
package com.squareup.picasso;

import java.util.HashMap;
import java.util.Map;

/**
 * monitor 数据搜集
 * **/

public class MonitorData {
    private String url;         //图片url
    private String outMimeType; //net图片格式
    /**
     * An int, so it can hold byte counts only up to Integer.MAX_VALUE.
     */
    private int contentLength;  //net图片字节数
    private int netWidth;       //net图片宽
    private int netHeight;      //net图片高
    private String pageName;    //业务的pageName
    /**
     * Reported under the key bitmap_format.
     */
    private String config;
    private int bitmapWidth;    //Bitmap图片宽
    private int bitmapHeight;   //Bitmap图片高
    private int viewWidth;      //view宽
    private int viewHeight;     //view高
    /**
     * Kept as an int and reached only through getHasAlpha and setHasAlpha. It is reported under
     * venus_has_alpha.
     */
    private int venusAlpha;     //Venus服务器是否有alpha
    private int bitmapAlpha;    //Bitmap是否有alpha
    private boolean fromCache; //请求的图片是否来自缓存
    /**
     * Reported under the key module.
     */
    private String stringTag;

    public MonitorData() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getOutMimeType() {
        return outMimeType;
    }

    public void setOutMimeType(String outMimeType) {
        this.outMimeType = outMimeType;
    }

    public int getContentLength() {
        return contentLength;
    }

    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

    public int getNetWidth() {
        return netWidth;
    }

    public void setNetWidth(int netWidth) {
        this.netWidth = netWidth;
    }

    public int getNetHeight() {
        return netHeight;
    }

    public void setNetHeight(int netHeight) {
        this.netHeight = netHeight;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public int getBitmapWidth() {
        return bitmapWidth;
    }

    public void setBitmapWidth(int bitmapWidth) {
        this.bitmapWidth = bitmapWidth;
    }

    public int getBitmapHeight() {
        return bitmapHeight;
    }

    public void setBitmapHeight(int bitmapHeight) {
        this.bitmapHeight = bitmapHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    /**
     * The hasAlpha accessors read and write venusAlpha, not bitmapAlpha.
     */
    public int getHasAlpha() {
        return venusAlpha;
    }

    public void setHasAlpha(int hasAlpha) {
        this.venusAlpha = hasAlpha;
    }

    public int getBitmapAlpha() {
        return bitmapAlpha;
    }

    public void setBitmapAlpha(int bitmapAlpha) {
        this.bitmapAlpha = bitmapAlpha;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public void setStringTag(String stringTag) {
        this.stringTag = stringTag;
    }

    public String getStringTag() {
        return stringTag;
    }

    /**
     * Builds a fresh HashMap on every call, so callers may change it without touching this object.
     * Ints and the boolean are boxed, and null strings become null values under their keys. Keys
     * differ from field names: for example, outMimeType becomes net_format, contentLength becomes
     * net_bytes and config becomes bitmap_format.
     */
    public Map<String, Object> getMonitorDataMap() {
        Map<String, Object> params = new HashMap<>();
        params.put("url", url);
        params.put("net_format", outMimeType);
        params.put("net_width", netWidth);
        params.put("net_height", netHeight);
        params.put("net_bytes", contentLength);
        params.put("bitmap_format", config);
        params.put("bitmap_width", bitmapWidth);
        params.put("bitmap_height", bitmapHeight);
        params.put("bitmap_has_alpha", bitmapAlpha);
        params.put("page_name", pageName);
        params.put("view_width", viewWidth);
        params.put("view_height", viewHeight);
        params.put("venus_has_alpha", venusAlpha);
        params.put("from_cache", fromCache);
        params.put("module", stringTag);
        return params;
    }
}

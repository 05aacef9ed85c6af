/*
 * Holds one template image, identified by its URL and configured size, along with its download
 * flag and downloaded bitmap. getMd5Url builds the cache key. equals and hashCode use that key, so
 * two instances with the same URL and configured size count as the same image in sets and maps.
 */
package com.dianping.horai.printer;

import android.graphics.Bitmap;

import com.dianping.nvnetwork.cache.MD5;

/**
 * 图片封装类
 */
public class PrintBitmap {

    private String url;
    private int width;
    private int height;
    private boolean downloading;
    private Bitmap bitmap;

    public PrintBitmap(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    /**
     * url 的 md5 加上宽高作为一个key
     * （同一个url 用于两个不同的size 时，得到两个不同的key）
     */
    public String getMd5Url() {
        return getMd5Url(this.url, width, height);
    }

    /**
     * For example, url "u" with width 200 and height 0 gives "url_<md5 of u>_200_0". The key is
     * built only from the configured values, never from the bitmap's real size.
     */
    public static String getMd5Url(String url, int width, int height) {
        return String.format("url_%s_%d_%d", MD5.getMD5(url), width, height);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * 0 means not configured. Once a bitmap is set, a 0 width reports the bitmap's width;
     * getMd5Url, equals and hashCode keep using the configured size.
     */
    public int getWidth() {
        if (width == 0 && bitmap != null) {
            return bitmap.getWidth();
        }
        return width;
    }

    /**
     * Same rule as getWidth: a configured 0 reports the bitmap's height once one is set.
     */
    public int getHeight() {
        if (height == 0 && bitmap != null) {
            return bitmap.getHeight();
        }
        return height;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof PrintBitmap) {
            PrintBitmap printBitmap = (PrintBitmap) obj;
            return getMd5Url().equals(printBitmap.getMd5Url());
        }

        // Object.equals is an identity check, so any non-PrintBitmap object compares unequal.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return getMd5Url().hashCode();
    }

}

/*
 * Describes one template image by url and requested size, plus the downloaded bitmap once it
 * arrives. Identity comes only from url, width and height through getMd5Url, so hash sets and the
 * cache map treat two instances with the same request as one image whatever their bitmap or
 * download state.
 */
package com.dianping.horai.base.printer;

import android.graphics.Bitmap;

import com.dianping.nvnetwork.cache.MD5;

/**
 * 模板里的<img> 图片
 */
public class PrintBitmap {
    private String url;
    private Bitmap bitmap;
    private int width;
    private int height;
    /**
     * Set to true by PrintBitmapThreadPool.download before the task is queued and cleared when the
     * load ends, whether it succeeded or not.
     */
    private boolean downloading;

    public PrintBitmap(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5Url() {
        return getMd5Url(url, width, height);
    }

    /**
     * The url is hashed and the size kept in clear, so url "a" at 260 by 0 gives "url_" plus the
     * hash of "a" plus "_260_0".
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
     * Once a bitmap is set, a 0 width reports the bitmap's width. getMd5Url, equals and hashCode
     * keep using the requested size.
     */
    public int getWidth() {
        if (width == 0 && bitmap != null) {
            return bitmap.getWidth();
        }
        return width;
    }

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
            // Compares only the requested url and size, so a downloaded and an undownloaded
            // instance of the same image are equal.
            return this.getMd5Url().equals(printBitmap.getMd5Url());
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return this.getMd5Url().hashCode();
    }
}

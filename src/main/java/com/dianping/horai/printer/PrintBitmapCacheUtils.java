/*
 * Keeps an in-memory map from cache key to PrintBitmap for the images the print templates need.
 * update decodes both templates on a new thread and drops entries no longer referenced. It then
 * adds new ones and queues a download for each image. When a download finishes,
 * PrintBitmapThreadPool calls save to attach the bitmap to the cached entry. getPrintBitmap looks
 * an image up by URL and size, and hasNotDownloadedImage reports whether any entry still lacks a
 * bitmap.
 */
package com.dianping.horai.printer;

import android.graphics.Bitmap;

import com.dianping.horai.utils.CommonUtilsKt;
import com.dianping.znct.holy.printer.core.utils.PrinterLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载的打印图片的内存缓存
 */
public class PrintBitmapCacheUtils {

    private static ConcurrentHashMap<String, PrintBitmap> bitmapMap = new ConcurrentHashMap<>();

    /**
     * Only fills entries already in the map. If update removed the key before the download
     * finished, the bitmap is discarded.
     */
    public static synchronized void save(String md5Url, Bitmap bitmap) {
        if (bitmapMap.containsKey(md5Url)) {
            PrintBitmap printBitmap = bitmapMap.get(md5Url);
            printBitmap.setBitmap(bitmap);
        }
    }

    /**
     * Returns a snapshot list, so later map changes do not affect it.
     */
    public static List<PrintBitmap> getAllPrintBitmap() {
        return new ArrayList<>(bitmapMap.values());
    }

    public static void clear() {
        bitmapMap.clear();
    }

    public static PrintBitmap getPrintBitmap(String url, int width, int height) {
        String md5Url = PrintBitmap.getMd5Url(url, width, height);
        PrintBitmap printBitmap = bitmapMap.get(md5Url);
        return printBitmap;
    }

    /**
     * An empty map gives false, and so does a map where every entry has a bitmap.
     */
    public static boolean hasNotDownloadedImage() {
        for (Map.Entry<String, PrintBitmap> entry : bitmapMap.entrySet()) {
            if (entry.getValue().getBitmap() == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * The lock covers only starting the thread; the pruning and download scheduling run later on
     * that thread. If one template has no images, only the other one contributes to the set.
     */
    public static synchronized void update(final String template58, final String template80, final boolean isSendAllDownloadedEvent) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Set<PrintBitmap> urlSet = new HashSet<>();
                urlSet.addAll(PrintBitmapDecodeUtils.decode(template58));
                urlSet.addAll(PrintBitmapDecodeUtils.decode(template80));
                Iterator<Map.Entry<String, PrintBitmap>> iterator = bitmapMap.entrySet().iterator();
                while(iterator.hasNext()) {
                    Map.Entry<String, PrintBitmap> entry = iterator.next();
                    // contains uses PrintBitmap.equals, which compares keys, so an entry stays
                    // when either template still references the same URL at the same size.
                    if (urlSet.contains(entry.getValue()) == false) {
                        PrinterLog.d("remove " + entry.getValue().getUrl());
                        iterator.remove();
                    }
                }
                for (PrintBitmap printBitmap : urlSet) {
                    if (bitmapMap.containsKey(printBitmap.getMd5Url()) == false) {
                        bitmapMap.put(printBitmap.getMd5Url(), printBitmap);
                    }
                    // printBitmap is the freshly decoded object from the set, and its downloading
                    // flag starts false. A download is therefore queued for each image in both
                    // templates, and save delivers the result to the cached entry by key.
                    if (printBitmap.isDownloading() == false) {
                        PrintBitmapThreadPool.getInstance().download(CommonUtilsKt.app(), printBitmap, isSendAllDownloadedEvent);
                    }
                }
            }
        }).start();
    }


}

/*
 * Holds one process-wide map from PrintBitmap.getMd5Url keys to PrintBitmap entries for template
 * images. update decodes the img tags of two template strings on a background executor, prunes
 * entries no longer referenced, inserts new ones and starts downloads through
 * PrintBitmapThreadPool. Each finished download writes its bitmap back with save. getPrintBitmap,
 * getAllPrintBitmap and hasNotDownloadedImage let readers see which images are ready.
 */
package com.dianping.horai.base.printer;

import android.graphics.Bitmap;

import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.znct.holy.printer.core.PrinterManager;
import com.dianping.znct.holy.printer.core.utils.PrinterLog;
import com.sankuai.android.jarvis.Jarvis;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PrintBitmapCacheUtils {
    private static ConcurrentHashMap<String, PrintBitmap> bitmapMap = new ConcurrentHashMap<>();

    public synchronized static void save(String md5Url, Bitmap bitmap) {
        // Only an existing key is updated; if update pruned the key while the download ran, the
        // bitmap is dropped.
        if (bitmapMap.containsKey(md5Url)) {
            bitmapMap.get(md5Url).setBitmap(bitmap);
        }
    }

    public static List<PrintBitmap> getAllPrintBitmap() {
        return new ArrayList<>(bitmapMap.values());
    }

    public static void clear() {
        bitmapMap.clear();
    }

    public static PrintBitmap getPrintBitmap(String url, int width, int height) {
        String md5Url = PrintBitmap.getMd5Url(url, width, height);
        PrintBitmap cached = bitmapMap.get(md5Url);
        Bitmap cachedBitmap = cached != null ? cached.getBitmap() : null;
        // For printer type "5" with a ready bitmap, the caller gets a separate PrintBitmap built
        // from Bitmap.createBitmap of the cached one instead of the shared entry. Otherwise the
        // map entry itself comes back, with a null bitmap if still pending, or null if the key is
        // absent.
        if ("5".equals(PrinterManager.getConnectedPrinterType()) && cachedBitmap != null) {
            PrintBitmap bitmap = new PrintBitmap(url, width, height);
            bitmap.setBitmap(Bitmap.createBitmap(cachedBitmap));
            return bitmap;
        }
        return bitmapMap.get(md5Url);
    }

    public static boolean hasNotDownloadedImage() {
        for (Map.Entry<String, PrintBitmap> entry : bitmapMap.entrySet()) {
            // An entry counts as pending until save fills it, and a failed download never does, so
            // one failed image keeps this true.
            if (entry.getValue().getBitmap() == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param isSendAllDownloadedEvent 是否在图片全部下载完时发 事件
     */
    public synchronized static void update(String allPrintContent, String chinaPrintContent, boolean isSendAllDownloadedEvent) {
        // The body runs on the executor after this method returns, so synchronized covers only the
        // scheduling. ConcurrentHashMap lets the pruning loop remove through its iterator while
        // other threads read.
        Jarvis.obtainExecutor().execute(() -> {
            Set<PrintBitmap> bitmaps = new HashSet<>();
            // The set removes duplicates by url and requested size, so an image used in both
            // templates is queued once per update.
            bitmaps.addAll(PrintBitmapDecodeUtils.decode(allPrintContent));
            bitmaps.addAll(PrintBitmapDecodeUtils.decode(chinaPrintContent));

            for (Iterator<Map.Entry<String, PrintBitmap>> it = bitmapMap.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, PrintBitmap> item = it.next();

                // Pruning runs before the default image is added, so a default entry that neither
                // template references is removed here and inserted again below as a new, empty
                // object.
                if (!bitmaps.contains(item.getValue())) {
                    PrinterLog.d("remove " + item.getValue().getUrl());
                    it.remove();
                }
            }

            // 始终保留一张默认图片
            bitmaps.add(new PrintBitmap("https://cdn.example/print/default_image.jpg", 260, 0));

            // These are freshly decoded objects whose downloading flag is false, so each one gets
            // a download. The bitmap reaches the map entry through save by md5Url even when the
            // entry is an older object.
            for (PrintBitmap printBitmap : bitmaps) {
                if (!bitmapMap.containsKey(printBitmap.getMd5Url())) {
                    bitmapMap.put(printBitmap.getMd5Url(), printBitmap);
                }

                if (!printBitmap.isDownloading()) {
                    PrintBitmapThreadPool.getInstance().download(CommonUtilsKt.app(), printBitmap, isSendAllDownloadedEvent);
                }
            }
        });
    }
}

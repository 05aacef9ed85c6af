/*
 * Downloads template images on a shared cached thread pool and prepares them for printing.
 * download marks the PrintBitmap as downloading and fetches the URL on a pool thread. The image
 * then goes through getResizedBitmap, which fits it to the configured size and paper width, and
 * img2bwn, which turns it into black and white on a white background. The result is stored in
 * PrintBitmapCacheUtils. Once no cached entry lacks a bitmap, download can post
 * AllPrintImageDownloadedEvent.
 */
package com.dianping.horai.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;

import com.dianping.horai.dataservice.AllPrintImageDownloadedEvent;
import com.dianping.horai.utils.CommonUtilsKt;
import com.dianping.horai.base.utils.ImageLoadUtils;
import com.dianping.znct.holy.printer.core.DishMerchantPrinterManager;
import com.dianping.znct.holy.printer.core.utils.PrinterLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

/**
 * 用于单个url 下载的统一管理
 */
public class PrintBitmapThreadPool {

    /**
     * Created eagerly as the only instance, so every caller shares one pool.
     */
    private static PrintBitmapThreadPool printThreadPoolManager = new PrintBitmapThreadPool();
    private ExecutorService executorService;

    private PrintBitmapThreadPool() {

        executorService = Executors.newCachedThreadPool();
    }

    public static PrintBitmapThreadPool getInstance() {
        return printThreadPoolManager;
    }

    public void download(final Context context, final PrintBitmap printBitmap, final boolean isSendAllDownloadedEvent) {
        PrinterLog.d("download add : " + printBitmap.getUrl());
        // Set before queueing, so anyone checking the same object sees it as busy while the task
        // waits or runs.
        printBitmap.setDownloading(true);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                PrinterLog.d("download start : " + printBitmap.getUrl());
                Bitmap bitmap = ImageLoadUtils.getImageUriBitmap(context, printBitmap.getUrl());
                // Cleared on success and on failure alike. After a failure the cached entry keeps
                // a null bitmap, so hasNotDownloadedImage stays true and the event is not posted.
                printBitmap.setDownloading(false);
                if (bitmap != null) {
                    // This PrintBitmap has no bitmap yet, so the getters return the configured
                    // size, where 0 means unset.
                    bitmap = getResizedBitmap(bitmap, printBitmap.getWidth(), printBitmap.getHeight());
                    PrintBitmapCacheUtils.save(printBitmap.getMd5Url(), bitmap);
                    PrinterLog.d("download end : " + printBitmap.getUrl());
                    // Checked after every successful download. Only a download that leaves no
                    // entry without a bitmap posts the event.
                    if (isSendAllDownloadedEvent && !PrintBitmapCacheUtils.hasNotDownloadedImage()) {
                        // 所有图片都已下载完成
                        EventBus.getDefault().post(new AllPrintImageDownloadedEvent());
                    }
                } else {
                    PrinterLog.d("download failed : " + printBitmap.getUrl());
                }
            }
        });
    }

    /**
     * A zero side is derived from the original aspect ratio with integer division. For example, a
     * 400x200 image with width 0 and height 100 gives 400*100/200 = 200. Each side is then raised
     * to at least 1.
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();

        // 如果宽高都为0，则直接取原图尺寸
        if (newWidth == 0 && newHeight == 0) {
            newWidth = width;
            newHeight = height;
        } else if (newWidth == 0) {
            // 未配置宽度
            newWidth = width * newHeight / height;
        } else if (newHeight == 0) {
            // 未配置高度
            newHeight = height * newWidth / width;
        }

        if (newWidth <=0 ) {
            newWidth = 1;
        }

        if (newHeight <=0) {
            newHeight = 1;
        }

        // 宽度不能大于打印纸宽度，超出时按比例缩小
        int printerAreaWidth = 360;
        // Printable width is 360 pixels by default and 530 when the configured paper type is
        // PAPER_TYPE_80.
        if (DishMerchantPrinterManager.getPrinterPaperType(CommonUtilsKt.app()) == PrinterConfig.PAPER_TYPE_80) {
            printerAreaWidth = 530;
        }

        // A wider image is scaled down with its aspect ratio kept. For example, 800x400 on the
        // default paper gives a height of 360*400/800 = 180 and a width of 360.
        if (newWidth > printerAreaWidth) {
            newHeight = Math.max(1, printerAreaWidth * newHeight / newWidth);
            newWidth = printerAreaWidth;
        }

        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        return img2bwn(newbm);
    }
    
    /**
     * Works on a mutable ARGB_8888 copy and leaves the source bitmap unchanged.
     */
    public static Bitmap img2bwn(Bitmap srcBitmap) {
        Bitmap bitmap = srcBitmap.copy(Bitmap.Config.ARGB_8888,true);
        for (int i = 0; i < bitmap.getWidth(); i++) {
            for (int j = 0; j < bitmap.getHeight(); j++) {
                int color = bitmap.getPixel(i, j);
                int alpha = color & 0xFF000000;
                int red = (color & 0x00FF0000) >> 16;
                int green = (color & 0x0000FF00) >> 8;
                int blue = (color & 0x000000FF);
                // Weighted luminance: a pixel of (200,200,200) gives 200 and turns black, while
                // (230,230,230) gives 230 and turns white. Any gray below 220 becomes black.
                int iGray = (int) (0.3d * red + 0.59d * green + 0.11 * blue);
                if (iGray < 220) {
                    iGray = 0x00000000;
                } else {
                    iGray = 0x000000FF;
                }
                // Alpha is kept, so transparent pixels stay transparent until they are drawn over
                // white below.
                color = alpha | (iGray << 16) | (iGray << 8) | iGray;
                bitmap.setPixel(i, j, color);
            }
        }

        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        // Drawing onto opaque white makes transparent areas print as white instead of black.
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return newBitmap;
    }
}

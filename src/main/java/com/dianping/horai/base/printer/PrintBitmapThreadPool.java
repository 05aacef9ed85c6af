/*
 * Downloads template images on a shared cached thread pool and prepares them for printing.
 * download marks the PrintBitmap as downloading and may swap its url and scale for a mapping from
 * HornConfigManager. It then loads the image, resizes it with getResizedBitmap and stores it
 * through PrintBitmapCacheUtils.save. When asked, it posts AllPrintImageDownloadedEvent once no
 * cached entry lacks a bitmap. getResizedBitmap works out the target size from the requested width
 * and height, the scale and the paper's maximum width, and img2bwn turns the result into black and
 * white on a white background.
 */
package com.dianping.horai.base.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;

import com.dianping.horai.base.dataservice.AllPrintImageDownloadedEvent;
import com.dianping.horai.base.manager.HornConfigManager;
import com.dianping.horai.base.manager.PrinterMappingImage;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.base.utils.ImageLoadUtils;
import com.dianping.znct.holy.printer.core.DishMerchantPrinterManager;
import com.dianping.znct.holy.printer.core.utils.PrinterLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public class PrintBitmapThreadPool {
    private static PrintBitmapThreadPool printThreadPoolManager = new PrintBitmapThreadPool();
    private ExecutorService executorService;

    private PrintBitmapThreadPool() {
        executorService = Executors.newCachedThreadPool();
    }

    public static PrintBitmapThreadPool getInstance() {
        return printThreadPoolManager;
    }

    public void download(Context context, final PrintBitmap printBitmap, final boolean isSendAllDownloadedEvent) {
        // Set on the calling thread before queueing, so any isDownloading check on this object
        // returns true until the task clears it.
        printBitmap.setDownloading(true);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap result;
                String imageUrl = printBitmap.getUrl();
                PrinterMappingImage mappingImage = null;
                float scale = 0f;
                // The mapping is looked up by the template url; without one, scale stays 0, which
                // getResizedBitmap treats as no extra scaling.
                if (HornConfigManager.INSTANCE.getPrinterImageMappingMap().containsKey(printBitmap.getUrl())) {
                    mappingImage = HornConfigManager.INSTANCE.getPrinterImageMappingMap().get(printBitmap.getUrl());
                    if (mappingImage != null) {
                        imageUrl = mappingImage.getUrl();
                        scale = mappingImage.getScale();
                    }
                }

                PrinterLog.d("download start : " + imageUrl);
                result = ImageLoadUtils.getImageUriBitmap(context, imageUrl);
                // Cleared even when loading failed, and then the entry's bitmap stays null, so
                // hasNotDownloadedImage keeps reporting pending.
                printBitmap.setDownloading(false);
                if (result != null) {
                    // For objects coming from PrintBitmapCacheUtils.update no bitmap is set yet,
                    // so these are the requested sizes, where 0 means unset.
                    result = getResizedBitmap(result, printBitmap.getWidth(), printBitmap.getHeight(), scale);
                    PrintBitmapCacheUtils.save(printBitmap.getMd5Url(), result);

                    PrinterLog.d("download end : " + imageUrl);

                    // A failed download leaves its entry empty, so no download posts the event
                    // until every entry has a bitmap.
                    if (isSendAllDownloadedEvent && !PrintBitmapCacheUtils.hasNotDownloadedImage()) {
                        EventBus.getDefault().post(new AllPrintImageDownloadedEvent());
                    }
                } else {
                    PrinterLog.d("download failed : " + imageUrl);
                }
            }
        });
    }

    /*
     * 图片大小处理
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int width, int height, float scale) {

        //获取图片宽高
        int tempWidth = bitmap.getWidth();
        int tempHeight = bitmap.getHeight();

        int tempMaxWidth;//打印的最大宽度
        int newWidth = tempWidth;
        int newHeight = tempHeight;

        //根据width/height计算newWidth/newHeight
        if (width == 0 && height == 0) {         //default
            //nothing to do
        } else if (width == 0) {                 //宽为 0：根据高等比计算
            // Integer math keeps the aspect ratio: with a source of 800 by 600, height 300 and
            // width 0, this gives 800 * 300 / 600 = 400.
            newWidth = tempWidth * height / tempHeight;
            newHeight = height;
        } else if (height == 0) {                //高为 0：根据宽等比计算
            // With a source of 800 by 600 and width 260, this gives 600 * 260 / 800 = 195.
            newHeight = tempHeight * width / tempWidth;
            newWidth = width;
        } else {                                //均大于0，按照大小处理
            newHeight = height;
            newWidth = width;
        }

        //图片放大缩小设置参数处理
        if (scale != 0) {                //缩放系数
            // Applied after the width and height rules, so a scale of 1.5 on 260 by 195 gives 390
            // by 292 after truncation.
            newWidth = (int) (newWidth * scale);
            newHeight = (int) (newHeight * scale);
        }

        //防止异常大小图片resize，造成打印不成功
        if (newWidth <= 0) {
            // Integer division or a small scale can reach 0, and the Matrix scale computed below
            // needs a positive size.
            newWidth = 1;
        }
        if (newHeight <= 0) {
            newHeight = 1;
        }

        //根据打印纸宽度，修改打印区域最大宽度，如果图片宽度超出，自动缩小相关设置
        if (DishMerchantPrinterManager.getPrinterPaperType(CommonUtilsKt.app()) == 1) {
            tempMaxWidth = 530;
        } else {
            tempMaxWidth = 360;
        }
        if (newWidth > tempMaxWidth) {
            // Keeps the aspect ratio: 800 by 600 on the 360 limit becomes 360 by 600 * 360 / 800 =
            // 270, and Math.max stops a wide, thin image reaching 0.
            newHeight = Math.max(1, newHeight * tempMaxWidth / newWidth);
            newWidth = tempMaxWidth;
        }


        //开始处理
        Bitmap resizedBitmap = null;
        // Factors are taken against the original size because createBitmap below scales the full
        // source rectangle.
        float scaleWidth = ((float) newWidth) / tempWidth;
        float scaleHeight = ((float) newHeight) / tempHeight;

        Matrix matrix = new Matrix();

        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, tempWidth, tempHeight, matrix, true);

        //通用处理，全部转黑白图，灰度阈值为220
        resizedBitmap = img2bwn(resizedBitmap);
        return resizedBitmap;
    }

    // 转黑白图，保留原透明度，再铺到白底上
    public static Bitmap img2bwn(Bitmap bmp) {
        // getPixel and setPixel need a mutable ARGB_8888 bitmap, and the input may be neither.
        Bitmap copy = bmp.copy(Bitmap.Config.ARGB_8888, true);

        for (int i = 0; i < copy.getWidth(); i++) {
            for (int j = 0; j < copy.getHeight(); j++) {
                int pixel = copy.getPixel(i, j);
                int alpha = pixel & 0xFF000000;

                int red = ((pixel & 0x00FF0000) >> 16);
                int green = ((pixel & 0x0000FF00) >> 8);
                int blue = (pixel & 0x000000FF);

                // Weighted luminance: grey 200 from (200, 200, 200) becomes black, and grey 230
                // from (230, 230, 230) becomes white.
                int grey = (int) (red * 0.3 + green * 0.59 + blue * 0.11);
                // 灰度阈值 220

                grey = ((grey < 220) ? 0 : 255);

                // The original alpha is kept, so transparent pixels stay transparent until drawn
                // onto the white canvas below.
                copy.setPixel(i, j, alpha | (grey << 16) | (grey << 8) | grey);
            }
        }
        Bitmap result = Bitmap.createBitmap(copy.getWidth(), copy.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas bmpcanvas = new Canvas(result);
        // Filling with white first makes transparent areas print as white rather than black.
        bmpcanvas.drawColor(Color.WHITE);
        bmpcanvas.drawBitmap(copy, 0f, 0f, null);

        return result;
    }
}

/*
 * Builds printable bitmaps around a QR code. createQRImage encodes text into a black-and-white
 * bitmap, and generatePrintBitmap places such a QR beside two lines of hint text.
 * generateTemplateBitmap then takes one of two paths. It can overlay the image on one of four
 * numbered asset backgrounds chosen by themeId, or it can fall back to
 * generateTemplatePrintBitmap, which draws the image left of a center line with configured large
 * and small hints to its right. Once a template step has drawn the passed-in bitmap it recycles
 * it, and printerWidthType 0 selects the narrower 400-pixel layout in place of 540.
 */
package com.dianping.horai.base.printer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.dianping.horai.base.model.PrintQrcodeConfig;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class PrintUtils {
    /**
     * Widest QR bitmap, in pixels, that generatePrintBitmap draws unscaled; any wider QR is shrunk
     * to exactly this width.
     */
    private static final int BITMAP_MAX_WIDTH = 280;//图片最大宽度

    /**
     * Returns null for null or empty content, or when ZXing cannot encode it, in which case the
     * failure is logged first. Otherwise it returns a widthPix by heightPix bitmap; padding goes
     * to the encoder as its margin, the quiet zone counted in QR modules rather than pixels.
     */
    public static Bitmap createQRImage(String content, int widthPix, int heightPix, int padding) {
        try {

            //string is null or length is 0
            if (content == null || "".equals(content) || content.length() < 1) {
                return null;
            }

            Hashtable<EncodeHintType, Object> hst = new Hashtable<>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hst.put(EncodeHintType.MARGIN, padding);// 白边的宽度

            QRCodeWriter writer = new QRCodeWriter();

            BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hst);

            //QRCode to bit data
            int[] pixels = new int[widthPix * heightPix];

            // Row-major fill: pixel (x, y) goes to index y * widthPix + x, so with widthPix 200
            // the cell at x 3, y 2 lands at 403; set cells become opaque black and the rest opaque
            // white.
            for (int y = 0; y < heightPix; y++) {

                for (int x = 0; x < widthPix; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * widthPix + x] = 0xff000000;//black
                    } else {
                        pixels[y * widthPix + x] = 0xffffffff;//white
                    }
                }
            }

            // RGB_565 stores no alpha, which is enough because every pixel written above is opaque
            // black or white.
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.RGB_565);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
            return bitmap;
        } catch (WriterException e) {
            CommonUtilsKt.sendNovaCodeLog(PrintUtils.class, "createQRImage", e);
        }
        return null;
    }


    public static Bitmap generatePrintBitmap(Bitmap qrCodeBitmap, boolean isDoublePrint, String topHint, String bottomHint) {
        //计算合适的尺寸
        int offsetLength = 80;
        // Width is twice the QR width plus 80, with 100 more for double printing: a 200-pixel QR
        // gives 480, or 580 when isDoublePrint is set. The size is taken before the resize below,
        // so a shrunk QR leaves more blank space on the right; the height is the QR height plus 5.
        int finalWidth = qrCodeBitmap.getWidth() * 2 + offsetLength;
        if (isDoublePrint) {
            finalWidth += 100;
        }
        Bitmap printBitmap = Bitmap.createBitmap(finalWidth, qrCodeBitmap.getHeight() + 5, qrCodeBitmap.getConfig());

        //如果宽度大于BITMAP_MAX_WIDTH
        if (qrCodeBitmap != null && BITMAP_MAX_WIDTH < qrCodeBitmap.getWidth()) {
            //resize
            Matrix matrix = new Matrix();
            // One factor on both axes keeps the proportions: a 400-pixel-wide QR gets scale 0.7
            // and comes out 280 wide.
            float scale = (float) BITMAP_MAX_WIDTH / qrCodeBitmap.getWidth();
            matrix.setScale(scale, scale);
            qrCodeBitmap = Bitmap.createBitmap(qrCodeBitmap, 0, 0, qrCodeBitmap.getWidth(), qrCodeBitmap.getHeight(), matrix, false);
        }

        if (qrCodeBitmap != null) {
            Canvas canvas = new Canvas(printBitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(qrCodeBitmap, 0, 0, null);
            Paint paint = new Paint();
            paint.setTextSize(40);
            // drawText treats y as the baseline, so the top hint sits on the QR's vertical
            // midline, 20 pixels further right than the bottom hint, which is one full line height
            // lower.
            canvas.drawText(topHint, qrCodeBitmap.getWidth() + 15 + 20, qrCodeBitmap.getHeight() / 2, paint);
            float y = paint.getFontMetrics().bottom - paint.getFontMetrics().top;
            canvas.drawText(bottomHint, qrCodeBitmap.getWidth() + 15, qrCodeBitmap.getHeight() / 2 + y, paint);
        }
        return printBitmap;
    }

    /**
     * Decodes the asset images/3.png as the background, whose size becomes the output size, then
     * draws printBitmap over it scaled by 0.82, turned 45 degrees and moved to (width / 2 + 1,
     * 71). Returns null if the asset cannot be read, and in that case printBitmap is not recycled.
     */
    public static Bitmap generateTemplatePrintBitmap3(Bitmap printBitmap, int printerWidthType) {
        Bitmap templateBitmap = null;
        try {
            InputStream inputStream = CommonUtilsKt.app().getAssets().open("images/3.png");
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            Bitmap copyBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

            // The output takes printBitmap's config and is painted white first, so transparent
            // areas of the asset print as white.
            templateBitmap = Bitmap.createBitmap(copyBitmap.getWidth(), copyBitmap.getHeight(), printBitmap.getConfig());
            Canvas canvas = new Canvas(templateBitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(copyBitmap, 0, 0, null);

            Matrix matrix = new Matrix();
            int x = (templateBitmap.getWidth() / 2) + 1;
            // The post calls apply in order: scale, then rotate about the origin, then translate.
            // As a result the image's top-left corner ends at the translated point and the turned
            // image hangs below it as a diamond.
            matrix.postScale((float) 0.82, (float) 0.82);
            matrix.postRotate((float) 45);
            matrix.postTranslate(x, 71);
            canvas.drawBitmap(printBitmap, matrix, null);
            // printBitmap is recycled here, so the caller must not draw or read it after this
            // returns.
            printBitmap.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return templateBitmap;
    }

    /**
     * Same steps as generateTemplatePrintBitmap3, using asset images/1.png, a scale of 0.9 and the
     * top corner at (width / 2, 23).
     */
    public static Bitmap generateTemplatePrintBitmap1(Bitmap printBitmap, int printerWidthType) {
        Bitmap templateBitmap = null;
        try {
            InputStream inputStream = CommonUtilsKt.app().getAssets().open("images/1.png");
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            Bitmap copyBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

            templateBitmap = Bitmap.createBitmap(copyBitmap.getWidth(), copyBitmap.getHeight(), printBitmap.getConfig());
            Canvas canvas = new Canvas(templateBitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(copyBitmap, 0, 0, null);

            Matrix matrix = new Matrix();
            int x = (templateBitmap.getWidth() / 2);
            matrix.postScale((float) 0.9, (float) 0.9);
            matrix.postRotate((float) 45);
            matrix.postTranslate(x, 23);

            canvas.drawBitmap(printBitmap, matrix, null);
            printBitmap.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return templateBitmap;
    }

    /**
     * Same steps as generateTemplatePrintBitmap3, using asset images/2.png, a scale of 1.02 with
     * no rotation, and the top-left corner at (width / 4 + 20, 78).
     */
    public static Bitmap generateTemplatePrintBitmap2(Bitmap printBitmap, int printerWidthType) {
        Bitmap templateBitmap = null;
        try {
            InputStream inputStream = CommonUtilsKt.app().getAssets().open("images/2.png");
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            Bitmap copyBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

            templateBitmap = Bitmap.createBitmap(copyBitmap.getWidth(), copyBitmap.getHeight(), printBitmap.getConfig());
            Canvas canvas = new Canvas(templateBitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(copyBitmap, 0, 0, null);

            Matrix matrix = new Matrix();
            int x = (templateBitmap.getWidth() / 4) + 20;
            matrix.postScale((float) 1.02, (float) 1.02);
            matrix.postTranslate(x, 78);

            canvas.drawBitmap(printBitmap, matrix, null);
            printBitmap.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return templateBitmap;
    }

    /**
     * Same steps as generateTemplatePrintBitmap3, using asset images/4.png, a scale of 0.8 and the
     * top corner at (width / 2, 23).
     */
    public static Bitmap generateTemplatePrintBitmap4(Bitmap printBitmap, int printerWidthType) {
        Bitmap templateBitmap = null;
        try {
            InputStream inputStream = CommonUtilsKt.app().getAssets().open("images/4.png");
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            Bitmap copyBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

            templateBitmap = Bitmap.createBitmap(copyBitmap.getWidth(), copyBitmap.getHeight(), printBitmap.getConfig());
            Canvas canvas = new Canvas(templateBitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(copyBitmap, 0, 0, null);

            Matrix matrix = new Matrix();
            int x = (templateBitmap.getWidth() / 2);
            matrix.postScale((float) 0.8, (float) 0.8);
            matrix.postRotate((float) 45);
            matrix.postTranslate(x, 23);

            canvas.drawBitmap(printBitmap, matrix, null);
            printBitmap.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return templateBitmap;
    }

    /**
     * Static switch read by generateTemplateBitmap; while it is true, a positive themeId selects
     * an asset template.
     */
    static boolean isTheme = true;

    /**
     * Themes 1 to 4 map to the four asset templates, and any other positive themeId leaves result
     * null, so null is returned. A themeId of 0 or below, or isTheme false, uses the text layout
     * instead.
     */
    public static Bitmap generateTemplateBitmap(Bitmap printBitmap, int printerWidthType, PrintQrcodeConfig printQrcodeConfig, int themeId) {
        if (isTheme && themeId > 0) {
            Bitmap result = null;
            switch (themeId) {
                case 1:
                    result = generateTemplatePrintBitmap1(printBitmap, printerWidthType);
                    break;
                case 2:
                    result = generateTemplatePrintBitmap2(printBitmap, printerWidthType);
                    break;
                case 3:
                    result = generateTemplatePrintBitmap3(printBitmap, printerWidthType);
                    break;
                case 4:
                    result = generateTemplatePrintBitmap4(printBitmap, printerWidthType);
                    break;
                default:
            }
            // Printer type 0 shrinks the whole result by 400/540, about 0.74, so a 540-pixel-wide
            // asset comes out 400 wide; the filtered copy is a new bitmap.
            if (result != null && printerWidthType == 0) {
                Matrix matrix = new Matrix();
                matrix.postScale((float) (400.0 / 540.0), (float) (400.0 / 540.0));
                result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
            }
            return result;
        }
        return generateTemplatePrintBitmap(printBitmap, printerWidthType, printQrcodeConfig);
    }

    /**
     * With no large and no small hints, printBitmap is returned untouched and not recycled.
     * Otherwise it is drawn onto a 540-wide canvas (400 for type 0), then recycled, and the hints
     * are written right of center.
     */
    public static Bitmap generateTemplatePrintBitmap(Bitmap printBitmap, int printerWidthType, PrintQrcodeConfig printQrcodeConfig) {
        if (printQrcodeConfig.qrcodeRightLargeHints.length == 0 && printQrcodeConfig.qrcodeRightSmallHints.length == 0) {
            return printBitmap;
        }

        int right_length = 540;
        if (printerWidthType == 0) {
            right_length = 400;
        }

        int center = right_length / 2;
        Bitmap templateBitmap = Bitmap.createBitmap(right_length, printBitmap.getHeight() + 5, printBitmap.getConfig());
        Canvas canvas = new Canvas(templateBitmap);
        canvas.drawColor(Color.WHITE);
        // center minus width puts the image's right edge on the midline: with right_length 400,
        // center 200 and a 180-wide image, it starts at x 20.
        canvas.drawBitmap(printBitmap, center - printBitmap.getWidth(), 0, null);
        printBitmap.recycle();


        Paint paint = new Paint();
        // Text starts 20 pixels right of center, or 5 on type 0, so a 400 canvas gives 205 and a
        // 540 canvas gives 290.
        int x = center + 20;
        if (printerWidthType == 0) {
            x -= 15;
        }
        // Baseline of the first large hint: a single large hint moves it down 25 and no small
        // hints move it down 50, so type 0 with one large hint and no small ones starts at 35 + 25
        // + 50 = 110.
        int y = printerWidthType == 0 ? 35 : 55;
        if (printQrcodeConfig.qrcodeRightLargeHints.length == 1) {
            y += 25;
        }

        if (printQrcodeConfig.qrcodeRightSmallHints.length == 0) {
            y += 50;
        }

        // Empty entries are skipped without moving y, and each drawn large hint is bold and moves
        // the baseline 50 down. Hints longer than 3 characters use a smaller size, 32 instead of
        // 40 on type 0 and 42 instead of 50 otherwise.
        for (String rightHint : printQrcodeConfig.qrcodeRightLargeHints) {
            if (!TextUtils.isEmpty(rightHint)) {
                if (printerWidthType == 0) {
                    paint.setTextSize(40);
                    if (!TextUtils.isEmpty(rightHint) && rightHint.length() > 3) {
                        paint.setTextSize(32);
                    }
                } else {
                    paint.setTextSize(50);
                    if (!TextUtils.isEmpty(rightHint) && rightHint.length() > 3) {
                        paint.setTextSize(42);
                    }
                }
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                canvas.drawText(rightHint, x, y, paint);
                y += 50;
            }
        }

        // Pulls the small hints up 15, leaving 35 between the last large baseline and the first
        // small one; a lone small hint drops 40 further.
        y -= 15;
        if (printQrcodeConfig.qrcodeRightSmallHints.length == 1) {
            y += 40;
        }

        // Small hints use 25-pixel normal text, 30 pixels apart, and empty ones are skipped. Text
        // past the bottom is clipped, since the canvas is only 5 pixels taller than printBitmap.
        for (String hint : printQrcodeConfig.qrcodeRightSmallHints) {
            if (!TextUtils.isEmpty(hint)) {
                paint.setTextSize(25);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
                canvas.drawText(hint, x, y, paint);
                y += 30;
            }
        }

        return templateBitmap;
    }
}

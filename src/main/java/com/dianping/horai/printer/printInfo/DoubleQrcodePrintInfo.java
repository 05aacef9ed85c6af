/*
 * Prints two QR codes side by side, each with a caption below it, as a single bitmap. print first
 * checks both URLs. It then builds each square code at its width through PrintUtils and reads the
 * paper type from DishMerchantPrinterManager. generateTemplatePrintBitmap draws codes and captions
 * on a white canvas, and the printer receives that one bitmap. The getters turn empty strings into
 * "" and missing widths into 180, so the drawing code never sees null.
 */
package com.dianping.horai.printer.printInfo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.dianping.horai.base.printer.PrintUtils;
import com.dianping.horai.utils.CommonUtilsKt;
import com.dianping.znct.holy.printer.core.DPPosPrinterService;
import com.dianping.znct.holy.printer.core.DishMerchantPrinterManager;
import com.dianping.znct.holy.printer.core.model.BasePrintInfo;
import com.dianping.znct.holy.printer.core.model.PrintTaskConfig;

public class DoubleQrcodePrintInfo extends BasePrintInfo {
    private String leftUrl;
    private String rightUrl;
    private String leftText;
    private String rightText;
    private Integer leftWidth;
    private Integer rightWidth;

    public DoubleQrcodePrintInfo(String leftUrl, String rightUrl, String leftText, String rightText, Integer leftWidth,
            Integer rightWidth) {
        this.leftUrl = leftUrl;
        this.rightUrl = rightUrl;
        this.leftText = leftText;
        this.rightText = rightText;
        this.leftWidth = leftWidth;
        this.rightWidth = rightWidth;
    }


    @Override
    public int getType() {
        // Fixed type code for this print info; the two other QR print infos return 101 and 102.
        return 100;
    }

    @Override
    public void print(String printerType, DPPosPrinterService printer, PrintTaskConfig printTaskConfig) {
        // If either URL is empty, nothing is printed and only a log entry with both values is
        // sent.
        if (!TextUtils.isEmpty(getLeftUrl()) && !TextUtils.isEmpty(getRightUrl())) {
            Bitmap leftQrcodeBitmap = PrintUtils.createQRImage(getLeftUrl(), getLeftWidth(), getLeftWidth(), 0);
            Bitmap rightQrcodeBitmap = PrintUtils.createQRImage(getRightUrl(), getRightWidth(), getRightWidth(), 0);
            Bitmap templatePrintBitmap = generateTemplatePrintBitmap(leftQrcodeBitmap, rightQrcodeBitmap, DishMerchantPrinterManager.getPrinterPaperType(CommonUtilsKt.app()));
            printer.printBitmap(templatePrintBitmap);
        } else {
            CommonUtilsKt.sendNovaCodeLog(DoubleQrcodePrintInfo.class,"打印时二维码的 url 是空 : leftUrl = " + getLeftUrl() + ", rightUrl = " + getRightUrl());
        }
    }

    private Bitmap generateTemplatePrintBitmap(Bitmap leftQrcodeBitmap, Bitmap rightQrcodeBitmap, int printPaperWidth) {
        // The canvas is 540 pixels wide, or 400 when the paper type is 0, and each code gets half.
        // With 540 and the default 180-pixel codes, the half is 270. The offset is (270 - 180) / 2
        // = 45, so the codes sit at x = 45 and x = 315.
        int MAX_WIDTH = 540;
        int marginRight = 10;
        // This is 45 pixels for the caption plus a 10-pixel margin above and below, so 180-pixel
        // codes give a canvas 245 pixels tall.
        int BITMAP_EXTRA_HEIGHT = (45 + marginRight * 2);
        if (printPaperWidth == 0) {
            MAX_WIDTH = 400;
        }
        int mAX_WIDTH = MAX_WIDTH / 2;
        int maxHeight = Math.max(leftQrcodeBitmap.getHeight(), rightQrcodeBitmap.getHeight());
        Bitmap resultBitmap = Bitmap.createBitmap(MAX_WIDTH, BITMAP_EXTRA_HEIGHT + maxHeight,
                leftQrcodeBitmap.getConfig());
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawColor(Color.WHITE);
        int distance = (mAX_WIDTH - leftQrcodeBitmap.getWidth()) / 2;


        canvas.drawBitmap(leftQrcodeBitmap, distance, marginRight, null);
        canvas.drawBitmap(rightQrcodeBitmap, mAX_WIDTH + distance, marginRight, null);
        //绘制文字
        Paint paint = new Paint();
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        Rect rect = new Rect();
        paint.setTextSize(getTextSize(printPaperWidth, getLeftText()));
        // The caption is measured at its chosen size so it can be centred in its half with x =
        // (half - textWidth) / 2. The baseline is code height + 45 + 10, which is 235 for a
        // 180-pixel code.
        paint.getTextBounds(getLeftText(), 0, getLeftText().length(), rect);
        int rectWidth = rect.width();
        canvas.drawText(getLeftText(), (mAX_WIDTH - rectWidth) / 2, leftQrcodeBitmap.getHeight() + 45 + marginRight,
                paint);

        paint.setTextSize(getTextSize(printPaperWidth, getRightText()));
        paint.getTextBounds(getRightText(), 0, getRightText().length(), rect);
        int rectWidth1 = rect.width();
        // The paint and rect are reused, so the size is set and the bounds measured again before
        // the right caption is placed. Its x is shifted right by one half-width.
        canvas.drawText(getRightText(), (mAX_WIDTH - rectWidth1) / 2 + mAX_WIDTH,
                leftQrcodeBitmap.getHeight() + 45 + marginRight, paint);

        return resultBitmap;
    }

    /**
     * Captions longer than three characters get a smaller font. Paper type 0 gives 32 or 40, and
     * any other paper type gives 38 or 50. An empty caption counts as short.
     */
    private int getTextSize(int printPaperWidth, String leftText) {
        int size = 50;
        if (printPaperWidth != 0) {
            if (!TextUtils.isEmpty(leftText) && leftText.length() > 3) {
                size = 38;
            } else {
                size = 50;
            }
        } else {
            if (!TextUtils.isEmpty(leftText) && leftText.length() > 3) {
                size = 32;
            } else {
                size = 40;

            }
        }
        return size;
    }

    public String getLeftUrl() {
        return TextUtils.isEmpty(leftUrl) ? "" : leftUrl;
    }

    public String getRightUrl() {
        return TextUtils.isEmpty(rightUrl) ? "" : rightUrl;
    }

    public String getLeftText() {
        return TextUtils.isEmpty(leftText) ? "" : leftText;
    }

    public String getRightText() {
        return TextUtils.isEmpty(rightText) ? "" : rightText;
    }

    public Integer getLeftWidth() {
        return null == leftWidth ? 180 : leftWidth;
    }

    public Integer getRightWidth() {
        return null == rightWidth ? 180 : rightWidth;
    }
}

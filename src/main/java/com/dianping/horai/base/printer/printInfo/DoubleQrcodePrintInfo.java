/*
 * Renders two QR codes side by side on one white canvas and prints it as a single bitmap, each
 * code centred in its own half with a bold caption below it. print needs both URLs to be
 * non-empty. It builds each square QR at its requested size, reads the printer's paper type and
 * passes all three to generateTemplatePrintBitmap. getTextSize chooses each caption's font size
 * from the paper type and the caption length. The getters turn null or empty strings into "" and
 * null widths into 180, and all drawing reads values through them.
 */
package com.dianping.horai.base.printer.printInfo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.dianping.horai.base.printer.PrintUtils;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.znct.holy.printer.core.DPPosPrinterService;
import com.dianping.znct.holy.printer.core.DishMerchantPrinterManager;
import com.dianping.znct.holy.printer.core.model.BasePrintInfo;
import com.dianping.znct.holy.printer.core.model.PrintTaskConfig;

/**
 * 打印左右两个二维码，模板打印
 */
public class DoubleQrcodePrintInfo extends BasePrintInfo {
    private String leftUrl;
    private String rightUrl;
    private String leftText;
    private String rightText;
    /**
     * Side length in pixels of each square QR image; when null, the getters fall back to 180.
     */
    private Integer leftWidth;
    private Integer rightWidth;

    public DoubleQrcodePrintInfo(String leftUrl, String rightUrl, String leftText, String rightText, Integer leftWidth, Integer rightWidth) {
        this.leftUrl = leftUrl;
        this.rightUrl = rightUrl;
        this.leftText = leftText;
        this.rightText = rightText;
        this.leftWidth = leftWidth;
        this.rightWidth = rightWidth;
    }

    @Override
    public void print(String id, DPPosPrinterService service, PrintTaskConfig config) {
        // Both codes are required: if either URL is empty, nothing is printed and only a log line
        // is sent.
        if (!TextUtils.isEmpty(getLeftUrl()) && !TextUtils.isEmpty(getRightUrl())) {
            Bitmap leftQrBitmap = PrintUtils.createQRImage(getLeftUrl(), getLeftWidth(), getLeftWidth(), 0);
            Bitmap rightQrBitmap = PrintUtils.createQRImage(getRightUrl(), getRightWidth(), getRightWidth(), 0);
            int paperType = DishMerchantPrinterManager.getPrinterPaperType(CommonUtilsKt.app());
            Bitmap templatePrintBitmap = generateTemplatePrintBitmap(leftQrBitmap, rightQrBitmap, paperType);
            service.printBitmap(templatePrintBitmap);
        } else {
            CommonUtilsKt.sendNovaCodeLog(SingleQrcodePrintInfo.class,
                    "打印时二维码的 url 是空 : leftUrl = " + getLeftUrl() + ", rightUrl = " + getRightUrl());
        }
    }

    private Bitmap generateTemplatePrintBitmap(Bitmap bitmapLeft, Bitmap bitmapRight, int paperType) {
        // Paper type 0 gets a 400-pixel-wide canvas and every other type gets 540; each code and
        // caption is centred within one half. Example for type 0 with 180-pixel codes: the half
        // width is 200, the left code sits at x 10, the right code at x 210, and the canvas is 180
        // + 65 = 245 high.
        int printWidth = 400;
        if (paperType != 0) {
            printWidth = 540;
        }
        int leftRight = printWidth / 2; //左右边缘各占一半
        int extraBottomHeight = 65;
        // The taller of the two codes sets the canvas height, so neither code is clipped; the
        // extra 65 pixels leave room for the captions.
        int bitmapHeight = Math.max(bitmapLeft.getHeight(), bitmapRight.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(
                printWidth, /*width*/
                bitmapHeight + extraBottomHeight, /*height*/
                bitmapLeft.getConfig() /*config*/
        );
        Canvas canvas = new Canvas(bitmap);
        //背景色，默认是黑色需要修改成白色
        canvas.drawColor(Color.WHITE);
        int leftCodeX = (leftRight - bitmapLeft.getWidth()) / 2;
        canvas.drawBitmap(bitmapLeft, (float) leftCodeX, (float) 10 /*上边距10*/, (Paint) null);
        canvas.drawBitmap(bitmapRight, (float) (leftCodeX + leftRight), (float) 10 /*上边距10*/, (Paint) null);


        //文字
        Paint paint = new Paint();
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        Rect leftTextRect = new Rect();
        //左边
        paint.setTextSize(getTextSize(paperType, getLeftText()));
        paint.getTextBounds(getLeftText(), 0, getLeftText().length(), leftTextRect);
        int leftTextWidth = leftTextRect.width();
        int leftStartX = (leftRight - leftTextWidth) / 2;
        // The caption baseline sits 55 pixels below the bottom of the code (45 plus the 10-pixel
        // top margin). For a 180-pixel code that is y 235, inside the 65-pixel band added to the
        // height.
        canvas.drawText(getLeftText(), (float) leftStartX, (float) (bitmapLeft.getHeight() + 45 + 10) /*上边距10*/, paint);
        //右边
        Rect rightTextRect = new Rect();
        // The text size is set again before measuring because the two captions can differ in
        // length; centring then works as on the left, shifted by one half width.
        paint.setTextSize(getTextSize(paperType, getRightText()));
        paint.getTextBounds(getRightText(), 0, getRightText().length(), rightTextRect);
        int rightTextWidth = rightTextRect.width();
        int rightStartX = leftRight + (leftRight - rightTextWidth) / 2;
        canvas.drawText(getRightText(), (float) rightStartX, (float) (bitmapLeft.getHeight() + 45 + 10) /*上边距10*/, paint);
        return bitmap;
    }

    /**
     * 根据纸张类型返回字号，文字超过3个字时使用较小的字号
     */
    private int getTextSize(int paperType, String str) {
        // Example: the four-character caption "ABCD" gets size 32 on paper type 0 and 38 on other
        // types; an empty caption or one of up to three characters gets 40 or 50.
        if (paperType == 0) {
            //58mm纸的尺寸
            return (!TextUtils.isEmpty(str) && str.length() > 3) ? 32 : 40;
        } else {
            //80mm纸的尺寸
            return (!TextUtils.isEmpty(str) && str.length() > 3) ? 38 : 50;
        }
    }

    public String getLeftUrl() {
        return TextUtils.isEmpty(leftUrl)?"":leftUrl;
    }

    public String getRightUrl() {
        return TextUtils.isEmpty(rightUrl)?"":rightUrl;
    }

    public String getLeftText() {
        return TextUtils.isEmpty(leftText)?"":leftText;
    }

    public String getRightText(){
        return TextUtils.isEmpty(rightText)?"":rightText;
    }

    public Integer getLeftWidth() {
        return leftWidth == null? 180 : leftWidth;
    }


    public Integer getRightWidth() {
        return rightWidth == null? 180 : rightWidth;
    }

    @Override
    public int getType() {
        // Fixed type code 100; the sibling print infos return 101 and 102.
        return 100;
    }
}

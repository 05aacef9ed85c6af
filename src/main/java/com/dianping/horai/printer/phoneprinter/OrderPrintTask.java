/*
 * Lays out one queue ticket on a printer service. createPrinterTask writes, in order: a header;
 * the queue number; the party size and the tables waiting ahead; then, when FreeLoginManager
 * reports isFreeLogged false, a QR code, promotions and the shop's tip; then the take time, the
 * remark and a footer, before feeding and cutting. Long tip and promotion texts are wrapped and
 * padded to the printer's row width, using a display width that counts wide characters as two.
 * Submitting the laid-out content is left to the caller.
 */
package com.dianping.horai.printer.phoneprinter;

import android.text.TextUtils;

import com.dianping.horai.constants.CommonConstants;
import com.dianping.horai.manager.config.ConfigManager;
import com.dianping.horai.model.PrintInfo;
import com.dianping.horai.model.PromotionInfo;
import com.dianping.horai.model.QueueInfo;
import com.dianping.horai.printer.IHoraiPrintCallback;
import com.dianping.horai.manager.QRCodesManager;
import com.dianping.horai.utils.FreeLoginManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OrderPrintTask implements DPPosPrinterTask {

    private PrintInfo printInfo;

    private QueueInfo queueInfo;

    private IHoraiPrintCallback printCallback;

    private ConfigManager configManager = ConfigManager.INSTANCE;

    /**
     * printInfo must be non-null, because queueInfo is read from it here.
     */
    public OrderPrintTask(PrintInfo printInfo, IHoraiPrintCallback printCallback) {
        this.printCallback = printCallback;
        this.printInfo = printInfo;
        this.queueInfo = printInfo.queueInfo;
    }


    /**
     * Only appends to printer and returns the same service. The caller submits it, and every copy
     * calls this method again to lay the ticket out anew.
     */
    @Override
    public DPPosPrinterService createPrinterTask(DPPosPrinterService printer) {

        String shopName;
        // In the isFreeLogged state a fixed greeting replaces the shop name, and the QR, promotion
        // and tip sections below are skipped.
        if (FreeLoginManager.INSTANCE.isFreeLogged()) {
            shopName = "欢迎光临";
            printer.printText(shopName, PrintTextSize.LARGE, PrintAlignment.MIDDLE);
        } else {
            shopName = configManager.getShopInfo().getName();
            printer.printText(shopName, PrintTextSize.LARGE, PrintAlignment.MIDDLE);
        }

        printer.feedPaper(1);

        printer.printSeperateLine();

        printer.feedPaper(1);

        // For table type name "Small", flag "A" and number 7 this gives "Small A07".
        String queueNum = queueInfo.getTableTypeName()
                + " " + queueInfo.getFlag() + formatInt(queueInfo.getNum());
        printer.printText(queueNum, PrintTextSize.LARGE, PrintAlignment.MIDDLE);

        printer.feedPaper(2);

        // The party size is printed only when it is positive; otherwise the line starts directly
        // with the count of tables ahead.
        if (queueInfo.peopleCount > 0) {
            printer.printText(queueInfo.peopleCount + "", PrintTextSize.LARGE, PrintAlignment.MIDDLE);
            printer.printText("人就餐，前面还有", PrintTextSize.NORMAL, PrintAlignment.MIDDLE);
            printer.printText(printInfo.getWaitNum() + "", PrintTextSize.LARGE, PrintAlignment.MIDDLE);
            printer.printText("桌", PrintTextSize.NORMAL, PrintAlignment.MIDDLE);
        } else {
            printer.printText("前面还有", PrintTextSize.NORMAL, PrintAlignment.MIDDLE);
            printer.printText(printInfo.getWaitNum() + "", PrintTextSize.LARGE, PrintAlignment.MIDDLE);
            printer.printText("桌", PrintTextSize.NORMAL, PrintAlignment.MIDDLE);
        }

        printer.feedPaper(1);

        if (!FreeLoginManager.INSTANCE.isFreeLogged()) {

            // With the WeChat code setting, the QR comes from printInfo and is skipped when empty;
            // otherwise a URL is generated from the queue entry and is always printed.
            if (ConfigManager.INSTANCE.getUseWxPublic() == CommonConstants.Companion.getUSE_WECHAT_CODER()) {
                if (!TextUtils.isEmpty(printInfo.getQrCodeUrl())) {
                    printer.printQRCode(printInfo.getQrCodeUrl());
                    printer.feedPaper(1);
                    printer.printText("微信扫码，查看排队进度", PrintTextSize.NORMAL, PrintAlignment.MIDDLE);
                    printer.feedPaper(1);
                }
            } else {
                String url = QRCodesManager.INSTANCE.generateQrCodeUrl(queueInfo);
                printer.printQRCode(url);
                printer.printText("微信扫码，查看排队进度", PrintTextSize.NORMAL, PrintAlignment.MIDDLE);
                printer.feedPaper(1);
            }

            // Each promotion becomes one wrapped line, built from its condition in minutes and its
            // content.
            if (!configManager.getPromotionMap().isEmpty()) {
                for (PromotionInfo promotionInfo : configManager.getPromotionMap()) {
                    printer.feedPaper(1);
                    String res = formatPrompt(printer, PrintTextSize.NORMAL, "等位超过" + promotionInfo.condition + "分钟，" + promotionInfo.content);
                    printer.printText(res, PrintTextSize.NORMAL, PrintAlignment.MIDDLE);
                }
            }

            // The tip is printed only when tipOpen is 1 and the prompt is not empty.
            if (configManager.getShopInfo().getTipOpen() == 1 && !TextUtils.isEmpty(configManager.getShopInfo().getPrompt())) {
                printer.feedPaper(1);
                String res = formatPrompt(printer, PrintTextSize.NORMAL, configManager.getShopInfo().getPrompt());
                printer.printText(res, PrintTextSize.NORMAL, PrintAlignment.MIDDLE);
            }
        }

        printer.printSeperateLine();

        // getAddTime must be non-null, since transferLongToDate unboxes it.
        printer.printText("取号时间：" + transferLongToDate("yyyy-MM-dd HH:mm:ss", queueInfo.getAddTime()), PrintTextSize.NORMAL, PrintAlignment.MIDDLE);

        if (!TextUtils.isEmpty(queueInfo.orderRemark)) {
            // The leading newline puts the remark on its own line below the time.
            printer.printText("\n备注信息：" + queueInfo.orderRemark, PrintTextSize.NORMAL, PrintAlignment.MIDDLE);
        }

        printer.printSeperateLine();

        printer.feedPaper(1);

        String server = "排队系统由星河科技提供";

        printer.printText(server, PrintTextSize.NORMAL, PrintAlignment.MIDDLE);

        printer.feedPaper(4);

        printer.cutPaper();

        return printer;
    }

    @Override
    public IHoraiPrintCallback createCallBack() {
        return printCallback;
    }

    /**
     * Formats with the device's default locale and time zone.
     */
    private String transferLongToDate(String dateFormat, Long millSec) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        Date date = new Date(millSec);
        return sdf.format(date);
    }

    /**
     * Pads single-digit numbers to two places: 7 becomes "07", while 12 stays "12".
     */
    private String formatInt(int n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    /**
     * Splits prompt on newlines and pads every piece with spaces to the full row width from
     * getCharCountOneLine, so pieces joined without newlines still each fill whole rows. A piece
     * wider than a row gets a newline inserted before the character that would overflow, and only
     * its last row is padded. With width 32, "abc" becomes "abc" plus 29 spaces. A piece of 20
     * wide characters (width 40) gives 16 characters, a newline, then 4 characters and 24 spaces.
     */
    private String formatPrompt(DPPosPrinterService printer, PrintTextSize textSize, String prompt) {
        String result = "";
        String[] promptStrs = prompt.split("\n");
        for (String line : promptStrs) {
            int lineMax = printer.getCharCountOneLine(textSize);
            if (OrderPrintTask.getLength(line) <= printer.getCharCountOneLine(textSize)) {
                result += line;
                for (int i = 0; i < lineMax - OrderPrintTask.getLength(line); i++) {
                    result += " ";
                }
            } else {
                int lineLength = 0;
                for (int i = 0; i < line.length(); i++) {
                    if (OrderPrintTask.getLength(line.charAt(i)) + lineLength > lineMax) {
                        result += "\n";
                        lineLength = 0;
                    }
                    result += line.charAt(i);
                    lineLength += getLength(line.charAt(i));
                }
                for (int i = 0; i < lineMax - lineLength; i++) {
                    result += " ";
                }
            }
        }
        return result;
    }

    /**
     * 字符串的显示长度，中文等多字节字符计 2，其余字符计 1
     *
     * @param value 参与计算长度的字符串
     * @return 字符串的长度
     */
    public static int getLength(String value) {
        int valueLength = 0;
        // A null string has width 0.
        if (value == null) {
            return 0;
        }
        // Depends on the default charset: a character that encodes to two or more bytes counts as
        // 2. Under UTF-8, "a" is 1 byte and counts 1, while a CJK character is 3 bytes and counts
        // 2.
        for (int i = 0; i < value.length(); i++) {
            /* 获取一个字符 */
            String temp = value.substring(i, i + 1);
            /* 判断是否为中文字符 */
            if (temp.getBytes().length >= (temp.length() * 2)) {
                valueLength = valueLength + 2;
            } else {
                valueLength = valueLength + 1;
            }
        }
        return valueLength;
    }

    /**
     * 字符的显示长度，中文等多字节字符计 2，其余字符计 1
     *
     * @param c char 字符
     * @return 字符的长度
     */
    public static int getLength(char c) {
        // Applies the same byte-count test to a single char; formatPrompt uses it when wrapping
        // one character at a time.
        String temp = String.valueOf(c);
        return (temp.getBytes().length >= (temp.length() * 2)) ? 2 : 1;
    }

}

/*
 * Lays out a promotion receipt for a called queue entry: a heading, the minutes already waited,
 * each promotion on its own line, the print time and a footer, then a feed and a cut. The heading
 * depends on global login state: a normal-size welcome when FreeLoginManager reports a free login,
 * otherwise the shop name from ConfigManager at large size. The callback given at construction is
 * returned as is. getLength gives display widths in half-width units for sizing text against a
 * printer line.
 */
package com.dianping.horai.printer.phoneprinter;

import com.dianping.horai.manager.config.ConfigManager;
import com.dianping.horai.base.model.PromotionPrinterData;
import com.dianping.horai.printer.IHoraiPrintCallback;
import com.dianping.horai.utils.FreeLoginManager;
import com.dianping.horai.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PromotionPrintTask implements DPPosPrinterTask {
    private IHoraiPrintCallback printCallback;
    private PromotionPrinterData printInfo;

    private ConfigManager configManager = ConfigManager.INSTANCE;

    public PromotionPrintTask(PromotionPrinterData printInfo, IHoraiPrintCallback printCallback) {
        this.printCallback = printCallback;
        this.printInfo = printInfo;
    }


    @Override
    public DPPosPrinterService createPrinterTask(DPPosPrinterService printer) {
        //商户名称
        if(FreeLoginManager.INSTANCE.isFreeLogged()){
            printer.printText("欢迎光临", PrintTextSize.NORMAL, PrintAlignment.MIDDLE);
        }else {
            printer.printText(configManager.getShopInfo().getName(), PrintTextSize.LARGE, PrintAlignment.MIDDLE);
        }
        printer.feedPaper(2);

        //已等待时间
        printer.printText("截止叫号时已等位：" + printInfo.getWaitMin() + "分钟", PrintTextSize.NORMAL, PrintAlignment.LEFT);
        printer.feedPaper(1);
        //已享受优惠

        printer.printText("已享受优惠：", PrintTextSize.NORMAL, PrintAlignment.LEFT);

        // Each promotion is preceded by a line feed, so the first one starts below its label; an
        // empty list prints the label with nothing under it, and a null list throws
        // NullPointerException.
        for(String promotion : printInfo.getPromotions()){
            printer.feedPaper(1);

            printer.printText(promotion, PrintTextSize.NORMAL, PrintAlignment.LEFT);
        }
        printer.feedPaper(1);
        // The time comes from DateUtils when the layout is built, not from printInfo.
        printer.printText("打印时间："+ DateUtils.getCurrentTime(), PrintTextSize.NORMAL, PrintAlignment.LEFT);
        printer.printSeperateLine();
        printer.feedPaper(1);
        printer.printText("排队系统由美团排队提供", PrintTextSize.NORMAL, PrintAlignment.MIDDLE);
        printer.feedPaper(4);
        printer.cutPaper();
        return printer;
    }

    @Override
    public IHoraiPrintCallback createCallBack() {
        return printCallback;
    }

    private String transferLongToDate(String dateFormat, Long millSec){

        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);

        Date date = new Date(millSec);

        return sdf.format(date);

    }

    private String formatInt(int num){
        return num < 10 ? "0" + num : String.valueOf(num);
    }

    private String formatPrompt(DPPosPrinterService printer, PrintTextSize textSize, String promptStr){
        String result = "";
        String[] promptTxt = promptStr.split("\n");

        for(String str : promptTxt){
            int lineMax = printer.getCharCountOneLine(textSize);
            if (getLength(str) <= printer.getCharCountOneLine(textSize)) {
                result += str;
                for(int i = 0; i < lineMax - getLength(str); i++){
                    result += " ";
                }
                result += "\n";
            } else {
                int lineLength = 0;
                for (int i = 0; i < str.length(); i++) {
                    if(getLength(str.charAt(i)) + lineLength > lineMax){//换行
                        result += "\n";
                        lineLength = 0;
                    }
                    result += str.charAt(i);
                    lineLength += getLength(str.charAt(i));
                }
                for(int i = 0; i < lineMax - lineLength; i++){
                    result += " ";
                }
                result += "\n";
            }
        }
        return result;
    }

    /**
     * Counts a character as width 2 when its default-charset encoding takes at least 2 bytes, else
     * 1; null gives 0. With UTF-8, Android's default, "A01" gives 3 and "小桌" gives 2+2 = 4;
     * accented Latin letters also encode in 2 bytes and so count as 2.
     */
    public static int getLength(String value) {
        int valueLength = 0;
        if (value == null) {
            valueLength = 0;
        } else {
            /* 获取字段值的长度，如果含中文字符，则每个中文字符长度为2，否则为1 */
            for (int i = 0; i < value.length(); i++) {
                /* 获取一个字符 */
                String temp = value.substring(i, i + 1);
                /* 判断是否为中文字符 */
                if (temp.getBytes().length >= (temp.length() * 2)) {
                    valueLength += 2;
                } else {
                    valueLength += 1;
                }
            }
        }
        return valueLength;
    }

    /**
     * Same width rule as getLength(String) applied to one char: '桌' gives 2, 'A' gives 1.
     */
    public static int getLength(char c){

        String temp = "" + c;
        int valueLength = temp.getBytes().length >= (temp.length() * 2) ? 2 : 1;

        return  valueLength;
    }

}

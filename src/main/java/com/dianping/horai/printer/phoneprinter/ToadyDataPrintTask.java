/*
 * Prints a daily statistics report from a TodayData snapshot: a large centered title, the shop
 * name, the statistics and print times, then a block per table type with pick-up, dining and
 * skipped counts, their rates and the average wait, and finally a feed and a cut. All values are
 * printed as given; nothing is computed here. The callback passed in is returned unchanged by
 * createCallBack.
 */
package com.dianping.horai.printer.phoneprinter;

import com.dianping.horai.model.TableData;
import com.dianping.horai.model.TodayData;
import com.dianping.horai.printer.IHoraiPrintCallback;
import com.dianping.horai.utils.DateUtils;

public class ToadyDataPrintTask implements DPPosPrinterTask {
     private TodayData todayData;
     private IHoraiPrintCallback printCallback;

    public ToadyDataPrintTask(TodayData todayData, IHoraiPrintCallback printCallback) {
        this.todayData=todayData;
        this.printCallback=printCallback;
    }
    @Override
    public DPPosPrinterService createPrinterTask(DPPosPrinterService printService) {
        PrintTextSize size = PrintTextSize.LARGE;
        PrintAlignment alignment = PrintAlignment.MIDDLE;
        printService.printText(todayData.printTitle, size, alignment);//打印头信息
        printService.feedPaper(2);
        printService.printText(todayData.shopName,PrintTextSize.NORMAL, PrintAlignment.MIDDLE);//店铺名称
        printService.feedPaper(2);
        // Uses the two-argument printText, so alignment is left to that overload.
        printService.printText("统计时间："+todayData.date,PrintTextSize.NORMAL);//时间
        printService.feedPaper(1);
        printService.printText( "打印时间：" + todayData.printTime,PrintTextSize.NORMAL);//打印时间
        printService.feedPaper(2);
        // Blocks print in tableDataList order, each ending with a two-line feed; an empty list
        // goes straight to the final feed.
        for (TableData tableData : todayData.tableDataList) {//打印正文信息
            printService.printText(tableData.tableName,PrintTextSize.NORMAL); //桌类名称
            printService.feedPaper(1);
            // Each body line is indented by DateUtils.getBlankBySize(4) under its table name;
            // pickTableCount 12 and peopleCount 30 give 取号桌数：12(30人) after the indent.
            String tableNum = DateUtils.getBlankBySize(4) + String.format("取号桌数：%s(%s人)", tableData.pickTableCount, tableData.peopleCount);//取号
            String dinnerNum = DateUtils.getBlankBySize(4) + String.format( "就餐桌数：%s(%s人)", tableData.dinnerTableCount, tableData.dinnerPeopleCount);//就餐桌数
            // Rates get a literal % appended, so dinnerRate and skipRate must already be
            // percentages: a dinnerRate of 85 prints 就餐率：85%.
            String dinnerRate = DateUtils.getBlankBySize(4) + "就餐率：" + tableData.dinnerRate + "%";//就餐率
            String skipNum = DateUtils.getBlankBySize(4) + String.format("过号桌数：%s(%s人)", tableData.skipTableCount, tableData.skipPeopleCount);//过号桌数
            String skipRate = DateUtils.getBlankBySize(4) + "过号率：" + tableData.skipRate + "%";//过号率
            String perTime = DateUtils.getBlankBySize(4) + String.format("平均等待：%s", tableData.averangeWaitTime);//平均等待
            printService.printText(tableNum, PrintTextSize.NORMAL);
            printService.feedPaper(1);
            printService.printText(dinnerNum, PrintTextSize.NORMAL);
            printService.feedPaper(1);
            printService.printText(dinnerRate, PrintTextSize.NORMAL);
            printService.feedPaper(1);
            printService.printText(skipNum, PrintTextSize.NORMAL);
            printService.feedPaper(1);
            printService.printText(skipRate, PrintTextSize.NORMAL);
            printService.feedPaper(1);
            printService.printText(perTime, PrintTextSize.NORMAL);
            printService.feedPaper(2);
        }
        printService.feedPaper(4);

        printService.cutPaper();
        return printService;
    }

    @Override
    public IHoraiPrintCallback createCallBack() {
        return printCallback;
    }


}

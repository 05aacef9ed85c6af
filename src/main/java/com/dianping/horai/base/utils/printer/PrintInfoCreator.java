/*
 * Builds a PrintInfo for a given device type from either of two queue sources, a cloud order
 * detail model or a local QueueInfo, by copying the same set of fields into a new
 * PrintInfo.PrintQueueInfo. The two overloads differ only in where the queue number and the
 * reprint count come from.
 */
package com.dianping.horai.base.utils.printer;

import com.dianping.horai.base.cloud.model.QueueOrderDetailModel;
import com.dianping.horai.base.model.PrintInfo;
import com.dianping.horai.base.model.QueueInfo;
import com.dianping.horai.base.utils.CommonUtilsKt;

public class PrintInfoCreator {
    public static PrintInfo createPrintInfo(QueueOrderDetailModel model, int deviceType) {
        PrintInfo.PrintQueueInfo printQueueInfo = new PrintInfo.PrintQueueInfo();
        printQueueInfo.orderViewId = model.orderViewId;
        printQueueInfo.flag = model.tableTypeFlag;
        printQueueInfo.num = model.no;
        printQueueInfo.tableType = model.tableType;
        printQueueInfo.tableTypeName = model.tableTypeName;
        printQueueInfo.orderRemark = model.orderRemark;
        printQueueInfo.queueNo = model.queueNo;
        printQueueInfo.peopleCount = model.peopleCount;
        printQueueInfo.qrCodeUrl = model.qrCodeUrl;
        printQueueInfo.addTime = model.addTime;
        // The cloud model's printCount becomes the reprint count, so a reprint reflects how many
        // times the server says the ticket was printed.
        printQueueInfo.rePrintCount = model.printCount;
        return new PrintInfo(printQueueInfo, deviceType);
    }

    public static PrintInfo createPrintInfo(QueueInfo queueInfo, int deviceType) {
        PrintInfo.PrintQueueInfo printQueueInfo = new PrintInfo.PrintQueueInfo();
        printQueueInfo.orderViewId = queueInfo.orderViewId;
        printQueueInfo.flag = queueInfo.flag;
        printQueueInfo.num = queueInfo.num;
        printQueueInfo.tableType = queueInfo.tableType;
        printQueueInfo.tableTypeName = queueInfo.tableTypeName;
        printQueueInfo.orderRemark = queueInfo.orderRemark;
        // QueueInfo has no ready-made queue number, so it is built as the flag followed by the
        // number as formatted by numberFormat; the cloud overload copies queueNo as given.
        printQueueInfo.queueNo = queueInfo.getFlag() + CommonUtilsKt.numberFormat(queueInfo.getNum());
        printQueueInfo.peopleCount = queueInfo.peopleCount;
        printQueueInfo.qrCodeUrl = queueInfo.qrCodeUrl;
        printQueueInfo.addTime = queueInfo.addTime;
        printQueueInfo.rePrintCount = queueInfo.rePrintCount;
        return new PrintInfo(printQueueInfo, deviceType);
    }
}

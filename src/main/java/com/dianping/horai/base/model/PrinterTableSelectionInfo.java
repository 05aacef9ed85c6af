/*
 * Holds the content of a table selection ticket: a title, a first list of labelled items, a status
 * line and a second list, plus the order and table models that the items' values are read from.
 * Each PrintItem pairs a printed label with a source key, and TableSelectionPrintTask resolves
 * those keys and prints the parts in that order.
 */
package com.dianping.horai.base.model;

import com.dianping.horai.base.cloud.model.QueueOrderDetailModel;
import com.dianping.horai.base.cloud.model.TableQueryResultModel;

import java.util.List;

public class PrinterTableSelectionInfo {
    public QueueOrderDetailModel orderInfo;
    public TableQueryResultModel.TableInfo tableInfo;


    public String title;
    public List<PrintItem> first;
    public String status;
    public List<PrintItem> second;

    public PrinterTableSelectionInfo() {
    }

    public PrinterTableSelectionInfo(String title, List<PrintItem> first, String status, List<PrintItem> second) {
        this.title = title;
        this.first = first;
        this.status = status;
        this.second = second;
    }

    public static class PrintItem {
        public String name;
        public String source;

        public PrintItem() {
        }

        public PrintItem(String name, String source) {
            this.name = name;
            this.source = source;
        }
    }

    @Override
    public String toString() {
        return "PrinterTableSelectionInfo{" + "orderInfo=" + orderInfo + ", tableInfo=" + tableInfo + ", title='" + title + '\'' + ", first=" + first + ", status='" + status + '\'' + ", second=" + second + '}';
    }
}

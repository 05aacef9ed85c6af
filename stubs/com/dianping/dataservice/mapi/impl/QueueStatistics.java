// Stand-in for the queue server's statistics (see QueueServerStore): the figures of a shop's stored orders
// (QueueOrderStore) for the asked days and time of day, per table type and in total, in the lines the statistics slip
// prints (the same figures the app counts itself from its own database when offline: common/BusinessUtil getTableNum).
package com.dianping.dataservice.mapi.impl;

import com.dianping.archive.DPObject;
import com.dianping.horai.base.utils.DateUtils;
import com.dianping.horai.base.mapimodel.OQWQueueOrder;
import com.dianping.horai.base.mapimodel.OQWQueueStatisticsDetail;
import com.dianping.horai.base.mapimodel.OQWStatisticalDataResponse;
import com.dianping.horai.base.mapimodel.OQWTableData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

final class QueueStatistics {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private QueueStatistics() {
    }

    /** queuestatisticaldata: begindate..enddate (yyyy-MM-dd), starttime..endtime (HH:mm:ss) of each day, type 0/1/2. */
    static DPObject slip(QueueServerStore.Shop shop, QueueOrderStore.ShopOrders orders, Map<String, String> params) {
        OQWStatisticalDataResponse response = new OQWStatisticalDataResponse();
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss", Locale.ROOT);
        date.setLenient(false);
        time.setLenient(false);
        time.setTimeZone(TimeZone.getTimeZone("UTC"));
        long begin;
        long end;
        long from;
        long to;
        try {
            begin = date.parse(String.valueOf(params.get("begindate"))).getTime();
            end = date.parse(String.valueOf(params.get("enddate"))).getTime();
            from = time.parse(String.valueOf(params.get("starttime"))).getTime();
            to = time.parse(String.valueOf(params.get("endtime"))).getTime();
        } catch (ParseException e) {
            response.statusCode = QueueOrderAnswers.BAD_REQUEST;
            response.errorDescription = "日期或时间格式错误";
            return response.toDPObject();
        }
        if (end < begin || to <= from) {
            response.statusCode = QueueOrderAnswers.BAD_REQUEST;
            response.errorDescription = "结束时间早于开始时间";
            return response.toDPObject();
        }
        // An end at the day's last second reaches midnight; any other end is where the next period starts.
        if (to >= DAY - 1000) {
            to = DAY;
        }
        // Table type -> its orders in the asked time.
        TreeMap<Integer, List<OQWQueueOrder>> byTable = new TreeMap<>();
        synchronized (orders) {
            for (OQWQueueOrder order : orders.orders.values()) {
                long day = DateUtils.getDateTime(order.addTime);
                long offset = order.addTime - day;
                if (day >= begin && day <= end && offset >= from && offset < to) {
                    byTable.computeIfAbsent(order.tableType, t -> new ArrayList<>()).add(order);
                }
            }
        }
        List<OQWTableData> tables = new ArrayList<>();
        Figures all = new Figures();
        for (Map.Entry<Integer, List<OQWQueueOrder>> table : byTable.entrySet()) {
            Figures figures = new Figures();
            String name = null;
            for (OQWQueueOrder order : table.getValue()) {
                figures.add(order);
                all.add(order);
                if (name == null || name.isEmpty()) {
                    name = order.tableTypeName;
                }
            }
            tables.add(figures.table(name == null || name.isEmpty() ? "桌型" + table.getKey() : name, false));
        }
        tables.add(all.table("总计", true));
        String type = String.valueOf(params.get("type"));
        response.printTitle = "1".equals(type) ? "午市排队数据" : "2".equals(type) ? "晚市排队数据" : "全天排队数据";
        response.shopName = shop.shopName;
        response.tableDataList = tables.toArray(new OQWTableData[0]);
        response.statusCode = QueueServerStore.OK;
        return response.toDPObject();
    }

    /** getqueuestatistics: today's orders, seated ones and those from consumer apps. */
    static OQWQueueStatisticsDetail today(QueueServerStore.Shop shop, QueueOrderStore.ShopOrders orders) {
        OQWQueueStatisticsDetail detail = new OQWQueueStatisticsDetail();
        detail.shopId = shop.shopId;
        long today = DateUtils.getDateTime(System.currentTimeMillis());
        synchronized (orders) {
            for (OQWQueueOrder order : orders.orders.values()) {
                if (DateUtils.getDateTime(order.addTime) == today) {
                    detail.totalOrderCount++;
                    detail.totalDiningOrderCount += order.status == 5 ? 1 : 0;
                    detail.totalOnlineOrderCount += online(order) ? 1 : 0;
                }
            }
        }
        return detail;
    }

    /** Taken through a consumer app (not at the desk, the caller device, or the shop's own scan codes). */
    private static boolean online(OQWQueueOrder order) {
        return order.source != 1 && order.source != 2 && order.source != 5 && order.source != 7;
    }

    /** Tables and people taken, seated (with the wait), skipped and cancelled. */
    private static final class Figures {
        int taken, takenPeople, seated, seatedPeople, skipped, skippedPeople, cancelled, cancelledPeople;
        int online, onlinePeople, offline, offlinePeople;
        long waited;

        void add(OQWQueueOrder order) {
            taken++;
            takenPeople += order.peopleCount;
            if (online(order)) {
                online++;
                onlinePeople += order.peopleCount;
            } else {
                offline++;
                offlinePeople += order.peopleCount;
            }
            if (order.status == 5) {
                seated++;
                seatedPeople += order.peopleCount;
                waited += Math.max(0, order.mealTime - order.addTime);
            } else if (order.status == 6) {
                skipped++;
                skippedPeople += order.peopleCount;
            } else if (order.status == 7 || order.status == 8) {
                cancelled++;
                cancelledPeople += order.peopleCount;
            }
        }

        private int rate(int count) {
            return taken == 0 ? 0 : count * 100 / taken;
        }

        OQWTableData table(String name, boolean total) {
            List<String> lines = new ArrayList<>();
            lines.add("取号桌数：" + taken + "(" + takenPeople + "人)");
            if (total) {
                lines.add("线上取号总桌数：" + online + "(" + onlinePeople + "人)");
                lines.add("线下取号总桌数：" + offline + "(" + offlinePeople + "人)");
            }
            lines.add("就餐桌数：" + seated + "(" + seatedPeople + "人)");
            lines.add("就餐率：" + rate(seated) + "%");
            lines.add("过号桌数：" + skipped + "(" + skippedPeople + "人)");
            lines.add("过号率：" + rate(skipped) + "%");
            lines.add("取消桌数：" + cancelled + "(" + cancelledPeople + "人)");
            lines.add("取消率：" + rate(cancelled) + "%");
            lines.add("平均等待：" + (seated == 0 ? 0 : waited / 1000 / 60 / seated) + "分钟");
            OQWTableData table = new OQWTableData();
            table.tableName = name;
            table.content = lines.toArray(new String[0]);
            return table;
        }
    }
}

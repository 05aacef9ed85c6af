/*
 * Wraps the cloud anti-scalper endpoints as RxJava Observables: fetching the confirm queue,
 * accepting or rejecting an entry, looking up a phone number or latest status for an order,
 * blacklisting an order, and listing its recent orders. Each public call builds an Observable
 * whose subscribe step creates a CloudRequest from the shared Retrofit instance, enqueues one
 * request, and turns the BaseResCallback result into onNext plus onComplete, or into onError.
 * Server items are converted by mapToApplyItem and mapToRecord, with parseIsoTime turning time
 * strings into epoch milliseconds. When MOCK_ENABLED is true, most entry points return canned data
 * instead of calling the network.
 */
package com.dianping.horai.antiscalper.repository;

import com.dianping.horai.antiscalper.model.AntiScalperApplyItem;
import com.dianping.horai.antiscalper.model.AntiScalperRecord;
import com.dianping.horai.base.cloud.QCloudRetrofitSingleton;
import com.dianping.horai.base.cloud.model.BlacklistAddResult;
import com.dianping.horai.base.cloud.model.ConfirmListResult;
import com.dianping.horai.base.cloud.model.ConfirmUpdateResult;
import com.dianping.horai.base.cloud.model.QueryOrdersResult;
import com.dianping.horai.base.cloud.model.QueryPhoneResult;
import com.dianping.horai.base.cloud.request.CloudRequest;
import com.dianping.horai.base.net.BaseResCallback;
import com.dianping.horai.base.utils.LogUtilsKt;

import androidx.annotation.Nullable;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Repository for anti-scalper data operations.
 * Uses Qcloud API as the data source.
 */
public class AntiScalperRepository {

    /**
     * Log tag shared by every writeToLogan and errorLog call, so all entries from this class can
     * be filtered together.
     */
    private static final String TAG = "AntiScalperRepository";
    /**
     * When true, getConfirmList, updateConfirm, queryPhone, addToBlacklist and queryOrders return
     * local canned data; queryOrderStatus does not check this flag.
     */
    private static final boolean MOCK_ENABLED = false;

    // ==================== Confirm List ====================

    /**
     * 获取确认队列名单
     */
    public Observable<List<AntiScalperApplyItem>> getConfirmList(final String tel, final int page, final int pageSize) {
        // The mock branch returns before any Observable.create, so no request is built and the
        // list is computed when getConfirmList is called, not on subscribe.
        if (MOCK_ENABLED) {
            return mockGetConfirmList(tel);
        }

        // Observable.create is cold: the request below is sent again for each new subscriber, and
        // nothing is sent until something subscribes.
        return Observable.create(new ObservableOnSubscribe<List<AntiScalperApplyItem>>() {
            @Override
            public void subscribe(final ObservableEmitter<List<AntiScalperApplyItem>> emitter) {
                // The raw tel is logged, so a null or empty filter shows up as "null" or an empty
                // value in the log.
                LogUtilsKt.writeToLogan(TAG, "getConfirmList queryStr=" + tel + " page=" + page);

                // A fresh CloudRequest proxy is created on every subscription from the Retrofit
                // instance held by QCloudRetrofitSingleton.
                CloudRequest cloudRequest = QCloudRetrofitSingleton.getRetrofit()
                        .create(CloudRequest.class);

                // 空字符串传 null
                String phoneNo = (tel == null || tel.isEmpty()) ? null : tel;
                // page and pageSize are passed through unchanged; getApplyList uses page 1 and
                // size 20.
                CloudRequest.ConfirmQueryParams params =
                        new CloudRequest.ConfirmQueryParams(phoneNo, page, pageSize);

                // enqueue is asynchronous, so subscribe returns at once and the emitter is
                // completed later from the callback.
                cloudRequest.queryConfirmList(params).enqueue(new BaseResCallback<List<ConfirmListResult.ConfirmItem>>() {
                    @Override
                    public void onSuccess(@Nullable List<ConfirmListResult.ConfirmItem> data) {
                        LogUtilsKt.writeToLogan(TAG, "getConfirmList success size="
                                + (data != null ? data.size() : 0));
                        // A null data payload is treated as an empty page: the subscriber gets an
                        // empty list rather than an error.
                        List<AntiScalperApplyItem> result = new ArrayList<>();
                        if (data != null) {
                            for (ConfirmListResult.ConfirmItem item : data) {
                                result.add(mapToApplyItem(item));
                            }
                        }
                        // Each emission is guarded separately because the subscriber may dispose
                        // between onNext and onComplete; a disposed subscriber receives nothing
                        // further.
                        if (!emitter.isDisposed()) {
                            emitter.onNext(result);
                        }
                        if (!emitter.isDisposed()) {
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onError(int code, @Nullable String msg) {
                        // The numeric error code goes only to the log; the Exception passed
                        // downstream carries just msg, which may be null.
                        LogUtilsKt.errorLog(TAG, "getConfirmList error: " + code + " | " + msg);
                        if (!emitter.isDisposed()) {
                            emitter.onError(new Exception(msg));
                        }
                    }
                });
            }
        });
    }

    // ==================== Confirm Update ====================

    /**
     * 确认队列状态变更
     */
    public Observable<Boolean> updateConfirm(final String tel, final int button) {
        if (MOCK_ENABLED) {
            return Observable.just(true);
        }

        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) {
                LogUtilsKt.writeToLogan(TAG, "updateConfirm orderViewId=" + tel + " accept=" + button);

                CloudRequest cloudRequest = QCloudRetrofitSingleton.getRetrofit()
                        .create(CloudRequest.class);

                // button is the status sent to the server; approveApply passes 1 and rejectApply
                // passes 2.
                CloudRequest.ConfirmUpdateParams params =
                        new CloudRequest.ConfirmUpdateParams(tel, button);

                cloudRequest.updateConfirm(params).enqueue(new BaseResCallback<ConfirmUpdateResult>() {
                    @Override
                    public void onSuccess(@Nullable ConfirmUpdateResult data) {
                        LogUtilsKt.writeToLogan(TAG, "updateConfirm success");
                        // A null body or a false result flag both produce false, so callers cannot
                        // tell a missing payload from a refused update.
                        boolean result = data != null && data.result;
                        if (!emitter.isDisposed()) {
                            emitter.onNext(result);
                        }
                        if (!emitter.isDisposed()) {
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onError(int code, @Nullable String msg) {
                        LogUtilsKt.errorLog(TAG, "updateConfirm error: " + code + " | " + msg);
                        if (!emitter.isDisposed()) {
                            emitter.onError(new Exception(msg));
                        }
                    }
                });
            }
        });
    }

    // ==================== Query Phone ====================

    /**
     * 根据排队号查询手机号
     */
    public Observable<String> queryPhone(final String tel) {
        // The mock lookup maps known order ids to fixed phone strings and anything else to a
        // default string.
        if (MOCK_ENABLED) {
            return mockQueryPhone(tel);
        }

        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) {
                LogUtilsKt.writeToLogan(TAG, "queryPhone orderViewId=" + tel);

                CloudRequest cloudRequest = QCloudRetrofitSingleton.getRetrofit()
                        .create(CloudRequest.class);

                CloudRequest.QueryPhoneParams params =
                        new CloudRequest.QueryPhoneParams(tel);

                cloudRequest.queryPhone(params).enqueue(new BaseResCallback<QueryPhoneResult>() {
                    @Override
                    public void onSuccess(@Nullable QueryPhoneResult data) {
                        LogUtilsKt.writeToLogan(TAG, "queryPhone success");
                        // A null body yields an empty string, and the check on the next emission
                        // also turns a null phoneNo into an empty string, so subscribers never
                        // receive null.
                        String phone = data != null ? data.phoneNo : "";
                        if (!emitter.isDisposed()) {
                            emitter.onNext(phone != null ? phone : "");
                        }
                        if (!emitter.isDisposed()) {
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onError(int code, @Nullable String msg) {
                        LogUtilsKt.errorLog(TAG, "queryPhone error: " + code + " | " + msg);
                        if (!emitter.isDisposed()) {
                            emitter.onError(new Exception(msg));
                        }
                    }
                });
            }
        });
    }

    // ==================== Query Order Status ====================

    /**
     * 检查排队订单最新状态，失败时返回 -1
     */
    public Observable<Integer> queryOrderStatus(final String orderViewId) {
        // Shares the queryPhone endpoint but reads the status field, and never signals onError:
        // every outcome ends in one status value followed by onComplete.
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> emitter) {
                CloudRequest cloudRequest = QCloudRetrofitSingleton.getRetrofit()
                        .create(CloudRequest.class);
                CloudRequest.QueryPhoneParams params =
                        new CloudRequest.QueryPhoneParams(orderViewId);
                cloudRequest.queryPhone(params).enqueue(new BaseResCallback<QueryPhoneResult>() {
                    @Override
                    public void onSuccess(@Nullable QueryPhoneResult data) {
                        // A successful call with a null body emits -1, the same value used for a
                        // failed request, so -1 means the status is unknown either way.
                        int status = data != null ? data.status : -1;
                        if (!emitter.isDisposed()) {
                            emitter.onNext(status);
                        }
                        if (!emitter.isDisposed()) {
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onError(int code, @Nullable String msg) {
                        // Failures are deliberately swallowed into -1 so a status check never
                        // breaks the caller's chain; no log is written on this path.
                        if (!emitter.isDisposed()) {
                            emitter.onNext(-1);
                        }
                        if (!emitter.isDisposed()) {
                            emitter.onComplete();
                        }
                    }
                });
            }
        });
    }

    // ==================== Blacklist Add ====================

    /**
     * 添加黑名单
     */
    public Observable<Boolean> addToBlacklist(final String orderViewId, final boolean skipConfirm) {
        // Mock mode reports every blacklist request as successful without sending anything.
        if (MOCK_ENABLED) {
            return Observable.just(true);
        }

        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) {
                LogUtilsKt.writeToLogan(TAG, "addToBlacklist orderViewId=" + orderViewId
                        + " pass=" + skipConfirm);

                CloudRequest cloudRequest = QCloudRetrofitSingleton.getRetrofit()
                        .create(CloudRequest.class);

                // skipConfirm is sent as the pass flag; addToBlacklist(String) sends false and
                // addToBlacklistAndSkip sends true.
                CloudRequest.BlacklistAddParams params =
                        new CloudRequest.BlacklistAddParams(orderViewId, skipConfirm);

                cloudRequest.addToBlacklist(params).enqueue(new BaseResCallback<BlacklistAddResult>() {
                    @Override
                    public void onSuccess(@Nullable BlacklistAddResult data) {
                        LogUtilsKt.writeToLogan(TAG, "addToBlacklist success");
                        // As in updateConfirm, a null body and a false result both map to false.
                        boolean result = data != null && data.result;
                        if (!emitter.isDisposed()) {
                            emitter.onNext(result);
                        }
                        if (!emitter.isDisposed()) {
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onError(int code, @Nullable String msg) {
                        LogUtilsKt.errorLog(TAG, "addToBlacklist error: " + code + " | " + msg);
                        if (!emitter.isDisposed()) {
                            emitter.onError(new Exception(msg));
                        }
                    }
                });
            }
        });
    }

    // ==================== Queue Orders Query ====================

    /**
     * 查询最近一段时间的排队单列表
     */
    public Observable<List<AntiScalperRecord>> queryOrders(final String orderViewId, final int insertIntervalDays) {
        // The mock ignores insertIntervalDays and always returns its nine fixed records.
        if (MOCK_ENABLED) {
            return mockQueryOrders(orderViewId);
        }

        return Observable.create(new ObservableOnSubscribe<List<AntiScalperRecord>>() {
            @Override
            public void subscribe(final ObservableEmitter<List<AntiScalperRecord>> emitter) {
                LogUtilsKt.writeToLogan(TAG, "queryOrders orderViewId=" + orderViewId
                        + " startDays=" + insertIntervalDays);

                CloudRequest cloudRequest = QCloudRetrofitSingleton.getRetrofit()
                        .create(CloudRequest.class);

                // insertIntervalDays sets how far back the server lists orders; getRecordDetail
                // passes 7.
                CloudRequest.QueryOrdersParams params =
                        new CloudRequest.QueryOrdersParams(orderViewId, insertIntervalDays);

                cloudRequest.queryOrders(params).enqueue(new BaseResCallback<QueryOrdersResult>() {
                    @Override
                    public void onSuccess(@Nullable QueryOrdersResult data) {
                        LogUtilsKt.writeToLogan(TAG, "queryOrders success");
                        List<AntiScalperRecord> result = new ArrayList<>();
                        // Both a null body and a null orderList give an empty list, so subscribers
                        // see "no orders" rather than an error.
                        if (data != null && data.orderList != null) {
                            for (QueryOrdersResult.OrderItem item : data.orderList) {
                                result.add(mapToRecord(item));
                            }
                        }
                        if (!emitter.isDisposed()) {
                            emitter.onNext(result);
                        }
                        if (!emitter.isDisposed()) {
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onError(int code, @Nullable String msg) {
                        LogUtilsKt.errorLog(TAG, "queryOrders error: " + code + " | " + msg);
                        if (!emitter.isDisposed()) {
                            emitter.onError(new Exception(msg));
                        }
                    }
                });
            }
        });
    }

    // ==================== Mock Implementation ====================

    private Observable<List<AntiScalperApplyItem>> mockGetConfirmList(final String tel) {
        // All mock timestamps are offsets from this single reading of the clock, so they stay
        // consistent with each other within one call.
        long now = System.currentTimeMillis();
        List<AntiScalperApplyItem> allList = new ArrayList<>();

        String[][] rawData = {
                {"order_001", "138****5678", "13812345678", "2", "小桌"},
                {"order_002", "186****6512", "18666516512", "4", "中桌"},
                {"order_003", "139****8325", "13998328325", "7", "大桌"},
                {"order_004", "155****3321", "15500333321", "8", "大桌"},
                {"order_005", "151****2143", "15122142143", "4", "中桌"},
                {"order_006", "153****1209", "15311201209", "2", "小桌"},
                {"order_007", "177****4456", "17744454456", "3", "小桌"},
                {"order_008", "180****7789", "18007787789", "5", "中桌"},
                {"order_009", "133****2210", "13322102210", "6", "大桌"},
                {"order_010", "158****9901", "15899019901", "2", "小桌"},
                {"order_011", "166****3344", "16633443344", "4", "中桌"},
                {"order_012", "176****8812", "17688128812", "3", "小桌"}
        };

        // minutesAgo and recentCounts are read by the same index as rawData, so all three arrays
        // must keep the same length and order.
        long[] minutesAgo = {1, 2, 2, 10, 20, 30, 5, 8, 15, 3, 45, 12};
        int[] recentCounts = {0, 8, 0, 3, 0, 5, 0, 12, 0, 2, 0, 6};

        for (int i = 0; i < rawData.length; i++) {
            // Filtering uses a suffix match on the full number in column 2; a null or empty tel
            // keeps all twelve rows, and a tel matching no suffix gives an empty list.
            if (tel != null && !tel.isEmpty() && !rawData[i][2].endsWith(tel)) {
                continue;
            }
            AntiScalperApplyItem item = new AntiScalperApplyItem();
            item.setOrderViewId(rawData[i][0]);
            // The masked number in column 1 is what the item shows; the full number in column 2 is
            // used only for the filter.
            item.setPhoneNo(rawData[i][1]);
            item.setPeopleCount(Integer.parseInt(rawData[i][3]));
            item.setTableTypeName(rawData[i][4]);
            // minutesAgo is a long array, so the product is computed in long arithmetic; for 10
            // minutes it is 10 * 60 * 1000 = 600000 ms before now.
            item.setInsertTime(now - minutesAgo[i] * 60 * 1000);
            item.setAddTime(now - minutesAgo[i] * 60 * 1000);
            // Every mock item gets the same fixed source value and identical insert and add times.
            item.setSource(3);
            item.setRecentSevenDayCount(recentCounts[i]);
            allList.add(item);
        }

        return Observable.just(allList);
    }

    private Observable<String> mockQueryPhone(final String tel) {
        String phone;
        // Mapping null to an empty string keeps the switch from throwing on a null id, since
        // switching on a null String fails; the empty string then falls to the default case.
        switch (tel != null ? tel : "") {
            case "order_001": phone = "13812345678"; break;
            case "order_002": phone = "18666516512"; break;
            case "order_003": phone = "13998328325"; break;
            case "order_004": phone = "15500333321"; break;
            case "order_005": phone = "15122142143"; break;
            case "order_006": phone = "15311201209"; break;
            case "order_007": phone = "17744454456"; break;
            case "order_008": phone = "18007787789"; break;
            case "order_009": phone = "13322102210"; break;
            case "order_010": phone = "15899019901"; break;
            case "order_011": phone = "16633443344"; break;
            case "order_012": phone = "17688128812"; break;
            default: phone = "13800138000"; break;
        }
        return Observable.just(phone);
    }

    private Observable<List<AntiScalperRecord>> mockQueryOrders(final String orderViewId) {
        long now = System.currentTimeMillis();
        List<AntiScalperRecord> allRecords = new ArrayList<>();

        // The nine mock records carry statuses 1 through 9 once each, one per value that
        // mapToRecord passes through unchanged.
        AntiScalperRecord wait1 = new AntiScalperRecord();
        wait1.setOrderViewId(orderViewId);
        wait1.setStatus(3);
        wait1.setQueueNo("A139");
        // 90L * 60 * 1000 = 5,400,000 ms, so the record was inserted 90 minutes ago and added 10
        // minutes later.
        wait1.setInsertTime(now - 90L * 60 * 1000);
        wait1.setAddTime(now - 80L * 60 * 1000);
        wait1.setPassTime(0);
        wait1.setMealTime(0);
        allRecords.add(wait1);

        AntiScalperRecord completed1 = new AntiScalperRecord();
        completed1.setOrderViewId(orderViewId + "_2");
        completed1.setStatus(4);
        completed1.setQueueNo("A231");
        completed1.setInsertTime(now - 48L * 60 * 60 * 1000);
        // The base offset is a long, so adding the int 30 * 60 * 1000 = 1,800,000 ms stays in long
        // arithmetic: added 30 minutes after an insert 48 hours ago.
        completed1.setAddTime(now - 48L * 60 * 60 * 1000 + 30 * 60 * 1000);
        completed1.setPassTime(0);
        completed1.setMealTime(0);
        allRecords.add(completed1);

        AntiScalperRecord cancelled1 = new AntiScalperRecord();
        cancelled1.setOrderViewId(orderViewId + "_3");
        cancelled1.setStatus(2);
        // Records with status 1 and 2 get a null queue number and an add time of 0, while the
        // others get queue numbers.
        cancelled1.setQueueNo(null);
        cancelled1.setInsertTime(now - 72L * 60 * 60 * 1000);
        cancelled1.setAddTime(0);
        cancelled1.setPassTime(0);
        cancelled1.setMealTime(0);
        allRecords.add(cancelled1);

        AntiScalperRecord cancelled2 = new AntiScalperRecord();
        cancelled2.setOrderViewId(orderViewId + "_4");
        cancelled2.setStatus(1);
        cancelled2.setQueueNo(null);
        cancelled2.setInsertTime(now - 96L * 60 * 60 * 1000);
        cancelled2.setAddTime(0);
        cancelled2.setPassTime(0);
        cancelled2.setMealTime(0);
        allRecords.add(cancelled2);

        // This is the only mock record with a non-zero meal time, set 90 minutes after its insert;
        // pass1 below is the only one with a non-zero pass time.
        AntiScalperRecord meal1 = new AntiScalperRecord();
        meal1.setOrderViewId(orderViewId + "_5");
        meal1.setStatus(5);
        meal1.setQueueNo("A129");
        meal1.setInsertTime(now - 120L * 60 * 60 * 1000);
        meal1.setAddTime(now - 120L * 60 * 60 * 1000 + 20 * 60 * 1000);
        meal1.setMealTime(now - 120L * 60 * 60 * 1000 + 90 * 60 * 1000);
        meal1.setPassTime(0);
        allRecords.add(meal1);

        AntiScalperRecord pass1 = new AntiScalperRecord();
        pass1.setOrderViewId(orderViewId + "_6");
        pass1.setStatus(6);
        pass1.setQueueNo("A209");
        pass1.setInsertTime(now - 144L * 60 * 60 * 1000);
        pass1.setAddTime(now - 144L * 60 * 60 * 1000 + 15 * 60 * 1000);
        pass1.setPassTime(now - 144L * 60 * 60 * 1000 + 120 * 60 * 1000);
        pass1.setMealTime(0);
        allRecords.add(pass1);

        AntiScalperRecord med1 = new AntiScalperRecord();
        med1.setOrderViewId(orderViewId + "_7");
        med1.setStatus(7);
        med1.setQueueNo("B031");
        med1.setInsertTime(now - 168L * 60 * 60 * 1000);
        med1.setAddTime(now - 168L * 60 * 60 * 1000 + 25 * 60 * 1000);
        med1.setPassTime(0);
        med1.setMealTime(0);
        allRecords.add(med1);

        AntiScalperRecord med2 = new AntiScalperRecord();
        med2.setOrderViewId(orderViewId + "_8");
        med2.setStatus(8);
        med2.setQueueNo("B045");
        med2.setInsertTime(now - 192L * 60 * 60 * 1000);
        med2.setAddTime(now - 192L * 60 * 60 * 1000 + 10 * 60 * 1000);
        med2.setPassTime(0);
        med2.setMealTime(0);
        allRecords.add(med2);

        AntiScalperRecord med3 = new AntiScalperRecord();
        med3.setOrderViewId(orderViewId + "_9");
        med3.setStatus(9);
        med3.setQueueNo("C012");
        med3.setInsertTime(now - 216L * 60 * 60 * 1000);
        med3.setAddTime(now - 216L * 60 * 60 * 1000 + 5 * 60 * 1000);
        med3.setPassTime(0);
        med3.setMealTime(0);
        allRecords.add(med3);

        return Observable.just(allRecords);
    }

    // ==================== Compatibility Methods ====================

    public Observable<List<AntiScalperApplyItem>> getApplyList(String queryStr) {
        // Returns only the first page of 20; entries beyond that are never requested by this call.
        return getConfirmList(queryStr, 1, 20);
    }

    public Observable<Boolean> approveApply(String orderViewId) {
        // Thin alias that fixes the button value to 1.
        return updateConfirm(orderViewId, 1);
    }

    public Observable<Boolean> rejectApply(String orderViewId) {
        // Thin alias that fixes the button value to 2.
        return updateConfirm(orderViewId, 2);
    }

    public Observable<List<AntiScalperRecord>> getRecordDetail(String phoneNo) {
        // The phoneNo argument is sent in the orderViewId slot of QueryOrdersParams, with a fixed
        // 7-day window.
        return queryOrders(phoneNo, 7);
    }

    public Observable<Boolean> addToBlacklist(String orderViewId) {
        // Plain blacklist, with skipConfirm false.
        return addToBlacklist(orderViewId, false);
    }

    public Observable<Boolean> addToBlacklistAndSkip(String phoneNo, String orderViewId) {
        // Blacklists by orderViewId with skipConfirm true; only orderViewId reaches the request.
        return addToBlacklist(orderViewId, true);
    }

    // ==================== Mapping Helpers ====================

    final AntiScalperApplyItem mapToApplyItem(ConfirmListResult.ConfirmItem item) {
        // Copies fields one to one except the two time strings, which are converted to epoch
        // milliseconds, where 0 stands for an empty or unparseable value.
        AntiScalperApplyItem result = new AntiScalperApplyItem();
        result.setOrderViewId(item.orderViewId);
        result.setPhoneNo(item.phoneNo);
        result.setPeopleCount(item.peopleCount);
        result.setTableType(item.tableType);
        result.setTableTypeName(item.tableTypeName);

        // A malformed time does not fail the item: it becomes 0 and is logged, so the rest of the
        // list still loads.
        result.setAddTime(parseIsoTime(item.addTime));
        result.setInsertTime(parseIsoTime(item.insertTime));

        result.setSource(item.source);
        return result;
    }

    /**
     * 解析 ISO 时间字符串（UTC），为空或解析失败时返回 0L。
     */
    private long parseIsoTime(String timeStr) {
        // Null and empty strings return 0 without logging; only non-empty strings that fail to
        // parse are logged below.
        if (timeStr == null || timeStr.isEmpty()) return 0;
        try {
            // A new formatter is built on each call because SimpleDateFormat is not thread-safe
            // and callbacks may run concurrently; the pattern requires milliseconds and a numeric
            // zone offset such as +0800, so strings without milliseconds fail and give 0.
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss.SSSZ", java.util.Locale.US);
            sdf.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            java.util.Date date = sdf.parse(timeStr);
            // The offset inside the string decides the resulting instant; the UTC zone set above
            // is only the formatter's default.
            return date != null ? date.getTime() : 0L;
        } catch (Exception e) {
            LogUtilsKt.errorLog(TAG, "parseIsoTime failed: " + timeStr + " | " + e.getMessage());
            // Any exception, parse or otherwise, ends in 0, so callers never see an error from
            // time parsing.
            return 0;
        }
    }

    /**
     * Unlike mapToApplyItem, times are copied as they arrive in OrderItem, with no string parsing.
     */
    final AntiScalperRecord mapToRecord(QueryOrdersResult.OrderItem item) {
        AntiScalperRecord result = new AntiScalperRecord();
        result.setOrderViewId(item.orderViewId);

        // Statuses 1 through 9 pass through unchanged; any other value, such as 0 or 12, is stored
        // as 1.
        switch (item.status) {
            case 1: result.setStatus(1); break;
            case 2: result.setStatus(2); break;
            case 3: result.setStatus(3); break;
            case 4: result.setStatus(4); break;
            case 5: result.setStatus(5); break;
            case 6: result.setStatus(6); break;
            case 7: result.setStatus(7); break;
            case 8: result.setStatus(8); break;
            case 9: result.setStatus(9); break;
            default: result.setStatus(1); break;
        }

        // The queue number is copied as is and may be null, as in the mock records with status 1
        // and 2.
        result.setQueueNo(item.queueNo);
        result.setInsertTime(item.insertTime);
        result.setPassTime(item.passTime);
        result.setMealTime(item.mealTime);

        return result;
    }
}

/*
 * Keeps the shop's queue orders in memory as one process-wide instance, through which screens
 * read, change and persist them. Entries live mainly in queueList. Reads filter it by available,
 * status and tableType and sort by a shop setting, while writers change the QueueInfo objects in
 * place. Two flags drive follow-up work: isSave 0 marks an entry for the next database write, and
 * isUpdate 0 marks it for getSyncQueueList. Calls such as repast, updateQueueInfo and
 * changeQueueStatus end by posting UpdateQueueEvent, and database writes run on the calling
 * thread, on SingleBackService or on the main looper, depending on the method.
 */
package com.dianping.horai.dataservice;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dianping.horai.SyncManager;
import com.dianping.horai.constants.UpdateQueueEvent;
import com.dianping.horai.manager.SingleBackService;
import com.dianping.horai.manager.config.ShopConfigManager;
import com.dianping.horai.model.PromotionInfo;
import com.dianping.horai.model.QueueInfo;
import com.dianping.horai.sound.QueueVoicePlayerManager;
import com.dianping.horai.utils.BusinessUtilKt;
import com.dianping.horai.utils.CommonUtilsKt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueueDataService {

    /**
     * Created on the first getInstance call; clear() empties the data but keeps this object.
     */
    private static QueueDataService instance;
    /**
     * Main list. getAllAvailableList hands out this object itself, and updateQueueData refills it
     * in place, so such references stay current until clear() swaps in a new list.
     */
    private List<QueueInfo> queueList = new ArrayList<>();
    /**
     * Refers to the list last passed to updateUnAvailableQueueList, not to a copy of it.
     */
    private List<QueueInfo> unAvailableQueueList = new ArrayList<>();
    /**
     * Index entries keyed by orderViewId: updateQueueIndexListByType adds them, changeQueueStatus
     * and clearQueueIndexList remove them, and getQueueIndexListByType exports them.
     */
    private Map<String, QueueInfo> queueIndexList = new HashMap<>();
    private List<PromotionInfo> promotionList = new ArrayList<>();

    /**
     * Millisecond timestamp of the last index export or refill.
     */
    public long lastRecordIndexTime = 0;

    public static QueueDataService getInstance() {
        if (instance == null) {
            instance = new QueueDataService();
        }
        return instance;
    }

    private QueueDataService() {

    }

    /**
     * A null or empty list is ignored, so this call never empties the queue; otherwise the same
     * list object is refilled.
     */
    public void updateQueueData(List<QueueInfo> mQueueInfoList) {
        if (mQueueInfoList == null || mQueueInfoList.size() <= 0) {
            return;
        }
        queueList.clear();
        queueList.addAll(mQueueInfoList);
    }

    public void updateUnAvailableQueueList(List<QueueInfo> mQueueInfoList) {
        if (mQueueInfoList == null || mQueueInfoList.size() <= 0) {
            return;
        }
        unAvailableQueueList = mQueueInfoList;
    }

    /**
     * Returns the unavailable entries with isUpdate 0 in a new list of the same objects. When none
     * qualify, the stored list is cleared, which also empties the list passed earlier to
     * updateUnAvailableQueueList.
     */
    public List<QueueInfo> getUnAvailableQueueList() {
        List<QueueInfo> unAvailableList = new ArrayList<>();
        if (unAvailableQueueList.size() > 0) {
            for (QueueInfo queueInfo : unAvailableQueueList) {
                if (queueInfo.isUpdate == 0) {
                    unAvailableList.add(queueInfo);
                }
            }
        }
        if (unAvailableList.size() == 0) {
            unAvailableQueueList.clear();
        }
        return unAvailableList;
    }

    /**
     * Collects entries with isUpdate 0; the returned list is new, but it holds the same QueueInfo
     * objects, so edits to them change queueList's entries.
     */
    public List<QueueInfo> getSyncQueueList() {
        List<QueueInfo> syncList = new ArrayList<>();
        if (queueList.size() > 0) {
            for (QueueInfo queueInfo : queueList) {
                if (queueInfo.isUpdate == 0) {
                    syncList.add(queueInfo);
                }
            }
        }
        return syncList;
    }

    /**
     * The emptiness check runs now, but selecting and writing entries happens later, when
     * SingleBackService executes the task.
     */
    public void updateQueueDatabase() {
        if (queueList.size() == 0) {
            return;
        }

        SingleBackService.getInstance().handleEvent(new Runnable() {
            @Override
            public void run() {
                List<QueueInfo> needInsertList = new ArrayList<>();
                if (queueList.size() > 0) {
                    // Selection and the flag flip run under the class lock that insertQueue and
                    // queryQueueInfo also take, so an insertQueue add cannot interleave with this
                    // loop.
                    synchronized (QueueDataService.class) {
                        for (QueueInfo tempInfo : queueList) {
                            if (tempInfo.isSave == 0) {
                                needInsertList.add(tempInfo);
                                // isSave turns 1 before the write. For example, entries with
                                // isSave 0, 1, 0 yield two rows in one updateInTx, and all three
                                // then read 1.
                                tempInfo.isSave = 1;
                            }
                        }
                    }
                }

                if (needInsertList.size() > 0) {
                    CommonUtilsKt.queueInfoDao().updateInTx(needInsertList);
                }
            }
        });
    }

    /**
     * Writes the whole main list synchronously on the calling thread, regardless of isSave; any
     * exception is caught and dropped, so callers get no failure signal.
     */
    public void updateAllInQueueList() {

        try {
            if (queueList == null || queueList.size() <= 0) {
                return;
            }
            CommonUtilsKt.queueInfoDao().updateInTx(queueList);
        } catch (Exception e) {

        }
    }

    /**
     * Same selection and write as updateQueueDatabase, applied to the unavailable list and without
     * taking the class lock.
     */
    public void updateUnAvailableQueueDatabase() {
        if (unAvailableQueueList.size() == 0) {
            return;
        }

        SingleBackService.getInstance().handleEvent(new Runnable() {
            @Override
            public void run() {
                List<QueueInfo> needInsertList = new ArrayList<>();
                if (unAvailableQueueList.size() > 0) {
                    for (QueueInfo tempInfo : unAvailableQueueList) {
                        if (tempInfo.isSave == 0) {
                            needInsertList.add(tempInfo);
                            tempInfo.isSave = 1;
                        }
                    }
                }

                if (needInsertList.size() > 0) {
                    CommonUtilsKt.queueInfoDao().updateInTx(needInsertList);
                }
            }
        });
    }

    /**
     * Looks up orderViewId case-insensitively, first in queueList and then in the unavailable
     * list, and sets isSave 0 so the next database pass rewrites the entry. The first match
     * returns at once, so UpdateQueueEvent is posted only when no entry matched and isMember is 1.
     */
    public void updateQueueOrderStatus(String queueOrderViewId, int updateStatus, int isMember) {
        if (queueList != null && queueList.size() > 0) {
            for (QueueInfo tempInfo : queueList) {
                if (tempInfo.orderViewId.equalsIgnoreCase(queueOrderViewId)) {
                    tempInfo.isUpdate = updateStatus;
                    tempInfo.isMember = isMember;
                    tempInfo.isSave = 0;
                    return;
                }
            }
        }

        if (unAvailableQueueList != null && unAvailableQueueList.size() > 0) {
            for (QueueInfo tempInfo : unAvailableQueueList) {
                if (tempInfo.orderViewId.equalsIgnoreCase(queueOrderViewId)) {
                    tempInfo.isUpdate = updateStatus;
                    tempInfo.isMember = isMember;
                    tempInfo.isSave = 0;
                    return;
                }
            }
        }

        if (isMember == 1) {
            EventBus.getDefault().post(new UpdateQueueEvent(true));
        }

    }

    /**
     * Selects entries with available 0 and status 3 across all table types. The order comes from
     * sortQueueListByAddTime when the shop's skipCallNum is 0, and from sortQueueListBySortNum
     * otherwise.
     */
    public List<QueueInfo> getAllInQueueList() {
        List<QueueInfo> availableQueueList = new ArrayList<>();
        if (queueList == null || queueList.size() == 0) {
            return availableQueueList;
        }

        for (QueueInfo queueInfo : queueList) {
            if (queueInfo.available == 0 && queueInfo.status == 3) {
                availableQueueList.add(queueInfo);
            }
        }

        if (ShopConfigManager.getInstance().getConfigDetail().skipCallNum == 0) {
            availableQueueList = BusinessUtilKt.sortQueueListByAddTime(availableQueueList);
        } else {
            availableQueueList = BusinessUtilKt.sortQueueListBySortNum(availableQueueList);
        }

        return availableQueueList;
    }

    /**
     * Returns queueList itself, with every available and status value, so callers that change it
     * change the service's data.
     */
    public List<QueueInfo> getAllAvailableList() {
        return queueList;
    }

    /**
     * Keeps entries with status 5, 6 or 8 and orders them by updateTime, newest first: updateTimes
     * 100, 300, 200 come out 300, 200, 100. Equal times compare as 0, and Collections.sort is
     * stable, so ties keep list order.
     */
    public List<QueueInfo> getHistoryQueueList() {
        List<QueueInfo> historyQueueList = new ArrayList<>();
        if (queueList == null || queueList.size() == 0) {
            return historyQueueList;
        }

        for (QueueInfo queueInfo : queueList) {
            if (queueInfo.status == 5 || queueInfo.status == 8 || queueInfo.status == 6) {
                historyQueueList.add(queueInfo);
            }
        }

        Collections.sort(historyQueueList, new Comparator<QueueInfo>() {
            @Override
            public int compare(QueueInfo o1, QueueInfo o2) {
                if (o1.updateTime == o2.updateTime) {
                    return 0;
                }
                return o1.updateTime > o2.updateTime ? -1 : 1;
            }
        });

        return historyQueueList;
    }

    /**
     * Sets status 5 on the entry whose orderViewId equals the argument exactly, so case matters
     * here, unlike the equalsIgnoreCase lookups. The local list is the field itself because the
     * constructor is private. isSave is left unchanged, and the event is posted even when nothing
     * matched.
     */
    public void repast(QueueInfo mQueueInfo) {
        if (mQueueInfo == null || QueueDataService.getInstance().getAllAvailableList() == null || QueueDataService.getInstance().getAllAvailableList().size() == 0) {
            return;
        }

        List<QueueInfo> queueList = QueueDataService.getInstance().getAllAvailableList();
        for (QueueInfo temp : queueList) {
            if (TextUtils.equals(temp.orderViewId, mQueueInfo.orderViewId)) {
                temp.status = 5;
                break;
            }
        }
        EventBus.getDefault().post(new UpdateQueueEvent(true));
    }

    /**
     * Same lookup and event as repast, but sets status 6.
     */
    public void skipNumber(QueueInfo mQueueInfo) {
        if (mQueueInfo == null || QueueDataService.getInstance().getAllAvailableList() == null || QueueDataService.getInstance().getAllAvailableList().size() == 0) {
            return;
        }

        List<QueueInfo> queueList = QueueDataService.getInstance().getAllAvailableList();
        for (QueueInfo temp : queueList) {
            if (TextUtils.equals(temp.orderViewId, mQueueInfo.orderViewId)) {
                temp.status = 6;
                break;
            }
        }
        EventBus.getDefault().post(new UpdateQueueEvent(true));
    }

    /**
     * Same lookup and event as repast, but adds one to callTimes instead of changing status.
     */
    public void callNumber(QueueInfo mQueueInfo) {
        if (mQueueInfo == null || QueueDataService.getInstance().getAllAvailableList() == null || QueueDataService.getInstance().getAllAvailableList().size() == 0) {
            return;
        }

        List<QueueInfo> queueList = QueueDataService.getInstance().getAllAvailableList();
        for (QueueInfo temp : queueList) {
            if (TextUtils.equals(temp.orderViewId, mQueueInfo.orderViewId)) {
                temp.callTimes++;
                break;
            }
        }
        EventBus.getDefault().post(new UpdateQueueEvent(true));
    }

    /**
     * Copies remark, people count, ignoreQueue, keepQueue, isUpdate and status onto the stored
     * entry with the same orderViewId; all other fields are left alone.
     */
    public void updateInfoByDialog(QueueInfo mQueueInfo) {
        if (mQueueInfo == null || QueueDataService.getInstance().getAllAvailableList() == null || QueueDataService.getInstance().getAllAvailableList().size() == 0) {
            return;
        }

        List<QueueInfo> queueList = QueueDataService.getInstance().getAllAvailableList();
        for (QueueInfo temp : queueList) {
            if (TextUtils.equals(temp.orderViewId, mQueueInfo.orderViewId)) {
                temp.orderRemark = mQueueInfo.orderRemark;
                temp.peopleCount = mQueueInfo.peopleCount;
                temp.ignoreQueue = mQueueInfo.ignoreQueue;
                temp.keepQueue = mQueueInfo.keepQueue;
                temp.isUpdate = mQueueInfo.isUpdate;
                temp.status = mQueueInfo.status;
                break;
            }
        }
        EventBus.getDefault().post(new UpdateQueueEvent(true));
    }

    /**
     * query and queryInQueue both return filterQueueListByType's result unchanged.
     */
    public List<QueueInfo> query(int tableType) {
        return filterQueueListByType(tableType);
    }

    public List<QueueInfo> queryInQueue(int tableType) {
        return filterQueueListByType(tableType);
    }

    /**
     * Runs synchronously on the calling thread and hands the list to the observer before
     * returning; with a null observer the list is built and discarded.
     */
    public void queryAsync(QueueDataObserver observer, int tableType) {
        List<QueueInfo> showList = filterQueueListByType(tableType);
        if (observer != null) {
            observer.onQueueInfoChange(showList);
        }
    }

    /**
     * Same selection and sort as getAllInQueueList, limited to one tableType and skipping null
     * entries; returns a new list, empty when nothing matches.
     */
    private List<QueueInfo> filterQueueListByType(int tableType) {
        List<QueueInfo> showList = new ArrayList<>();
        if (queueList == null || queueList.size() == 0) {
            return showList;
        }

        for (QueueInfo queueInfo : queueList) {
            if (queueInfo != null && queueInfo.tableType == tableType && queueInfo.available == 0 && queueInfo.status == 3) {
                showList.add(queueInfo);
            }
        }

        if (ShopConfigManager.getInstance().getConfigDetail().skipCallNum == 0) {
            showList = BusinessUtilKt.sortQueueListByAddTime(showList);
        } else {
            showList = BusinessUtilKt.sortQueueListBySortNum(showList);
        }
        return showList;
    }

    /**
     * Case-insensitive orderViewId check over queueList, without the class lock.
     */
    public boolean checkQueueOrder(String queueOrderId) {
        for (QueueInfo queueInfo : queueList) {
            if (queueInfo.orderViewId.equalsIgnoreCase(queueOrderId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A known orderViewId has its stored entry overwritten field by field through updateQueueInfo;
     * an unknown one appends the argument itself under the class lock.
     */
    public void insertQueue(final QueueInfo data) {
        if (checkQueueOrder(data.orderViewId)) {
            updateQueueInfo(data);
        } else {
            synchronized (QueueDataService.class) {
                queueList.add(data);
            }
        }
        // isSave is set on the argument. When the order already existed, the stored entry keeps
        // the isSave 0 from updateQueueInfo, so updateQueueDatabase will write it again.
        data.isSave = 1;

        // insertOrReplace is posted to the main looper, so it runs on the main thread after the
        // current message finishes, not before insertQueue returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                CommonUtilsKt.queueInfoDao().insertOrReplace(data);
            }
        });
    }

    /**
     * Finds the entry by case-insensitive orderViewId and overwrites it with the argument's
     * values, resetting isUpdate and isSave to 0 so both the sync list and the next database pass
     * pick it up. available, isMember and flag are not copied.
     */
    public void updateQueueInfo(QueueInfo queueOrderInfo) {
        if (queueOrderInfo == null || queueList == null || queueList.size() == 0) {
            return;
        }

        for (QueueInfo queueInfo : queueList) {
            if (queueInfo.orderViewId.equalsIgnoreCase(queueOrderInfo.orderViewId)) {

                queueInfo.isUpdate = 0;
                queueInfo.isSave = 0;
                queueInfo.status = queueOrderInfo.status;
                queueInfo.callTime = queueOrderInfo.callTime;
                queueInfo.callTimes = queueOrderInfo.callTimes;
                queueInfo.orderRemark = queueOrderInfo.orderRemark;
                queueInfo.printStatus = queueOrderInfo.printStatus;
                queueInfo.printTime = queueOrderInfo.printTime;
                queueInfo.printNoteTime = queueOrderInfo.printNoteTime;
                queueInfo.peopleCount = queueOrderInfo.peopleCount;
                queueInfo.phoneNo = queueOrderInfo.phoneNo;
                queueInfo.addTime = queueOrderInfo.addTime;
                queueInfo.updateTime = queueOrderInfo.updateTime;
                queueInfo.invokeTime = queueOrderInfo.invokeTime;
                queueInfo.mealTime = queueOrderInfo.mealTime;
                queueInfo.scannedQrcode = queueOrderInfo.scannedQrcode;
                queueInfo.sortNum = queueOrderInfo.sortNum;
                queueInfo.isInCallForTv = queueOrderInfo.isInCallForTv;
                queueInfo.keepQueue = queueOrderInfo.keepQueue;
                queueInfo.ignoreQueue = queueOrderInfo.ignoreQueue;
                queueInfo.totalTime = queueOrderInfo.totalTime;
                queueInfo.qrCodeUrl = queueOrderInfo.qrCodeUrl;
                queueInfo.qrCodeUuid = queueOrderInfo.qrCodeUuid;
                queueInfo.passTime = queueOrderInfo.passTime;
                queueInfo.tableTypeName = queueOrderInfo.tableTypeName;
                queueInfo.tableType = queueOrderInfo.tableType;
                queueInfo.source = queueOrderInfo.source;
                queueInfo.num = queueOrderInfo.num;
                queueInfo.rePrintCount = queueOrderInfo.rePrintCount;

                break;
            }
        }

        // The event and the last-operate time are recorded even when no entry matched.
        EventBus.getDefault().post(new UpdateQueueEvent(true));
        SyncManager.INSTANCE.setLastOperateTime(System.currentTimeMillis());
    }

    /**
     * Ignores table type and exports every index entry whose QueueInfo still has status 3 as a
     * JSON array string. For example, A with tableType 2, sortNum 4 and status 3, plus B with
     * status 5, gives one object: orderViewId A, tableType 2, index 4. HashMap order is
     * unspecified, so array order is too.
     */
    public String getQueueIndexListByType() {
        lastRecordIndexTime = System.currentTimeMillis();
        JSONArray jsonArray = new JSONArray();
        if (queueIndexList == null || queueIndexList.size() == 0) {
            return jsonArray.toString();
        }

        Iterator<Map.Entry<String, QueueInfo>> iterator = queueIndexList.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, QueueInfo> entry = iterator.next();
            if (entry != null && entry.getValue() != null && entry.getValue().status == 3) {
                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put("orderViewId", entry.getKey());
                    jsonObject.put("tableType", entry.getValue().tableType);
                    jsonObject.put("index", entry.getValue().sortNum);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A put that throws still leaves the partly filled object appended here.
                jsonArray.put(jsonObject);
            }
        }

        return jsonArray.toString();
    }

    public void clearQueueIndexList() {
        queueIndexList.clear();
    }

    /**
     * Adds or overwrites the listed entries of this type, keyed by orderViewId. Entries that left
     * the list stay in the map but drop out of the export once their status is no longer 3.
     */
    public void updateQueueIndexListByType(int tableType) {
        lastRecordIndexTime = System.currentTimeMillis();
        List<QueueInfo> queueInfos = filterQueueListByType(tableType);

        for (QueueInfo info : queueInfos) {
            queueIndexList.put(info.orderViewId, info);
        }
    }

    /**
     * Counts what filterQueueListByType would return for this type, without sorting or a null
     * check on entries.
     */
    public int getWaitNum(int type) {
        int count = 0;
        for (QueueInfo queueInfo : queueList) {
            if (queueInfo.tableType == type && queueInfo.available == 0 && queueInfo.status == 3) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns false while any available entry has status 3, or has status 1 with addTime under
     * 2000 ms ago. For example, addTime 10000 at now 11500 gives 12000 > 11500, so no reset.
     */
    public boolean checkCanReset() {
        long recentTime = System.currentTimeMillis();
        for (QueueInfo queueInfo : queueList) {
            if (queueInfo.available == 0) {
                //如果最近有登记的餐桌，稍等2s
                if (queueInfo.status == 3 || (queueInfo.status == 1 && queueInfo.addTime + 2000 > recentTime)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Marks every entry unavailable and already saved, writes them all in one transaction on the
     * calling thread, records the reset time, clears orders through BusinessUtilKt and posts both
     * events.
     */
    public void resetQueue() {
        for (QueueInfo queueInfo : queueList) {
            //置为不可读，不能改状态，还需要在餐桌一览上显示
            if (queueInfo.available != 1) {
                queueInfo.available = 1;
            }
            queueInfo.isSave = 1;
        }
        CommonUtilsKt.queueInfoDao().updateInTx(queueList);
        ShopConfigManager.getInstance().setLastResetTime(System.currentTimeMillis());
        BusinessUtilKt.clearQueueOrder();
        EventBus.getDefault().post(new QueueDataEvent());
        EventBus.getDefault().post(new UpdateQueueEvent(true));
        // Clearing comes last so updateInTx above received every entry; afterwards the in-memory
        // list is empty while the database rows keep available 1.
        queueList.clear();
    }

    /**
     * Next ticket number for a table type: the highest num among available entries of that type
     * with a counted status (or queueStartNum - 1 if higher), plus one. For example, start 1 with
     * nums 3 and 12 gives 13.
     */
    public int getQueueNum(int tableType) {
        //取配置的起始号码
        int queueNum = ShopConfigManager.getInstance().getConfigDetail().queueStartNum - 1;
        for (QueueInfo queueInfo : queueList) {
            if (queueInfo.available == 0 && queueInfo.tableType == tableType) {
                //跳号的状态就不应该包含了
                if (queueInfo.status == 1 || queueInfo.status == 3 || queueInfo.status == 5 || queueInfo.status == 6 || queueInfo.status == 8) {
                    queueNum = Math.max(queueNum, queueInfo.num);
                }
            }
        }

        // If the next number's digits contain queueSkipNum, the digit at the first match is raised
        // by one. With skip 4, 13 stays 13; 14 has index 1 and length 2, so adding 10^0 gives 15;
        // 140 gets 10^1 added and gives 150. The result is not checked again, so 44 becomes 54.
        String skipNums = String.valueOf(ShopConfigManager.getInstance().getConfigDetail().queueSkipNum);
        String queueNums = String.valueOf(queueNum+1);
        int index = queueNums.indexOf(skipNums);
        if (index >= 0) {
            queueNum = Integer.parseInt(queueNums) + (int)Math.pow(10, queueNums.length() - index - 1);
        } else {
            queueNum = Integer.parseInt(queueNums);
        }

        return queueNum;
    }

    /**
     * Highest sortNum among available status-3 entries of the type, plus one: sortNums 2 and 5
     * give 6, and a type with no such entries gives 1.
     */
    public int getQueueSortNum(int tableType) {
        int queueSortNum = 0;
        for (QueueInfo queueInfo : queueList) {
            if (queueInfo.available == 0 && queueInfo.tableType == tableType && queueInfo.status == 3) {
                queueSortNum = Math.max(queueSortNum, queueInfo.sortNum);
            }
        }
        return queueSortNum + 1;
    }

    /**
     * Returns the stored object itself, matched case-insensitively under the class lock, or null.
     */
    public QueueInfo queryQueueInfo(String orderViewId) {
        synchronized (QueueDataService.class) {
            for (QueueInfo queueInfo : queueList) {
                if (queueInfo.orderViewId.equalsIgnoreCase(orderViewId)) {
                    return queueInfo;
                }
            }
        }
        return null;
    }

    /**
     * Sets a new status on an order, stamps its times, removes it from the voice queue and the
     * index map, and then syncs through BusinessUtilKt.updateQueueStatus.
     */
    public void changeQueueStatus(QueueInfo queueInfo, int status) {
        List<QueueInfo> queueInfos = filterQueueListByType(queueInfo.tableType);
        boolean findFlag = false;

        // For statuses 6, 5 and 8, the type's sorted list is renumbered to close the gap: entries
        // up to and including the target get i+1, later ones get i. For example, A, B, C with
        // target B gives A 1, B 2, C 2, so once B leaves, A and C hold 1 and 2.
        if (status == 6 || status == 5 || status == 8) {
            //过号、
            for (int i = 0; i < queueInfos.size(); i++) {
                if (findFlag) {
                    queueInfos.get(i).sortNum = i;
                } else {
                    queueInfos.get(i).sortNum = i+1;
                    if (queueInfo.orderViewId.equalsIgnoreCase(queueInfos.get(i).orderViewId)) {
                        findFlag = true;
                        // Switches to the stored object so the status change below lands in
                        // queueList, not only on the caller's copy; when no match is found, the
                        // caller's object is the one changed.
                        queueInfo = queueInfos.get(i);
                    }
                }
                //取完号以后，在排队页的排序号全都出去了
                queueInfos.get(i).isSave = 0;
            }
        }

        String orderviewid = queueInfo.orderViewId;
        queueInfo.status = status;
        queueInfo.isUpdate = 0;
        queueInfo.isSave = 0;
        long updateTime = System.currentTimeMillis();
        // passTime is stamped only for status 6 and mealTime only for status 5, while updateTime
        // is stamped for every status.
        if (status == 6) {
            queueInfo.passTime = updateTime;
        } else if (status == 5){
            queueInfo.mealTime = updateTime;
        }
        queueInfo.updateTime = updateTime;
        queueInfo.isInCallForTv = false;

        String numStr = BusinessUtilKt.numberFormat(queueInfo.num);

        // Builds the voice key by wrapping each character of the formatted number in exclamation
        // marks, so 12 becomes !1!2!, then prefixes flag before removal.
        StringBuilder newNumStr = new StringBuilder("!");
        for (int i=0; i< numStr.length(); i++) {
            newNumStr.append(numStr.charAt(i)).append("!");
        }

        // The entry is dropped from the index map and its type is re-indexed. It is re-added only
        // if its new status is 3, so an order in any other status leaves the export.
        queueIndexList.remove(queueInfo.orderViewId);
        updateQueueIndexListByType(queueInfo.tableType);
        QueueVoicePlayerManager.getInstance().remove(queueInfo.flag + newNumStr);
        BusinessUtilKt.updateQueueStatus(orderviewid, status, updateTime);
        EventBus.getDefault().post(new UpdateQueueEvent(true));
    }

    /**
     * Exact, case-insensitive match of the search text against each entry's numberFormat(num),
     * across every status and availability.
     */
    public List<QueueInfo> searchQueueInfoWithNum(String searchStr) {
        List<QueueInfo> queueInfos = new ArrayList<>();
        for (QueueInfo info : queueList) {
            if (searchStr.equalsIgnoreCase(BusinessUtilKt.numberFormat(info.num))) {
                queueInfos.add(info);
            }
        }

        return queueInfos;
    }

    /**
     * Substring match on phoneNo. Entries with a null or empty phone are skipped, and an empty
     * search string matches every other entry.
     */
    public List<QueueInfo> searchQueueInfoWithPhone(String phone) {
        List<QueueInfo> queueInfos = new ArrayList<>();
        for (QueueInfo info : queueList) {
            if (!TextUtils.isEmpty(info.phoneNo) && info.phoneNo.contains(phone)) {
                queueInfos.add(info);
            }
        }

        return queueInfos;
    }

    /**
     * Stores the given list itself; null is accepted and is then what getPromotionList returns.
     */
    public void updatePromotion(List<PromotionInfo> promotionList) {
        this.promotionList = promotionList;
    }

    public List<PromotionInfo> getPromotionList() {
        return promotionList;
    }

    /**
     * Replaces every container with a new empty one rather than clearing it, so lists handed out
     * earlier keep their old contents; lastRecordIndexTime is kept.
     */
    public void clear() {
        queueList = new ArrayList<>();
        promotionList = new ArrayList<>();

        queueIndexList = new HashMap<>();
        unAvailableQueueList = new ArrayList<>();
    }
}

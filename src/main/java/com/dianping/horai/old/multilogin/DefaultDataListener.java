/*
 * Builds API1Data snapshots for LAN clients from local state: waiting queues, table list, valid
 * promotions, looping broadcasts and the active custom voice. Each public getter creates a fresh
 * API1Data and runs a subset of the private add* helpers, and each helper fills one field from a
 * service, manager or DAO. getAllData runs all five helpers, getAllQueueData the three
 * queue-related ones, and the audio and broadcast getters one each. No data is kept between calls,
 * so every call re-reads current state through the shared instance from getInstance.
 */
package com.dianping.horai.old.multilogin;

import com.dianping.horai.base.dataservice.TableDataService;
import com.dianping.horai.base.manager.PromotionManager;
import com.dianping.horai.base.model.API1Data;
import com.dianping.horai.base.model.BroadcastInfo;
import com.dianping.horai.base.model.CustomVoiceInfo;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.localservice.QueueDataService;
import com.dianping.horai.old.lannet.business.OnDataListener;

import java.util.ArrayList;
import java.util.List;

public class DefaultDataListener implements OnDataListener {

    /**
     * Shared instance, created on the first getInstance call and returned unchanged afterwards.
     */
    private static DefaultDataListener instance;

    public static DefaultDataListener getInstance() {
        if (instance == null) {
            instance = new DefaultDataListener();
        }
        return instance;
    }

    /**
     * 获取所有数据
     * 1.可用队位数量
     * 2.当前队位状态
     * 3.当前促销数据
     * 4.轮播数据
     * 5.当前语音
     */
    @Override
    public API1Data getAllData() {
        API1Data apiData = new API1Data();
        addAllAvailableData(apiData);
        addCurrentTableData(apiData);
        addCurrentPromotion(apiData);
        addLoopBroadcastData(apiData);
        addCurrentVoice(apiData);

        return apiData;
    }

    /**
     * 获取所有队列数据
     * 1.可用队位数量
     * 2.当前队位状态
     * 3.当前促销数据
     */
    @Override
    public API1Data getAllQueueData() {

        // Only queue, table and promotion fields are filled here; broadcast and voice fields keep
        // whatever API1Data's constructor gives them.
        API1Data apiData = new API1Data();

        addAllAvailableData(apiData);
        addCurrentTableData(apiData);
        addCurrentPromotion(apiData);

        return apiData;
    }

    /***
     * 获取所有音频数据
     * 1.当前语音
     */
    @Override
    public API1Data getCustomAudio() {
        API1Data apiData = new API1Data();
        addCurrentVoice(apiData);
        return apiData;
    }

    /**
     * 获取所有轮播数据
     * 1.循环广播数据
     */
    @Override
    public API1Data getAllBroadcastData() {
        API1Data apiData = new API1Data();
        addLoopBroadcastData(apiData);
        return apiData;
    }

    @Override
    public API1Data getPrinterData() {
        // Returns null, so callers get no printer payload from this listener and must handle null.
        return null;
    }

    /**
     * Reads every stored BroadcastInfo and keeps only those with isLooping set, in DAO order; rows
     * A (looping), B (not), C (looping) give [A, C], and no looping rows give an empty list rather
     * than null.
     */
    private List<BroadcastInfo> loadLoopBroadcastData() {
        List<BroadcastInfo> allBroadcastInfos;
        List<BroadcastInfo> broadcastInfos = new ArrayList<>();
        allBroadcastInfos = CommonUtilsKt.broadcastInfoDao().loadAll();
        for (BroadcastInfo broadcastInfo : allBroadcastInfos) {
            if (broadcastInfo.isLooping) {
                broadcastInfos.add(broadcastInfo);
            }
        }
        return broadcastInfos;
    }

    private void addLoopBroadcastData(API1Data apiData) {
        // The public getters all pass a newly created object, so this guard only matters for other
        // callers.
        if (apiData == null) {
            return;
        }
        apiData.setBroadcastInfos(loadLoopBroadcastData());
    }


    private void addCurrentVoice(API1Data apiData) {
        if (apiData == null) {
            return;
        }
        // Picks the first voice with status 1 in DAO order; a null or empty list, or no match,
        // leaves resultInfo null and null is passed to the setter.
        List<CustomVoiceInfo> customVoiceInfoList = CommonUtilsKt.customVoiceInfoDao().loadAll();
        CustomVoiceInfo resultInfo = null;
        if (customVoiceInfoList != null && customVoiceInfoList.size() > 0) {
            for (CustomVoiceInfo info : customVoiceInfoList) {
                if (info.status == 1) {//使用当前语音
                    resultInfo = info;
                    break;
                }
            }
        }
        apiData.setCustomVoiceInfos(resultInfo);
    }

    private void addCurrentPromotion(API1Data apiData) {
        if (apiData == null) {
            return;
        }
        // Promotions come already filtered by PromotionManager's getValidPromotionInfos.
        apiData.setPromotionInfos(PromotionManager.getInstance().getValidPromotionInfos());
    }

    private void addCurrentTableData(API1Data apiData) {
        if (apiData == null) {
            return;
        }
        // Table data comes from TableDataService's available-table list.
        apiData.setTableData(TableDataService.getInstance().getAvailableTableList());
    }

    /**
     * 添加所有可用的排队数据
     */
    private void addAllAvailableData(API1Data apiData) {
        if (apiData == null) {
            return;
        }
        apiData.setQueueData(QueueDataService.getInstance().getAllAvailableList());
    }
}

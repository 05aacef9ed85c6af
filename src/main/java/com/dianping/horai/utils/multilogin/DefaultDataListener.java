/*
 * Builds API1Data snapshots for the lannet OnDataListener interface. Each get method creates a
 * fresh API1Data and fills only the sections it needs by calling private add helpers. Those
 * helpers read queue, table, promotion, looping broadcast and current voice data from their
 * stores. getAllData fills all five sections, getAllQueueData fills queue, table and promotion,
 * and getCustomAudio and getAllBroadcastData fill one section each. The helpers share no state and
 * each skips a null data object, so their call order only sets the order of the reads.
 */
package com.dianping.horai.utils.multilogin;

import com.dianping.horai.dataservice.QueueDataService;
import com.dianping.horai.dataservice.TableDataService;
import com.dianping.horai.model.BroadcastInfo;
import com.dianping.horai.model.CustomVoiceInfo;
import com.dianping.horai.model.QueueInfo;
import com.dianping.horai.utils.CommonUtilsKt;
import com.dianping.horai.utils.PromotionListUtilKt;
import com.dianping.horai.utils.lannet.business.API1Data;
import com.dianping.horai.utils.lannet.business.OnDataListener;

import java.util.ArrayList;
import java.util.List;

public class DefaultDataListener implements OnDataListener {
    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static DefaultDataListener instance;

    public static DefaultDataListener getInstance() {
        if(instance == null){
            instance = new DefaultDataListener();
        }
        return instance;
    }

    @Override
    public API1Data getAllData() {
        API1Data data = new API1Data();
        addAllAvailableData(data);
        addCurrentTableData(data);
        addCurrentPromotion(data);
        addLoopBroadcastData(data);
        addCurrentVoice(data);
        return data;
    }

    /**
     * Same as getAllData without the broadcast and voice sections, so those fields keep whatever a
     * new API1Data holds.
     */
    @Override
    public API1Data getAllQueueData() {
        API1Data data = new API1Data();
        addAllAvailableData(data);
        addCurrentTableData(data);
        addCurrentPromotion(data);
        return data;
    }

    @Override
    public API1Data getCustomAudio() {
        API1Data data = new API1Data();
        addCurrentVoice(data);
        return data;
    }

    @Override
    public API1Data getAllBroadcastData() {
        API1Data data = new API1Data();
        addLoopBroadcastData(data);
        return data;
    }

    /**
     * No printer data is built, so callers get null rather than an empty API1Data.
     */
    @Override
    public API1Data getPrinterData() {
        return null;
    }

    /**
     * 获取循环的播报信息
     */
    private List<BroadcastInfo> loadLoopBroadcastData() {
        // A new list is returned on each call, and it is empty when no stored broadcast is
        // looping.
        List<BroadcastInfo> loopBroadcastInfoList = new ArrayList<BroadcastInfo>();
        List<BroadcastInfo> list = CommonUtilsKt.broadcastInfoDao().loadAll();

        for(BroadcastInfo broadcast : list){
            if (broadcast.isLooping){
                loopBroadcastInfoList.add(broadcast);
            }
        }
        return loopBroadcastInfoList;
    }

    /**
     * 向{@link API1Data} 添加数据
     */
    private void addLoopBroadcastData(API1Data data){
        // Replaces any broadcast list already set on data with a freshly loaded one.
        if(data != null){
            data.setBroadcastInfos(loadLoopBroadcastData());
        }
    }
    /**
     * 向{@link API1Data} 添加当前语音数据
     */
    private void addCurrentVoice(API1Data data){
        if(data != null){
            CustomVoiceInfo customVoiceInfo = null;
            List<CustomVoiceInfo> voiceList = CommonUtilsKt.customVoiceInfoDao().loadAll();
            // A null or empty list leaves customVoiceInfo null, so null is set. Otherwise the
            // first item in load order with status 1 wins: statuses [0, 1, 1] pick the second
            // item.
            if(voiceList != null && voiceList.size() > 0){
                for(CustomVoiceInfo item : voiceList){
                    if(item.status == 1){
                        customVoiceInfo = item;
                        break;
                    }
                }
            }
            data.setCustomVoiceInfos(customVoiceInfo);
        }
    }
    /**
     * 向{@link API1Data} 添加当前优惠活动
     */
    private void addCurrentPromotion(API1Data data){
        if(data != null){
            data.setPromotionInfos(PromotionListUtilKt.queryPromotionList());
        }
    }
    /**
     * 向{@link API1Data} 添加桌台数据
     */
    private void addCurrentTableData(API1Data data){
        if(data != null){
            data.setTableData(TableDataService.getInstance().getAvailableTableList());
        }
    }
    /**
     * 向{@link API1Data} 添加队列数据
     */
    private void addAllAvailableData(API1Data data){
        if(data != null){
            // Each call asks QueueDataService for the list again, so repeated snapshots reflect
            // any change made between them.
            List<QueueInfo> queueData = QueueDataService.getInstance().getAllAvailableList();
            data.setQueueData(queueData);
        }
    }
}

/*
 * Sends promotions earned by waiting time for queued orders to the server on each sync beat. The
 * double-checked singleton registers with SyncLooperManager, and its beatSyncOnce calls
 * syncOrderPromotion. That method pairs each in-queue order with every valid promotion whose
 * condition its wait in minutes has reached. notifyPromotion then serializes only the pairs not
 * yet recorded. A 2000 response adds each sent "orderViewId-promotionId" key to promotionSyncList,
 * so later beats skip those pairs.
 */
package com.dianping.horai.manager;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.horai.base.manager.HoraiServiceManager;
import com.dianping.horai.base.manager.PromotionManager;
import com.dianping.horai.base.manager.sync.OnSyncListener;
import com.dianping.horai.base.manager.sync.SyncLooperManager;
import com.dianping.horai.base.mapimodel.OQWResponse;
import com.dianping.horai.base.model.PromotionInfo;
import com.dianping.horai.base.model.PromotionSync;
import com.dianping.horai.base.model.QueueInfo;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.localservice.QueueDataService;
import com.dianping.model.SimpleMsg;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncOrderPromotionManager implements OnSyncListener {

    /**
     * volatile lets the unsynchronized first check see a fully built instance.
     */
    private static volatile SyncOrderPromotionManager instance = null;

    public static SyncOrderPromotionManager getInstance() {
        if (instance == null) {
            synchronized (SyncOrderPromotionManager.class) {
                if (instance == null) {
                    instance = new SyncOrderPromotionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keys of the form "orderViewId-promotionId" that the server has accepted; they are kept only
     * in memory and are checked before each send.
     */
    private List<String> promotionSyncList = new ArrayList<>();

    public SyncOrderPromotionManager() {
        SyncLooperManager.Companion.getInstance().addSyncListener(SyncOrderPromotionManager.class.getSimpleName(), this);
    }

    @Override
    public void beatSyncOnce() {
        syncOrderPromotion();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onDestroy() {

    }

    public void syncOrderPromotion() {

        // With no waiting orders or no valid promotions, the beat sends nothing.
        List<QueueInfo> waitList = QueueDataService.getInstance().getAllInQueueList();
        if (waitList == null || waitList.size() == 0) {
            return;
        }

        List<PromotionInfo> promotionInfos = PromotionManager.getInstance().getValidPromotionInfos();
        if (promotionInfos == null || promotionInfos.size() == 0) {
            return;
        }

        ArrayList<PromotionSync> promotionSyncs = new ArrayList<>();
        for (QueueInfo queue : waitList) {
            // Uncalled orders (callTime 0) measure their wait up to now, while called orders stop
            // at their call time. Example: addTime 0 and callTime 1,530,000 ms gives 1530 seconds,
            // and integer division makes it 25 minutes.
            long callTime = queue.getCallTime() == 0 ? CommonUtilsKt.currentTimeMillis() : queue.getCallTime();
            long duration = (callTime - queue.addTime) / 1000 / 60;
            PromotionSync sync = new PromotionSync();
            sync.setOrderViewId(queue.orderViewId);
            for (PromotionInfo info : promotionInfos) {
                // The condition is a minimum wait in minutes: at 25 minutes a 20-minute promotion
                // matches and a 30-minute one does not.
                if (duration >= info.getCondition()) {
                    sync.getPromotionIds().add(String.valueOf(info.getPromotionId()));
                }
            }
            // Orders that reached no promotion are left out of the request.
            if (sync.getPromotionIds().size() > 0) {
                promotionSyncs.add(sync);
            }

        }

        if (promotionSyncs.size() > 0) {
            notifyPromotion(promotionSyncs);
        }
    }

    private void notifyPromotion(final List<PromotionSync> promotionList) {
        if (promotionList.size() == 0) {
            promotionSyncList.clear();
            return;
        }
        String promotionArrayString = convertPromotionSyncString(promotionList);
        // When every pair is already recorded, the builder returns an empty array and no request
        // is made.
        if (promotionArrayString.equals("[]")){
            return;
        }
        MApiRequest request = BasicMApiRequest.mapiPost("http://mapi.queue-service.example/mapi/queue/notifypromotion.oqw", OQWResponse.DECODER, new String[]{
                "promotions",promotionArrayString
        });
        HoraiServiceManager.INSTANCE.mapiService().exec(request, new ModelRequestHandler<OQWResponse>() {
            @Override
            public void onRequestFinish(MApiRequest<OQWResponse> request, OQWResponse response) {
                // Only status 2000 counts as accepted; other statuses and failed requests leave
                // the pairs unrecorded, so the next beat resends them.
                if (response.statusCode == 2000) {
                    for (PromotionSync sync : promotionList) {
                        for (String promotionId : sync.getPromotionIds()) {
                            // contains keeps each pair once even if the same pair is sent and
                            // confirmed twice.
                            String key = sync.getOrderViewId() + "-" + promotionId;
                            if (!promotionSyncList.contains(key)) {
                                promotionSyncList.add(key);
                            }
                        }
                    }
                }
            }

            @Override
            public void onRequestFailed(MApiRequest<OQWResponse> request, SimpleMsg error) {

            }
        });
    }


    //querystring="promotions":[{"orderViewId":"11","promotionIds":["232388","232380"]}]
    private String convertPromotionSyncString(List<PromotionSync> promotions) {
        // Builds the array only from pairs missing from promotionSyncList and skips orders left
        // with none; a JSONException drops only that one order.
        JSONArray array = new JSONArray();
        for (PromotionSync promotion : promotions) {
            try {
                JSONObject object = new JSONObject();
                object.put("orderViewId", promotion.getOrderViewId());
                JSONArray promotionArray = new JSONArray();
                for (String id : promotion.getPromotionIds()) {
                    boolean hasSync = promotionSyncList.contains(promotion.getOrderViewId() + "-" + id);
                    if (hasSync) {
                        continue;
                    }
                    promotionArray.put(id);
                }
                if (promotionArray.length() == 0) {
                    continue;
                }
                object.put("promotionIds", promotionArray);
                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array.toString();
    }

}

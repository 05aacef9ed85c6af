/*
 * Tells the server which promotions each waiting queue order has earned, based on how long it has
 * waited. syncOrderPromotion builds one PromotionSync per order that qualifies for at least one
 * promotion. notifyPromotion serialises that list through convertPromotionSyncString, which drops
 * pairs already reported, and posts it. On a successful reply, the sent pairs are recorded in the
 * field promotionSyncList. That record is emptied only when notifyPromotion receives an empty
 * list.
 */
package com.dianping.horai.manager;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.horai.dataservice.QueueDataService;
import com.dianping.horai.manager.config.ShopConfigManager;
import com.dianping.horai.mapimodel.OQWResponse;
import com.dianping.horai.model.PromotionInfo;
import com.dianping.horai.base.model.PromotionSync;
import com.dianping.horai.model.QueueInfo;
import com.dianping.horai.utils.ServiceKt;
import com.dianping.model.SimpleMsg;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionManager {

	private static volatile PromotionManager instance;
	/**
	 * Holds "orderViewId-promotionId" strings for pairs the server has accepted; it is read when
	 * building requests and filled in the request callback.
	 */
	private List<String> promotionSyncList = new ArrayList<>();

	public static PromotionManager getInstance() {
		if (instance == null) {
			synchronized (PromotionManager.class) {
				if (instance == null) {
					instance = new PromotionManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * <h1>同步排队订单的营销信息</h1>
	 * 1.获取所有排队数据<br>
	 * 2.拿到营销信息<br>
	 * 3.计算排队时间<br>
	 * 4.通知服务端并做好标志
	 */
	public void syncOrderPromotion() {
		List<QueueInfo> queueList = QueueDataService.getInstance().getAllInQueueList();
		List<PromotionInfo> promotionList = ShopConfigManager.getInstance().getPromotionMap();
		// This local list is separate from the field of the same name and holds only this pass's
		// candidates.
		ArrayList<PromotionSync> promotionSyncList = new ArrayList<>();
		for (QueueInfo queueInfo : queueList) {
			// A called order is measured up to its call time; an uncalled order (callTime 0) is
			// measured up to now.
			long callOrNowTime = queueInfo.getCallTime() == 0 ? System.currentTimeMillis() : queueInfo.getCallTime();
			//排队时间，单位为分钟
			long minute = (callOrNowTime - queueInfo.addTime) / 1000 / 60;
			PromotionSync promotionSync = new PromotionSync();
			promotionSync.setOrderViewId(queueInfo.orderViewId);
			for (PromotionInfo promotionInfo : promotionList) {
				// A promotion applies once the wait reaches its condition: a 12-minute wait gets a
				// promotion with condition 10 but not one with condition 15.
				if (minute >= promotionInfo.getCondition()) {
					promotionSync.getPromotionIds().add(String.valueOf(promotionInfo.getPromotionId()));
				}
			}
			if (promotionSync.getPromotionIds().size() > 0) {
				promotionSyncList.add(promotionSync);
			}
		}
		if (promotionSyncList.size() > 0) {
			notifyPromotion(promotionSyncList);
		}
	}
	
	void notifyPromotion(List<PromotionSync> promotionList) {
		if (promotionList.size() == 0) {
			promotionSyncList.clear();
		}else {
			String promotionParaStr = convertPromotionSyncString(promotionList);
			//已经通知过了，意味着数据是旧的，直接不通知
			if(promotionParaStr.equals("[]")){
				return;
			}
			final String p = promotionParaStr;
			MApiRequest mRequest = BasicMApiRequest.mapiPost(
					"http://api.example/mapi/queue/notifypromotion.oqw",
					OQWResponse.DECODER,
					"promotions",p);
			ServiceKt.mapiService().exec(mRequest, new ModelRequestHandler<OQWResponse>(){
				@Override
				public void onRequestFailed(MApiRequest<OQWResponse> req, SimpleMsg error) {
				}
				@Override
				public void onRequestFinish(MApiRequest<OQWResponse> req, OQWResponse result) {
					// Pairs are recorded only for statusCode 2000; after any other status or a
					// failed request nothing is recorded, so the next sync sends them again.
					if(result.statusCode == 2000){
						 for (PromotionSync promotionSync : promotionList) {
							 for(String promotionId : promotionSync.getPromotionIds()){
								 String c = promotionSync.getOrderViewId() + "-" + promotionId;
								 if(!promotionSyncList.contains(c)){
									 promotionSyncList.add(c);
								 }
							 }
						 }
					}
				}
			});
		}
	}

	/**
	 * Example: order A with promotions 1 and 2, where "A-1" is already recorded, becomes
	 * [{"orderViewId":A,"promotionIds":["2"]}]. An order whose ids are all recorded is left out
	 * entirely.
	 */
	String convertPromotionSyncString(List<PromotionSync> promotionList) {
		JSONArray jsonArray = new JSONArray();
		for (PromotionSync promotionSync : promotionList) {
			try {
				JSONObject json = new JSONObject();
				json.put("orderViewId", promotionSync.getOrderViewId());
				JSONArray promotionIdArray = new JSONArray();
				for (String pid : promotionSync.getPromotionIds()) {
					if(promotionSyncList.contains(promotionSync.getOrderViewId() + "-" + pid)) {
						continue;
					}
					promotionIdArray.put(pid);
				}
				if(promotionIdArray.length()==0) {
					continue;
				}
				json.put("promotionIds", promotionIdArray);
				jsonArray.put(json);
			} catch (JSONException e) {
				// A JSONException drops only the current order; the remaining orders are still
				// serialised.
				e.printStackTrace();
			}
		}
		return jsonArray.toString();
	}
}

/*
 * Holds the shop's PromotionInfo records in memory, backed by promotionInfoDao. The records are
 * loaded in onStart and wiped from both the database and memory in onDestroy. setPromotionInfos
 * replaces them and posts an UpdateQueueEvent, while update and delete change single records.
 * checkPromotionValid, for a given time and waited value, and getValidPromotionInfos, for the
 * current time, both keep promotions that are valid and inside their date window. Promotions that
 * are not all-time must also match a weekday bit and an HH:mm window decoded from their JSON
 * periods, and both results are sorted by sortPromotionList. getPromotion turns the best-matching
 * promotions into printable text.
 */
package com.dianping.horai.base.manager;

import android.text.TextUtils;
import android.util.Pair;

import com.dianping.horai.base.constants.UpdateQueueEvent;
import com.dianping.horai.base.mapimodel.OQWPromotionItemTimePeriodItem;
import com.dianping.horai.base.model.PromotionInfo;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;

import static com.dianping.horai.base.utils.CommonUtilsKt.currentTimeMillis;
import static com.dianping.horai.base.utils.CommonUtilsKt.myGson;
import static com.dianping.horai.base.utils.CommonUtilsKt.promotionInfoDao;

public class PromotionManager implements IManagerLife {

    /** The "from" of the UpdateQueueEvent posted when the promotions are replaced. */
    public static final String EventBusSetPromotion = "setPromotionInfos";
    /**
     * volatile, so the double-checked locking in getInstance never sees a half-built instance.
     */
    private static volatile PromotionManager instance;
    /**
     * A copy-on-write list lets readers iterate while update or delete change it.
     */
    private List<PromotionInfo> promotionInfos = new CopyOnWriteArrayList<>();
    /**
     * Only stored and returned here; none of the filters in this class read it.
     */
    private int promotionCountLimit;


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

    public PromotionManager() {
        // Registers with AppLifeManager so that onStart loads the stored promotions.
        AppLifeManager.getInstance().register(this);
    }


    @Override
    public void onStart() {
        promotionInfos = promotionInfoDao().loadAll();
    }

    @Override
    public void onDestroy() {
        // Deletes the stored rows as well as the memory copy, so nothing is loaded after a restart
        // until setPromotionInfos runs again.
        promotionInfoDao().deleteAll();
        promotionInfos.clear();
    }

    public List<PromotionInfo> getPromotionInfos() {
        // Returns a fresh list, so callers cannot add to or remove from the cache through it.
        List<PromotionInfo> promotionInfoList = new ArrayList<>();
        if (promotionInfos.size() > 0) {
            promotionInfoList.addAll(promotionInfos);
        }
        return promotionInfoList;
    }

    /**
     * The timestamp is in ms, and value is compared with condition; getPromotion's texts treat it
     * as minutes waited. beginTime is exclusive and endTime inclusive: with begin 100 and end 200,
     * timestamp 100 fails and 200 passes.
     */
    public List<PromotionInfo> checkPromotionValid(long timestamp,long value) {
        List<PromotionInfo> promotionInfoList = new ArrayList<>();
        if (promotionInfos.size() > 0) {
            for (PromotionInfo promotionInfo : promotionInfos) {
                if (promotionInfo.valid == 1
                        && promotionInfo.beginTime < timestamp
                        && timestamp <= promotionInfo.endTime
                        && value >= promotionInfo.condition) {
                    if (promotionInfo.allTime == 1) {  //不限时间
                        promotionInfoList.add(promotionInfo);
                    } else {
                        String periods = promotionInfo.periods;
                        Type type = new TypeToken<List<OQWPromotionItemTimePeriodItem>>() {
                        }.getType();
                        // periods is a JSON list of period items; a null or empty list leaves the
                        // promotion out.
                        List<OQWPromotionItemTimePeriodItem> timePeriodList = myGson().fromJson(periods, type);
                        if (timePeriodList != null && timePeriodList.size() > 0) {
                            for (OQWPromotionItemTimePeriodItem timePeriodItem : timePeriodList) {
                                Calendar today = Calendar.getInstance();
                                today.setTimeInMillis(timestamp);
                                // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so weekdayBits
                                // index 0 is Sunday and the array needs seven entries.
                                int weekOfDay = today.get(Calendar.DAY_OF_WEEK);
                                if (timePeriodItem.weekdayBits[weekOfDay - 1] == 1) {//当前时间为选择的周期内
                                    // A selected weekday whose period lacks a begin or end time
                                    // never matches.
                                    if (!TextUtils.isEmpty(timePeriodItem.timeBegin) && !TextUtils.isEmpty(timePeriodItem.timeEnd)) {  //时间段校验
                                        int timeH = today.get(Calendar.HOUR_OF_DAY);
                                        int timem = today.get(Calendar.MINUTE);
                                        String timeBeginS = timePeriodItem.timeBegin;
                                        String timeEndS = timePeriodItem.timeEnd;
                                        int hourBegin = Integer.valueOf(timeBeginS.split(":")[0]);
                                        int minuteBegin = Integer.valueOf(timeBeginS.split(":")[1]);
                                        int hourEnd = Integer.valueOf(timeEndS.split(":")[0]);
                                        int minuteEnd = Integer.valueOf(timeEndS.split(":")[1]);

                                        // Times become minutes since midnight: "11:30" to "14:00"
                                        // is 690 to 840, so 12:15 (735) matches. Both ends are
                                        // inclusive.
                                        int currentTime = timeH * 60 + timem;
                                        int timeBegin = hourBegin * 60 + minuteBegin;
                                        int timeEnd = hourEnd * 60 + minuteEnd;

                                        if (currentTime >= timeBegin
                                                && currentTime <= timeEnd) { //当前时间在时间段内
                                            promotionInfoList.add(promotionInfo);
                                            // break adds the promotion once, even when several of
                                            // its periods match.
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return CommonUtilsKt.sortPromotionList(promotionInfoList);
    }

    /**
     * Same checks as checkPromotionValid at the current time, but without the value/condition
     * test.
     */
    public List<PromotionInfo> getValidPromotionInfos() {
        long l = currentTimeMillis();
        List<PromotionInfo> promotionInfoList = new ArrayList<>();
        if (promotionInfos.size() > 0) {
            for (PromotionInfo promotionInfo : promotionInfos) {
                if (promotionInfo.valid == 1
                        && promotionInfo.beginTime < l
                        && l <= promotionInfo.endTime) {
                    if (promotionInfo.allTime==1) {  //不限时间
                        promotionInfoList.add(promotionInfo);
                    } else {
                        String periods = promotionInfo.periods;
                        Type type = new TypeToken<List<OQWPromotionItemTimePeriodItem>>(){}.getType();
                        List<OQWPromotionItemTimePeriodItem> oqwPromotionItemTimePeriodList = myGson().fromJson(periods,type);
                        if (oqwPromotionItemTimePeriodList != null && oqwPromotionItemTimePeriodList.size()>0){
                            for (OQWPromotionItemTimePeriodItem oqwPromotionItemTimePeriod : oqwPromotionItemTimePeriodList) {
                                // The weekday and time of day come from Calendar.getInstance(),
                                // while the date window above uses currentTimeMillis().
                                Calendar today = Calendar.getInstance();
                                int weekOfDay = today.get(Calendar.DAY_OF_WEEK);
                                if (oqwPromotionItemTimePeriod.weekdayBits[weekOfDay - 1] == 1) {//当前时间为选择的周期内
                                    int timeH = today.get(Calendar.HOUR_OF_DAY);
                                    int timem = today.get(Calendar.MINUTE);
                                    String timeBeginS = oqwPromotionItemTimePeriod.timeBegin;
                                    String timeEndS = oqwPromotionItemTimePeriod.timeEnd;
                                    if (!TextUtils.isEmpty(timeBeginS) && !TextUtils.isEmpty(timeEndS)) {  //时间段校验
                                        int hourBegin = Integer.valueOf(timeBeginS.split(":")[0]);
                                        int minuteBegin = Integer.valueOf(timeBeginS.split(":")[1]);
                                        int hourEnd = Integer.valueOf(timeEndS.split(":")[0]);
                                        int minuteEnd = Integer.valueOf(timeEndS.split(":")[1]);

                                        int currentTime = timeH * 60 + timem;
                                        int timeBegin = hourBegin * 60 + minuteBegin;
                                        int timeEnd = hourEnd * 60 + minuteEnd;

                                        if (currentTime >= timeBegin
                                                && currentTime <= timeEnd) { //当前时间在时间段内
                                            promotionInfoList.add(promotionInfo);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return CommonUtilsKt.sortPromotionList(promotionInfoList);
    }

    public void setPromotionInfos(List<PromotionInfo> promotionInfoList) {
        // Replaces the database rows first, then the memory list; the event's "from" equals
        // EventBusSetPromotion.
        promotionInfoDao().deleteAll();
        promotionInfoDao().insertInTx(promotionInfoList);
        promotionInfos.clear();
        promotionInfos.addAll(promotionInfoList);
        EventBus.getDefault().post(new UpdateQueueEvent(true, "setPromotionInfos"));
    }

    /**
     * The database row is deleted by entity, but from memory only the first entry with the same
     * promotionId is removed; nothing happens in memory if there is no match.
     */
    public void delete(PromotionInfo promotionInfo) {
        promotionInfoDao().delete(promotionInfo);
        if (promotionInfos.size() > 0) {
            int deletePosition = -1;
            for (int i = 0; i < promotionInfos.size(); i++) {
                PromotionInfo info = promotionInfos.get(i);
                if (info != null) {
                    if (info.promotionId == promotionInfo.promotionId) {
                        deletePosition = i;
                        break;
                    }
                }
            }
            if (deletePosition != -1) {
                promotionInfos.remove(deletePosition);
            }
        }
    }

    /**
     * Upsert: the database row is inserted or replaced, while a matching memory entry is updated
     * field by field in place, so other holders of that object see the new values.
     */
    public void update(PromotionInfo promotionInfo) {
        if (promotionInfo == null) {
            return;
        }
        promotionInfoDao().insertOrReplace(promotionInfo);
        if (promotionInfos.size() > 0) {
            for (PromotionInfo info : promotionInfos) {
                if (info != null) {
                    if (info.promotionId == promotionInfo.promotionId) {
                        info.addTime = promotionInfo.addTime;
                        info.autoPrint = promotionInfo.autoPrint;
                        info.beginTime = promotionInfo.beginTime;
                        info.condition = promotionInfo.condition;
                        info.content = promotionInfo.content;
                        info.endTime = promotionInfo.endTime;
                        info.name = promotionInfo.name;
                        info.valid = promotionInfo.valid;
                        info.shopName = promotionInfo.shopName;
                        info.type = promotionInfo.type;
                        info.couponId = promotionInfo.couponId;
                        info.couponDetail = promotionInfo.couponDetail;
                        info.allTime = promotionInfo.allTime;
                        info.periods = promotionInfo.periods;
                        // Returning here keeps a matched promotion from also being appended below.
                        return;
                    }
                }
            }
        }
        promotionInfos.add(promotionInfo);
    }

    public void setPromotionCountLimit(int promotionCountLimit) {
        this.promotionCountLimit = promotionCountLimit;
    }

    public int getPromotionCountLimit() {
        return promotionCountLimit;
    }

    //返回可打印的优惠  cnotent(boolean type)
    public Pair<ArrayList<String>, Boolean> getPromotion(long timestamp, int value, boolean isWaiting) {
        return getPromotion(timestamp, value, isWaiting, false);
    }

    //返回可打印的优惠  cnotent(boolean type)
    public Pair<ArrayList<String>, Boolean> getPromotion(long timestamp, int value, boolean isWaiting, boolean isCancelPrintTime) {
        ArrayList<String> arrayList = new ArrayList<>();
        List<PromotionInfo> promotionInfoList = checkPromotionValid(timestamp,value);
        if (promotionInfoList == null || promotionInfoList.size() == 0) {
            return new Pair(arrayList,false);
        }
        boolean selectPrintType = false;
        // -1 marks that no condition was found; checkPromotionValid already requires value >=
        // condition, so any non-empty list replaces it.
        int times = -1;
        for (PromotionInfo info : promotionInfoList) {
            if (info.condition <= value) {
                times = Math.max(info.condition, times);
            }
        }
        if (times == -1) {
            return new Pair(arrayList, false);
        }
        for (PromotionInfo info : promotionInfoList) {
            if (info.condition == times) {
                if (isWaiting) {
                    if (isCancelPrintTime){
                        arrayList.add(info.content + "(截止叫号时已等位" + value + "分钟)");
                    }else {
                        arrayList.add(info.content + "(已等位" + value + "分钟)");
                    }
                } else if (info.autoPrint == 1) {
                    // Once a type-2 promotion sets the flag, later promotions cannot clear it.
                    if (!selectPrintType){
                        if (info.type==2){
                            selectPrintType = true;
                        }else {
                            selectPrintType = false;
                        }
                    }
                    arrayList.add(info.content);
                }
            }
        }
        return new Pair(arrayList,selectPrintType);
    }


}

/*
 * Schedules up to two queue-number resets a day at configured clock times and announces each one
 * by posting EventMakeZero on the EventBus. The single instance registers itself with
 * SyncLooperManager when it is created. onStart, and the heartbeat when it notices a new calendar
 * day, rebuild the schedule through updateInfo; onNewSettingRecv changes the schedule and
 * onDestroy stops it. A preference flag per shop, date and slot records resets that have already
 * fired, so rebuilding the schedule on the same day does not fire them again.
 */
package com.dianping.horai.base.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.horai.base.initapplication.AppContext;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.manager.sync.OnSyncListener;
import com.dianping.horai.base.manager.sync.SyncLooperManager;
import com.dianping.horai.base.mapimodel.QueueOrderAutoResetConfig;
import com.dianping.horai.base.model.EventMakeZero;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.base.utils.PreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * 归零服务
 */
public class MakeZeroService implements OnSyncListener {

    private static MakeZeroService instance;

    /**
     * Lazy singleton without locking; the call that creates the instance also registers it as a
     * sync listener.
     */
    public static MakeZeroService getInstance(){
        if(instance == null){
            instance = new MakeZeroService();
        }
        return instance;
    }

    private MakeZeroService() {
        SyncLooperManager.Companion.getInstance().addSyncListener(MakeZeroService.class.getSimpleName(), this);
    }

    private static final int CHECK_MESSAGE_1 = 10008;
    private static final int CHECK_MESSAGE_2 = 10009;

    private static final String DATE_TIME_FORMAT_YYYY_MM_DD_HH = "yyyy-MM-dd HH:mm";
    private static final String DATE_FORMAT_YY_MM_DD = "yyyy-MM-dd";

    private QueueOrderAutoResetConfig queueOrderAutoResetConfig;
    /**
     * Reset times as "HH:mm" strings taken from the config; null means no pending reset for that
     * slot today.
     */
    private String firstCheckTime;
    private String secondCheckTime;
    //代表当前分析的是哪一天
    private String currentDate;

    @Override
    public void beatSyncOnce() {
        checkSameDay();
    }

    @Override
    public void onStart() {
        updateInfo();
    }

    public void checkSameDay() {
        // Nothing is rescheduled when there is no shop yet or when the service is stopped, which
        // onDestroy signals by leaving currentDate empty.
        if (CommonUtilsKt.getShopId() == 0) {
            return;
        }
        if (TextUtils.isEmpty(currentDate)) {
            return;
        }
        String today = convert2String(new Date(), DATE_FORMAT_YY_MM_DD);
        // updateInfo runs only when the date has changed since the last schedule was built, which
        // plans the new day's slots.
        if (!TextUtils.equals(today, currentDate)) updateInfo();
    }

    public void onNewSettingRecv() {
        try {
            queueOrderAutoResetConfig = ShopConfigManager.getInstance().getOrderAutoResetConfig();
            if (queueOrderAutoResetConfig.autoReset == false){
                onDestroy();
            } else {
                // Both of today's slots are marked done before rescheduling, so updateInfo plans
                // nothing more today under the new settings; slots are planned again once
                // checkSameDay sees the next date.
                currentDate = convert2String(new Date(), DATE_FORMAT_YY_MM_DD);
                PreferencesUtils.putString(AppContext.application, getPrefrenceKey(currentDate, 1), "true");
                PreferencesUtils.putString(AppContext.application, getPrefrenceKey(currentDate, 2), "true");
                updateInfo();
            }
        } catch (Exception e) {
        }
    }

    private void updateInfo() {
        try {
            // Pending reset messages are cleared first, so rebuilding the schedule never leaves
            // duplicate timers.
            handler.removeMessages(CHECK_MESSAGE_1);
            handler.removeMessages(CHECK_MESSAGE_2);
            queueOrderAutoResetConfig = ShopConfigManager.getInstance().getOrderAutoResetConfig();
            firstCheckTime = null;
            secondCheckTime = null;
            currentDate = convert2String(new Date(), DATE_FORMAT_YY_MM_DD);
            Log.e("MakeZeroService", "currentDate=" + currentDate);
            // Only the first two entries of resetTimes are used; a null or empty array leaves both
            // slots unset.
            if (queueOrderAutoResetConfig.resetTimes != null) {
                if (queueOrderAutoResetConfig.resetTimes.length == 1) {
                    firstCheckTime = queueOrderAutoResetConfig.resetTimes[0];
                } else if (queueOrderAutoResetConfig.resetTimes.length > 1) {
                    firstCheckTime = queueOrderAutoResetConfig.resetTimes[0];
                    secondCheckTime = queueOrderAutoResetConfig.resetTimes[1];
                }
            }
            // With auto reset off, the method returns here after the old timers have been removed,
            // so nothing fires.
            if(!queueOrderAutoResetConfig.autoReset){
                return;
            }
            String firstDoneFlag = PreferencesUtils.getString(AppContext.application, getPrefrenceKey(currentDate, 1), null);
            if (firstDoneFlag != null) {
                firstCheckTime = null;
            }
            String secondDoneFlag = PreferencesUtils.getString(AppContext.application, getPrefrenceKey(currentDate, 2), null);
            if (secondDoneFlag != null) secondCheckTime = null;
            long firstDelay = -1;
            long secondDelay = -1;
            if (firstCheckTime != null) {
                firstDelay = getGapTime(firstCheckTime);
                final Message msg = Message.obtain();
                msg.what = CHECK_MESSAGE_1;
                // The message carries the date it was planned for, and the handler flags the slot
                // under that date.
                msg.obj = currentDate;
                handler.sendMessageDelayed(msg, firstDelay);
            }
            if (secondCheckTime != null) {
                secondDelay = getGapTime(secondCheckTime);
                // Equal delays mean the same time was configured twice; only one message is sent,
                // and the second slot is flagged done so it is not planned again.
                if (secondDelay != firstDelay) {
                    final Message msg = Message.obtain();
                    msg.what = CHECK_MESSAGE_2;
                    msg.obj = currentDate;
                    handler.sendMessageDelayed(msg, secondDelay);
                }else{
                    //如果发现周期设置了同样的值，存储一下
                    PreferencesUtils.putString(AppContext.application, getPrefrenceKey(currentDate, 2), "true");
                }
            }
        } catch (Exception e) {
        }
    }

    private static String convert2String(Date date, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        try {
            return dateFormat.format(date);
        } catch (Exception e) {
            return null;
        }
    }

    private static Date convert2Date(String str, String format) {
        SimpleDateFormat df = new SimpleDateFormat(format);
        try {
            df.setLenient(false);
            // Non-lenient parsing rejects out-of-range fields such as minute 75; any parse failure
            // returns null.
            return df.parse(str);
        } catch (Exception e) {
            return null;
        }
    }

    private static String getPrefrenceKey(String date, int type) {
        // The key is the prefix, the shop suffix, the date, an underscore and the slot number, so
        // each shop and each day gets its own set of flags.
        return "MakeZeroService" + ShopConfigManager.getInstance().getShopIdSuffix() + date + "_" + type;
    }

    private long getGapTime(String timeStr) {
        if (timeStr == null) return -1;
        // If the combined string does not parse, convert2Date returns null and getTime throws, and
        // the catch in updateInfo swallows that exception.
        long targetMills = convert2Date(currentDate + " " + timeStr, DATE_TIME_FORMAT_YYYY_MM_DD_HH).getTime();
        long currentMills = new Date().getTime();
        long result = targetMills - currentMills;
        // A time already past today is raised to 2000 ms, so a missed slot fires shortly after
        // scheduling. Example: with a target of 09:30, a current time of 09:00 gives 1,800,000 ms,
        // while 10:00 gives a negative gap that becomes 2000.
        if (result < 2000) result = 2000;
        return result;
    }

    @Override
    public void onDestroy() {
        try {
            handler.removeMessages(CHECK_MESSAGE_1);
            handler.removeMessages(CHECK_MESSAGE_2);
            handler.removeMessages(CHECK_MESSAGE_1, null);
            handler.removeMessages(CHECK_MESSAGE_2, null);
            // An empty currentDate makes checkSameDay return early, so the heartbeat stops
            // rescheduling until onStart or onNewSettingRecv runs.
            currentDate = "";
            firstCheckTime = "";
            secondCheckTime = "";
        }catch (Exception e){}
    }

    /**
     * Runs on the main thread. Each slot posts the reset event, stores its done flag for the date
     * carried in msg.obj and sends a log entry.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            if (msg.what == CHECK_MESSAGE_1) {
                EventBus.getDefault().post(new EventMakeZero());
                if ((msg.obj instanceof String)) {
                    PreferencesUtils.putString(AppContext.application, getPrefrenceKey((String) msg.obj, 1), "true");
                }
                CommonUtilsKt.sendNovaCodeLog(MakeZeroService.class, "guiling type=1",
                    "firstCheckTime=" + firstCheckTime + ",time=" + CommonUtilsKt.currentTimeMillis());
            }
            if (msg.what == CHECK_MESSAGE_2) {
                EventBus.getDefault().post(new EventMakeZero());
                if ((msg.obj instanceof String)) {
                    PreferencesUtils.putString(AppContext.application, getPrefrenceKey((String) msg.obj, 2), "true");
                }
                CommonUtilsKt.sendNovaCodeLog(MakeZeroService.class, "guiling type=2",
                    "secondCheckTime" + secondCheckTime + ",time=" + CommonUtilsKt.currentTimeMillis());
            }
        }
    };
}

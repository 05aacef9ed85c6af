/*
 * Schedules up to two queue resets a day and records each one per shop and date, so it is not
 * scheduled again that day. updateInfo reads the auto-reset config and skips slots already marked
 * done for today. It posts the rest as delayed Handler messages. When a message fires, the Handler
 * posts EventMakeZero on the EventBus and marks that slot done in preferences. checkSameDay
 * reschedules when the date changes, onNewSettingRecv applies a new config, and onDestroy cancels
 * pending messages.
 */
package com.dianping.horai.service;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.horai.initapplication.HoraiInitApp;
import com.dianping.horai.manager.config.ShopConfigManager;
import com.dianping.horai.mapimodel.QueueOrderAutoResetConfig;
import com.dianping.horai.model.EventMakeZero;
import com.dianping.horai.utils.CommonUtilsKt;
import com.dianping.horai.base.utils.PreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class MakeZeroService {
    public static final String DATE_FORMAT_YY_MM_DD = "yyyy-MM-dd";
    public static final String DATE_TIME_FORMAT_YYYY_MM_DD_HH = "yyyy-MM-dd HH:mm";

    /**
     * Message codes for the first and second slot. The slot number, 1 or 2, also ends the
     * preference key.
     */
    private static final int CHECK_MESSAGE_1 = 10008;
    private static final int CHECK_MESSAGE_2 = 10009;

    private static MakeZeroService instance;
    private QueueOrderAutoResetConfig queueOrderAutoResetConfig;
    private String firstCheckTime;
    private String secondCheckTime;
    private String currentDate;
    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that first
     * calls getInstance. msg.obj carries the date the message was scheduled for, and the slot is
     * marked under that date.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                if (msg.what == CHECK_MESSAGE_1) {
                    EventBus.getDefault().post(new EventMakeZero());
                    if (msg.obj instanceof String) {
                        PreferencesUtils.putString(HoraiInitApp.getApplication(), getPrefrenceKey((String) msg.obj, 1), "true");
                    }
                    CommonUtilsKt.sendNovaCodeLog(MakeZeroService.class, "guiling type=1", "firstCheckTime=" + firstCheckTime + ",time=" + System.currentTimeMillis());
                }
                if (msg.what == CHECK_MESSAGE_2) {
                    EventBus.getDefault().post(new EventMakeZero());
                    if (msg.obj instanceof String) {
                        PreferencesUtils.putString(HoraiInitApp.getApplication(), getPrefrenceKey((String) msg.obj, 2), "true");
                    }
                    CommonUtilsKt.sendNovaCodeLog(MakeZeroService.class, "guiling type=2", "secondCheckTime" + secondCheckTime + ",time=" + System.currentTimeMillis());
                }
            }
        }
    };

    /**
     * Lazily created, and construction already schedules today's resets through updateInfo.
     */
    public static MakeZeroService getInstance() {
        if (instance == null) {
            instance = new MakeZeroService();
        }
        return instance;
    }

    private MakeZeroService() {
        updateInfo();
    }

    private static String getPrefrenceKey(String date, int type) {
        // The key is the class-name prefix, the shop suffix, the yyyy-MM-dd date, an underscore
        // and the slot number. Markers are therefore separate per shop, day and slot.
        return "MakeZeroService" + ShopConfigManager.getInstance().getShopIdSuffix() + date + "_" + type;
    }

    public void checkSameDay() {
        // After onDestroy, currentDate is empty and nothing is rescheduled here. Otherwise a new
        // calendar day triggers a full reschedule.
        if (!TextUtils.isEmpty(this.currentDate)) {
            String dateString = convert2String(new Date(), DATE_FORMAT_YY_MM_DD);
            if (!TextUtils.equals(dateString, this.currentDate)) {
                updateInfo();
            }
        }
    }

    public void onNewSettingRecv() {
        try {
            queueOrderAutoResetConfig = ShopConfigManager.getInstance().getOrderAutoResetConfig();
            if (!queueOrderAutoResetConfig.autoReset) {
                //清零服务关闭
                onDestroy();
            } else {
                // Both of today's slots are marked done before updateInfo runs. A newly received
                // config therefore schedules nothing today and takes effect from the next day.
                currentDate = convert2String(new Date(), DATE_FORMAT_YY_MM_DD);
                PreferencesUtils.putString(HoraiInitApp.getApplication(), getPrefrenceKey(currentDate, 1), "true");
                PreferencesUtils.putString(HoraiInitApp.getApplication(), getPrefrenceKey(currentDate, 2), "true");
                updateInfo();
            }
        } catch (Exception e) {
        }
    }

    public void updateInfo() {
        try {
            // Pending messages are removed first, so each slot has at most one message queued
            // after this call.
            handler.removeMessages(CHECK_MESSAGE_1);
            handler.removeMessages(CHECK_MESSAGE_2);
            queueOrderAutoResetConfig = ShopConfigManager.getInstance().getOrderAutoResetConfig();
            firstCheckTime = null;
            secondCheckTime = null;
            currentDate = convert2String(new Date(), DATE_FORMAT_YY_MM_DD);
            Log.e("MakeZeroService", "currentDate=" + currentDate);

            // Only the first two reset times are used. A null or empty array leaves both slots
            // unset.
            if (queueOrderAutoResetConfig.resetTimes != null) {
                if (queueOrderAutoResetConfig.resetTimes.length == 1) {
                    firstCheckTime = queueOrderAutoResetConfig.resetTimes[0];
                } else if (queueOrderAutoResetConfig.resetTimes.length > 1) {
                    firstCheckTime = queueOrderAutoResetConfig.resetTimes[0];
                    secondCheckTime = queueOrderAutoResetConfig.resetTimes[1];
                }
            }
            if (queueOrderAutoResetConfig.autoReset) {
                //如果当前天已经执行了，firstCheckTime和secondCheckTime置空
                if (PreferencesUtils.getString(HoraiInitApp.getApplication(), getPrefrenceKey(currentDate, 1), null) != null) {
                    firstCheckTime = null;
                }
                if (PreferencesUtils.getString(HoraiInitApp.getApplication(), getPrefrenceKey(currentDate, 2), null) != null) {
                    secondCheckTime = null;
                }

                long time1 = -1;
                long time2 = -1;
                if (firstCheckTime != null) {
                    time1 = getGapTime(firstCheckTime);
                    Message message1 = Message.obtain();
                    message1.what = CHECK_MESSAGE_1;
                    message1.obj = currentDate;
                    handler.sendMessageDelayed(message1, time1);
                }
                if (secondCheckTime != null) {
                    time2 = getGapTime(secondCheckTime);
                    // time1 stays -1 when the first slot is unset. A set time never yields less
                    // than 2000, so the delays can only match when both slots are set. For
                    // example, if both times have already passed, both delays clamp to 2000. The
                    // second slot is then marked done instead of firing a second reset.
                    if (time2 != time1) {
                        Message message = Message.obtain();
                        message.what = CHECK_MESSAGE_2;
                        message.obj = currentDate;
                        handler.sendMessageDelayed(message, time2);
                    } else {
                        PreferencesUtils.putString(HoraiInitApp.getApplication(), getPrefrenceKey(currentDate, 2), "true");
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public static String convert2String(Date date, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        String result = null;

        try {
            result = formatter.format(date);
        } catch (Exception e) {
        }

        return result;
    }

    public static Date convert2Date(String dateStr, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Date date = null;

        try {
            // Non-lenient parsing rejects values such as minute 75 instead of rolling them over.
            // Any failure returns null.
            formatter.setLenient(false);
            date = formatter.parse(dateStr);
        } catch (Exception e) {
        }

        return date;
    }

    /**
     * Returns the milliseconds from now until checkTime today. At 09:00, a time of 10:30 gives
     * 5,400,000. A time already passed gives a negative gap, which is raised to 2000 so an
     * unfinished slot fires two seconds later. The result is -1 only for a null time.
     */
    private long getGapTime(String checkTime) {
        long gap = -1;
        if (checkTime == null) {
            //checkTime为空
        } else {
            long checkTimeLong = convert2Date(currentDate + " " + checkTime, DATE_TIME_FORMAT_YYYY_MM_DD_HH).getTime();
            long curTimeLong = new Date().getTime();
            gap = checkTimeLong - curTimeLong;
            if (gap < 2000) {
                //最短延迟 2s
                gap = 2000;
            }
        }
        return gap;
    }


    public void onDestroy() {
        try {
            handler.removeMessages(CHECK_MESSAGE_1);
            handler.removeMessages(CHECK_MESSAGE_2);
            handler.removeMessages(CHECK_MESSAGE_1, null);
            handler.removeMessages(CHECK_MESSAGE_2, null);
            currentDate = "";
            firstCheckTime = "";
            secondCheckTime = "";
        } catch (Exception e) {
        }
    }

}

/*
 * Singleton that carries out queue operations and turns order pushes into new queue entries. Its
 * constructor seeds an ID sequence, registers with AppLifeManager and creates the local queue data
 * provider. onStart then attaches the push listener and registers for order pushes, and onDestroy
 * unregisters the order push. Each push array is filtered to push codes 1, 2 and 5, converted to
 * QueueInfo objects, and sent as one batch to pushNewOrder, whose callback reports the outcome.
 * The four queue actions and createQueue delegate to Kotlin utility functions.
 */
package com.dianping.horai.localservice;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dianping.horai.base.manager.AppLifeManager;
import com.dianping.horai.base.manager.IManagerLife;
import com.dianping.horai.base.model.QueueInfo;
import com.dianping.horai.base.model.TableTypeInfo;
import com.dianping.horai.base.service.push.OnPushListener;
import com.dianping.horai.base.service.push.SharkPushManager;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.base.utils.LogUtilsKt;
import com.dianping.horai.localservice.lan.LocalQueueDataProvider;
import com.dianping.horai.localservice.utils.OnCreateQueueListener;
import com.dianping.horai.localservice.utils.QueueActionUtilsKt;
import com.dianping.horai.localservice.utils.QueueUtilKt;
import com.dianping.horai.localservice.utils.SnowFlakeSequence;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QueueServiceManager implements IQueueService, IManagerLife {

    private static QueueServiceManager instance;
    private SnowFlakeSequence snowFlakeSequence;

    public static QueueServiceManager getInstance() {
        // Locking on the class makes concurrent first calls create a single instance.
        synchronized (QueueServiceManager.class) {
            if (instance == null) {
                instance = new QueueServiceManager();
            }
            return instance;
        }
    }

    public QueueServiceManager() {
        initSnowFlakeSequence();
        AppLifeManager.getInstance().register(this);
        LocalQueueDataProvider.Companion.getInstance();
    }

    /**
     * This is a field initializer, so it is set before the constructor body runs and before
     * onStart can register it.
     */
    private OnPushListener onPushListener = (message, s, pushTime) -> {
        if (message == null || message.length() == 0) {
            return;
        }
        try {
            List<QueueInfo> orders = new ArrayList<>();
            for (int i = 0; i < message.length(); i++) {
                // A non-object element throws ClassCastException, which the catch below handles by
                // dropping the whole batch, including entries already collected.
                JSONObject obj = (JSONObject) message.get(i);
                int pushType = -1;
                if (obj.has("pushCode")) {
                    pushType = obj.getInt("pushCode");
                }
                // A missing pushCode leaves -1, so those entries are skipped along with every code
                // other than 1, 2 and 5.
                if (pushType == 1 || pushType == 2 || pushType == 5) {
                    // 只处理这几类推送，转换为排队信息
                    QueueInfo queueInfo = QueueUtilKt.convertOnlineQueue(obj.has("shopId") ? obj.getInt("shopId") : 0, pushType, obj.has("orderViewId") ? obj.getString("orderViewId") : "", obj.has("tableType") ? obj.getInt("tableType") : 1, obj.has("source") ? obj.getInt("source") : 1, obj.has("peopleCount") ? obj.getInt("peopleCount") : 0, obj.has("phoneNo") ? obj.optString("phoneNo") : "", obj.has("orderRemark") ? obj.optString("orderRemark") : "", obj.has("scanCodeStatus") ? obj.getInt("scanCodeStatus") : 0, obj.has("highPriority") ? obj.getInt("highPriority") : 0);
                    // Missing fields fall back to the defaults above, but an entry without an
                    // orderViewId is dropped.
                    if (queueInfo != null && !TextUtils.isEmpty(queueInfo.orderViewId)) {
                        orders.add(queueInfo);
                    }
                }
            }
            if (orders.size() > 0) {
                // The report uses the first order's ID and the callback's success flag to pick its
                // message; returning null satisfies the Kotlin Unit return type.
                QueueUtilKt.pushNewOrder(orders, (updateData, reqTime) -> {
                    LogUtilsKt.reportQueue(orders.get(0).orderViewId,
                            5,
                            reqTime,
                            pushTime,
                            1,
                            updateData,
                            1,
                            true,
                            updateData ? "推送来的订单push请求成功" : "推送来的订单push请求失败");
                    return null;
                });
            }
        } catch (Exception e) {
            CommonUtilsKt.sendNovaCodeLog(QueueServiceManager.class, "PushError", e);
        }
    };

    private void initSnowFlakeSequence() {
        // Math.random() is below 1, so the seed is 0 to 254: 0.999 * 255 = 254.7 truncates to 254.
        long value = (long) (Math.random() * 255);
        snowFlakeSequence = new SnowFlakeSequence(value);
    }

    public SnowFlakeSequence getSnowFlakeSequence() {
        return snowFlakeSequence;
    }

    @Nullable
    @Override
    public QueueInfo createQueue(TableTypeInfo tableTypeInfo, int peopleCount, String remark, OnCreateQueueListener listener) {
        return QueueUtilKt.generateNewQueueInfo(tableTypeInfo, peopleCount, remark, listener);
    }

    @Override
    public void repastQueue(QueueInfo queueInfo) {
        QueueActionUtilsKt.repastUtil(queueInfo);
    }

    @Override
    public void skipQueue(QueueInfo queueInfo) {
        QueueActionUtilsKt.skipNumberUtil(queueInfo);
    }

    @Override
    public void callQueue(QueueInfo queueInfo) {
        QueueActionUtilsKt.callNumberUtil(queueInfo);
    }

    @Override
    public void revokeQueue(QueueInfo queueInfo) {
        QueueActionUtilsKt.cancelNumberUtil(queueInfo);
    }

    @Override
    public void onStart() {
        // The listener is added under key 100 before order pushes are registered.
        SharkPushManager.Companion.getInstance().addPushListener(100, onPushListener);
        SharkPushManager.Companion.getInstance().registerOrderPush();
    }

    @Override
    public void onDestroy() {
        // Any exception from unregistering is swallowed.
        try {
            SharkPushManager.Companion.getInstance().unRegisterOrderPush();
        } catch (Exception e) {
        }
    }
}

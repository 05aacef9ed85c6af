/*
 * Runs cloud queue-order operations. Each action sends a numeric status code through
 * QCloudOperateManager and forwards the outcome to the caller's optional Result. On success it
 * adjusts the voice announcement queue and refreshes the calling list, and a successful refresh
 * broadcasts call info to TV clients through LocalQueueDataProvider. The singleton registers
 * itself with QCloudOrderStore when first built, so every order-data push rebroadcasts the queue
 * data. An RxJava interval repeats the calling-list refresh every PERIOD seconds while it runs.
 */
package com.dianping.horai.localservice.cloud;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dianping.horai.base.cloud.QCloudOrderStore;
import com.dianping.horai.base.cloud.model.QueueOrderDetailModel;
import com.dianping.horai.base.cloud.model.QueueOrderListModel;
import com.dianping.horai.base.cloud.operate.QCloudOperateManager;
import com.dianping.horai.base.constants.RemoveCloudQueueOrderEvent;
import com.dianping.horai.base.net.Result;
import com.dianping.horai.base.sound.QueueVoicePlayerManager;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.base.utils.LogUtilsKt;
import com.dianping.horai.localservice.lan.LocalQueueDataProvider;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * 远程服服务
 * 排队、叫号
 */
public class QCloudActionManager implements QCloudOrderStore.OnOrderDataReceiveListener {
    private static volatile QCloudActionManager instance;
    /**
     * Seconds between calling-list refreshes; Observable.interval also waits this long before the
     * first tick, so the first refresh comes 60 seconds after the loop starts.
     */
    private final static int PERIOD = 60;
    /**
     * The current polling subscription; it stays null until startCallingListLoop first runs.
     */
    @Nullable
    private Disposable disposable;

    private QCloudActionManager() {
        // Registration happens once, when getInstance first builds the singleton.
        QCloudOrderStore.getInstance().registerDataReceiveListener(this);
    }

    public static QCloudActionManager getInstance() {
        if (instance == null) {
            synchronized (QCloudActionManager.class) {
                if (instance == null) {
                    instance = new QCloudActionManager();
                }
            }
        }
        return instance;
    }

    /**
     * 创建排队
     */
    public void createQueue(int flag, int number, String mobile, String remark, final Result<QueueOrderDetailModel> callback) {
        // The flag, number and mobile are written to the log before the request is sent.
        LogUtilsKt.writeToLogan("log_tag_num_operation", "云版订单-请求-创建订单createQueue：" + flag + " | " + number + " | " + mobile);
        QCloudOperateManager.createQueueOrder(flag, number, mobile, remark, new Result<QueueOrderDetailModel>() {
            @Override
            public void onSuccess(@Nullable QueueOrderDetailModel data) {
                // Every callback in this class is optional; a null callback only skips notifying
                // the caller.
                if (callback != null) {
                    callback.onSuccess(data);
                }
                LogUtilsKt.writeToLogan("log_tag_num_operation", "云版订单-请求createQueue-成功：" + new Gson().toJson(data));
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
                LogUtilsKt.errorLog("log_tag_num_operation_error", "云版订单-请求createQueue-失败：" + code + " | " + msg);
            }
        });
    }


    /**
     * 就餐
     */
    public void repastQueue(final QueueOrderDetailModel queueInfo, final Result<Object> callback) {
        // The caller is notified first, then the order's announcement is removed and the calling
        // list refreshed; on error nothing local changes.
        QCloudOperateManager.updateQueueOrder(5, false, queueInfo, new Result<Object>() {
            @Override
            public void onSuccess(@Nullable Object data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
                // Removing the order's call string keeps the voice player from announcing it
                // again.
                stopCall(queueInfo);
                updateCallingListAndNotifyTV();
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    /**
     * 跳过
     */
    public void skipQueue(final QueueOrderDetailModel queueInfo, final Result<Object> callback) {
        QCloudOperateManager.updateQueueOrder(6, false, queueInfo, new Result<Object>() {
            @Override
            public void onSuccess(@Nullable Object data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
                stopCall(queueInfo);
                updateCallingListAndNotifyTV();
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    /**
     * 取消排队
     */
    public void cancelQueue(final QueueOrderDetailModel queueInfo, final Result<Object> callback) {
        QCloudOperateManager.updateQueueOrder(8, false, queueInfo, new Result<Object>() {
            @Override
            public void onSuccess(@Nullable Object data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
                stopCall(queueInfo);
                updateCallingListAndNotifyTV();
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    /**
     * 放弃
     */
    public void deleteOrder(final QueueOrderDetailModel queueInfo, final Result<Object> callback) {
        QCloudOperateManager.updateQueueOrder(6, false, queueInfo, new Result<Object>() {
            @Override
            public void onSuccess(@Nullable Object data) {
                // Besides the shared success steps, a removal event is posted on the default
                // EventBus when the order has a view id, so subscribers can drop the order.
                LogUtilsKt.debugLog("log_tag_num_operation", "放弃订单成功: " + queueInfo.orderViewId);
                if (callback != null) callback.onSuccess(data);
                stopCall(queueInfo);
                updateCallingListAndNotifyTV();
                if (queueInfo.getOrderViewId() != null)
                    EventBus.getDefault().post(new RemoveCloudQueueOrderEvent(queueInfo.orderViewId));
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                LogUtilsKt.debugLog("log_tag_num_operation", "放弃订单失败. 订单号:  " + queueInfo.orderViewId + "原因：" + msg);
                if (callback != null) callback.onError(code, msg);
            }
        });
    }

    /**
     * 开启叫号轮训
     */
    public void startCallingListLoop() {
        // Disposing the previous subscription keeps repeated starts from stacking several timers.
        if (disposable != null) {
            disposable.dispose();
        }

        QCloudActionManager loop = this;
        // Ticks arrive off the main thread; observeOn moves each refresh onto the Android main
        // thread.
        disposable = Observable.interval(PERIOD, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(l -> loop.updateCallingListAndNotifyTV());
    }


    /**
     * 结束叫号轮训
     */
    public void stopCallingListLoop() {
        // Only disposes; the field keeps the disposed subscription until the next start replaces
        // it.
        if (disposable != null) {
            disposable.dispose();
        }
    }


    /**
     * 更新叫号列表 并 通知TV端
     */
    public void updateCallingListAndNotifyTV() {
        // The TV broadcast happens only when the refresh succeeds. Errors are ignored, so clients
        // keep the old call info until a later refresh succeeds.
        QCloudOrderStore.getInstance().refreshCallingList(new Result<List<QueueOrderDetailModel>>() {

            @Override
            public void onSuccess(@Nullable List<QueueOrderDetailModel> data) {
                //通知TV端
                LocalQueueDataProvider.Companion.getInstance().broadcastQueueCallInfo();
            }

            @Override
            public void onError(int code, @Nullable String msg) {

            }
        });
    }


    public void updateQueueInfo() {
        // Starts a queue-list refresh in the store with no callback; results arrive through the
        // store's listeners, including onOrderDataReceive.
        QCloudOrderStore.getInstance().refreshQueueList();
    }


    /**
     * 叫号
     */
    public void callQueue(QueueOrderDetailModel queueInfo, Result<Object> callback) {
        // Unlike the other actions, success enqueues the announcement through startCall instead of
        // removing it.
        QCloudOperateManager.updateQueueOrder(4,
                false, queueInfo, new Result<Object>() {
                    @Override
                    public void onSuccess(@Nullable Object data) {
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                        startCall(queueInfo);
                        updateCallingListAndNotifyTV();
                    }

                    @Override
                    public void onError(int code, @Nullable String msg) {
                        if (callback != null) {
                            callback.onError(code, msg);
                        }
                    }
                });
    }

    /**
     * 开始播叫号语音
     */
    public void startCall(QueueOrderDetailModel queueInfo) {
        String callString = getCallString(queueInfo);
        // When no call string can be built, nothing is queued; stopCall applies the same guard
        // before removing.
        if (!TextUtils.isEmpty(callString)) {
            QueueVoicePlayerManager.getInstance().addQueue(callString);
        }
    }

    /**
     * 停止播语音
     */
    public void stopCall(QueueOrderDetailModel queueInfo) {
        String callString = getCallString(queueInfo);
        if (!TextUtils.isEmpty(callString)) {
            QueueVoicePlayerManager.getInstance().remove(callString);
        }
    }

    /**
     * 撤销
     */
    public void revokeQueue(QueueOrderDetailModel queueInfo, final Result<Object> callback) {
        // Revoke passes true as the second argument, unlike the other updates, and leaves the
        // voice queue untouched.
        QCloudOperateManager.updateQueueOrder(3, true, queueInfo, new Result<Object>() {
            @Override
            public void onSuccess(@Nullable Object data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
                updateCallingListAndNotifyTV();
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    public void resetQueue(final Result<Object> result) {
        // Delegates straight to QCloudOperateManager; no refresh or broadcast follows here.
        QCloudOperateManager.clearQueue(result);
    }

    //region private method

    @Nullable
    private String getCallString(QueueOrderDetailModel queueInfo) {
        // Builds the spoken string from queueNo. When queueNo is empty, it is rebuilt from
        // tableTypeFlag plus the formatted number and written back into the order, so the caller's
        // object is changed. An empty flag or a number of 0 gives null.
        String queueNo = queueInfo.queueNo;
        if (queueNo == null || TextUtils.isEmpty(queueNo)) {
            if (TextUtils.isEmpty(queueInfo.tableTypeFlag) || queueInfo.no == 0) {
                return null;
            }

            queueNo = queueInfo.tableTypeFlag + CommonUtilsKt.numberFormat(queueInfo.no);
            queueInfo.queueNo = queueNo;
        }

        StringBuilder builder = new StringBuilder();

        // The pattern matches a non-digit prefix followed only by digits to the end. For "AB12"
        // the groups are "AB" and "12", giving "AB!1!2!": the prefix stays one token and each
        // digit becomes its own token.
        Pattern pattern = Pattern.compile("^([^0-9]+)([0-9]+)$");
        Matcher matcher = pattern.matcher(queueNo);
        if (matcher.find()) {
            String flag = matcher.group(1);
            String no = matcher.group(2);

            builder.append(flag);
            builder.append("!");

            for (char item : no.toCharArray()) {
                builder.append(item);
                builder.append("!");
            }
        } else {
            // Any other form is split per character: "12" gives "1!2!" and "A1B" gives "A!1!B!".
            for (char item : queueNo.toCharArray()) {
                builder.append(item);
                builder.append("!");
            }
        }
        return builder.toString();
    }

    //endregion


    @Override
    public void onOrderDataReceive(int type, @Nullable QueueOrderListModel data) {
        // The type and data arguments are ignored; every notification rebroadcasts the full queue
        // data.
        LocalQueueDataProvider.Companion.getInstance().broadcastQueueData();
    }
}

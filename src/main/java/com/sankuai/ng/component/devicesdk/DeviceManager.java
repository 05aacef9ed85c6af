/*
 * Talks to the cloud device service: it registers the device to get a deviceId, binds it to a POI,
 * syncs device info and then runs a periodic heartbeat, persisting each returned id through
 * DeviceSdkConfig and FileManager. Requests are built from the ISdkEnvironment held by
 * BaseDeviceSdkHelper. All of them except heartbeats pass through its scheduler transformer and a
 * RetryWithDelay retry. A successful bindPoi calls syncDeviceInfo; a failed sync always starts
 * startPingAlive, and a successful one does so when the server asks for it. Each timer tick sends
 * pingAlive, which may stop or reschedule the timer and shifts a success or failure bit into
 * mConnectivity. The singleton's disposables let stopSyncInfoAndHeartBeat and stopPingAlive cancel
 * this chain.
 */
package com.sankuai.ng.component.devicesdk;

import com.sankuai.ng.common.log.LogHelper;
import com.sankuai.ng.common.network.ApiResponse;
import com.sankuai.ng.common.network.NetworkManager;
import com.sankuai.ng.common.network.exception.ApiException;
import com.sankuai.ng.common.network.rx.ErpObservableObserver;
import com.sankuai.ng.common.network.rx.ErpObservableTransformer;
import com.sankuai.ng.component.devicesdk.bean.HeartBeatRequestBean;
import com.sankuai.ng.component.devicesdk.bean.HeartBeatResponseBean;
import com.sankuai.ng.component.devicesdk.bean.RegisterAppRequestBean;
import com.sankuai.ng.component.devicesdk.bean.RegisterDeviceRequestBean;
import com.sankuai.ng.component.devicesdk.bean.RegisterDeviceResponseBean;
import com.sankuai.ng.component.devicesdk.bean.ResultResponseBean;
import com.sankuai.ng.component.devicesdk.bean.SyncDeviceInfoRequestBean;
import com.sankuai.ng.component.devicesdk.bean.SyncDeviceInfoResponseBean;
import com.sankuai.ng.component.devicesdk.callback.DeviceRegisterCallback;
import com.sankuai.ng.component.devicesdk.callback.DxMappingIdCallback;
import com.sankuai.ng.component.devicesdk.callback.PoiBindCallback;
import com.sankuai.ng.component.devicesdk.callback.PoiUnBindCallback;
import com.sankuai.ng.component.devicesdk.env.ISdkEnvironment;
import com.sankuai.ng.component.devicesdk.net.api.CloudApiService;
import com.sankuai.ng.component.devicesdk.net.base.CommonCode;
import com.sankuai.ng.component.devicesdk.net.transformer.ErrorTransformer;
import com.sankuai.ng.component.devicesdk.util.FileManager;
import com.sankuai.ng.component.devicesdk.util.RetryWithDelay;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * 设备管理器
 */
class DeviceManager {

    private static final String TAG = "DeviceManager";

    /**
     * Kept so stopSyncInfoAndHeartBeat can cancel a pending sync, whose result would otherwise
     * start the heartbeat again.
     */
    private Disposable mSyncInfoDisposable;
    /**
     * Holds only the most recent heartbeat request, because each pingAlive subscription overwrites
     * it.
     */
    private Disposable mHeartBeatDisposable;
    /**
     * The interval timer that drives pingAlive. startPingAlive replaces it and stopPingAlive
     * disposes it.
     */
    private Disposable mPollingDisposable;

    /**
     * Reused for every heartbeat; see getHeartBeatReq.
     */
    private HeartBeatRequestBean mHeartBeatRequestBean;

    /**
     * True after a successful heartbeat; false after a failed one or after any stop.
     */
    private static boolean mIsOnline;
    /**
     * Set by startPingAlive and cleared by stopPingAlive, so it shows whether the timer is
     * scheduled, not whether pings succeed.
     */
    private static boolean mIsHeartBeating;

    /**
     * 心跳网络状态，表示最近n次心跳的网络连通性
     */
    public static int mConnectivity = -1;

    /**
     * 网络最大链接重试次数，重试n次
     */
    private static final int NET_MAX_RETRY_COUNT = 2;

    /**
     * 网络最大链接重试时间间隔
     */
    private static final int NET_RETRY_DELAY_TIME = 50;

    /**
     * Fallback heartbeat period in seconds, used when syncDeviceInfo fails.
     */
    private static final int DEFAULT_PING_ALIVE_DELAY_TIME = 10;

    private DeviceManager() {
    }

    /**
     * Holder idiom: the JVM creates INSTANCE only when getInstance first touches this class, and
     * class initialization is thread-safe.
     */
    private static class DeviceManagerHolder {
        private static final DeviceManager INSTANCE = new DeviceManager();
    }

    public static DeviceManager getInstance() {
        return DeviceManagerHolder.INSTANCE;
    }

    /**
     * 绑定设备与门店的关系
     *
     * @param isForce           是否强制绑定
     */
    public void bindPoi(int deviceId, final int poiId, boolean isForce, final PoiBindCallback callback) {
        LogHelper.m(TAG, "[bindPoi] deviceId:" + deviceId + " poiId:" + poiId + " isForce:" + isForce);
        ISdkEnvironment helper = BaseDeviceSdkHelper.getSdkEnvironment();
        // poiId is not part of the request; it is only stored locally after the server accepts the
        // binding.
        RegisterAppRequestBean registerAppRequestBean = new RegisterAppRequestBean(deviceId, helper.getAppCode(), helper.getBrand(), helper.getChannel(),
                isForce, helper.getIp(), helper.isMasterPos());
        // The bind call uses ErrorTransformer and observes the whole ApiResponse, unlike the other
        // calls. This lets onNext still read the error code for the already-bound case.
        NetworkManager.getService(CloudApiService.class).bindPoi(registerAppRequestBean)
                .compose(ErrorTransformer.handleResult())
                .compose(BaseDeviceSdkHelper.getSchedulerTransform())
                .retryWhen(new RetryWithDelay(NET_MAX_RETRY_COUNT, NET_RETRY_DELAY_TIME))
                .subscribe(new ErpObservableObserver<ApiResponse<ResultResponseBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    // On POI_HAD_BIND nothing is persisted and sync does not start; the only
                    // effect is the onForceBindPoi call.
                    @Override
                    public void onNext(ApiResponse<ResultResponseBean> baseResponse) {
                        // 服务端要求强制绑定门店
                        if (CommonCode.POI_HAD_BIND == baseResponse.getErrorCode()) {
                            LogHelper.m(TAG, "[bindPoi onFailure] 需要强制绑定门店信息, msg:" + baseResponse.getErrorMsg());
                            if (callback != null) {
                                callback.onForceBindPoi(baseResponse.getErrorMsg());
                            }
                            return;
                        }
                        LogHelper.m(TAG, "[bindPoi onSuccess]");
                        // The success flag and the POI id, in memory and in storage, are written
                        // before onSuccess, so a callback that reads DeviceSdkConfig sees the new
                        // POI id.
                        FileManager.put("isSuccessExecBindPoiAction", true);
                        DeviceSdkConfig.setBindPoiId(poiId);
                        FileManager.put("bindPoiId", poiId);
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        // Within this class, a successful bind is the only place that starts
                        // syncDeviceInfo, and through it the heartbeat.
                        syncDeviceInfo();
                    }

                    @Override
                    public void onError(ApiException e) {
                        // Both the cached and the stored deviceId are dropped, because getDeviceId
                        // would otherwise reload the stored one. The next getDeviceId therefore
                        // returns 0.
                        LogHelper.m(TAG, "[bindPoi onFailure]", e);
                        FileManager.remove("deviceId");
                        DeviceSdkConfig.setDeviceId(0);
                        if (callback != null) {
                            callback.onFailure(e);
                        }
                    }
                });
    }

    /**
     * 设备注册，获取deviceId并持久化存储。
     */
    public void registerDevice(String unionId, DeviceRegisterCallback deviceIdReadyCallback) {
        LogHelper.m(TAG, "[registerDevice]");
        ISdkEnvironment helper = BaseDeviceSdkHelper.getSdkEnvironment();
        RegisterDeviceRequestBean registerDeviceRequestBean = new RegisterDeviceRequestBean(unionId,
                helper.getOs(), helper.getOsType(), helper.getModel(), helper.getSn());
        NetworkManager.getService(CloudApiService.class).registerDevice(registerDeviceRequestBean)
                .compose(ErpObservableTransformer.handleResult())
                .compose(BaseDeviceSdkHelper.getSchedulerTransform())
                .retryWhen(new RetryWithDelay(NET_MAX_RETRY_COUNT, NET_RETRY_DELAY_TIME))
                .subscribe(new ErpObservableObserver<RegisterDeviceResponseBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(RegisterDeviceResponseBean baseResponse) {
                        // A null body is turned into an ApiException and routed through this
                        // observer's own onError, so the caller gets onFailure and never an empty
                        // deviceId.
                        if (baseResponse == null) {
                            onError(ApiException.builder(new Throwable("[registerDevice onSuccess], onSuccess, but baseResponse is null")));
                            return;
                        }
                        LogHelper.m(TAG, "[registerDevice onSuccess] get deviceId by cloue api : " + baseResponse.getDeviceId());
                        DeviceSdkConfig.setDeviceId(baseResponse.getDeviceId());
                        FileManager.put("deviceId", baseResponse.getDeviceId());
                        if (deviceIdReadyCallback != null) {
                            deviceIdReadyCallback.onDeviceIdReady(baseResponse.getDeviceId());
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        LogHelper.m(TAG, "[registerDevice onFailure]", e);
                        if (deviceIdReadyCallback != null) {
                            deviceIdReadyCallback.onFailure(e);
                        }
                    }
                });
    }

    /**
     * 解绑设备信息与门店信息的关系
     */
    public void unbindPoi(final PoiUnBindCallback callback) {
        // Sends the deviceId from DeviceSdkConfig, which comes from storage when the cache holds
        // 0.
        LogHelper.m(TAG, "[unbindPoi]");
        ISdkEnvironment helper = BaseDeviceSdkHelper.getSdkEnvironment();
        NetworkManager.getService(CloudApiService.class).unbindPoi(DeviceSdkConfig.getDeviceId(), helper.getAppCode())
                .compose(ErpObservableTransformer.handleResult())
                .compose(BaseDeviceSdkHelper.getSchedulerTransform())
                .retryWhen(new RetryWithDelay(NET_MAX_RETRY_COUNT, NET_RETRY_DELAY_TIME))
                .subscribe(new ErpObservableObserver<ResultResponseBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ResultResponseBean baseResponse) {
                        // On success, the same ids that removeBindPoiId clears are cleared here in
                        // memory and storage, and the heartbeat stops. The
                        // isSuccessExecBindPoiAction flag is left unchanged.
                        LogHelper.m(TAG, "[unbindPoi] unbind success");
                        FileManager.remove("bindPoiId");
                        DeviceSdkConfig.setBindPoiId(0);
                        FileManager.remove("deviceId");
                        DeviceSdkConfig.setDeviceId(0);
                        FileManager.remove("dxMappingId");
                        DeviceSdkConfig.setDxMappingId("");
                        stopPingAlive();
                        if (callback != null) {
                            callback.onUnBindSuccess();
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        // On failure nothing local is cleared, so the device keeps its binding
                        // data.
                        LogHelper.m(TAG, "[unbindPoi]", e);
                        if (callback != null) {
                            callback.onFailure(e);
                        }
                    }
                });
    }

    /**
     * 同步设备信息&开启心跳，bindPoi上报成功之后调用。
     */
    public void syncDeviceInfo() {
        // Sends unionId and deviceId from DeviceSdkConfig. If registration never stored a
        // deviceId, the request carries 0.
        LogHelper.m(TAG, "[syncDeviceInfo]");
        ISdkEnvironment helper = BaseDeviceSdkHelper.getSdkEnvironment();
        SyncDeviceInfoRequestBean requestBean = new SyncDeviceInfoRequestBean(DeviceSdkConfig.getUnionId(), DeviceSdkConfig.getDeviceId(),
                helper.getAppCode(), helper.getOs(), helper.getIp(), helper.isMasterPos());
        NetworkManager.getService(CloudApiService.class).syncDeviceInfo(requestBean)
                .compose(ErpObservableTransformer.handleResult())
                .compose(BaseDeviceSdkHelper.getSchedulerTransform())
                .retryWhen(new RetryWithDelay(NET_MAX_RETRY_COUNT, NET_RETRY_DELAY_TIME))
                .subscribe(new ErpObservableObserver<SyncDeviceInfoResponseBean>() {
                    // Kept so stopSyncInfoAndHeartBeat can dispose this request.
                    @Override
                    public void onSubscribe(Disposable d) {
                        mSyncInfoDisposable = d;
                    }

                    @Override
                    public void onNext(SyncDeviceInfoResponseBean responseBody) {
                        LogHelper.m(TAG, "[syncDeviceInfo onSuccess], heartBeat:" + responseBody.isHeartbeat() + " , delay:" + responseBody.getDelay());
                        if (responseBody != null) {
                            // The heartbeat starts here only when the server enables it with a
                            // positive delay in seconds; otherwise this call does not start one.
                            if (responseBody.isHeartbeat() && responseBody.getDelay() > 0) {
                                startPingAlive(responseBody.getDelay());
                            }
                            // The mapping id is stored before the callback fires, so
                            // DeviceSdkConfig.getDxMappingId already returns it inside the
                            // callback.
                            FileManager.put("dxMappingId", responseBody.getDxMappingId());
                            DeviceSdkConfig.setDxMappingId(responseBody.getDxMappingId());
                            DxMappingIdCallback callback = BaseDeviceSdkHelper.getDxMappingIdCallback();
                            if (callback != null) {
                                callback.onDxMappingIdReady(responseBody.getDxMappingId());
                            }
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        // A failed sync still starts the heartbeat, using the 10-second default.
                        LogHelper.m(TAG, "[syncDeviceInfo onFailure]", e);
                        startPingAlive(DEFAULT_PING_ALIVE_DELAY_TIME);
                    }
                });
    }

    /**
     * Calls stopPingAlive first so only one timer runs. mIsHeartBeating must be set after that
     * call, because stopPingAlive clears it. Flowable.interval waits one full interval before the
     * first tick: with interval 30, the first ping goes out after 30 seconds and then every 30
     * seconds on an io thread.
     */
    private void startPingAlive(final int interval) {
        LogHelper.m(TAG, "[startPingAlive] interval : " + interval);
        stopPingAlive();
        mIsHeartBeating = true;
        mPollingDisposable = Flowable.interval(interval, TimeUnit.SECONDS)
                .onBackpressureBuffer(1).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        pingAlive(interval);
                    }
                });
    }

    /**
     * Unlike the other calls, this has no scheduler transformer and no retry, so a failed request
     * counts at once as a 0 bit. Each tick sends a new request without waiting for the previous
     * one.
     */
    private void pingAlive(final int interval) {
        NetworkManager.getService(CloudApiService.class).pingAlive(getHeartBeatReq())
                .compose(ErpObservableTransformer.handleResult())
                .subscribe(new ErpObservableObserver<HeartBeatResponseBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mHeartBeatDisposable = d;
                    }

                    @Override
                    public void onNext(HeartBeatResponseBean rspBean) {
                        // The server reply drives the schedule. A period of 0 or less stops the
                        // heartbeat. A different period restarts the timer: with interval 10 and
                        // periodSecond 30, pings move to every 30 seconds. An equal value leaves
                        // the timer running.
                        if (rspBean != null) {
                            if (rspBean.getPeriodSecond() <= 0) {
                                LogHelper.m(TAG, "[pingAlive onSuccess] stop pingAlive, periodSecond : " + rspBean.getPeriodSecond());
                                stopPingAlive();
                            } else if (interval != rspBean.getPeriodSecond()) {
                                LogHelper.m(TAG, "[pingAlive onSuccess] interval change, periodSecond : " + rspBean.getPeriodSecond());
                                startPingAlive(rspBean.getPeriodSecond());
                            }
                        }
                        // A success shifts in a 1 bit: starting from -1, one failure then one
                        // success gives ...11101. The listener receives this raw mask.
                        mIsOnline = true;
                        mConnectivity = (mConnectivity << 1) | 1;
                        if (BaseDeviceSdkHelper.getHeartBeatListener() != null) {
                            BaseDeviceSdkHelper.getHeartBeatListener().onTick(mConnectivity);
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        // A failure shifts in a 0 bit and the oldest bit falls off the top, so
                        // getNetworkStatus counts it in its window.
                        mIsOnline = false;
                        mConnectivity = mConnectivity << 1;
                        if (BaseDeviceSdkHelper.getHeartBeatListener() != null) {
                            BaseDeviceSdkHelper.getHeartBeatListener().onTick(mConnectivity);
                        }
                        LogHelper.d(TAG, "[pingAlive onFailure]" + e.getMessage());
                    }
                });
    }

    /**
     * One bean is reused, and deviceId and appCode are refreshed on every call, so a new
     * registration takes effect on the next ping.
     */
    private HeartBeatRequestBean getHeartBeatReq() {
        if (mHeartBeatRequestBean == null) {
            mHeartBeatRequestBean = new HeartBeatRequestBean();
        }
        mHeartBeatRequestBean.setDeviceId(DeviceSdkConfig.getDeviceId());
        mHeartBeatRequestBean.setAppCode(BaseDeviceSdkHelper.getSdkEnvironment().getAppCode());
        return mHeartBeatRequestBean;
    }

    /**
     * The sync is disposed first so its pending result cannot restart the heartbeat right after
     * stopPingAlive.
     */
    public void stopSyncInfoAndHeartBeat() {
        LogHelper.m(TAG, "[stopSyncInfoAndHeartBeat]");
        if (mSyncInfoDisposable != null && !mSyncInfoDisposable.isDisposed()) {
            mSyncInfoDisposable.dispose();
        }
        stopPingAlive();
        mIsOnline = false;
    }

    /**
     * Disposes the timer and the latest in-flight ping; mConnectivity keeps its history.
     */
    public void stopPingAlive() {
        LogHelper.m(TAG, "[stopPingAlive]");
        if (mPollingDisposable != null && !mPollingDisposable.isDisposed()) {
            mPollingDisposable.dispose();
        }
        if (mHeartBeatDisposable != null && !mHeartBeatDisposable.isDisposed()) {
            mHeartBeatDisposable.dispose();
        }
        mIsOnline = false;
        mIsHeartBeating = false;
    }

    public boolean isOnline() {
        return mIsOnline;
    }

    public static boolean isHeartBeating() {
        return mIsHeartBeating;
    }

}

/*
 * Entry point of the Android device SDK, and init must run before anything else. init stores the
 * application context and environment, registers the SharedPreferences store and the device-info
 * implementation with their factories, and installs the Android scheduler transform.
 * getUnionIdForInit and registerDevice return a cached union id when there is one. Otherwise they
 * ask OneIdHandler for one, fall back to DeviceInfoUtil's locally derived id, and persist the
 * result. bindPoi either short-circuits when the stored POI matches, or clears the stored ids and
 * chains union id, then device registration, then the inherited four-argument bindPoi.
 */
package com.sankuai.ng.component.devicesdk.android;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.common.unionid.oneid.OneIdHandler;
import com.meituan.android.common.unionid.oneid.cache.IOneIdCallback;
import com.sankuai.ng.common.log.LogHelper;
import com.sankuai.ng.common.network.exception.ApiException;
import com.sankuai.ng.component.devicesdk.BaseDeviceSdkHelper;
import com.sankuai.ng.component.devicesdk.DeviceSdkConfig;
import com.sankuai.ng.component.devicesdk.android.net.AndroidSchedulerTransform;
import com.sankuai.ng.component.devicesdk.android.util.DeviceInfoUtil;
import com.sankuai.ng.component.devicesdk.android.util.DeviceSpUtil;
import com.sankuai.ng.component.devicesdk.callback.DeviceRegisterCallback;
import com.sankuai.ng.component.devicesdk.callback.PoiBindCallback;
import com.sankuai.ng.component.devicesdk.callback.UnionIdCallback;
import com.sankuai.ng.component.devicesdk.env.ISdkEnvironment;
import com.sankuai.ng.component.devicesdk.factory.DeviceInfoManagerFactory;
import com.sankuai.ng.component.devicesdk.factory.FileManagerFactory;
import com.sankuai.ng.component.devicesdk.util.FileManager;

/**
 * SDK API 入口
 *
 */
public class DeviceSdkHelper extends BaseDeviceSdkHelper {

    private static final String TAG = "DeviceSdkHelper";
    /**
     * Null until init runs; getContext throws while it is still null.
     */
    private static Context mApplicationContext;

    /**
     * SDK 初始化
     *
     * @param context 上下文
     */
    public static void init(Context context, ISdkEnvironment sdkEnvironment) {
        LogHelper.m(TAG, "[init] 初始化设备SDK");
        if (context == null) {
            throw new IllegalArgumentException("DeviceSdkHelper [init] context is null !");
        }
        if (sdkEnvironment == null) {
            throw new IllegalArgumentException("DeviceSdkHelper [init] sdkEnvironment is null !");
        }
        // The application context is kept rather than the caller's context, so a static field does
        // not pin an Activity.
        mApplicationContext = context.getApplicationContext();
        mSdkEnvironment = sdkEnvironment;
        // The store is registered here, so init has to run before any union id is requested,
        // because requestUnionId persists through FileManager.
        FileManagerFactory.register(DeviceSpUtil.getInstance(context));
        DeviceInfoManagerFactory.register(DeviceInfoUtil.getInstance());

        //init scheduler
        setSchedulerTransform(new AndroidSchedulerTransform<>());
    }


    /**
     * Both requestUnionId and DeviceInfoUtil.getLocalUnionId depend on this call, so it throws
     * IllegalArgumentException if init has not run yet.
     */
    public static Context getContext(){
        if (mApplicationContext == null) {
            throw new IllegalArgumentException("please first invoke DeviceSdkHelper.init() !!!");
        }
        return mApplicationContext;
    }

    /**
     * 返回保存的 UnionId
     * 如果没有保存，就通过 UnionId SDK 获取，或者计算一个设备 ID
     */
    public static void getUnionIdForInit(UnionIdCallback callback) {
        LogHelper.m(TAG, "[getUnionIdForInit]");
        String unionId = DeviceSdkConfig.getUnionId();
        // An empty cached id starts an asynchronous request, and the callback then fires from the
        // OneIdHandler callback. A cached id instead calls back immediately on the caller's
        // thread.
        if (TextUtils.isEmpty(unionId)) {
            requestUnionId(callback);
        } else {
            LogHelper.m(TAG, "[getUnionIdForInit] get unionId from sp, unionId:" + unionId);
            if (callback != null) {
                callback.onUnionIdReady(unionId);
            }
        }
    }

    /**
     * 获取缓存中的 UnionId
     */
    public static String getCachedUnionId() {
        return DeviceSdkConfig.getUnionId();
    }

    /**
     * 通过 UnionId SDK 获取 UnionId
     */
    private static void requestUnionId(final UnionIdCallback callback) {
        LogHelper.m(TAG, "[requestUnionId]申请unionId");
        OneIdHandler oneIdHandler = OneIdHandler.getInstance(getContext());
        // The handler is initialised on every request before getOneId is called.
        oneIdHandler.init();
        oneIdHandler.getOneId(new IOneIdCallback() {
            @Override
            public void call(String oneId) {
                // A null or empty id from the union id SDK is replaced by a hash of local device
                // identifiers, so the callback always receives the value that gets stored.
                if (TextUtils.isEmpty(oneId)) {
                    oneId = DeviceInfoUtil.getInstance().getLocalUnionId();
                    LogHelper.m(TAG, "[requestUnionId] get unionId from deviceInfoUtil, oneId:" + oneId);
                } else {
                    LogHelper.m(TAG, "[requestUnionId] get unionId from UnionID SDK, oneId:" + oneId);
                }
                // The id is both set in the in-memory config and persisted under "unionId", so
                // later calls take the cached branch and skip another request.
                DeviceSdkConfig.setUnionId(oneId);
                FileManager.put("unionId", oneId);
                if (callback != null) {
                    callback.onUnionIdReady(oneId);
                }
            }
        });
    }

    /**
     * 绑定 POI
     */
    public static void bindPoi(final int poiId, final PoiBindCallback callback) {
        bindPoi(poiId, false, callback);
    }

    /**
     * 强制绑定 POI
     */
    public static void forceBindPoi(final int poiId, final PoiBindCallback callback) {
        bindPoi(poiId, true, callback);
    }

    /**
     * 绑定 POI
     */
    private static void bindPoi(final int poiId, final boolean isForce, final PoiBindCallback callback) {
        LogHelper.m(TAG, "[bindPoi] poiId:" + poiId + " isForce:" + isForce);
        final int bindPoiId = DeviceSdkConfig.getBindPoiId();
        // 如果 POI ID 没有改变，直接回调成功并同步设备信息
        if (bindPoiId != 0 && bindPoiId == poiId) {
            LogHelper.m(TAG, "[bindPoi] get bindPoiId from sp, bindPoiId:" + bindPoiId);
            FileManager.put("isSuccessExecBindPoiAction", false);
            if (callback != null) {
                callback.onSuccess();
            }
            // Device info is synced only after the caller has already been told about success.
            syncDeviceInfo();
        } else {
            // 先清空之前的 POI ID 和 device ID
            FileManager.remove("bindPoiId");
            DeviceSdkConfig.setBindPoiId(0);
            FileManager.remove("deviceId");
            DeviceSdkConfig.setDeviceId(0);

            // 去注册设备
            registerDevice(new DeviceRegisterCallback() {
                @Override
                public void onDeviceIdReady(int deviceId) {
                    // The freshly registered device id is passed on to the inherited four-argument
                    // bindPoi, together with the original POI and force flag.
                    bindPoi(deviceId, poiId, isForce, callback);
                }

                @Override
                public void onFailure(ApiException exception) {
                    if (callback != null) {
                        callback.onFailure(exception);
                    }
                }
            });
        }
    }

    /**
     * 获取 UnionId，之后注册设备
     */
    private static void registerDevice(final DeviceRegisterCallback callback) {
        LogHelper.m(TAG, "[registerDevice]");
        String unionId = DeviceSdkConfig.getUnionId();
        // Registration needs a union id, so an empty cache first goes through requestUnionId,
        // which also persists the new id before registration continues.
        if (TextUtils.isEmpty(unionId)) {
            requestUnionId(new UnionIdCallback() {
                @Override
                public void onUnionIdReady(String unionId) {
                    registerDevice(unionId, callback);
                }
            });
        } else {
            LogHelper.m(TAG, "[registerDevice] get unionId from sp, unionId:" + unionId);
            registerDevice(unionId, callback);
        }
    }

}

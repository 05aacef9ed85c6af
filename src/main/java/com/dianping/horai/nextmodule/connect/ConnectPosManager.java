/*
 * Keeps this device's link to a local cash-register server, whose address is stored through
 * LocalServerUtil, and holds the result as the single `deviceInfo` field: non-null means
 * connected. A connect chain first binds the shop when no device id is assigned, then starts a
 * heartbeat or checks the server, then runs `serial` over steps that check the stored IP, fetch
 * and validate the server's info (which sets `deviceInfo`), and push the login to the server.
 * Login and app-start callbacks from AppLifeManager start this chain on their own. The remaining
 * public methods are one-shot table and order requests against the stored IP; they move work to a
 * single background thread and deliver results on the main thread.
 */
package com.dianping.horai.nextmodule.connect;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.horai.base.manager.AppLifeManager;
import com.dianping.horai.base.manager.HoraiAccountManager;
import com.dianping.horai.base.manager.IAccountLife;
import com.dianping.horai.base.manager.IManagerLife;
import com.dianping.horai.base.manager.SingleBackService;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.model.AccountInfo;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.nextmodule.NextBaseInfoProvider;
import com.dianping.horai.nextmodule.connect.exception.ConnectionException;
import com.dianping.horai.nextmodule.connect.rx.RxErrorTransformer;
import com.dianping.horai.nextmodule.model.AcceptOrderReq;
import com.dianping.horai.nextmodule.model.AcceptOrderResp;
import com.dianping.horai.nextmodule.model.AreaTableList;
import com.dianping.horai.nextmodule.model.DeviceInfo;
import com.dianping.horai.nextmodule.model.DeviceInfoTO;
import com.dianping.horai.nextmodule.model.OpenTableTradeReq;
import com.dianping.horai.nextmodule.model.RejectOrderReq;
import com.dianping.horai.nextmodule.model.RejectOrderResp;
import com.dianping.horai.nextmodule.model.TableComboTO;
import com.dianping.horai.nextmodule.model.UserTO;
import com.dianping.horai.nextmodule.util.AccountHelper;
import com.dianping.horai.nextmodule.util.LocalServerUtil;
import com.dianping.horai.nextmodule.util.Retry;
import com.meituan.epassport.modules.login.model.AccountSavingInfo;
import com.meituan.epassport.utils.BizPersistUtil;
import com.sankuai.ng.common.network.ApiResponse;
import com.sankuai.ng.common.network.HttpBuilder;
import com.sankuai.ng.common.utils.ApplicationHelper;
import com.sankuai.ng.component.devicesdk.DeviceSdkConfig;
import com.sankuai.ng.component.devicesdk.android.DeviceSdkHelper;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

public class ConnectPosManager implements IManagerLife, IAccountLife {
    /**
     * Created eagerly, so the constructor's lifecycle registration runs when the class is first
     * used, before any getInstance caller gets the object.
     */
    private static final ConnectPosManager INSTANCE = new ConnectPosManager();
    private static final String TAG = "ConnectPosManager";
    /**
     * Connection state shared by all callers. It is set only in queryLocalServerInfoTask and
     * cleared by disconnect, onLogout and a completed logout call.
     */
    private DeviceInfo deviceInfo;
    /**
     * Drives the retryWhen in reConnect; one instance is shared by every reConnect subscription.
     */
    private final Retry allRetry = new Retry("all connect retry", 100);

    private ConnectPosManager() {
        AppLifeManager.getInstance().register(this);
        AppLifeManager.getInstance().registerAccount(this);
    }

    public static ConnectPosManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void onStart() {
        // onStart and onLogin do the same thing: they reconnect from the saved IP, but only for an
        // RMS login.
        if (!HoraiAccountManager.getInstance().isRmsLogin()) {
            return;
        }
        autoConnectByHistory();
    }

    @Override
    public void onLogin(AccountInfo accountInfo) {
        if (!HoraiAccountManager.getInstance().isRmsLogin()) {
            return;
        }
        autoConnectByHistory();
    }

    @Override
    public void onLogout() {
        if (!HoraiAccountManager.getInstance().isRmsLogin()) {
            return;
        }
        // Drops the bound shop id before clearing the state, so the next bindPoi finds no device
        // id and binds again if DeviceSdkConfig reports 0.
        DeviceSdkHelper.removeBindPoiId();
        if(isConnect()) {
            disconnect();
        }
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void disconnect() {
        // Only forgets local state; no request reaches the server, unlike logout().
        deviceInfo = null;
    }

    public boolean isConnect() {
        return deviceInfo != null;
    }

    @Override
    public void onDestroy() {
    }

    public void autoConnectByHistory() {
        // Both the RMS login and the shop setting for connecting to a master register must hold,
        // or nothing is attempted.
        if (!HoraiAccountManager.getInstance().isRmsLogin() || !ShopConfigManager.getInstance().isConnectMasterPos()) {
            return;
        }
        // With no saved IP there is nothing to reconnect to, so the chain is not built at all.
        if (!TextUtils.isEmpty(LocalServerUtil.getLocalServerIP())) {
            // The subscriber ignores every event, so a failed auto-connect is silent here. It
            // still reaches the code log through startConnect's doOnError.
            ConnectPosManager.getInstance().startConnect(false)
                    .subscribeOn(SingleBackService.singleThread()).subscribe(new Subscriber<Object>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(Object result) {

                }
            });
        }
    }

    /**
     * 获取本地服务信息
     */
    public Observable<DeviceInfo> rxConnect() {
        // The stored IP is read when this method is called, not when the Observable is subscribed.
        // A later saveLocalServerIP does not affect an Observable built earlier.
        return rxConnect(LocalServerUtil.getLocalServerIP(), false);
    }

    /**
     * 获取本地服务信息
     */
    public Observable<DeviceInfo> rxConnect(String ip, boolean isAutoConnect) {
        // Wrapping the request in just(true).flatMap delays building the Retrofit client and
        // sending the request until subscription.
        return Observable.just(true)
                .flatMap(aBoolean -> HttpBuilder
                        .createRetrofit(new NgLocalServerProvider(ip))
                        .create(NgRxConnectionService.class)
                        .getMasterPosInfo())
                .compose(RxErrorTransformer.<ApiResponse<DeviceInfoTO>, DeviceInfoTO>handleResult(!isAutoConnect))
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<DeviceInfoTO, DeviceInfoTO>() {
                    @Override
                    public DeviceInfoTO call(DeviceInfoTO result) {
                        // Each reply is checked in order. No payload fails with code 2. A missing
                        // register version fails with code 1. Outside debug builds, a version
                        // below the configured minimum also fails with code 1, carrying a message
                        // that EventHandler shows instead of its default text.
                        if (result == null) {
                            throw new ConnectionException(2);
                        } else if (result.getMasterPosVersion() == null) {
                            throw new ConnectionException(1);
                        } else {
                            // 验证本地版本号，debug模式不检测版本
                            if (!CommonUtilsKt.isDebug()) {
                                int lowVersion = ShopConfigManager.getInstance().getPosDeskLowVersion();
                                // Example: with a minimum of 300, a server reporting 299 fails
                                // with a message naming 300, and one reporting 300 passes.
                                if (result.getMasterPosVersion() < lowVersion) {
                                    throw new ConnectionException(1, String.format("当前收银POS版本较低，请将收银POS升级至%d以上", lowVersion));
                                }
                            }
                            return result;
                        }
                    }
                })
                .map(new Func1<DeviceInfoTO, DeviceInfo>() {
                    @Override
                    public DeviceInfo call(DeviceInfoTO masterPosInfo) {
                        DeviceInfo deviceInfo = new DeviceInfo();
                        deviceInfo.unionId = String.valueOf(masterPosInfo.getUnionId());
                        // Missing configVersion and poiId become 0 rather than failing the
                        // unboxing.
                        deviceInfo.configVersion = masterPosInfo.getConfigVersion() == null ? 0 : masterPosInfo.getConfigVersion();
                        deviceInfo.poiName = String.valueOf(masterPosInfo.getPoiName());
                        deviceInfo.poiId = masterPosInfo.getPoiId() == null ? 0 : masterPosInfo.getPoiId();
                        deviceInfo.deviceId = String.valueOf(masterPosInfo.getDeviceId());
                        deviceInfo.merchantNo = masterPosInfo.getMerchantNo();
                        // An auto-connect records the IP it was given. Otherwise the IP is read
                        // from storage again at this point, when the item arrives.
                        if (isAutoConnect) {
                            deviceInfo.ipAddress = ip;
                        } else {
                            deviceInfo.ipAddress = LocalServerUtil.getLocalServerIP();
                        }
                        return deviceInfo;
                    }
                })
                .timeout(15, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "query ls info failed", throwable);
                    }
                });
    }

    /**
     * 根据ip连接本地服务
     */
    public Observable<?> connectByIp(final String ip, final boolean isAutoConnect) {
        // Always forces the shop bind, whatever DeviceSdkConfig reports for the device id, when
        // that id is 0.
        return bindPoi(true)
                .observeOn(SingleBackService.singleThread())
                .flatMap(aBoolean -> HttpBuilder
                        .createRetrofit(new NgLocalServerProvider(ip))
                        .create(NgRxConnectionService.class)
                        .getMasterPosInfo())
                .compose(RxErrorTransformer.<ApiResponse<DeviceInfoTO>, DeviceInfoTO>handleResult(!isAutoConnect))
                .map(new Func1<DeviceInfoTO, DeviceInfoTO>() {
                    @Override
                    public DeviceInfoTO call(DeviceInfoTO result) {
                        // The IP is saved only after the server answered with a payload. A wrong
                        // address never replaces the stored one.
                        if (null == result) {
                            // 没有响应
                            throw new ConnectionException(2);
                        }
                        // 连接成功之后才写缓存
                        LocalServerUtil.saveLocalServerIP(ip);
                        return result;
                    }
                })
                .flatMap(new Func1<DeviceInfoTO, Observable<?>>() {
                    @Override
                    public Observable<?> call(DeviceInfoTO masterPosInfo) {
                        // 获取local server info
                        return serial(localServerIPTask(),
                                queryLocalServerInfoTask(), syncLoginStatusTask());
                    }
                })
                .timeout(25, TimeUnit.SECONDS);
    }

    /**
     * Runs tasks one after another. Each flatMap subscribes to the next task only after the
     * previous one emits an item. An error stops the chain. A task that completes without an item
     * skips the rest, so the result completes empty. A task that emits twice runs the later tasks
     * twice.
     */
    private Observable<?> serial(@NonNull Observable<?>... tasks) {
        Observable<?> result = Observable.just(true);
        for (final Observable<?> task : tasks) {
            result = result.flatMap(new Func1<Object, Observable<?>>() {
                @Override
                public Observable<?> call(Object o) {
                    return task;
                }
            });
        }
        // Turns whatever the last task emitted into true, so a caller sees one true per run of the
        // last task.
        result = result.flatMap(new Func1<Object, Observable<?>>() {
            @Override
            public Observable<?> call(Object o) {
                return Observable.just(true);
            }
        })
                .subscribeOn(SingleBackService.singleThread())
                .unsubscribeOn(SingleBackService.singleThread())
                .observeOn(AndroidSchedulers.mainThread());
        return result;
    }


    public Observable<?> startConnect(boolean force) {
        // Unlike connectByIp, this trusts the saved IP and does not probe it first. The heartbeat
        // runs in its place, and localServerIPTask fails the chain if no IP is saved.
        return bindPoi(force)
                .observeOn(SingleBackService.singleThread())
                .flatMap(new Func1<Boolean, Observable<?>>() {
                    @Override
                    public Observable<?> call(Boolean aBoolean) {
                        return devicePingAliveTask();
                    }
                })
                .flatMap(new Func1<Object, Observable<?>>() {
                    @Override
                    public Observable<?> call(Object o) {
                        // 获取local server info
                        return serial(localServerIPTask(),
                                queryLocalServerInfoTask(), syncLoginStatusTask());
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Every failure of the chain is sent to the code log, including an error
                        // from a nested serial step.
                        CommonUtilsKt.sendNovaCodeLog(ConnectPosManager.class, "loadInitial", throwable.toString());
                    }
                });
    }

    private Observable<Boolean> bindPoi(boolean force) {
        Observable<Boolean> observable = Observable.just(true);
        // Binding happens only while no device id is assigned. Otherwise the chain starts straight
        // away with a single true.
        if (DeviceSdkConfig.getDeviceId() == 0) {
            // 设备ID未分配时先绑定门店
            if (force) {
                observable = RxDeviceSdkHelper.forceBindPoi(NextBaseInfoProvider.getInstance().getPoiIdInt());
            } else {
                observable = RxDeviceSdkHelper.bindPoi(NextBaseInfoProvider.getInstance().getPoiIdInt());
            }
        }
        return observable;
    }

    public Observable<?> reConnect(boolean force) {
        // A lighter reconnect: bind if needed, start the heartbeat, then refresh only the server
        // info. It does not check the IP or sync the login.
        return bindPoi(force)
                .observeOn(SingleBackService.singleThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<Boolean, Observable<?>>() {
                    @Override
                    public Observable<?> call(Boolean aBoolean) {
                        return devicePingAliveTask();
                    }
                })
                .flatMap(new Func1<Object, Observable<?>>() {
                    @Override
                    public Observable<?> call(Object o) {
                        // 获取local server info
                        return serial(queryLocalServerInfoTask());
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        CommonUtilsKt.sendNovaCodeLog(ConnectPosManager.class, "reconnect", throwable.toString());
                    }
                })
                .retryWhen(allRetry.rxFailed());

    }


    private Observable<Boolean> queryLocalServerInfoTask() {
        // The IP is read now, through rxConnect(), with the version check and the 15-second
        // timeout. A success is logged with its timing by LogTransformer.
        return rxConnect()
                .observeOn(SingleBackService.singleThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .compose(LogTransformer.<DeviceInfo>create("连接 Local Server"))
                .doOnNext(new Action1<DeviceInfo>() {
                    @Override
                    public void call(DeviceInfo info) {
                        // This is the only place the connection becomes live. Any successful
                        // rxConnect run through this task replaces the previous DeviceInfo.
                        deviceInfo = info;
                        Log.e("ConnectNextFragment", "info=" + info.toString());
                    }
                })
                .flatMap(new Func1<DeviceInfo, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(DeviceInfo info) {
                        // Drops the DeviceInfo so every serial step emits the same Boolean type.
                        return Observable.just(true);
                    }
                });
    }

    private Observable<Boolean> syncLoginStatusTask() {
        // Unlike queryLocalServerInfoTask, the IP is read inside the lambda, at subscription time,
        // so an IP saved by earlier steps is used.
        return Observable.just(true)
                .flatMap(aBoolean -> HttpBuilder
                        .createRetrofit(new NgLocalServerProvider(LocalServerUtil.getLocalServerIP()))
                        .create(NgRxConnectionService.class)
                        .saveAndUpdateUserInfo(buildUserEntity()))
                .compose(RxErrorTransformer.<ApiResponse<Boolean>, Boolean>handleResult())
                .subscribeOn(AndroidSchedulers.mainThread())
                .compose(LogTransformer.<Boolean>create("LS保存登录信息"));
    }

    public Observable<Boolean> queryTablesInfoTask() {
        // The shop id is fixed when the method is called, while the IP is read at subscription.
        final int poiId = NextBaseInfoProvider.getInstance().getPoiIdInt();
        return Observable.just(true)
                .flatMap(aBoolean -> HttpBuilder
                        .createRetrofit(new NgLocalServerProvider(LocalServerUtil.getLocalServerIP()))
                        .create(NgRxConnectionService.class)
                        .getTables(poiId))
                .compose(RxErrorTransformer.<ApiResponse<AreaTableList>, AreaTableList>handleResult())
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<AreaTableList>() {
                    @Override
                    public void call(AreaTableList tableListInfo) {
                        // Throws if getAreaTables() returns null, and that error ends the stream.
                        Log.e("ConnectNextFragment", "tableListInfo=" + tableListInfo.getAreaTables().size());
                    }
                })
                .compose(LogTransformer.<AreaTableList>create("获取桌台信息成功"))
                .flatMap(new Func1<AreaTableList, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(AreaTableList tableListInfo) {
                        return Observable.just(true);
                    }
                });
    }


    private UserTO buildUserEntity() {
        // Collects the login from HoraiAccountManager, the shop name from ShopConfigManager and
        // the device, shop, union and merchant ids from NextBaseInfoProvider into one request
        // body.
        UserTO user = new UserTO();
        String rmsAccountName = HoraiAccountManager.getInstance().getAccountInfo().getLoginAccount();
        // 保存accountName
        user.setAccountName(HoraiAccountManager.getInstance().getAccountInfo().getLoginAccount());
        user.setPoiName(ShopConfigManager.getInstance().getShopName());
        user.setLogin(HoraiAccountManager.getInstance().getAccountInfo().getLoginAccount());
        user.setDeviceId(NextBaseInfoProvider.getInstance().getDeviceIdInt());
        user.setPoiId(NextBaseInfoProvider.getInstance().getPoiIdInt());
        user.setUnionId(NextBaseInfoProvider.getInstance().getUnionId());
        user.setToken(HoraiAccountManager.getInstance().getLoginToken());
        user.setAccountId(HoraiAccountManager.getInstance().getAccountInfo().getBizAccountId());
        user.setMerchantNo(NextBaseInfoProvider.getInstance().getMerchantNo());
        AccountSavingInfo ssoAccountSavingInfo = BizPersistUtil.getPasswordOfUser(ApplicationHelper.getContext(), rmsAccountName);
        // The validation value is made from the login and the password saved for that account. An
        // empty string is passed when nothing is saved.
        user.setPassword(AccountHelper.createValidation(user.login, ssoAccountSavingInfo == null ? "" : ssoAccountSavingInfo.getPassword()));
        user.setForce(true);
        return user;
    }


    /**
     * 启动设备服务心跳，失败时忽略
     */
    private Observable<Boolean> devicePingAliveTask() {
        return RxDeviceSdkHelper.startPingAlive(NextBaseInfoProvider.getInstance().getPoiIdInt())
                .compose(LogTransformer.<Boolean>create("设备服务心跳"))
                .onErrorResumeNext(Observable.just(true));
    }

    /**
     * 读取LS ip并写回缓存，ip为空时报错
     */
    private Observable<Boolean> localServerIPTask() {
        // Reading the IP inside flatMap defers it to subscription, after any earlier step in the
        // chain has saved a new one.
        return Observable.just(true).flatMap(new Func1<Boolean, Observable<String>>() {
            @Override
            public Observable<String> call(Boolean aBoolean) {
                String localServerIP = LocalServerUtil.getLocalServerIP();
                Log.d(TAG, "localServerIP:" + localServerIP);
                if (TextUtils.isEmpty(localServerIP)) {
                    return Observable.error(new RuntimeException("empty ip"));
                }
                return Observable.just(localServerIP);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<String>() {
                    @Override
                    public void call(String ip) {
                        if (TextUtils.isEmpty(ip)) {
                            return;
                        }
                        LocalServerUtil.saveLocalServerIP(ip);
                    }
                })
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        return true;
                    }
                });
    }

    /**
     * 开台
     */
    public Observable<TableComboTO> openTableOrder(long tableInfoId, int peopleNum) {
        // With no stored IP, no request is sent. The Observable instead emits one null item and
        // completes, so callers must handle a null TableComboTO.
        String ip = LocalServerUtil.getLocalServerIP();
        if (TextUtils.isEmpty(ip)) {
            return Observable.just(true).map(new Func1<Boolean, TableComboTO>() {
                @Override
                public TableComboTO call(Boolean aBoolean) {
                    return null;
                }
            });
        }
        OpenTableTradeReq reqData = new OpenTableTradeReq();
        reqData.setCustomerCount(peopleNum);
        reqData.setTableId(tableInfoId);
        reqData.setIncludeMandatoryDishes(true);
        return HttpBuilder
                .createRetrofit(new NgLocalServerProvider(ip))
                .create(NgRxConnectionService.class)
                .openTable(reqData)
                .subscribeOn(SingleBackService.singleThread())
                .observeOn(AndroidSchedulers.mainThread())
                .timeout(10, TimeUnit.SECONDS)
                .compose(RxErrorTransformer.<ApiResponse<TableComboTO>, TableComboTO>handleResult());
    }

    /**
     * 取消开台
     */
    public Observable<Boolean> cancelTableOrder(String tableInfoId) {
        String ip = LocalServerUtil.getLocalServerIP();
        if (TextUtils.isEmpty(ip)) {
            // Same as openTableOrder: an empty IP gives one null Boolean instead of a request.
            return Observable.just(true).map(new Func1<Boolean, Boolean>() {
                @Override
                public Boolean call(Boolean aBoolean) {
                    return null;
                }
            });
        }
        return HttpBuilder
                .createRetrofit(new NgLocalServerProvider(ip))
                .create(NgRxConnectionService.class)
                .cancelTable(tableInfoId)
                .subscribeOn(SingleBackService.singleThread())
                .observeOn(AndroidSchedulers.mainThread())
                .timeout(5, TimeUnit.SECONDS)
                .compose(RxErrorTransformer.<ApiResponse<Boolean>, Boolean>handleResult());
    }

    /**
     * 接单：预点餐单在主收银下单制作。tableId -1 表示未选桌
     */
    public Observable<AcceptOrderResp> acceptOrder(long orderId, long tableId, String tableName) {
        // No empty-IP check here. The stored value goes straight into the provider, as it does in
        // rejectOrder, logout and getAreaTableList.
        String ip = LocalServerUtil.getLocalServerIP();
        return HttpBuilder
                .createRetrofit(new NgLocalServerProvider(ip))
                .create(NgRxConnectionService.class)
                .acceptOrder(new AcceptOrderReq(orderId, tableId, tableName))
                .subscribeOn(SingleBackService.singleThread())
                .observeOn(AndroidSchedulers.mainThread())
                .timeout(10, TimeUnit.SECONDS)
                .compose(RxErrorTransformer.<ApiResponse<AcceptOrderResp>, AcceptOrderResp>handleResult());
    }

    /**
     * 拒单：撤销主收银上的预点餐单
     */
    public Observable<RejectOrderResp> rejectOrder(long orderId) {
        String ip = LocalServerUtil.getLocalServerIP();
        return HttpBuilder
                .createRetrofit(new NgLocalServerProvider(ip))
                .create(NgRxConnectionService.class)
                .rejectOrder(new RejectOrderReq(orderId))
                .subscribeOn(SingleBackService.singleThread())
                .observeOn(AndroidSchedulers.mainThread())
                .timeout(10, TimeUnit.SECONDS)
                .compose(RxErrorTransformer.<ApiResponse<RejectOrderResp>, RejectOrderResp>handleResult());
    }

    /**
     * 断开本地服务连接
     */
    public Observable<Boolean> logout() {
        String ip = LocalServerUtil.getLocalServerIP();
        return HttpBuilder
                .createRetrofit(new NgLocalServerProvider(ip))
                .create(NgRxConnectionService.class)
                .logoutFromMasterPos()
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        deviceInfo = null;
                    }
                })
                .subscribeOn(SingleBackService.singleThread())
                .observeOn(AndroidSchedulers.mainThread())
                .timeout(10, TimeUnit.SECONDS)
                .compose(RxErrorTransformer.<ApiResponse<Boolean>, Boolean>handleResult());
    }

    public Observable<AreaTableList> getAreaTableList() {
        // The same request as queryTablesInfoTask but with the table list returned, no timeout,
        // and the IP read when this method is called.
        final int poiId = NextBaseInfoProvider.getInstance().getPoiIdInt();
        String ip = LocalServerUtil.getLocalServerIP();
        return HttpBuilder
                .createRetrofit(new NgLocalServerProvider(ip))
                .create(NgRxConnectionService.class)
                .getTables(poiId)
                .subscribeOn(SingleBackService.singleThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxErrorTransformer.<ApiResponse<AreaTableList>, AreaTableList>handleResult());
    }

}

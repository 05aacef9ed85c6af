/*
 * Holds a shared CompositeDisposable for RxBus subscriptions and posts login-related events.
 * postKickedOut posts a LoginInvalidEvent with a fixed kicked-out reason. disposeAll disposes the
 * shared container.
 */
package com.dianping.horai.nextmodule.connect.action;

import com.sankuai.ng.rxbus.RxBus;

import io.reactivex.disposables.CompositeDisposable;

public final class GlobalApiExceptionRxBusHandler {

    private static final String TAG = "GlobalApiExceptionRxBusHandler";

    private static CompositeDisposable disposable = new CompositeDisposable();

    private GlobalApiExceptionRxBusHandler() {
    }

    public static void disposeAll() {
        // The field is never replaced, and a disposed CompositeDisposable disposes anything added
        // later at once, so after this call the container holds nothing.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public static void init() {
    }

    private static void handleDevicePointUnbind(DevicePointUnbindEvent event) {
    }

    public static void postKickedOut() {
        RxBus.getInstance().post(new LoginInvalidEvent("您的帐号已在其他设备登录，当前设备将强制退出"));
    }

    public static void e(Throwable throwable) {
    }
}

/*
 * Central error path for UI callers. Server exceptions first go through the business handler,
 * which may show a dialog or rewrite the message. The throwable is then converted by the passport
 * handler and shown as a toast when the result is marked for display. A static flag can turn
 * toasts off for the whole process; nothing here turns them back on.
 */
package com.meituan.epassport.core.error;

import com.meituan.epassport.EpassportException;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.base.utils.LifecycleUtils;
import com.meituan.epassport.utils.ToastUtil;

public class ExceptionHandler {

    private static boolean showed = true;

    public static EpassportException showUserError(ViewControllerOwner<?> ui, Throwable throwable) {

        // Without a UI, the throwable is only wrapped; no dialog or toast is shown.
        if (ui == null) {
            return new EpassportException(throwable);
        }

        if (BusinessErrorHandler.singleInstance().isServerException(throwable)) {
            BusinessErrorHandler.singleInstance().filterBusinessException(ui, (ServerException) throwable);
        }

        // Runs after the business filtering. The result may be null, and it is then returned as
        // null without a toast.
        EpassportException filtered = PassportErrorHandler.singleInstance().caughtException(throwable);
        if (filtered != null && filtered.isShow() && showed && !LifecycleUtils.isActivityFinish(ui.getActivity())) {
            ToastUtil.show(ui.getActivity(), filtered.getShowMessage());
        }
        return filtered;
    }

    public static void disableToast() {
        showed = false;
    }
}

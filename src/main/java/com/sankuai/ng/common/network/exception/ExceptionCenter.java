/*
 * Classifies an ApiException by its error code, changing it in place, and for login, binding,
 * permission, version, disk, config and clock codes posts a matching event on RxBus.
 * handleException returns nothing, so callers read getErrorType, isHandle and getErrorMsg on the
 * same exception afterwards. Every event-posting case sets isHandle true except 405, which sets it
 * false. A code with no case leaves the exception as it was and posts nothing.
 */
package com.sankuai.ng.common.network.exception;

import com.sankuai.ng.common.network.event.AccountIsKickEvent;
import com.sankuai.ng.common.network.event.AccountIsLogoutEvent;
import com.sankuai.ng.common.network.event.AccountIsUnbindEvent;
import com.sankuai.ng.common.network.event.ConfigNotMatchEvent;
import com.sankuai.ng.common.network.event.CurrentPosUnbindEvent;
import com.sankuai.ng.common.network.event.DiskFullEvent;
import com.sankuai.ng.common.network.event.LoginFailedEvent;
import com.sankuai.ng.common.network.event.MasterPosUnbindEvent;
import com.sankuai.ng.common.network.event.PermissionDeniedEvent;
import com.sankuai.ng.common.network.event.PosVersionHighEvent;
import com.sankuai.ng.common.network.event.PosVersionLowEvent;
import com.sankuai.ng.common.network.event.TimeNotSyncEvent;
import com.sankuai.ng.rxbus.RxBus;

/**
 * @Description 异常处理中心
 */
public final class ExceptionCenter {

    private ExceptionCenter() {

    }

    /**
     * Nothing guards against repeats, so calling this twice on one exception posts its event
     * twice.
     */
    public static void handleException(ApiException e) {
        switch (e.getErrorCode()) {
            // These cases only restore BUSINESS, which matters only if the type was set to
            // something else before this call.
            case 400:
            case 500:
            case 601:
                e.errorType(ErrorType.BUSINESS);
                break;
            case 401:
                // 登录态错误
                e.setHandle(true);
                e.errorType(ErrorType.LOGIN_INVALID);
                RxBus.getInstance().post(new LoginFailedEvent());
                break;
            case 402:
                // 暂无权限
                e.errorType(ErrorType.PERMISSION_DENIED);
                e.setHandle(true);
                RxBus.getInstance().post(new PermissionDeniedEvent());
                break;
            case 501:
            case 604:
            case 605:
                // These codes change the type only and keep any server message, unlike 50000 and
                // 50200 below.
                e.errorType(ErrorType.NETWORK);
                break;
            case 606:
                // Both version cases pass the exception to the event, so subscribers get its code
                // and message as well as the type set here.
                e.setHandle(true);
                e.errorType(ErrorType.VERSION);
                RxBus.getInstance().post(new PosVersionLowEvent(e));
                break;
            case 607:
                e.setHandle(true);
                e.errorType(ErrorType.VERSION);
                RxBus.getInstance().post(new PosVersionHighEvent(e));
                break;
            case 608:
                e.setHandle(true);
                e.errorType(ErrorType.DISK_FULL);
                // Replaces any server message with the DISK_FULL default text, so getErrorMsg
                // returns that text.
                e.errorMsg(ErrorType.DISK_FULL.getErrorMsg());
                RxBus.getInstance().post(new DiskFullEvent());
                break;
            case 5005:
                // 配置与 LS 不匹配
                e.errorType(ErrorType.CONFIG_ERROR);
                e.setHandle(true);
                RxBus.getInstance().post(new ConfigNotMatchEvent());
                break;
            // Leaves the error type as it was (BUSINESS by default) and marks the exception
            // unhandled, even though an event is posted.
            case 405:
                //时间未同步
                e.setHandle(false);
                RxBus.getInstance().post(new TimeNotSyncEvent());
                break;
            // The 7020, 7019, 7004, 11107 and 11108 cases all set LOGIN_INVALID and isHandle true,
            // and differ only in the event they post.
            case 7020:
                // pos注销
                e.setHandle(true);
                e.errorType(ErrorType.LOGIN_INVALID);
                RxBus.getInstance().post(new AccountIsLogoutEvent());
                break;
            case 7019:
                // 被远程解绑
                e.setHandle(true);
                e.errorType(ErrorType.LOGIN_INVALID);
                RxBus.getInstance().post(new AccountIsUnbindEvent());
                break;
            case 7004:
                // 账号被踢下线
                e.setHandle(true);
                e.errorType(ErrorType.LOGIN_INVALID);
                RxBus.getInstance().post(new AccountIsKickEvent());
                break;
            case 11107:
                // 自用机未绑定或者当前pos不存在
                e.setHandle(true);
                e.errorType(ErrorType.LOGIN_INVALID);
                RxBus.getInstance().post(new CurrentPosUnbindEvent());
                break;
            case 11108:
                // 主机未绑定或者主pos不存在
                e.setHandle(true);
                e.errorType(ErrorType.LOGIN_INVALID);
                RxBus.getInstance().post(new MasterPosUnbindEvent());
                break;
            // Besides the NETWORK type, these codes also overwrite the message with the NETWORK
            // default text.
            case 50000:
            case 50200:
                e.errorType(ErrorType.NETWORK);
                e.errorMsg(ErrorType.NETWORK.getErrorMsg());
                break;
            // Unlisted codes, including -1, pass through unchanged.
            default:
        }
    }

    public static void handleException(ApiException e, boolean reportCat) {
        handleException(e);
    }
}

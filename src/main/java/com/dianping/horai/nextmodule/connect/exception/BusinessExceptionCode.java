/*
 * Integer constants for business error codes, each returned by one BaseExceptionHandler subclass's
 * code(). The handlers shown cover every constant here.
 */
package com.dianping.horai.nextmodule.connect.exception;

/**
 * bd业务异常
 */
public interface BusinessExceptionCode {

    int LOGIN_INVALID = 401;
    int PERMISSION_DENIED = 402;

    /**
     * 门店关联权限改变
     */
    int POI_CHECK_ERROR = 7008;

    /**
     * 登录失效 AUTH_LOGIN_FAILED
     */
    int POS_NOT_LOGIN = 7007;
    int DEVICE_LOGOUT = 7020;
    int DEVICE_UNBIND = 7019;

    /**
     * AUTH_BD_KICKED 被顶下线 KICKED_OUT
     */
    int ACCOUNT_IS_KICK = 7004;
    /**
     * 版本过高或过低
     * 低于最低版本-rom不满足 ROM_VERSION_LOWER
     * 高于最高版本-rom不满足 ROM_VERSION_HIGHER
     */
    int VERSION_CHECK_LOW = 606;
    int VERSION_CHECK_HIGH = 607;
    /**
     * Its handler is the only one that passes the server's own error message on in the posted
     * event.
     */
    int POINT_CONTROL_NOT_ENOUGH = 12002;

    /**
     * 商家账号被禁用
     */
    int ACCOUNT_DISABLE = 14401;

    /**
     * 本地磁盘空间不足
     */
    int POS_DISK_FULL = 608;
}

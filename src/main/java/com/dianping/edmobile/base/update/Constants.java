/*
 * Shared constants for the update flow: where a download is stored, plus the page-view command and
 * the result codes reported for each update step.
 */
package com.dianping.edmobile.base.update;

public interface Constants {

    public static final int DOWNLOAD_LOCATION_INTERNAL = 0;
    /**
     * Derived from the internal value, so the two locations stay distinct; this gives 1.
     */
    public static final int DOWNLOAD_LOCATION_EXTERNAL = DOWNLOAD_LOCATION_INTERNAL + 1;

    /**
     * 系统升级流程pv cid
     */
    public static final String PV_COMMAND = "home_update";

    public static final int PV_CODE_DOWNLOAD_START = 100;
    public static final int PV_CODE_DOWNLOAD_SUCCESS = 200;
    public static final int PV_CODE_VARIFY_SUCCESS = 201;
    public static final int PV_CODE_DOWNLOAD_FAILED = 400;
    public static final int PV_CODE_PERMISSION_DENIED = 401;
    public static final int PV_CODE_VARIFY_FAILED = 402;
    public static final int PV_CODE_GUIlE_DOWNLOAD = 403;
    public static final int PV_CODE_STOP_INSTALL = 404;
    public static final int PV_CODE_SAFE_CHECK = 405;

}

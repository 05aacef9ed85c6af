/*
 * Holds the launch-type constants for the password-recovery flow and maps a launch type to fixed
 * strings. It gives an event string for the launch type and, combined with a page index, a cid and
 * a page id. All three lookups are plain switches over the same four launch types. NG_TENANT and
 * unknown types get an empty cid and page id.
 */
package com.meituan.epassport.modules.password;

public class FindPasswordConst {


    //页面进入参数
    public static final String LAUNCH_TYPE = "launch_type";
    public static final int REQUEST_CODE = 100;

    // 进入类型
    public static final int PASSWORD = 1;
    public static final int ACCOUNT_AND_PASSWORD = 2;
    public static final int TENANT = 3;
    public static final int NG_TENANT = 4;

    private static final String PASSWORD_EVENT = "10";
    private static final String TENANT_ACCOUNT_AND_PASSWORD_EVENT = "11";
    private static final String NG_TENANT_EVENT = "22";

    /**
     * ACCOUNT_AND_PASSWORD, TENANT and any unrecognised launch type share one event string; only
     * PASSWORD and NG_TENANT get their own.
     */
    public static String getVerifyEvent(int launchType) {
        switch (launchType) {
            case PASSWORD:
                return PASSWORD_EVENT;
            case NG_TENANT:
                return NG_TENANT_EVENT;
            case ACCOUNT_AND_PASSWORD:
            case TENANT:
            default:
                return TENANT_ACCOUNT_AND_PASSWORD_EVENT;
        }
    }


    /**
     * 获取cid .
     *
     * @param launchType launchType
     * @param page_index 页面序号
     * @return 返回对应的cid
     */
    public static String getCid(int launchType, int page_index) {
        // PASSWORD and ACCOUNT_AND_PASSWORD have three page slots, TENANT two. Any index past the
        // last known one, or a negative one, falls to the final branch. For example,
        // getCid(TENANT, 5) returns the same value as getCid(TENANT, 1).
        switch (launchType) {

            case FindPasswordConst.PASSWORD:
                if (page_index == 0) {
                    return "c_urq7mieh";
                }
                else if (page_index == 1) {
                    return "c_fas57u0t";
                }
                else {
                    return "c_r9unl5q4";
                }
            case FindPasswordConst.ACCOUNT_AND_PASSWORD:
                if (page_index == 0) {
                    return "c_zcfttpbk";
                }
                else if (page_index == 1) {
                    return "c_f67equv8";
                }
                else {
                    return "c_pgewb66i";
                }
            case FindPasswordConst.TENANT:
                if (page_index == 0) {
                    return "c_30t2kapa";
                }
                else {
                    return "c_8ru3gypf";
                }
            case FindPasswordConst.NG_TENANT:
                // NG_TENANT breaks out like an unknown type and gets the empty string below.
                break;
        }
        return "";
    }


    /**
     * 获取页面id .
     *
     * @param launchType launchType
     * @param page_index 页面序号
     * @return 返回对应的pageid
     */
    public static String getPageId(int launchType, int page_index) {
        // Uses the same launch-type and index layout as getCid, so each page's cid and page id
        // stay paired.
        switch (launchType) {

            case FindPasswordConst.PASSWORD:
                if (page_index == 0) {
                    return "40629561";
                }
                else if (page_index == 1) {
                    return "40629565";
                }
                else {
                    return "40629573";
                }
            case FindPasswordConst.ACCOUNT_AND_PASSWORD:
                if (page_index == 0) {
                    return "40629587";
                }
                else if (page_index == 1) {
                    return "40629592";
                }
                else {
                    return "40629595";
                }
            case FindPasswordConst.TENANT:
                if (page_index == 0) {
                    return "40629537";
                }
                else {
                    return "40629545";
                }
            case FindPasswordConst.NG_TENANT:
                break;
        }
        return "";
    }


}

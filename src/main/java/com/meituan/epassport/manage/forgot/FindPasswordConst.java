/*
 * Maps an entry type (launchType) and a partType to fixed string codes: a verify event, a cid and
 * a pageId. It also holds the launch_type key and a request code of 100. All methods are static
 * and read no state, so calls can come in any order.
 */
package com.meituan.epassport.manage.forgot;

public class FindPasswordConst {
    public static final String LAUNCH_TYPE = "launch_type";

    private static final String PASSWORD_EVENT = "10";// 找回密码事件标识
    private static final String TENANT_ACCOUNT_AND_PASSWORD_EVENT = "11";// 找回帐号密码事件标识
    public static final int REQUEST_CODE = 100;

    /**
     * 获取验证事件
     *
     * @param launchType 入口类型
     */
    public static String getVerifyEvent(int launchType) {
        // Only launchType 1 picks the password event; every other value, 2 or unknown, gets the
        // account-and-password event.
        return launchType == 1 ? PASSWORD_EVENT : TENANT_ACCOUNT_AND_PASSWORD_EVENT;
    }



    /**
     * 获取 cid
     *
     * @param launchType 入口类型
     */
    public static String getCid(int launchType, int partType) {
        // Each inner switch returns in every branch, so case 1 never falls into case 2. partType 0
        // and 1 each have their own value, and any other partType shares the default, e.g.
        // getCid(2, 7) gives the third case-2 string. An unknown launchType yields "", not null.
        switch (launchType) {
            case 1:
                switch (partType) {
                    case 0:
                        return "c_urq7mieh";
                    case 1:
                        return "c_fas57u0t";
                    default:
                        return "c_r9unl5q4";
                }
            case 2:
                switch (partType) {
                    case 0:
                        return "c_zcfttpbk";
                    case 1:
                        return "c_f67equv8";
                    default:
                        return "c_pgewb66i";
                }
            default:
                return "";
        }
    }

    /**
     * 获取 pageId
     */
    public static String getPageId(int launchType, int partType) {
        // Same grid as getCid, so one launchType/partType pair picks matching positions in both
        // tables; an unknown launchType again yields "".
        switch (launchType) {
            case 1:
                switch (partType) {
                    case 0:
                        return "40629561";
                    case 1:
                        return "40629565";
                    default:
                        return "40629573";
                }
            case 2:
                switch (partType) {
                    case 0:
                        return "40629587";
                    case 1:
                        return "40629592";
                    default:
                        return "40629595";
                }
            default:
                return "";
        }
    }
}

/*
 * Maps Yoda verification events to monitor titles and numeric status codes and forwards each one
 * to CatMonitorUtil.monitor. Every report method first drops events it will not record, such as an
 * empty action, a non-positive error code or an unknown request action. Methods that build a Gson
 * JsonObject of extras put the request code in it, then pass the action, a code, the cost cast to
 * int and the extras in a single call. The string constants act as monitor action names. The int
 * constants group status codes by stage: page launch 700–708, request results, verify callback
 * 710–712, request-code matching 720–721 and third-party auth 722–723. The class holds no state
 * and all its methods are static.
 */
package com.meituan.android.yoda.monitor.report;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.util.CatMonitorUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CommonReport {

    public static final String YODA_INFO = "yoda_info";
    public static final String YODA_PAGE_DATA = "yoda_pagedata";
    public static final String YODA_VERIFY = "yoda_verify";
    public static final String YODA_VERIFY_CALLBACK = "yoda_verify_callback";
    public static final String YODA_VERIFY_PROTECTED = "yoda_verify_protected";

    public static final String YODA_PAGE_LAUNCH = "yoda_page_launch";
    public static final String YODA_WEB_PAGE_LAUNCH = "yoda_web_page_launch";
    public static final String YODA_FACE_VERIFY_LAUNCH = "yoda_face_verify_page_launch";
    public static final String YODA_VOICE_VERIFY_LAUNCH = "yoda_voice_verify_page_launch";
    public static final String YODA_VOICE_GUIDE_LAUNCH = "yoda_voice_guide_page_launch";
    public static final String YODA_FACE_GUIDE_LAUNCH = "yoda_face_guide_page_launch";
    public static final String YODA_AUTH_VERIFY_LAUNCH = "yoda_auth_verify_page_launch";
    public static final String YODA_VERIFY_LAUNCH = "yoda_verify_launch";

    public static final String YODA_KNB_POP_LAUNCH = "yoda_knb_pop_launch";
    public static final String YODA_KNB_PAGE_LAUNCH = "yoda_knb_page_launch";
    public static final String YODA_THIRD_PART_LAUNCH = "yoda_third_part_page_launch";
    public static final String YODA_MTSI_LAUNCH = "yoda_mtsi_launch";

    /**
     * 弹窗部分成功率 ： 弹窗类型
     * yoda_page_launch_status
     */
    public static final String YODA_PAGE_LAUNCH_STATUS = "yoda_page_launch_status";

    /**
     * 弹窗部分成功率 : 本地化webview弹窗
     * yoda_web_page_launch_status
     */
    public static final String YODA_WEB_PAGE_LAUNCH_STATUS = "yoda_web_page_launch_status";

    /**
     * 弹窗部分成功率 : 人脸弹窗
     * yoda_face_verify_launch_status
     */
    public static final String YODA_FACE_VERIFY_LAUNCH_STATUS = "yoda_face_verify_launch_status";

    /**
     * 弹窗部分成功率 : 声音弹窗
     * yoda_voice_verify_launch_status
     */
    public static final String YODA_VOICE_VERIFY_LAUNCH_STATUS = "yoda_voice_verify_launch_status";

    /**
     * 弹窗部分成功率 : 声音活体引导弹窗
     * yoda_voice_guide_launch_status
     */
    public static final String YODA_VOICE_GUIDE_LAUNCH_STATUS = "yoda_voice_guide_launch_status";

    /**
     * 弹窗部分成功率 : 人脸活体引导弹窗
     * yoda_face_guide_launch_status
     */
    public static final String YODA_FACE_GUIDE_LAUNCH_STATUS = "yoda_face_guide_launch_status";

    /**
     * 弹窗部分成功率 : 验证码弹窗
     * yoda_auth_verify_page_launch_status
     */
    public static final String YODA_AUTH_VERIFY_LAUNCH_STATUS = "yoda_auth_verify_page_launch_status";

    /**
     * yoda 前端的弹窗类型，包括knb和pop
     * yoda_knb_page_launch_status
     */
    public static final String YODA_KNB_PAGE_LAUNCH_STATUS = "yoda_knb_page_launch_status";

    public static final String YODA_KNB_POP_LAUNCH_STATUS = "yoda_knb_pop_launch_status";

    public static final String YODA_THIRD_PART_LAUNCH_STATUS = "yoda_third_part_page_launch_status";

    public static final String YODA_MTSI_LAUNCH_STATUS = "yoda_mtsi_launch_status";

    public static final String YODA_CALLBACK_CODE = "yoda_callback_code";

    public static final String YODA_THIRD_AUTH_CALLBACK = "yoda_third_auth_callback";

    public static final String ACTION = "action";
    public static final String ERROR_CODE = "errorCode";
    /**
     * Extras key under which each JsonObject below stores the request code; reportVerifyProtected
     * writes the same literal directly.
     */
    public static final String REQUEST_CODE = "requestCode";

    //弹窗阶段
    public static final int PAGE_LAUNCH_SUC = 700;//弹窗成功
    public static final int PAGE_LAUNCH_FAIL = 701;  //弹窗失败，但不知道具体原因
    public static final int PAGE_MID_LAUNCH_SUC = 702;
    public static final int PAGE_LAUNCH_FAIL_SERVER = 703; //服务端原因
    public static final int PAGE_LAUNCH_FAIL_NET = 704; //网络原因
    public static final int PAGE_LAUNCH_FAIL_H5 = 705; //h5检查异常
    public static final int PAGE_LAUNCH_FAIL_CLIENT = 706; //客户端原因
    public static final int PAGE_LAUNCH_FAIL_CLIENT_CAMERA = 707; //无相机权限
    public static final int PAGE_LAUNCH_FAIL_CLIENT_PRIVACY = 708; //隐私授权未授权

    //请求结果写到monitor
    public static final int REQ_SUC = 200;
    public static final int REQ_NET_ERROR = 10024;
    public static final int REQ_NO_RESPONSE = 10025;
    public static final int REQ_ERR_OTHER = 10026;

    /**
     * Verify callback codes are all positive, so they pass the errorCode filter in
     * reportVerifyCallback.
     */
    public static final int VERIFY_CALLBACK_SUC = 710;
    public static final int VERIFY_CALLBACK_ERR = 711;
    public static final int VERIFY_CALLBACK_CANCEL = 712;

    //第三方校验结果
    public static final int THIRD_AUTH_CALLBACK_SUC = 722;
    public static final int THIRD_AUTH_CALLBACK_ERR = 723;

    /**
     * Private because only reportCallbackCode picks between these two codes, by comparing request
     * codes; callers never pass them in.
     */
    private static final int VERIFY_REQ_CODE_SAME = 720;
    private static final int VERIFY_REQ_CODE_DIFF = 721;

    //网络请求成功失败率

    public static void reportNetApiRequest(String action, int errorCode, int netCode, int netReason, int cost, YodaResult yodaResult, String requestCode) {
        // Only YODA_PAGE_DATA, YODA_INFO and YODA_VERIFY map to a request title, for example
        // "yoda_verify" becomes "yoda_request_verify". Any other action leaves title empty and the
        // report is dropped. A null action matches none of them because equals is called on the
        // constant.
        String title = "";
        if (YODA_PAGE_DATA.equals(action)) {
            title = "yoda_request_pagedata";
        } else if (YODA_INFO.equals(action)) {
            title = "yoda_request_info";
        } else if (YODA_VERIFY.equals(action)) {
            title = "yoda_request_verify";
        }
        if (TextUtils.isEmpty(title)) {
            return;
        }
        // Unlike the other methods, this passes the raw network fields and the YodaResult to a
        // separate monitor overload instead of packing them into a JsonObject.
        CatMonitorUtil.monitor(title, errorCode, netCode, netReason, cost, yodaResult, requestCode);
    }

    //弹窗成功失败率
    public static void reportLaunch(String action, int errorCode, long cost, String requestCode) {
        // Any errorCode is recorded, including zero or negative values, unlike
        // reportVerifyCallback, which drops non-positive codes.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        JsonObject ext = new JsonObject();
        ext.addProperty(REQUEST_CODE, requestCode);
        // The long cost is cast to int, which keeps only its low 32 bits; values up to
        // Integer.MAX_VALUE pass through unchanged.
        CatMonitorUtil.monitor(action, errorCode, (int) cost, ext);
    }

    /**
     * Drops non-positive error codes, so a caller passing 0 records nothing, while
     * VERIFY_CALLBACK_SUC, _ERR and _CANCEL (710–712) are all reported.
     */
    public static void reportVerifyCallback(String action, int errorCode, long cost, String requestCode) {
        if (TextUtils.isEmpty(action) || errorCode <= 0) {
            return;
        }
        JsonObject ext = new JsonObject();
        ext.addProperty(REQUEST_CODE, requestCode);
        CatMonitorUtil.monitor(action, errorCode, (int) cost, ext);
    }

    /**
     * Ignores any code from the caller and works out its own status. A null or empty requestCode,
     * or one that differs from callbackRequestCode, gives VERIFY_REQ_CODE_DIFF (721). Only an
     * exact, non-empty, case-sensitive match gives VERIFY_REQ_CODE_SAME (720). For example, "abc"
     * against "abc" gives 720, while "abc" against "abd" or against null gives 721.
     */
    public static void reportCallbackCode(String action, long cost, String requestCode, String callbackRequestCode) {
        int errorCode;
        if (TextUtils.isEmpty(requestCode) || !requestCode.equals(callbackRequestCode)) {
            errorCode = VERIFY_REQ_CODE_DIFF;
        } else {
            errorCode = VERIFY_REQ_CODE_SAME;
        }
        // errorCode is always 720 or 721 at this point, so only the empty-action check can stop
        // the report.
        if (TextUtils.isEmpty(action) || errorCode <= 0) {
            return;
        }
        JsonObject ext = new JsonObject();
        ext.addProperty(REQUEST_CODE, requestCode);
        // Both request codes go into the extras so that a 721 mismatch can be traced to the two
        // values involved.
        ext.addProperty("callback_requestCode", callbackRequestCode);
        CatMonitorUtil.monitor(action, errorCode, (int) cost, ext);
    }

    /**
     * Always reports error code 0 and stores the launch type as a number under "type".
     */
    public static void reportPageLaunch(String action, long cost, int type, String requestcode) {
        if (TextUtils.isEmpty(action)) {
            return;
        }
        JsonObject ext = new JsonObject();
        ext.addProperty(REQUEST_CODE, requestcode);
        ext.addProperty("type", type);
        CatMonitorUtil.monitor(action, 0, (int) cost, ext);
    }

    /**
     * Like the overload above, but first copies each caller-supplied param entry into the extras.
     * Because requestCode and type are added afterwards, and addProperty replaces an existing
     * member, a param key named "requestCode" or "type" is overwritten.
     */
    public static void reportPageLaunch(String action, long cost, int type, String requestcode, HashMap<String, String> param) {
        if (TextUtils.isEmpty(action)) {
            return;
        }
        JsonObject ext = new JsonObject();
        if (param != null && param.size() > 0) {
            Iterator<Map.Entry<String, String>> iterator = param.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> next = iterator.next();
                if (next != null) {
                    // Values are added as strings, so a null map value becomes a JSON null member
                    // rather than being skipped.
                    ext.addProperty(next.getKey(), next.getValue());
                }
            }
        }
        ext.addProperty(REQUEST_CODE, requestcode);
        ext.addProperty("type", type);
        CatMonitorUtil.monitor(action, 0, (int) cost, ext);
    }

    /**
     * Combines the non-positive errorCode filter of reportVerifyCallback with the param merge of
     * the second reportPageLaunch. A code of 0 is dropped, while PAGE_LAUNCH_* codes 700–708 are
     * reported. The requests parameter carries the request code, and it and type again override
     * any same-named param keys.
     */
    public static void reportPageLaunchStatus(String action, int errorCode, long costTime, int type, String requests, HashMap<String, String> param) {
        if (TextUtils.isEmpty(action) || errorCode <= 0) {
            return;
        }
        JsonObject ext = new JsonObject();
        if (param != null && param.size() > 0) {
            Iterator<Map.Entry<String, String>> iterator = param.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> next = iterator.next();
                if (next != null) {
                    ext.addProperty(next.getKey(), next.getValue());
                }
            }
        }
        ext.addProperty(REQUEST_CODE, requests);
        ext.addProperty("type", type);
        CatMonitorUtil.monitor(action, errorCode, (int) costTime, ext);
    }

    /**
     * Has no filter and always reports under YODA_VERIFY_PROTECTED with code 0 and a fixed cost of
     * 10. A null code is replaced by an empty string so that both keys are always present.
     */
    public static void reportVerifyProtected(String preRequestCode, String requestCode) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("preRequestCode", preRequestCode == null ? "" : preRequestCode);
        jsonObject.addProperty("requestCode", requestCode == null ? "" : requestCode);
        CatMonitorUtil.monitor(CommonReport.YODA_VERIFY_PROTECTED, 0, 10, jsonObject);
    }

}

/*
 * Shows a guide page for verifying identity through an external authorisation app, then sends the
 * returned auth data to the server for verification. initView requests page info, and its success
 * handler reads orgId and appId from the prompt data, applies custom hint text and arms the
 * button. The button opens an install guide in the browser when the external package is missing;
 * otherwise it starts AuthActivity with request code 208. onActivityResulted maps the returned
 * resultCode through AuthResult: a success verifies idCardAuthData, and anything else shows a
 * message, may open the install guide and reports the failure. The fragment is registered with the
 * host's lifecycle controller from onAttach until onDetach.
 */
package com.meituan.android.yoda.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.yoda.R;
import com.meituan.android.yoda.activity.AuthActivity;
import com.meituan.android.yoda.bean.CustomHint;
import com.meituan.android.yoda.bean.Prompt;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.callbacks.IActivityLifecycleController;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.interfaces.IActivityLifecycleCallback;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.monitor.log.LogTracker;
import com.meituan.android.yoda.monitor.report.CommonReport;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.BaseImageView;

import java.util.HashMap;

public class AuthVerifyFragment extends BaseFragment implements IActivityLifecycleCallback {
    private BaseImageView tv_guide_img;
    private TextView tv_title, tv_content;
    private BaseButton tv_auth_verify;

    /**
     * Defaults sent to AuthActivity unless a successful prompt parse overwrites them in the info
     * success handler.
     */
    private String appId = "0001";
    private String orgId = "00000001";
    /**
     * Nothing in this class changes it, so AuthActivity always receives type 0 from here.
     */
    private int type = 0;

    private String TAG = "AuthVerifyFragment";

    /**
     * Assigned in onAttach by casting the host context, which throws ClassCastException if the
     * host does not implement IActivityLifecycleController.
     */
    IActivityLifecycleController mActivityLifecycleController;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Starts the page-launch report; each outcome of the info request in initView closes it
        // with reportPageLoadFinished.
        reportPageLoadStart("yoda_auth_verify_page_launch", null);
        return inflater.inflate(R.layout.yoda_auth_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    public void initView(View rootView) {
        LogTracker.trace(TAG, "initView", true);
        tv_title = (TextView) rootView.findViewById(R.id.yoda_auth_guide_title);
        tv_content = (TextView) rootView.findViewById(R.id.yoda_auth_guide_content);
        tv_guide_img = (BaseImageView) rootView.findViewById(R.id.yoda_auth_guide_img);
        tv_auth_verify = (BaseButton) rootView.findViewById(R.id.btn_auth_verify);

        configBusinessUIVerifyBtn(tv_auth_verify);
        // The guide image is tinted only when a theme color is configured and its converted value
        // is not white.
        if (UIConfigEntrance.get().hasTransCommonThemeColor()) {
            int color = Utils.transBaseColor(UIConfigEntrance.get().getCommonThemeColor(), 1);
            if (color != Color.WHITE) {
                tv_guide_img.setColorFilter(color);
            }
        }

        // Busy is set before the info request, and each of its two callbacks calls idle first.
        busy();
        IRequestListener<YodaResult> infoRequestListener = new IRequestListener<YodaResult>() {
            @Override
            public void onSuccess(String requestCode, @NonNull YodaResult info) {
                idle();
                LogTracker.trace(TAG, "initView info YodaResult " + info.toString(), true);
                // The click listener is attached only in this branch, so after a response with
                // null data the button does nothing.
                if (info.data != null) {
                    try {
                        // Any exception from parsing or reading the prompt is caught below and
                        // reported as a server launch failure. orgId and appId keep whatever
                        // values they held, and the click listener is still attached.
                        Prompt mPrompts = parsePrompt(info.data.get("prompt"));
                        orgId = mPrompts.orgId;
                        appId = mPrompts.appId;
                        if (mPrompts != null) {
                            setCustomText(mPrompts.customHint);
                        }
                    } catch (Exception e) {
                        LogTracker.trace(TAG, "initView Exception " + e.getMessage(), true);
                        reportPageLoadFail("yoda_auth_verify_page_launch_status", null
                                , true, CommonReport.PAGE_LAUNCH_FAIL_SERVER);
                        e.printStackTrace();
                    }
                    //重新认证
                    tv_auth_verify.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Records the click and then probes for the external package.
                            // getPackageInfo throws NameNotFoundException when the package is
                            // absent, which opens the install guide and returns without starting
                            // AuthActivity.
                            LogTracker.trace(TAG, "initView onClick ", true);
                            onPageClick();

                            try {
                                if (getContext().getPackageManager().getPackageInfo("cn.cyberIdentity.certification", PackageManager.GET_ACTIVITIES) == null) {
                                    openBrowser();
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                LogTracker.trace(TAG, "PackageManager.NameNotFoundException " + e.getMessage(), true);
                                openBrowser();
                                return;
                            }
                            // An explicit component in the host's own package; bizSeq carries this
                            // fragment's mRequestCode.
                            Intent intent = new Intent();
                            intent.setClassName(getActivity().getPackageName(), AuthActivity.class.getName());
                            intent.putExtra("orgId", orgId);
                            intent.putExtra("appId", appId);
                            intent.putExtra("type", type);
                            intent.putExtra("bizSeq", mRequestCode);
                            // onActivityResulted matches 208 again after masking the code to its
                            // low 16 bits.
                            startActivityForResult(intent, 208);
                        }
                    });

                } else {
                    reportPageLoadFail("yoda_auth_verify_page_launch_status", null
                            , true, CommonReport.PAGE_LAUNCH_FAIL_SERVER);
                }

                // Runs for both the data and the null-data branch, after any failure report.
                reportPageLoadFinished("yoda_auth_verify_page_launch_status", null);
            }

            @Override
            public void onError(String requestCode, @NonNull com.meituan.android.yoda.retrofit.Error error) {
                LogTracker.trace(TAG, "initView info onError: " + error.message + ", requestCode: " + requestCode, true);
                idle();
                // processError's return value is ignored here; isNetError alone decides whether
                // the launch failure is reported as a network or a server failure.
                processError(requestCode, error, false);
                if (!isNetError(error)) {
                    reportPageLoadFail("yoda_auth_verify_page_launch_status", null
                            , true, CommonReport.PAGE_LAUNCH_FAIL_SERVER);
                } else {
                    reportPageLoadFail("yoda_auth_verify_page_launch_status", null
                            , true, CommonReport.PAGE_LAUNCH_FAIL_NET);
                }
                reportPageLoadFinished("yoda_auth_verify_page_launch_status", null);

            }
        };
        info(null, infoRequestListener);
    }

    private void setCustomText(CustomHint mCustomHint) {
        // Each hint replaces its view's text only when it is non-empty, so the layout's text stays
        // otherwise; pageTitle goes to setTitle without a check.
        if (mCustomHint == null) {
            return;
        }
        setTitle(mCustomHint.pageTitle);

        if (tv_title != null && !TextUtils.isEmpty(mCustomHint.operationHint)) {
            tv_title.setText(mCustomHint.operationHint);
        }

        if (tv_content != null && !TextUtils.isEmpty(mCustomHint.infoHint)) {
            tv_content.setText(mCustomHint.infoHint);
        }
    }

    @Override
    void recycle() {

    }

    public void verify(HashMap<String, String> mParams) {
        // Uses the inherited yodaVerifyCallback as the callback for the request.
        verify(mParams, yodaVerifyCallback);
    }

    private void onPageClick() {
        Statistics.getChannel("techportal").writeModelClick(getPageInfoKey(),
                "b_techportal_3kvr063j_mc", null, getCid());
    }

    @Override
    String getCid() {
        return "c_techportal_2y669ty2";
    }

    @Override
    protected void onVerifyListSwitch(String requestCode, int errorCode, @Nullable Bundle passportYodaResult) {
        // Clears the busy state; the other verify outcome handlers below do the same.
        idle();
    }

    @Override
    protected void onNextVerify(String requestCode, int errorCode, @Nullable Bundle passportYodaResult) {
        idle();
    }

    @Override
    protected void onProtectedVerify(String requestCode) {
        idle();
    }

    @Override
    protected void onVisibleChanged(boolean isVisibleToUser) {

    }

    @Override
    protected void onVerifySuccess(String requestCode, String data) {
        idle();
        Log.d(TAG, "onYodaResponse: verify success,time=" + System.currentTimeMillis() + ",thread=" + Thread.currentThread().getName());
        Utils.showSnackbar(getActivity(), R.string.yoda_verify_success_string);
    }

    @Override
    protected void onVerifyCancel(String requestCode) {
        idle();
    }

    @Override
    protected void onVerifyError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
        idle();
        // The raw error message is shown as a snackbar only when processError returns false.
        boolean flag = processError(requestCode, error, true);
        if (!flag) {
            Utils.showSnackbar(getActivity(), error.message);
        }
    }

    @Override
    public boolean onActivityBackPressed() {
        return false;
    }

    @Override
    public void onActivityResulted(int requestCode, int resultCode, Intent data) {

        LogTracker.trace(TAG, "onActivityResulted resultCode " + resultCode + ", requestCode: " + requestCode, true);

        // A return without data, such as AuthActivity finishing on a later resume, is ignored.
        if (data == null) {
            return;
        }

        // A request started from a fragment can come back with a fragment index in the upper 16
        // bits, so only the low 16 bits are compared. For example, 0x10000 | 208 = 65744, which
        // masks to 208.
        if ((requestCode & 0xFFFF) == 208) {
            String resultCode1 = data.getStringExtra("resultCode");
            String resultDesc = data.getStringExtra("resultDesc");
            String idCardAuthData = data.getStringExtra("idCardAuthData");
            data.getStringExtra("certPwdData");
            data.getStringExtra("extrasData");
            AuthResult authResult = AuthResult.SUCCESS;

            LogTracker.trace(TAG, "onActivityResulted Intent code: " + resultCode1 + ", resultDesc:" + resultDesc, true);

            // Success needs both the SUCCESS code and non-empty idCardAuthData. A success code
            // with empty idCardAuthData takes the else branch.
            if (resultCode1 != null && authResult.getCode().equals(resultCode1) && !TextUtils.isEmpty(idCardAuthData)) {
                HashMap<String, String> mParams = new HashMap<>();
                mParams.put("idCardAuthData", idCardAuthData);
                // Busy is set before verify, and the verify outcome handlers clear it.
                busy();
                verify(mParams);

                //上报验证成功回调
                int isRight = 0;
                // isRight is 0 in both branches, so the two reports differ only in their event
                // constant.
                CommonReport.reportVerifyCallback("yoda_third_auth_callback", CommonReport.THIRD_AUTH_CALLBACK_SUC, isRight, mRequestCode);
            } else {
                if (resultCode1 != null) {
                    // A code unknown to AuthResult falls back to a generic retry message, and a
                    // known code shows the enum's message. With a null code no snackbar is shown.
                    String messageByCode = AuthResult.getMessageByCode(resultCode1);
                    if (messageByCode == null) {
                        resultDesc = "授权失败，请稍后再试";
                    } else {
                        resultDesc = messageByCode;
                    }
                    if (getActivity() != null) {
                        Utils.showSnackbar(getActivity(), resultDesc);
                    }
                }

                //安装APP
                AuthResult mAuthResult = AuthResult.APP_NOT_INSTALLED;
                // The APP_NOT_INSTALLED code also opens the install guide, after the snackbar
                // above.
                if (resultCode1 != null && mAuthResult.getCode().equals(resultCode1)) {
                    openBrowser();
                }

                //上报验证失败回调
                int isRight = 0;
                CommonReport.reportVerifyCallback("yoda_third_auth_callback", CommonReport.THIRD_AUTH_CALLBACK_ERR, isRight, mRequestCode);
            }
        }
    }

    private void openBrowser() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri url = Uri.parse("https://cdnrefresh.ctdidcii.cn/w1/WHClient_H5/Install/InstallGuide.html");
            intent.setData(url);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "无法打开浏览器，请手动复制下载链接到浏览器中进行下载", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected int getBackground() {
        return 0;
    }

    @Override
    public void onActivityRequestPermissionsResulted(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceStated(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivityLifecycleController = (IActivityLifecycleController) context;
        mActivityLifecycleController.add(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters this fragment so the controller stops forwarding lifecycle events to it
        // after detach.
        mActivityLifecycleController.remove(this);
    }

    /**
     * Maps result codes from the external auth flow to user-facing messages. In this class SUCCESS
     * and APP_NOT_INSTALLED drive behaviour, and the other values are only used for message
     * lookup.
     */
    public enum AuthResult {
        SUCCESS("C0000000", "成功"),
        PARAMETER_ERROR("C0401001", "参数格式异常"),
        UNAUTHORIZED_OR_MISMATCH("C0402001", "机构应用未授权或不匹配"),
        DATA_PROCESSING_ERROR("C0405001", "数据处理异常"),
        APP_NOT_INSTALLED("C0412002", "APP 尚未安装"),
        SYSTEM_ERROR("S0400001", "系统异常"),
        USER_CANCELLED("C0412003", "用户已取消"),
        USER_NOT_LOGGED_IN("C0412004", "用户未登录"),
        USER_NOT_REGISTERED("C0412005", "用户未注册"),
        CERTIFICATE_NOT_ISSUED("C0412006", "网络身份认证凭证未申领"),
        CERTIFICATE_NOT_AUTHORIZED("C0412007", "网络身份认证凭证未授权"),
        NETWORK_ERROR("C0412008", "网络异常");

        private final String code;
        private final String message;

        AuthResult(String code, String message) {
            this.code = code;
            this.message = message;
        }

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        // 根据 code 查找对应的 message
        public static String getMessageByCode(String code) {
            // Scans all twelve values in declaration order and returns the first matching message,
            // or null. A null code matches nothing because String.equals(null) is false.
            for (AuthResult result : AuthResult.values()) {
                if (result.getCode().equals(code)) {
                    return result.getMessage();
                }
            }
            return null;
        }
    }

}

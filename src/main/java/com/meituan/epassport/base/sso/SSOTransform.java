/*
 * Turns an SSO-required server error into an SSO login prompt. When the error is a ServerException
 * carrying RiskCode.SSO_ERROR_CODE and the activity is still alive, it shows an SSOFragment under
 * the "sso" tag. On successful login, the original request parameters plus the ssoId, and any
 * ticket from the exception data, go to retryAction so the caller can reissue the request. Every
 * path through onErrorSSOLogin returns Observable.error with the original throwable.
 */
package com.meituan.epassport.base.sso;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.meituan.epassport.base.constants.RiskCode;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.network.model.DataBaseModel;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.utils.LifecycleUtils;
import com.meituan.epassport.base.utils.LogUtils;

import java.util.Map;

import rx.Observable;
import rx.functions.Action1;

public class SSOTransform {

    /**
     * Fragment tag used to find and replace an existing SSO dialog; it is also the log tag.
     */
    public static final String TAG_SSO = "sso";

    /**
     * Always returns an error stream, so the original request fails. A retry happens only through
     * retryAction, after SSO login succeeds.
     */
    public static <T> Observable<EPassportApiResponse<T>> onErrorSSOLogin(FragmentActivity activity, Throwable ex, Map<String, String> originPostMap, Action1<Map<String, String>> retryAction) {

        if (LifecycleUtils.isActivityFinish(activity)) {
            // 页面销毁，跳过；直接返回错误流
            return Observable.error(ex);
        }

        if (!(ex instanceof ServerException)
                || ((ServerException) ex).getErrorCode() != RiskCode.SSO_ERROR_CODE) {
            return Observable.error(ex); // 业务失败流
        }

        ServerException serverEx = (ServerException) ex;
        // 弹SSO登录
        post(activity.getSupportFragmentManager(), serverEx, originPostMap, retryAction);

        // 必须返回错误流
        return Observable.error(ex);

    }

    private static void post(FragmentManager fragmentManager, ServerException ex, Map<String, String> originPostMap, Action1<Map<String, String>> retryAction) {
        SSOFragment ssoFragment = new SSOFragment();
        ssoFragment.setSSOLoginCallback(new SSOLoginCallback() {
            @Override
            public void onLoginSuccess(String ssoId) {
                // postMap is the same map object as originPostMap, so the caller's map gets ssoId
                // and ticket added in place, and any existing "ssoId" or "ticket" entry is
                // overwritten.
                Map<String, String> postMap = originPostMap;
                postMap.put("ssoId", ssoId);
                DataBaseModel model = ex.getExceptionData();
                if (model != null) {
                    String ticket = model.getTicket();
                    // The ticket is added only when the exception carries data with a non-empty
                    // ticket; otherwise the retry carries just the ssoId.
                    if (!TextUtils.isEmpty(ticket)) {
                        postMap.put("ticket", ticket);
                    }
                }
                if (retryAction != null) {
                    retryAction.call(postMap);
                }
            }

            @Override
            public void onLoginFailed() {

            }
        });

        try {
            // Flushing pending transactions first means that a dialog whose show is still queued
            // is found by tag and removed before the new one is shown.
            fragmentManager.executePendingTransactions();
            // 先删除，再显示
            Fragment prev = fragmentManager.findFragmentByTag(TAG_SSO);
            if (prev != null) {
                fragmentManager.beginTransaction().remove(prev).commitAllowingStateLoss();
            }
            ssoFragment.show(fragmentManager, TAG_SSO);
        } catch (Exception e) {
            // Any exception from the fragment transactions is logged and swallowed; the caller
            // still gets the error stream, and retryAction is not called.
            LogUtils.error(TAG_SSO, e);
        }
    }

}

/*
 * Turns server error codes into user feedback. A login error rewrites the exception's message,
 * risk-refused and locked-account codes show the locked-account dialog with the server's message,
 * and an unbound mobile shows the bind dialog. Other codes pass through untouched. Nothing happens
 * when the screen's activity is gone or finishing, or when the exception is null. The handler is
 * shared as a lazily created singleton, and the static isWaimai is written on each login error and
 * keeps its value between calls.
 */
package com.meituan.epassport.core.error;

import android.os.Build;

import com.meituan.epassport.R;
import com.meituan.epassport.base.constants.RiskCode;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.controller.extra.ParamMeasureSpec;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.base.utils.StringUtils;

public class BusinessErrorHandler {

    public static BusinessErrorHandler singleInstance() {
        // The Stub holder class is initialized on the first call, and JVM class initialization
        // guarantees a single instance.
        return Stub.INSTANCE;
    }

    private static class Stub {
        static BusinessErrorHandler INSTANCE = new BusinessErrorHandler();
    }

    public boolean isServerException(Throwable throwable) {
        return throwable instanceof ServerException;
    }

    /**
     * 过滤 service error, 根据 Error Code 给用户显示相应错误内容
     */
    public void filterBusinessException(final ViewControllerOwner<?> ui, ServerException throwable) {
        if (!isAlive(ui) || throwable == null) return;

        switch (throwable.getErrorCode()) {
            case RiskCode.LOGIN_ERROR: {
                String errorStr;
                if (isNeedTenant(ui) && BizThemeManager.THEME.isShowTenant()) {  // 只有在 Tenant 容器显示, 且为使用员工号登录时, 提示 ERP 错误
                    errorStr = StringUtils.getString(R.string.epassport_account_error_erp);
                } else {
                    errorStr = StringUtils.getString(R.string.epassport_verify_account_error_erp);
                }

                // This static flag is shared by all readers; it is overwritten only on a login
                // error and otherwise keeps its last value.
                isWaimai = !isNeedTenant(ui);
                throwable.setMessage(errorStr);
            }
            break;

            case RiskCode.RISK_REFUSED: {
                // The server's message becomes the dialog text, but it is shown only when no
                // service phone is configured; otherwise the contentId string is used.
                String phoneStr = throwable.getErrorMsg();
                ErrorDialogProvider.showErrorDialog(phoneStr, R.string.epassport_account_risk_call_service_to_unlock, ui.getOwnerFragmentManager(), ui.getActivity());
            }
            break;

            case RiskCode.ACCOUNT_IS_LOCK: {
                String errorMsg = throwable.getErrorMsg();
                ErrorDialogProvider.showErrorDialog(errorMsg, R.string.epassport_weak_pwd_call_service_to_unlock, ui.getOwnerFragmentManager(), ui.getActivity());
            }
            break;

            case RiskCode.ACCOUNT_NOT_BIND_MOBILE:
                ErrorDialogProvider.showPhoneNoBindDialog(ui.getOwnerFragmentManager());
                break;

            default:
                break;
        }
    }

    public static boolean isWaimai;

    /**
     * Returns true when the part type is nonzero. A local part-type mode forces 0, so it returns
     * false.
     */
    private boolean isNeedTenant(ViewControllerOwner<?> ui) {
        int partType = 0;
        if (!ParamMeasureSpec.isLocalPartType(ui.mode())) {
            partType = AccountGlobal.INSTANCE.getAccountParams().getPartType();
        }
        return partType != 0;
    }

    private boolean isAlive(ViewControllerOwner<?> ui) {
        // Activity.isDestroyed exists only from API 17, so older devices check only null and
        // finishing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return !(ui == null || ui.getActivity() == null || ui.getActivity().isFinishing());
        } else {
            return !(ui == null || ui.getActivity() == null
                    || ui.getActivity().isFinishing()
                    || ui.getActivity().isDestroyed());
        }
    }
}

/*
 * Shared Rx helpers for API responses. handleResumeResult lets successful responses through
 * unchanged and turns every failed one into an error stream carrying a ServerException enriched
 * from the response payload. The filter methods inspect the token model's need-change flags and,
 * when a change is required, hide loading, persist the account and open a dialog fragment supplied
 * by the manager interface. Each filter returns true when the caller should carry on, and false
 * when the view is gone or a dialog has taken over the flow.
 */
package com.meituan.epassport.base.rx;

import android.os.Bundle;
import android.text.TextUtils;

import com.meituan.epassport.base.DialogFragmentProvider;
import com.meituan.epassport.base.R;
import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.meituan.epassport.base.error.EpassportException;
import com.meituan.epassport.base.manage.ManagerHelper;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.network.model.DataBaseModel;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.MobileSwitchResponse;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.ui.IView;
import com.meituan.epassport.base.utils.LifecycleUtils;
import com.meituan.epassport.base.utils.LogUtils;
import com.meituan.epassport.base.utils.StringUtils;

import rx.Observable;
import rx.functions.Action1;

public class RxTransformer {
    /**
     * Each upstream response is flat-mapped into either a single-item observable or an error
     * observable, so subscribers get onError with a ServerException instead of a failed response
     * object.
     */
    public static <T> Observable.Transformer<EPassportApiResponse<T>, EPassportApiResponse<T>> handleResumeResult() {
        return observable -> observable
                .flatMap(payloadResponse -> {
                    LogUtils.message("RxTransformer", "response code:" +  payloadResponse.getStatusCode() + " ,response message:" + payloadResponse.getStatusMessage("null"));
                    if (payloadResponse.isSuccess()) {
                        return createData(payloadResponse);
                    }
                    // The exception starts with the status code and message, passing the localized
                    // load-error string to getStatusMessage. The payload checks below then add
                    // fields to it.
                    ServerException e = new ServerException(payloadResponse.getStatusCode(), payloadResponse.getStatusMessage(StringUtils.getString(R.string.epassport_error_data_load)));
                    if (payloadResponse.getData() != null) {
                        // A TokenBaseModel payload contributes only the masked mobile, and only
                        // when bizAcct exists and its mask is non-empty.
                        if (payloadResponse.getData() instanceof TokenBaseModel) {
                            TokenBaseModel tokenBaseModel = (TokenBaseModel) payloadResponse.getData();
                            if (tokenBaseModel != null && tokenBaseModel.getBizAcct() != null && !TextUtils.isEmpty(tokenBaseModel.getBizAcct().getMaskMobile())) {
                                e.setMaskMobile(tokenBaseModel.getBizAcct().getMaskMobile());
                            }
                        }
                        // A DataBaseModel payload is attached whole as exception data. When
                        // needVerify is present, its verifyRequestCode fills both the request code
                        // and the captcha token, but only if non-empty. The verify type,
                        // second-verify flag and ticket are copied regardless.
                        if (payloadResponse.getData() instanceof DataBaseModel) {
                            DataBaseModel dataBaseModel = (DataBaseModel) payloadResponse.getData();
                            if (dataBaseModel != null) {
                                e.setExceptionData(dataBaseModel);
                                if (dataBaseModel.getNeedVerity() != null) {
                                    if(!TextUtils.isEmpty(dataBaseModel.getNeedVerity().getVerifyRequestCode())){
                                        e.setRequestCode(dataBaseModel.getNeedVerity().getVerifyRequestCode());
                                        e.setCaptchaToken(dataBaseModel.getNeedVerity().getVerifyRequestCode());
                                    }

                                    e.setVerifyType(dataBaseModel.getNeedVerity().getVerifyType());
                                    e.setSecondVerify(dataBaseModel.getNeedVerity().isSecondVerify());
                                    e.setTicket(dataBaseModel.getTicket());
                                } else {
                                    // No verification block means an empty request code. A null
                                    // payload gets the same value below, while a payload of any
                                    // other type leaves the request code unset.
                                    e.setRequestCode("");
                                }
                            }
                        }
                    } else {
                        e.setRequestCode("");
                    }
                    return Observable.error(e);
                });
    }

    /**
     * Emits the value once and then completes. An exception thrown by the downstream subscriber
     * during either call is caught and delivered as onError instead of escaping create.
     */
    private static <T> Observable<T> createData(T parsedBody) {
        return Observable.create(subscriber -> {
            try {
                subscriber.onNext(parsedBody);
                subscriber.onCompleted();
            } catch (Exception e) {
                subscriber.onError(e);
            }
        });
    }

    /**
     * The payload here is a MobileSwitchResponse, yet it resolves to the TokenBaseModel overload
     * below, so it must be assignable to TokenBaseModel. A null response or payload returns true,
     * letting the caller continue.
     */
    public static boolean mobileFilterWeakPassword(IView fragment, EPassportApiResponse<MobileSwitchResponse> response, Action1<TokenBaseModel> callback) {
        // A null view or a finishing activity returns false, so the caller stops without
        // attempting any UI.
        if (fragment == null || LifecycleUtils.isActivityFinish(fragment.getFragmentActivity())) {
            return false;
        }
        if (response != null && response.getData() != null) {
            return filterWeakPassword(fragment, response.getData(), callback);
        }
        return true;
    }


    public static boolean filterWeakPassword(IView fragment, EPassportApiResponse<TokenBaseModel> response, Action1<TokenBaseModel> callback) {
        if (fragment == null || LifecycleUtils.isActivityFinish(fragment.getFragmentActivity())) {
            return false;
        }
        if (response != null && response.getData() != null) {
            return filterWeakPassword(fragment, response.getData(), callback);
        }
        return true;
    }

    public static boolean filterWeakPassword(IView fragment, TokenBaseModel tokenBaseModel, Action1<TokenBaseModel> callback) {
        if (fragment == null || LifecycleUtils.isActivityFinish(fragment.getFragmentActivity())) {
            return false;
        }
        // Only isNeedChangePassword triggers the weak-password dialog. A null model or a null
        // need-change block means no filtering and a true result.
        boolean needWeakPasswordFilter = tokenBaseModel != null && tokenBaseModel.getNeedChange() != null && tokenBaseModel.getNeedChange() != null && tokenBaseModel.getNeedChange().isNeedChangePassword();
        if (needWeakPasswordFilter) {
            fragment.hideLoading();
            // The account is persisted before the dialog opens, so it is stored even if the user
            // never completes the dialog.
            EPassportPersistUtil.setAccount(tokenBaseModel);
            try {
                // The callback's call method is passed as the dialog's result handler, with no
                // arguments bundle.
                DialogFragmentProvider.of(fragment.getFragmentActivity().getSupportFragmentManager(), ManagerHelper.getManagerInterface().getWeakPasswordFragmentClass(),
                        callback::call, null);
            } catch (EpassportException ex) {
                // If the dialog cannot be created, the method returns true and the caller proceeds
                // as though no password change were needed.
                return true;
            }
            return false;
        }
        return true;
    }

    public static boolean filterSensitiveWords(IView fragment, EPassportApiResponse<TokenBaseModel> response, Action1<TokenBaseModel> callback) {
        if (fragment == null || LifecycleUtils.isActivityFinish(fragment.getFragmentActivity())) {
            return false;
        }
        if (response != null && response.getData() != null) {
            return filterSensitiveWords(fragment, response.getData(), callback);
        }
        return true;
    }

    public static boolean mobileFilterSensitiveWords(IView fragment, EPassportApiResponse<MobileSwitchResponse> response, Action1<TokenBaseModel> callback) {
        if (fragment == null || LifecycleUtils.isActivityFinish(fragment.getFragmentActivity())) {
            return false;
        }
        if (response != null && response.getData() != null) {
            return filterSensitiveWords(fragment, response.getData(), callback);
        }
        return true;
    }

    /**
     * Has no null or lifecycle check of its own; it relies on its two public callers, which check
     * the view first. Any one of the contact, name, login or repetition flags triggers the dialog.
     */
    private static boolean filterSensitiveWords(IView fragment, TokenBaseModel tokenBaseModel, Action1<TokenBaseModel> callback) {
        boolean needSensitiveWordFilter = tokenBaseModel != null && tokenBaseModel.getNeedChange() != null &&
                (tokenBaseModel.getNeedChange().isNeedChangeContact()
                        || tokenBaseModel.getNeedChange().isNeedChangeName()
                        || tokenBaseModel.getNeedChange().isNeedChangeLogin()
                        || tokenBaseModel.getNeedChange().isNeedChangeRepetition()
                );
        if (needSensitiveWordFilter) {
            fragment.hideLoading();
            EPassportPersistUtil.setAccount(tokenBaseModel);

            Bundle args = new Bundle();
            // The model goes to the dialog as a Serializable argument under the key "user".
            args.putSerializable("user", tokenBaseModel);
            try {
                DialogFragmentProvider.of(fragment.getFragmentActivity().getSupportFragmentManager(), ManagerHelper.getManagerInterface().getSensitiveModifyFragmentClass(),
                        callback::call, args);
            } catch (EpassportException er) {
                er.printStackTrace();
            }

            // Unlike the weak-password path, a failure to create the dialog is only printed, and
            // the method still returns false.
            return false;
        }
        return true;
    }

}

/*
 * Sends and checks SMS verification codes, reporting progress, success and failure to the view.
 * Each public call first writes the user's input into the shared parameter map, then runs one
 * request on the io scheduler and delivers its result on the ui scheduler. Every request joins one
 * CompositeSubscription, which onDestroy cancels. The map is changed in place and never cleared,
 * so keys such as the Yoda codes and the verify token carry over into later requests. A send that
 * fails with a server error needing Yoda verification opens that flow, and its callback sends
 * again with the extra codes.
 */
package com.meituan.epassport.modules.password.presenter;

import android.text.TextUtils;

import com.meituan.epassport.base.BaseSchedulerProvider;
import com.meituan.epassport.base.SchedulerProvider;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.BizInitParams;
import com.meituan.epassport.core.error.YodaVerificationProvider;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.modules.password.FindPasswordConst;
import com.meituan.epassport.modules.password.contract.VerifySmsContract;
import com.meituan.epassport.modules.password.model.PhoneResult;
import com.meituan.epassport.modules.password.model.SmsCodeVerifyResult;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.base.utils.ObservableUtil;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.subscriptions.CompositeSubscription;

public class VerifySmsPresenter implements VerifySmsContract.Presenter {

    /**
     * Supplies the io and ui schedulers for every request.
     */
    private BaseSchedulerProvider mSchedulerProvider = SchedulerProvider.getInstance();

    private VerifySmsContract.View mView;
    //获取验证码回传的token,在验证短信后保存
    public static final String VERIFY_SMS_CODE_TOKEN = "verify_sms_code_token";

    /**
     * Holds every request's subscription so onDestroy can cancel them together; in RxJava 1,
     * anything added after unsubscribe is cancelled at once.
     */
    private CompositeSubscription mCompositeSubscription;

    /**
     * Passed to FindPasswordConst.getVerifyEvent to fill the verify_event parameter.
     */
    private int mMode;

    /**
     * Request parameters given by the caller; may be null, in which case packageParams creates a
     * new HashMap.
     */
    private Map<String, String> mMap;

    public VerifySmsPresenter(VerifySmsContract.View viewFragment, int mode, Map<String, String> paramMap) {
        mView = viewFragment;
        mMode = mode;
        mMap = paramMap;
        mCompositeSubscription = new CompositeSubscription();
    }

    @Override
    public void sendSmsCode(String md5Pwd, String inputPhone) {
        // An empty code means no sms_code is written, but one left by an earlier verify call stays
        // in the map.
        packageParams(md5Pwd, inputPhone, "");
        // 发送验证码
        sendSms(true);
    }

    /**
     * Later calls write their parameters into this map instead of the previous one.
     */
    public void setMap(Map<String, String> map) {
        mMap = map;
    }

    @Override
    public void verifySmsCode(String md5Pwd, String inputPhone, String inputSmsCode) {
        packageParams(md5Pwd, inputPhone, inputSmsCode);
        // 验证输入的验证码
        verifySms();
    }

    @Override
    public void ngVerifySmsCode(String md5Pwd, String inputPhone, String inputSmsCode) {
        packageParams(md5Pwd, inputPhone, inputSmsCode);
        // 验证输入的验证码
        mCompositeSubscription.add(ApiHelper.getInstance().ngVerifySmsCode(mMap)
                .compose(RxTransformer.<SmsCodeVerifyResult>handleResumeResult())
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .doOnSubscribe(() -> mView.showProgress(true))
                .subscribe(
                        response -> {
                            mView.showProgress(false);
                            // A response with null data hides progress and calls neither success
                            // nor failure.
                            if (response != null && response.getData() != null) {
                                if (mMap != null) {
                                    // Stored in the shared map so whoever reads it later can send
                                    // the token on.
                                    mMap.put(VERIFY_SMS_CODE_TOKEN, response.getData().getToken());
                                }
                                mView.onVerifySuccess();
                            }
                        },
                        throwable -> {
                            mView.showProgress(false);
                            mView.onVerifyFail(throwable);
                        }));
    }

    // 会改变mMap的值
    private void packageParams(String md5Pwd, String inputPhone, String inputSmsCode) {
        if (mMap == null) {
            mMap = new HashMap<>();
        }
        mMap.put("verify_event", FindPasswordConst.getVerifyEvent(mMode));
        mMap.put("mobile", inputPhone);
        // The first argument goes under the intercode key.
        mMap.put("intercode", md5Pwd);
        // The part type is turned into a string by appending "", so the value 1 becomes "1".
        mMap.put("part_type", AccountGlobal.INSTANCE.getAccountParams().getPartType() + "");
        // Both null and "" skip this, so sending keeps any earlier sms_code.
        if (!TextUtils.isEmpty(inputSmsCode)) {
            mMap.put("sms_code", inputSmsCode);
        }

    }

    @Override
    public void onDestroy() {
        if (mCompositeSubscription != null) {
            mCompositeSubscription.unsubscribe();
        }
    }

    /**
     * isNeedResult only decides whether progress shows at subscribe time; the resend after Yoda
     * passes false.
     */
    private void sendSms(boolean isNeedResult) {
        // appendParams provides fingerPrint and uuid, which are written into the global account
        // params before the request is built from mMap.
        mCompositeSubscription.add(ObservableUtil.appendParams(((fingerPrint, uuid) -> {
            BizInitParams params = AccountGlobal.INSTANCE.getAccountParams();
            params.setFingerPrint(fingerPrint);
            params.setUuid(uuid);
            return ApiHelper.getInstance().sendSmsCodeV2(mMap);
        }))
                .compose(RxTransformer.<PhoneResult>handleResumeResult())
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .onErrorResumeNext(throwable -> handleSendSmsYoga(throwable))
                .doOnSubscribe(() -> mView.showProgress(isNeedResult))
                .subscribe(
                        phoneResultBizApiResponse -> {
                            mView.showProgress(false);
                            if (phoneResultBizApiResponse != null) {
                                // Only result 1 starts the resend countdown; any other result just
                                // hides progress.
                                if (phoneResultBizApiResponse.getData() != null && phoneResultBizApiResponse.getData().result == 1) {
                                    mView.countDown();
                                }
                            }
                        },
                        throwable -> {
                            mView.showProgress(false);
                            // Also reached after a Yoda flow has been opened, because
                            // handleSendSmsYoga still returns the original error.
                            mView.sendSmsCodeFail(throwable);
                        }));
    }

    /**
     * Used as the error fallback of sendSms; it never recovers, and always returns an error
     * observable.
     */
    Observable<BizApiResponse<PhoneResult>> handleSendSmsYoga(Throwable throwable) {
        if (throwable instanceof ServerException) {
            mView.showProgress(false);
            // Reads the server error to decide whether Yoda verification is required.
            YodaVerificationProvider.YodaMessage.Builder builder = YodaVerificationProvider.isNeedYoda((ServerException) throwable);
            if (builder.isNeedYoda()) {
                // Once verification finishes, the two codes are added to mMap and the SMS is sent
                // again without showing progress.
                builder.fun2((requestCode, responseCode) -> {
                    mMap.put("request_code", requestCode);
                    mMap.put("response_code", responseCode);
                    sendSms(false);
                    return null;
                });
                YodaVerificationProvider.YodaMessage message = builder.build();
                try {
                    YodaVerificationProvider.of(mView.getFragmentActivity(), message);
                } catch (Exception e) {
                    // If opening the verification screen throws, that exception replaces the
                    // server error.
                    return Observable.error(e);
                }
            }
        }
        return Observable.error(throwable);
    }

    private void verifySms() {
        mCompositeSubscription.add(ApiHelper.getInstance().verifySmsCode(mMap)
                .compose(RxTransformer.<PhoneResult>handleResumeResult())
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .doOnSubscribe(() -> mView.showProgress(true))
                .subscribe(
                        response -> {
                            mView.showProgress(false);
                            // Success needs non-null data with result 1; anything else only hides
                            // progress.
                            if (response != null && response.getData() != null && response.getData().result == 1) {
                                mView.onVerifySuccess();
                            }
                        },
                        throwable -> {
                            mView.showProgress(false);
                            mView.onVerifyFail(throwable);
                        }));
    }
}

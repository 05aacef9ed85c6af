/*
 * Runs the phone-binding flow for a logged-in account: it reads the bind state, sends and checks
 * SMS codes for the old and new phone, and then posts the bind request. Each public method builds
 * a string parameter map and hands it to a package-private overload, which calls ApiHelper on the
 * io scheduler and reports back to the view. Failed requests pass through Yoda or picture-captcha
 * handlers, whose callbacks re-issue the same request with the same map. Binding runs in two
 * steps: verifyNewPhoneAndBind checks the new phone's code and, on success, calls bindMobile(Map).
 * Every subscription is held in one CompositeSubscription, which onDestroy releases.
 */
package com.meituan.epassport.libcore.modules.bindphone;

import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.core.error.PicCaptchaProvider;
import com.meituan.epassport.libcore.modules.base.ErrorTransform;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.modules.bindphone.model.BizInfoResult;
import com.meituan.epassport.modules.password.model.PhoneResult;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.network.model.BizApiResponse;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Holds one view for its whole life and never replaces it, so every callback and loading toggle
 * goes to the view given to the constructor.
 */
public class EPassportBindPhonePresenter implements IEPassportBindPhonePresenter {

    /**
     * Collects every request started here so that onDestroy can cancel them all at once;
     * getSubscription also exposes it.
     */
    private CompositeSubscription mSubscription = new CompositeSubscription();

    /**
     * Callbacks use this without a null check, so the constructor must be given a non-null view.
     */
    private IEPassportBindPhoneView mBindPhoneView;

    public EPassportBindPhonePresenter(IEPassportBindPhoneView bindPhoneView) {
        mBindPhoneView = bindPhoneView;
    }

    /**
     * {@link IEPassportBindPhonePresenter#queryBindState()}
     */
    @Override
    public void queryBindState() {
        // Fetches the current account info on the io scheduler and delivers the result or error on
        // the main thread.
        mSubscription.add(ApiHelper.getInstance().getCurrentAccountInfo()
                .compose(RxTransformer.<BizInfoResult>handleResult())
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Action1<BizInfoResult>() {
                    @Override
                    public void call(BizInfoResult result) {
                        // Stores the result globally before telling the view, so the view's
                        // success handler already sees the new bind data in AccountGlobal.
                        AccountGlobal.INSTANCE.setBindPhoneData(result);
                        mBindPhoneView.onQueryBindStateSuccess(result);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Unlike the SMS methods, this does not touch the loading indicator,
                        // because queryBindState never shows it.
                        mBindPhoneView.onQueryBindStateFailed(throwable);
                    }
                }));
    }


    /**
     * {@link IEPassportBindPhonePresenter#sendSMSCaptchaToOldPhone(int, String)}
     */
    @Override
    public void sendSMSCaptchaToOldPhone(int country, String mobile) {
        Map<String, String> params = new HashMap<>();
        // Read on each call rather than cached, so a change to the global account params applies
        // to the next request.
        int partType = AccountGlobal.INSTANCE.getAccountParams().getPartType();
        params.put("part_type", String.valueOf(partType));
        // All four request builders send the same verify_event value; only the endpoint and the
        // extra keys differ.
        params.put("verify_event", "6");
        params.put("intercode", String.valueOf(country));
        params.put("mobile", mobile);

        // Handing the map to the overload lets a captcha retry send exactly these parameters
        // again.
        sendSMSCaptchaToOldPhone(params);

    }

    /**
     * Shows loading first; every path afterwards hides it, on success, inside the error handler
     * and again in the retry callback.
     */
    final void sendSMSCaptchaToOldPhone(final Map<String, String> params) {

        mBindPhoneView.showLoading();
        mSubscription.add(ApiHelper.getInstance().sendLoggedInAccountSmsCode(params)
                .compose(RxTransformer.<PhoneResult>handleResumeResult())
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends BizApiResponse<PhoneResult>>>() {
                    @Override
                    public Observable<? extends BizApiResponse<PhoneResult>> call(Throwable throwable) {
                        // observeOn comes before onErrorResumeNext in this chain, so this handler
                        // runs on the main thread and may touch the view directly.
                        mBindPhoneView.hideLoading();
                        return ErrorTransform.onErrorYodaVerification(mBindPhoneView.getFragmentActivity(), throwable, params, new Action1<Map<String, String>>() {
                            @Override
                            public void call(Map<String, String> newParams) {
                                mBindPhoneView.hideLoading();
                                // Re-runs this overload with the same captured params map, which
                                // starts a new request and a new loading cycle.
                                sendSMSCaptchaToOldPhone(params);
                            }
                        });
                    }
                })
                .subscribe(new Action1<BizApiResponse<PhoneResult>>() {
                    @Override
                    public void call(BizApiResponse<PhoneResult> response) {
                        mBindPhoneView.hideLoading();
                        // Success is reported only when data.result is 1; for example, data.result
                        // 0 or a missing data object hides loading and calls neither the success
                        // nor the failure callback.
                        if (response.getData() != null && response.getData().result == 1) {
                            mBindPhoneView.onSendSMSCaptchaToOldPhoneSuccess();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mBindPhoneView.hideLoading();
                        // Reached only when the error handler's returned Observable itself fails.
                        mBindPhoneView.onSendSMSCaptchaToOldPhoneFailed(throwable);
                    }
                }));


    }

    /**
     * {@link IEPassportBindPhonePresenter#sendSMSCaptcha(int, String)}
     */
    @Override

    public void sendSMSCaptcha(int country, String mobile) {
        // Builds the same four keys as the old-phone request; only the endpoint differs, because
        // the overload calls sendSmsCode instead of the logged-in-account endpoint.
        Map<String, String> params = new HashMap<>();
        int partType = AccountGlobal.INSTANCE.getAccountParams().getPartType();
        params.put("part_type", String.valueOf(partType));
        params.put("verify_event", "6");
        params.put("intercode", String.valueOf(country));
        params.put("mobile", mobile);
        sendSMSCaptcha(params);
    }


    final void sendSMSCaptcha(final Map<String, String> params) {
        mBindPhoneView.showLoading();
        // Same pipeline shape as sendSMCaptchaToOldPhone(Map): Yoda error handling on the main
        // thread, then success only when data.result is 1.
        mSubscription.add(ApiHelper.getInstance().sendSmsCode(params).compose(RxTransformer.<PhoneResult>handleResumeResult())
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends BizApiResponse<PhoneResult>>>() {
                    @Override
                    public Observable<? extends BizApiResponse<PhoneResult>> call(Throwable throwable) {
                        mBindPhoneView.hideLoading();
                        return ErrorTransform.onErrorYodaVerification(mBindPhoneView.getFragmentActivity(), throwable, params, new Action1<Map<String, String>>() {
                            @Override
                            public void call(Map<String, String> newParams) {
                                mBindPhoneView.hideLoading();
                                // Retries with the original params map, so the resent request
                                // matches the first one.
                                sendSMSCaptcha(params);
                            }
                        });
                    }
                })
                .subscribe(new Action1<BizApiResponse<PhoneResult>>() {
                    @Override
                    public void call(BizApiResponse<PhoneResult> response) {
                        mBindPhoneView.hideLoading();
                        if (response.getData() != null && response.getData().result == 1) {
                            mBindPhoneView.onSendSMSCaptchaSuccess();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mBindPhoneView.hideLoading();
                        mBindPhoneView.onSendSMSCaptchaFailed(throwable);
                    }
                }));
    }


    @Override
    public void verifyOldPhoneBySms(int country, String mobile, String code) {
        // Adds sms_code to the usual keys so the server can check the code sent to the old phone.
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("verify_event", "6");
        params.put("sms_code", code);
        params.put("intercode", String.valueOf(country));
        int partType = AccountGlobal.INSTANCE.getAccountParams().getPartType();
        params.put("part_type", String.valueOf(partType));
        verifyOldPhoneBySms(params);
    }


    final void verifyOldPhoneBySms(final Map<String, String> params) {
        mBindPhoneView.showLoading();
        // Here onErrorResumeNext sits before observeOn, so the error handler runs on the thread
        // that emitted the error, and only the final subscriber callbacks are moved to the main
        // thread.
        mSubscription.add(ApiHelper.getInstance().verifyLoggedInAccountSmsCode(params)
                .subscribeOn(Schedulers.io())
                .compose(RxTransformer.<PhoneResult>handleResumeResult())
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends BizApiResponse<PhoneResult>>>() {
                    @Override
                    public Observable<? extends BizApiResponse<PhoneResult>> call(Throwable throwable) {
                        mBindPhoneView.hideLoading();
                        // Errors go to the picture-captcha handler rather than Yoda; its Void
                        // callback simply repeats the verification with the same map.
                        return PicCaptchaProvider.onErrorPicCaptchaVerification(mBindPhoneView.getFragmentActivity(), throwable, params, new Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {
                                mBindPhoneView.hideLoading();
                                verifyOldPhoneBySms(params);
                            }
                        });
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BizApiResponse<PhoneResult>>() {
                    @Override
                    public void call(BizApiResponse<PhoneResult> response) {
                        mBindPhoneView.hideLoading();
                        // Also guards against a null response; success needs data.getResult()
                        // equal to 1, otherwise only loading is hidden.
                        if(response != null && response.getData() != null && response.getData().getResult() == 1){
                            mBindPhoneView.onVerifyOldPhoneBySmsSuccess();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mBindPhoneView.hideLoading();
                        mBindPhoneView.onVerifyOldPhoneBySmsFailed(throwable);
                    }
                }));
    }

    /**
     * Returns a cold Observable, so nothing is sent until the caller subscribes;
     * verifyNewPhoneAndBind(Map) adds the main-thread observeOn and further error handling.
     */
    final Observable<BizApiResponse<PhoneResult>> verifyNewPhoneBySms(final Map<String, String> params) {

        // Subscribes on io and adds picture-captcha recovery, but leaves thread delivery and any
        // errors that are not handled to verifyNewPhoneAndBind.
        return ApiHelper.getInstance().verifySmsCode(params)
                .compose(RxTransformer.<PhoneResult>handleResumeResult())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends BizApiResponse<PhoneResult>>>() {
                    @Override
                    public Observable<? extends BizApiResponse<PhoneResult>> call(Throwable throwable) {
                        mBindPhoneView.hideLoading();
                        return PicCaptchaProvider.onErrorPicCaptchaVerification(mBindPhoneView.getFragmentActivity(), throwable, params, new Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {
                                mBindPhoneView.hideLoading();
                                // Re-enters verifyNewPhoneAndBind, not this method, so a
                                // successful retry goes on to the bind step instead of producing a
                                // stream nobody subscribes to.
                                verifyNewPhoneAndBind(params);
                            }
                        });
                    }
                });
    }


    /**
     * {@link IEPassportBindPhonePresenter#bindMobile(int, String, String, int)}
     */
    @Override
    public void bindMobile(int country, String mobile, String code, int forceBind) {

        // Carries sms_code for the new phone along with forcebind; the same map is used for both
        // verification and the later bind call.
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("verify_event", "6");
        params.put("sms_code", code);
        params.put("intercode", String.valueOf(country));
        int partType = AccountGlobal.INSTANCE.getAccountParams().getPartType();
        params.put("part_type", String.valueOf(partType));
        // For example, forceBind BindPhoneType.FORCE is sent as "1", UNFORCE as "0".
        params.put("forcebind", String.valueOf(forceBind));
        verifyNewPhoneAndBind(params);
    }

    final void verifyNewPhoneAndBind(final Map<String, String> params) {
        // Error order matters: the Yoda handler runs first, and any error its Observable emits
        // then reaches the 1018 check, and after that the failure callback.
        mSubscription.add(verifyNewPhoneBySms(params).observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends BizApiResponse<PhoneResult>>>() {
                    @Override
                    public Observable<? extends BizApiResponse<PhoneResult>> call(Throwable throwable) {
                        mBindPhoneView.hideLoading();
                        return ErrorTransform.onErrorYodaVerification(mBindPhoneView.getFragmentActivity(), throwable, params, new Action1<Map<String, String>>() {
                            @Override
                            public void call(Map<String, String> newParams) {
                                mBindPhoneView.hideLoading();
                                // Calls bindMobile(Map) directly, so after Yoda succeeds the SMS
                                // code is not verified a second time.
                                bindMobile(params);
                            }
                        });
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends BizApiResponse<PhoneResult>>>() {
                    @Override
                    public Observable<? extends BizApiResponse<PhoneResult>> call(Throwable throwable) {
                        // Server code 1018 is routed to onCurrentAccountAlreadyBinded along with
                        // the params and server message; any other error is passed on unchanged.
                        if (throwable instanceof ServerException) {
                            ServerException serverException = (ServerException) throwable;
                            if (serverException.code == 1018) {
                                mBindPhoneView.onCurrentAccountAlreadyBinded(params, serverException.message);
                                // Completing empty means neither the success nor the failure
                                // subscriber runs, so the view's handler is the only outcome for
                                // this case.
                                return Observable.empty();
                            }
                        }
                        return Observable.error(throwable);
                    }
                })
                .subscribe(new Action1<BizApiResponse<PhoneResult>>() {
                    @Override
                    public void call(BizApiResponse<PhoneResult> response) {
                        // The verification response is not inspected; any emitted item starts the
                        // bind request with the same map.
                        bindMobile(params);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Loading is not hidden here, unlike the other failure paths.
                        mBindPhoneView.onBindPhoneFailed(throwable);
                    }
                }));
    }


    public void bindMobile(final Map<String, String> params) {

        // Public so callers can post a bind directly with a prepared map, as the Yoda retry above
        // does.
        mSubscription.add(ApiHelper.getInstance().bindMobile(params)
                .compose(RxTransformer.<PhoneResult>handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BizApiResponse<PhoneResult>>() {
                    @Override
                    public void call(BizApiResponse<PhoneResult> response) {
                        mBindPhoneView.hideLoading();
                        if (response != null && response.getData() != null && response.getData().result == 1) {
                            // Reports the intercode and mobile read back from the map, so both
                            // keys must be present for the view to get non-null values.
                            mBindPhoneView.onBindPhoneSuccess(params.get("intercode"), params.get("mobile"));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mBindPhoneView.hideLoading();
                        mBindPhoneView.onBindPhoneFailed(throwable);
                    }
                }));
    }


    /**
     * 该接口本身无含义
     */
    @Override
    public void onPause() {

    }

    /**
     * 该接口本身无含义
     */
    @Override
    public void onHiddenChanged(boolean hidden) {

    }

    @Override
    public void onDestroy() {
        // In RxJava 1, adding to an unsubscribed CompositeSubscription unsubscribes the new entry
        // at once, so requests started after this point are cancelled immediately.
        mSubscription.unsubscribe();
    }


    /**
     * These values fit the forceBind argument of bindMobile(int, String, String, int).
     */
    public interface BindPhoneType {
        public static final int UNFORCE = 0;
        public static final int FORCE = 1;
    }

    /**
     * Returns the live composite, not a copy, so unsubscribing it cancels this presenter's pending
     * requests.
     */
    public CompositeSubscription getSubscription() {
        return mSubscription;
    }
}

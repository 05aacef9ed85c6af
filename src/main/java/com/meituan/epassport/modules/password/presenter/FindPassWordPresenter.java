/*
 * Drives the find-password screens. It builds request maps, sends them through ApiHelper on the io
 * scheduler, and reports progress, results and errors to the view on the ui scheduler. There are
 * two paths. By account: requestMaskMobile, then sendSmsPassword or sendSmsAccount, then
 * verifySmsPassword, which records login and part_key for the reset. By mobile: sendSmsCode, then
 * verifySmsCode, which fetches the accounts tied to that mobile. The maps live in fields, so a
 * server demand for extra verification can be answered by adding request_code and response_code
 * and resending the same map. Every subscription goes into one CompositeSubscription, which
 * unSubscribe clears.
 */
package com.meituan.epassport.modules.password.presenter;

import com.google.gson.Gson;
import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseSchedulerProvider;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.BizInitParams;
import com.meituan.epassport.core.error.YodaVerificationProvider;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.modules.password.FindPasswordContract;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.errorhanding.BizErrorHelper;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.base.utils.EpassportPrint;
import com.meituan.epassport.base.utils.ObservableUtil;

import java.util.HashMap;

import rx.Observable;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class FindPassWordPresenter implements FindPasswordContract.Presenter {

    /**
     * Set by sendSmsPassword and read only in sendSmsPasswordInternal, where it decides whether a
     * successful send also moves the view to the next page.
     */
    private boolean isAutoSendSms = false;


    /**
     * Holds every request subscription started here, including retries launched from verification
     * callbacks, so clearing it cancels all of them.
     */
    private CompositeSubscription mSubscriptions;
    private BaseSchedulerProvider mSchedulerProvider;
    private FindPasswordContract.View mView;


    /**
     * Shared by sendSmsPassword, sendSmsAccount and verifySmsPassword and never reset, so keys
     * written earlier, such as sms_code or request_code and response_code from a verification
     * round, ride along on later requests.
     */
    private HashMap<String, String> mSmsPassword;
    /**
     * Rebuilt on every requestMaskMobile call. sendSmsPassword copies login and part_key from it
     * and returns early while it is still null.
     */
    private HashMap<String, String> mMaskMobileMap;
    /**
     * Map for the mobile path, created lazily and reused by sendSmsCode, verifySmsCode and
     * getAccountsByMobile, so each step sends whatever keys the earlier steps left in it.
     */
    private HashMap<String, String> mSmsCode;
    //当前帐号
    private String mLogin;
    /**
     * Read with mLogin by resetPassword. Both come from the setters or from a successful
     * verifySmsPassword; if neither ran, they are sent as null.
     */
    private String mPartKey;


    /**
     * The provider's io and ui schedulers decide where each request runs and where its results are
     * delivered to the view.
     */
    public FindPassWordPresenter(FindPasswordContract.View view, BaseSchedulerProvider provider) {

        this.mView = view;
        this.mSchedulerProvider = provider;
        this.mSubscriptions = new CompositeSubscription();
    }

    @Override
    public void setLogin(String login) {
        mLogin = login;
    }

    @Override
    public void setPartKey(String partKey) {
        mPartKey = partKey;
    }

    @Override
    public void requestMaskMobile(String partKey, String login) {

        // A fresh map on each public call drops request_code and response_code from any earlier
        // verification, so those keys appear only on retries issued by the verification callback.
        mMaskMobileMap = new HashMap<>();
        mMaskMobileMap.put("part_key", partKey);
        mMaskMobileMap.put("login", login);
        mMaskMobileMap.put("part_type", String.valueOf(AccountGlobal.INSTANCE.getAccountParams().getPartType()));
        mMaskMobileMap.put("verify_event", "10");
        mMaskMobileMap.put("captcha_v_token", "");

        requestMaskMobileInternal();
    }

    private void requestMaskMobileInternal() {
        // The lambda stores the two values it receives on the shared BizInitParams and then builds
        // the mask-mobile request from mMaskMobileMap, so later requests read the same updated
        // params.
        Subscription subscription = ObservableUtil.appendParams((fp, uuid) -> {
            BizInitParams params = AccountGlobal.INSTANCE.getAccountParams();
            params.setFingerPrint(fp);
            params.setUuid(uuid);

            return ApiHelper.getInstance().getMaskMobileV2(mMaskMobileMap);
        }).compose(RxTransformer.handleResumeResult())
                .observeOn(mSchedulerProvider.ui())
                .onErrorResumeNext(throwable -> {
                    // This handler sits after observeOn(ui), so its view calls run on the UI
                    // thread. Only a ServerException is inspected for a verification demand; any
                    // other error goes straight to the subscriber's error handler.
                    if (throwable instanceof ServerException) {
                        mView.showProgress(false);
                        YodaVerificationProvider.YodaMessage.Builder builder = YodaVerificationProvider.isNeedYoda((ServerException) throwable);
                        if (builder.isNeedYoda()) {
                            // The callback writes the verification results into the same map and
                            // calls this method again, so the retry carries the original
                            // parameters plus request_code and response_code as a new
                            // subscription.
                            YodaVerificationProvider.YodaMessage message = builder.fun2((requestCode, responseCode) -> {
                                mMaskMobileMap.put("request_code", requestCode);
                                mMaskMobileMap.put("response_code", responseCode);
                                requestMaskMobileInternal();
                                return null;
                            }).build();
                            // If launching the verification screen throws, that exception reaches
                            // the subscriber instead of the server error.
                            try {
                                YodaVerificationProvider.of(mView.getFragmentActivity(), message);
                            } catch (Exception e) {
                                return Observable.error(e);
                            }
                        }
                    }
                    // Also reached after verification has been launched, so the subscriber's error
                    // handler still receives the original ServerException while the user completes
                    // the check.
                    return Observable.error(throwable);
                })
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        phoneInfoBizApiResponse -> {
                            mView.showProgress(false);
                            // The page advances only when data is present. A response with null
                            // data just hides progress and leaves the view as it was.
                            if (phoneInfoBizApiResponse != null && phoneInfoBizApiResponse.getData() != null) {
                                mView.getMaskPhoneSuccess(phoneInfoBizApiResponse.getData());

                                mView.showNextPager();
                            }
                        },
                        throwable -> {
                            mView.showProgress(false);
                            BizErrorHelper.handleThrowable(mView, throwable);
                        });
        // Tracked so unSubscribe can cancel it, for example when the view goes away mid-request.
        mSubscriptions.add(subscription);
    }

    @Override
    public void sendSmsPassword(boolean isAutoSendSms) {
        // Login and part_key are taken from the mask-mobile map, so this requires
        // requestMaskMobile to have run first; otherwise the call silently does nothing.
        if (mMaskMobileMap == null) {
            return;
        }
        this.isAutoSendSms = isAutoSendSms;
        if (mSmsPassword == null) {
            mSmsPassword = new HashMap<>();
        }
        // The keys are overwritten on every call, while sms_code and verification codes from
        // earlier rounds stay in the map.
        mSmsPassword.put("part_type", String.valueOf(AccountGlobal.INSTANCE.getAccountParams().getPartType()));
        mSmsPassword.put("verify_event", "10");
        mSmsPassword.put("login", mMaskMobileMap.get("login"));
        mSmsPassword.put("part_key", mMaskMobileMap.get("part_key"));

        sendSmsPasswordInternal();
    }

    @Override
    public void sendSmsAccount(String partKey, String login) {
        // Unlike sendSmsPassword, this path needs no prior mask-mobile call, because login and
        // part_key come in as arguments.
        if (mSmsPassword == null) {
            mSmsPassword = new HashMap<>();
        }
        mSmsPassword.put("part_type", String.valueOf(AccountGlobal.INSTANCE.getAccountParams().getPartType()));
        mSmsPassword.put("verify_event", "10");
        mSmsPassword.put("login", login);
        mSmsPassword.put("part_key", partKey);
        // Progress is shown only for this first attempt; retries from the verification callback
        // pass false.
        sendSmsAccountInternal(partKey, login, true);
    }

    /**
     * Same request as sendSmsPasswordInternal, but a success restarts the flow at
     * requestMaskMobile with the same partKey and login. That rebuilds mMaskMobileMap and advances
     * the page once the masked mobile arrives.
     */
    private void sendSmsAccountInternal(String partKey, String login, boolean isShowProgress) {
        Subscription subscription = ApiHelper.getInstance().sendSmsForPasswordV2(mSmsPassword)
                .compose(RxTransformer.handleResumeResult())
                .observeOn(mSchedulerProvider.ui())
                .onErrorResumeNext(throwable -> {
                    if (throwable instanceof ServerException) {
                        mView.showProgress(false);
                        YodaVerificationProvider.YodaMessage.Builder builder = YodaVerificationProvider.isNeedYoda((ServerException) throwable);
                        if (builder.isNeedYoda()) {
                            YodaVerificationProvider.YodaMessage message = builder.fun2((requestCode, responseCode) -> {
                                mSmsPassword.put("request_code", requestCode);
                                mSmsPassword.put("response_code", responseCode);
                                sendSmsAccountInternal(partKey, login, false);
                                return null;
                            }).build();
                            try {
                                mView.showProgress(false);
                                YodaVerificationProvider.of(mView.getFragmentActivity(), message);
                            } catch (Exception e) {
                                return Observable.error(e);
                            }
                        }
                    }
                    return Observable.error(throwable);
                })
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .doOnSubscribe(() -> {
                    // Uses the flag, so a retry started from the verification callback does not
                    // show a second progress indicator.
                    mView.showProgress(isShowProgress);
                })
                .subscribe(
                        phoneResultBizApiResponse -> {
                            mView.showProgress(false);
                            if (phoneResultBizApiResponse != null && phoneResultBizApiResponse.getData() != null) {
                                // Only result == 1 counts as success. Any other value hides
                                // progress and triggers neither the countdown nor the mask-mobile
                                // request.
                                if (phoneResultBizApiResponse.getData().result == 1) {
                                    mView.countdownSmsPassword();
                                    requestMaskMobile(partKey, login);
                                }
                            }
                        },
                        throwable -> {
                            mView.showProgress(false);
                            BizErrorHelper.handleThrowable(mView, throwable);
                        });
        mSubscriptions.add(subscription);
    }

    /**
     * Always shows progress on subscribe, including on retries after verification, because the
     * callback calls this same method.
     */
    private void sendSmsPasswordInternal() {
        Subscription subscription = ApiHelper.getInstance().sendSmsForPasswordV2(mSmsPassword)
                .compose(RxTransformer.handleResumeResult())
                .observeOn(mSchedulerProvider.ui())
                .onErrorResumeNext(throwable -> {
                    if (throwable instanceof ServerException) {
                        mView.showProgress(false);
                        YodaVerificationProvider.YodaMessage.Builder builder = YodaVerificationProvider.isNeedYoda((ServerException) throwable);
                        if (builder.isNeedYoda()) {
                            YodaVerificationProvider.YodaMessage message = builder.fun2((requestCode, responseCode) -> {
                                mSmsPassword.put("request_code", requestCode);
                                mSmsPassword.put("response_code", responseCode);
                                sendSmsPasswordInternal();
                                return null;
                            }).build();
                            try {
                                mView.showProgress(false);
                                YodaVerificationProvider.of(mView.getFragmentActivity(), message);
                            } catch (Exception e) {
                                return Observable.error(e);
                            }
                        }
                    }
                    return Observable.error(throwable);
                })
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .doOnSubscribe(() -> {
                    mView.showProgress(true);
                })
                .subscribe(
                        phoneResultBizApiResponse -> {
                            mView.showProgress(false);
                            if (phoneResultBizApiResponse != null && phoneResultBizApiResponse.getData() != null) {
                                if (phoneResultBizApiResponse.getData().result == 1) {
                                    mView.countdownSmsPassword();
                                    // When isAutoSendSms is true, a successful send also advances
                                    // the page; otherwise only the countdown starts.
                                    if (isAutoSendSms) {
                                        mView.showNextPager();
                                    }
                                }
                            }
                        },
                        throwable -> {
                            mView.showProgress(false);
                            BizErrorHelper.handleThrowable(mView, throwable);
                        });
        mSubscriptions.add(subscription);
    }

    @Override
    public void verifySmsPassword(String smsCode) {
        // If nothing was sent earlier, the map is created here and the request carries only
        // sms_code plus whatever keys remain from previous calls.
        if (mSmsPassword == null) {
            mSmsPassword = new HashMap<>();
        }
        mSmsPassword.put("sms_code", smsCode);
        Subscription subscription = ApiHelper.getInstance().verifySmsPassword(mSmsPassword)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .doOnSubscribe(() -> mView.showProgress(true))
                .subscribe(
                        phoneResultBizApiResponse -> {
                            mView.showProgress(false);
                            if (phoneResultBizApiResponse != null && phoneResultBizApiResponse.getData() != null) {
                                if (phoneResultBizApiResponse.getData().result == 1) {
                                    mView.showToast(R.string.epassport_mobile_verify_success);

                                    mView.showNextPager();
                                    // login and part_key are copied into the fields only on
                                    // success, which is what resetPasswordForAcc later sends.
                                    mLogin = mSmsPassword.get("login");
                                    mPartKey = mSmsPassword.get("part_key");
                                }
                            }
                        },
                        throwable -> {
                            mView.showProgress(false);
                            BizErrorHelper.handleThrowable(mView, throwable);
                        });
        mSubscriptions.add(subscription);
    }

    @Override
    public void resetPasswordForAcc(String pswd) {
        // Uses the same verify_event value, "10", that the account-path SMS maps carry.
        resetPassword(pswd, "10");
    }

    @Override
    public void resetPasswordForPhone(String pswd) {
        // Uses the same verify_event value, "11", that sendSmsCode puts in the mobile-path map.
        resetPassword(pswd, "11");
    }

    @Override
    public void sendSmsCode(String mobile, String interCode) {
        if (mSmsCode == null) {
            mSmsCode = new HashMap<>();
        }

        // The fields are overwritten on each call, so resending with a new mobile replaces the old
        // one, while keys such as sms_code stay.
        mSmsCode.put("verify_event", "11");
        mSmsCode.put("mobile", mobile);
        mSmsCode.put("inter_code", interCode);
        mSmsCode.put("part_type", String.valueOf(AccountGlobal.INSTANCE.getAccountParams().getPartType()));

        sendSmsCodeInternal(true);
    }

    /**
     * Same pattern as requestMaskMobileInternal: the lambda updates BizInitParams, verification
     * retries resend mSmsCode with request_code and response_code, and a success (result 1) only
     * starts the SMS code countdown.
     */
    private void sendSmsCodeInternal(boolean isShowProgress) {
        Subscription subscription = ObservableUtil.appendParams((fp, uuid) -> {
            BizInitParams params = AccountGlobal.INSTANCE.getAccountParams();
            params.setFingerPrint(fp);
            params.setUuid(uuid);
            return ApiHelper.getInstance().sendSmsCodeV2(mSmsCode);
        }).compose(RxTransformer.handleResumeResult())
                .observeOn(mSchedulerProvider.ui())
                .onErrorResumeNext(throwable -> {
                    if (throwable instanceof ServerException) {
                        mView.showProgress(false);
                        YodaVerificationProvider.YodaMessage.Builder builder = YodaVerificationProvider.isNeedYoda((ServerException) throwable);
                        if (builder.isNeedYoda()) {
                            YodaVerificationProvider.YodaMessage message = builder.fun2((requestCode, responseCode) -> {
                                mSmsCode.put("request_code", requestCode);
                                mSmsCode.put("response_code", responseCode);
                                sendSmsCodeInternal(false);
                                return null;
                            }).build();
                            try {
                                YodaVerificationProvider.of(mView.getFragmentActivity(), message);
                            } catch (Exception e) {
                                return Observable.error(e);
                            }
                        }
                    }
                    return Observable.error(throwable);
                })
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .doOnSubscribe(() -> {
                    mView.showProgress(isShowProgress);
                })
                .subscribe(
                        phoneResultBizApiResponse -> {
                            mView.showProgress(false);
                            if (phoneResultBizApiResponse != null && phoneResultBizApiResponse.getData() != null) {
                                if (phoneResultBizApiResponse.getData().result == 1) {

                                    mView.countdownSmsCode();
                                }
                            }
                        },
                        throwable -> {
                            mView.showProgress(false);
                            BizErrorHelper.handleThrowable(mView, throwable);
                        });
        mSubscriptions.add(subscription);
    }

    @Override
    public void verifySmsCode(String smsCode, String mobile, String interCode) {
        if (mSmsCode == null) {
            mSmsCode = new HashMap<>();
        }
        // Reuses mSmsCode, so the keys set by sendSmsCode and any verification codes are sent
        // along with the new ones.
        mSmsCode.put("mobile", mobile);
        mSmsCode.put("intercode", interCode);
        mSmsCode.put("part_type", String.valueOf(AccountGlobal.INSTANCE.getAccountParams().getPartType()));
        mSmsCode.put("sms_code", smsCode);

        Subscription subscription = ApiHelper.getInstance().verifySmsCode(mSmsCode)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .doOnSubscribe(() -> mView.showProgress(true))
                .subscribe(
                        phoneResultBizApiResponse -> {
                            mView.showProgress(false);
                            if (phoneResultBizApiResponse != null && phoneResultBizApiResponse.getData() != null) {
                                if (phoneResultBizApiResponse.getData().result == 1) {
                                    mView.showToast(R.string.epassport_mobile_verify_success);
                                    // The next request sends this same mSmsCode map, including
                                    // sms_code and mobile, to fetch the account list.
                                    getAccountsByMobile();
                                }
                            }
                        },
                        throwable -> {
                            mView.showProgress(false);
                            BizErrorHelper.handleThrowable(mView, throwable);
                        });
        mSubscriptions.add(subscription);
    }

    @Override
    public void unSubscribe() {
        // CompositeSubscription.clear unsubscribes everything it holds but stays usable, so the
        // presenter can start new requests afterwards.
        mSubscriptions.clear();
    }

    /**
     * Builds a new map on each call instead of reusing the field maps, so only these five keys are
     * sent. login and part_key come from the fields set earlier.
     */
    private void resetPassword(String pswd, String verifyEvent) {
        HashMap<String, String> map = new HashMap<>();
        map.put("newpassword", pswd);
        map.put("login", mLogin);
        map.put("part_key", mPartKey);
        map.put("verify_event", verifyEvent);
        map.put("part_type", String.valueOf(AccountGlobal.INSTANCE.getAccountParams().getPartType()));
        Subscription subscription = ApiHelper.getInstance().resetPassword(map)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .doOnSubscribe(() -> mView.showProgress(true))
                .subscribe(
                        resultBizApiResponse -> {
                            mView.showProgress(false);
                            if (resultBizApiResponse != null && resultBizApiResponse.getData() != null) {
                                if (resultBizApiResponse.getData().result == 1) {
                                    // The finish dialog appears only for result == 1; other
                                    // results just hide progress.
                                    mView.showFinishDialog();
                                }
                            }
                        },
                        throwable -> {
                            mView.showProgress(false);
                            BizErrorHelper.handleThrowable(mView, throwable);
                        });
        mSubscriptions.add(subscription);
    }

    /**
     * Called only after verifySmsCode succeeds, and sends the whole mSmsCode map as its
     * parameters.
     */
    private void getAccountsByMobile(){
        Subscription subscription = ApiHelper.getInstance().getListByMobile(mSmsCode)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .doOnSubscribe(() -> mView.showProgress(true))
                .subscribe(
                        accInfoBizApiResponse -> {
                            mView.showProgress(false);
                            // Logs the response data serialized to JSON with Gson before it is
                            // checked.
                            EpassportPrint.e("P.Sample", "list:" + new Gson().toJson(accInfoBizApiResponse.getData()));
                            // The view advances and shows the list whenever data and its list are
                            // non-null, even if the list is empty.
                            if (accInfoBizApiResponse.getData() != null && accInfoBizApiResponse.getData().getList() != null) {
                                mView.showNextPager();
                                mView.showToast(R.string.epassport_fetch_account_list_success);
                                mView.showAccountList(accInfoBizApiResponse.getData());
                            }
                        },
                        throwable -> {
                            mView.showProgress(false);
                            BizErrorHelper.handleThrowable(mView, throwable);
                        });
        mSubscriptions.add(subscription);
    }
}

/*
 * Runs account, RMS, mobile and SMS-code requests for a login view and reports the outcome back to
 * it. Each public entry point returns early if the view's activity is finishing, builds a post map
 * from a model object and passes it to an overload that shows loading, calls the API on the io
 * scheduler and delivers results on the Android main thread. Failures first go through Yoda
 * verification, and in the account flows also through SMS verification, and their callbacks
 * re-enter the same overload, so one login can repeat. Every subscription, including those from
 * retries, is held in one CompositeSubscription that onDestroy unsubscribes.
 */
package com.meituan.epassport.libcore.modules.login;

import com.meituan.epassport.core.extra.StoreDelegate;
import com.meituan.epassport.libcore.modules.base.ErrorTransform;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.RetrieveInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.utils.BizPersistUtil;
import com.meituan.epassport.base.utils.LifecycleUtils;

import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Each request method reads mLoginView without checking it, so the constructor is the only place
 * where a null view is rejected.
 */
public class EPassportLoginPresenter implements IEPassportLoginPresenter {

    private IEPassportLoginView mLoginView;
    /**
     * Created with the presenter so that requests and addDisposable can add to it at once. In
     * RxJava 1, once it is unsubscribed, anything added later is unsubscribed immediately.
     */
    private CompositeSubscription mCompositeSubscription= new CompositeSubscription();

    public EPassportLoginPresenter(IEPassportLoginView loginView){
        if (loginView == null) {
            throw new NullPointerException("IEPassportLoginView is null");
        }
        mLoginView = loginView;

    }


    /**
     * Lets callers outside this class tie their own subscriptions to the teardown in onDestroy.
     */
    public void addDisposable(Subscription subscription) {
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void accountLogin(String source, String password, String countryCode, int loginType) {
        // Returning here happens before showLoading, so a finishing activity gets neither a
        // loading indicator nor a request.
        if (LifecycleUtils.isActivityFinish(mLoginView.getFragmentActivity())) {
            return;
        }
        AccountLoginInfo accountLoginInfo = AccountLoginInfo.createAccount(source, password, countryCode, loginType, false);
        Map<String, String> param = accountLoginInfo.createPostMap();
        accountLogin(accountLoginInfo, param);
    }

    /**
     * The operator order matters. The Yoda handler sees the raw error first, and whatever
     * observable it returns, an error included, flows into the SMS handler. Only then do the two
     * filters run on a successful response.
     */
    private void accountLogin(AccountLoginInfo accountLoginInfo, Map<String, String> param) {
        mLoginView.showLoading();
        mCompositeSubscription.add(
                ApiHelper.getInstance().loginWithAccountV2(param)
                        .compose(RxTransformer.handleResumeResult())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorResumeNext(throwable -> {
                            // Loading is hidden before verification takes over. A retry calls this
                            // overload again, and that call shows loading once more.
                            mLoginView.hideLoading();
                            // Yoda verification runs first. A retry replaces the parameters with
                            // verifiedParam and starts a new request and subscription, so each retry is
                            // added to the composite again.
                            return ErrorTransform.onErrorYodaVerification(mLoginView.getFragmentActivity(), throwable, param, verifiedParam -> {
                                accountLogin(accountLoginInfo, verifiedParam);
                            });
                        })
                        .onErrorResumeNext(throwable -> {
                            mLoginView.hideLoading();
                            // Both handlers capture the original param map, not the map of any
                            // later retry.
                            return ErrorTransform.onErrorSMSVerification(mLoginView.getFragmentActivity(), throwable, param, verifiedParam -> {
                                // Unlike the Yoda path, which sends verifiedParam as the whole new
                                // map, this path merges the verified values into the same map and
                                // reuses it. For example, a map with account and password that
                                // receives one verification key is resent with all three entries.
                                param.putAll(verifiedParam);
                                accountLogin(accountLoginInfo, param);
                            });
                        })
                        .filter(userBizApiResponse -> RxTransformer.filterWeakPassword(mLoginView, userBizApiResponse, user -> {
                            mLoginView.onLoginSuccess(user);
                        }))
                        .filter(bizApiResponse -> RxTransformer.filterSensitiveWords(mLoginView, bizApiResponse, user -> {
                            mLoginView.onLoginSuccess(user);
                        }))

                        .subscribe(
                                user -> {
                                    mLoginView.hideLoading();
                                    if (user.getData() != null){
                                        // Copies the login name from the request model onto the
                                        // returned user before the user is stored and passed on.
                                        user.getData().setLogin(accountLoginInfo.getLogin());
                                    }
                                    StoreDelegate.saveUserInfo(mLoginView.getFragmentActivity(), user.getData());
                                    // The request model, not the server response, is what gets
                                    // written to the account history.
                                    BizPersistUtil.saveAccountAndPwdToHistory(mLoginView.getFragmentActivity(), accountLoginInfo);
                                    mLoginView.onLoginSuccess(user.getData());
                                },
                                throwable -> {
                                    mLoginView.hideLoading();
                                    mLoginView.onLoginFailed(throwable);
                                }
                        )
        );
    }

    @Override
    public void accountLoginForRMS(String requestCode, String token, String password, int loginType) {
        if (LifecycleUtils.isActivityFinish(mLoginView.getFragmentActivity())) {
            return;
        }
        AccountLoginInfo accountLoginInfo = AccountLoginInfo.createAccount("0",token, password, requestCode, loginType, false);
        Map<String, String> param = accountLoginInfo.createPostMap();
        accountLoginForRMS(accountLoginInfo, param);
    }

    /**
     * Same pipeline as the account overload, with loginWithRms as the endpoint. Yoda retries
     * replace the map and SMS retries merge into it in the same way.
     */
    private void accountLoginForRMS(AccountLoginInfo accountLoginInfo, Map<String, String> param) {
        mLoginView.showLoading();
        mCompositeSubscription.add(
                ApiHelper.getInstance().loginWithRms(param)
                        .compose(RxTransformer.handleResumeResult())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorResumeNext(throwable -> {
                            mLoginView.hideLoading();
                            return ErrorTransform.onErrorYodaVerification(mLoginView.getFragmentActivity(), throwable, param, verifiedParam -> {
                                accountLoginForRMS(accountLoginInfo, verifiedParam);
                            });
                        })
                        .onErrorResumeNext(throwable -> {
                            mLoginView.hideLoading();
                            return ErrorTransform.onErrorSMSVerification(mLoginView.getFragmentActivity(), throwable, param, verifiedParam -> {
                                // Adds the verified values to the original map, as the account
                                // flow does, before sending it again.
                                param.putAll(verifiedParam);
                                accountLoginForRMS(accountLoginInfo, param);
                            });
                        })
                        .filter(userBizApiResponse -> RxTransformer.filterWeakPassword(mLoginView, userBizApiResponse, user -> {
                            mLoginView.onLoginSuccess(user);
                        }))
                        .filter(bizApiResponse -> RxTransformer.filterSensitiveWords(mLoginView, bizApiResponse, user -> {
                            mLoginView.onLoginSuccess(user);
                        }))

                        .subscribe(
                                user -> {
                                    if (user.getData() != null){
                                        user.getData().setLogin(accountLoginInfo.getLogin());
                                    }
                                    StoreDelegate.saveUserInfo(mLoginView.getFragmentActivity(), user.getData());
                                    BizPersistUtil.saveAccountAndPwdToHistory(mLoginView.getFragmentActivity(), accountLoginInfo);
                                    mLoginView.onLoginSuccess(user.getData());

                                },
                                throwable -> mLoginView.onLoginFailed(throwable)
                        )
        );
    }

    @Override
    public void mobileLogin(int countryCode, String mobile, String smsCode) {
        if (LifecycleUtils.isActivityFinish(mLoginView.getFragmentActivity())) {
            return;
        }
        MobileLoginInfo info = MobileLoginInfo.createMobile(countryCode, mobile, smsCode, false);
        Map<String, String> params = info.createPostMap();
        mobileLogin(params);
    }

    /**
     * Only Yoda verification applies here. There is no SMS handler and no filter, so a successful
     * response is always stored and reported.
     */
    void mobileLogin(Map<String, String> params){
        mLoginView.showLoading();
        mCompositeSubscription.add(
                ApiHelper.getInstance().loginWithMobile(params)
                        .compose(RxTransformer.handleResumeResult())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorResumeNext(throwable -> {
                            mLoginView.hideLoading();
                            return ErrorTransform.onErrorYodaVerification(mLoginView.getFragmentActivity(), throwable, params, verifiedParam -> {
                                // The retry sends verifiedParam as the complete new parameter map.
                                mobileLogin(verifiedParam);
                            });
                        })
                        .subscribe(
                                user -> {
                                    mLoginView.hideLoading();
                                    // The user is stored before the view is notified, so code that
                                    // runs from onLoginSuccess already sees it saved.
                                    StoreDelegate.saveUserInfo(mLoginView.getFragmentActivity(), user.getData());
                                    mLoginView.onLoginSuccess(user.getData());
                                },
                                throwable -> {
                                    mLoginView.hideLoading();
                                    mLoginView.onLoginFailed(throwable);
                                }
                        )
        );
    }

    @Override
    public void sendSmsCode(int countryCode, String mobile) {
        if (LifecycleUtils.isActivityFinish(mLoginView.getFragmentActivity())) {
            return;
        }
        // Builds the send-code parameters from a RetrieveInfo model, not from MobileLoginInfo.
        RetrieveInfo info = RetrieveInfo.createMobile(countryCode, mobile, false);
        Map<String, String> params = info.createPostMap();
        sendSmsCode(params);
    }

    /**
     * Package-private like mobileLogin, so code in the same package can resend a prepared map and
     * skip the finishing-activity check.
     */
    void sendSmsCode(Map<String, String> params){
        mLoginView.showLoading();
        mCompositeSubscription.add(
                ApiHelper.getInstance().sendMobileLoginSmsV2(params)
                        .compose(RxTransformer.handleResumeResult())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorResumeNext(throwable -> {
                            mLoginView.hideLoading();
                            return ErrorTransform.onErrorYodaVerification(mLoginView.getFragmentActivity(), throwable, params, verifiedParam -> {
                                sendSmsCode(verifiedParam);
                            });
                        })
                        .subscribe(
                                resp -> {
                                    mLoginView.hideLoading();
                                    mLoginView.onSendSmsSuccess();
                                },
                                throwable -> {
                                    mLoginView.hideLoading();
                                    mLoginView.onSendSmsFailed(throwable);
                                }
                        )
        );
    }

    /**
     * No-op. Requests keep running while the screen is paused.
     */
    @Override
    public void onPause() {

    }

    /**
     * No-op. Hiding the screen does not cancel anything.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {

    }

    @Override
    public void onDestroy() {
        // Cancels all pending requests, including retries added from verification callbacks. Under
        // RxJava 1 the composite stays unsubscribed after this, so any request started on this
        // presenter later is dropped at once.
        mCompositeSubscription.unsubscribe();
    }

}

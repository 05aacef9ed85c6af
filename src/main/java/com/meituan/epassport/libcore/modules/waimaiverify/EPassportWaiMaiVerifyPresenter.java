/*
 * Drives a login and code-sending screen. Each public entry point builds a request map from its
 * arguments and hands it to a map-based method. That method shows loading, runs the call on an IO
 * thread and delivers the outcome to the view on the main thread. When a call fails, error
 * handlers may start a verification flow and receive the same map plus a method reference, so the
 * request can be reissued afterwards. Every subscription, retries included, is collected in one
 * CompositeSubscription that onDestroy cancels.
 */
package com.meituan.epassport.libcore.modules.waimaiverify;

import com.meituan.epassport.libcore.modules.base.ErrorTransform;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.RetrieveInfo;
import com.meituan.epassport.modules.login.model.SendSmsResult;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.model.BizApiResponse;

import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Keeps no state besides the view and the subscription set, so several requests can be in flight
 * at once and share the same loading indicator.
 */
public class EPassportWaiMaiVerifyPresenter implements IEPassportWaiMaiVerifyPresenter {

    private IEPassportWaiMaiVerifyView mWaiMaiVerifyView;

    //所有请求统一添加到mSubscription,在onDestroy时一并取消
    private CompositeSubscription mSubscription = new CompositeSubscription();

    /**
     * The view receives loading state and results, and also supplies the FragmentActivity passed
     * to verification flows, so it must be set before any request method runs.
     */
    public EPassportWaiMaiVerifyPresenter(IEPassportWaiMaiVerifyView view) {
        mWaiMaiVerifyView = view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        // In RxJava 1, unsubscribing a CompositeSubscription leaves it unsubscribed. Any
        // subscription added later, such as one started by a verification callback, is cancelled
        // as soon as it is added.
        mSubscription.unsubscribe();
    }


    @Override
    public void accountLogin(String account, String pwd) {
        // Passes an empty country code, so both account overloads end in the same map-based
        // request.
        accountLogin("", account, pwd);
    }

    /**
     * 外卖App账号方式登录
     *
     * @param mobilePre 国家代码
     * @param account 账号
     * @param pwd     密码
     */
    @Override
    public void accountLogin(String mobilePre, String account, String pwd) {
        // The map is built once here and then passed along the whole request chain; later
        // verification steps write into this same instance.
        Map<String, String> postMap = AccountLoginInfo.createAccount(mobilePre, account, pwd, true).createPostMap();
        accountLogin(postMap);
    }

    /**
     * 外卖App账号方式登录，验证成功后以合并后的参数重新请求
     */
    final void accountLogin(final Map<String, String> postMap) {
        mWaiMaiVerifyView.showLoading();
        // Each call, including every retry, adds another subscription here; none is removed until
        // onDestroy.
        mSubscription.add(
                //网络请求
                ApiHelper.getInstance().loginWithAccountV2(postMap)
                        .compose(RxTransformer.<User>handleResumeResult())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        //如果登录触发人机校验，会对其进行处理
                        .onErrorResumeNext(throwable -> {
                            mWaiMaiVerifyView.hideLoading();
                            // This handler sits after observeOn, so it runs on the main thread,
                            // where a verification UI can be shown. this::accountLogin is handed
                            // over with postMap so the login can be reissued afterwards.
                            return ErrorTransform.onErrorYodaVerification(mWaiMaiVerifyView.getFragmentActivity(), throwable, postMap, this::accountLogin);
                            //如果登录触发了短信校验，会对其进行处理
                        }).onErrorResumeNext(new Func1<Throwable, Observable<BizApiResponse<User>>>() {
                    @Override
                    public Observable<BizApiResponse<User>> call(Throwable throwable) {
                        mWaiMaiVerifyView.hideLoading();
                        // Receives whatever error the observable returned by the
                        // human-verification handler emits, so it only sees failures that handler
                        // passed on.
                        return ErrorTransform.onErrorSMSVerification(mWaiMaiVerifyView.getFragmentActivity(), throwable, postMap, (Map<String, String> verifyMap) -> {
                            //合并一下验证成功之后的map，以便之后请求登录成功
                            postMap.putAll(verifyMap);
                            // putAll overwrites existing keys, so the retry sends the original
                            // fields plus the verification fields, with verification values
                            // winning on duplicates. A second verification on the retry adds to
                            // the same map again.
                            accountLogin(postMap);
                        });
                    }
                }).filter(userBizApiResponse -> RxTransformer.filterWeakPassword(mWaiMaiVerifyView, userBizApiResponse, (User user)-> {mWaiMaiVerifyView.onVerifySuccess(user);}))
                //筛选包含敏感词的响应并做处理
                .filter(userBizApiResponse -> RxTransformer.filterSensitiveWords(mWaiMaiVerifyView, userBizApiResponse, (User user)-> {mWaiMaiVerifyView.onVerifySuccess(user);}))
                .subscribe(
                        (Subscriber<BizApiResponse<User>>) new Subscriber<BizApiResponse<User>>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Reached when the error handlers pass the error on. Loading is
                                // hidden here because onCompleted does nothing.
                                mWaiMaiVerifyView.hideLoading();
                                mWaiMaiVerifyView.onVerifyFailed(e);
                            }

                            @Override
                            public void onNext(BizApiResponse<User> userBizApiResponse) {
                                //此处已经是经过筛选了的响应
                                mWaiMaiVerifyView.hideLoading();
                                // A response either filter rejects never reaches onNext. Each
                                // filter is instead given a callback that reports onVerifySuccess
                                // with the user.
                                mWaiMaiVerifyView.onVerifySuccess(userBizApiResponse.getData());
                            }
                        }));
    }

    @Override
    public void mobileLogin(int mobilePre, String mobile, String validate) {
        // Builds the map from the int country code, mobile number and validation code, then reuses
        // the chain below.
        Map<String, String> postMap = MobileLoginInfo.createMobile(mobilePre, mobile, validate, true).createPostMap();
        mobileLogin(postMap);
    }

    /**
     * 外卖App手机号方式登录
     *
     * @param postMap 请求数据的map
     */
    final void mobileLogin(final Map<String, String> postMap) {
        // Mirrors the account chain step for step, differing only in the endpoint and the method
        // reference passed for retries.
        mWaiMaiVerifyView.showLoading();
        mSubscription.add(
                //网络请求
                ApiHelper.getInstance().loginWithMobile(postMap)
                        .compose(RxTransformer.<User>handleResumeResult())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorResumeNext(throwable -> {
                            mWaiMaiVerifyView.hideLoading();
                            return ErrorTransform.onErrorYodaVerification(mWaiMaiVerifyView.getFragmentActivity(), throwable, postMap, this::mobileLogin);
                            //如果登录触发了短信校验，会对其进行处理
                        }).onErrorResumeNext(new Func1<Throwable, Observable<BizApiResponse<User>>>() {
                    @Override
                    public Observable<BizApiResponse<User>> call(Throwable throwable) {
                        mWaiMaiVerifyView.hideLoading();
                        return ErrorTransform.onErrorSMSVerification(mWaiMaiVerifyView.getFragmentActivity(), throwable, postMap, (Map<String, String> verifyMap) -> {
                            //合并一下验证成功之后的map，以便之后请求登录成功
                            postMap.putAll(verifyMap);
                            // Retries with the merged map, so any further SMS check merges into
                            // the same instance again.
                            mobileLogin(postMap);
                        });
                    }
                }).filter(userBizApiResponse -> RxTransformer.filterWeakPassword(mWaiMaiVerifyView, userBizApiResponse, (User user)-> {mWaiMaiVerifyView.onVerifySuccess(user);}))
                //筛选包含敏感词的响应并做处理
                .filter(userBizApiResponse -> RxTransformer.filterSensitiveWords(mWaiMaiVerifyView, userBizApiResponse, (User user)-> {mWaiMaiVerifyView.onVerifySuccess(user);}))

                .subscribe((
                        Subscriber<BizApiResponse<User>>) new Subscriber<BizApiResponse<User>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        mWaiMaiVerifyView.hideLoading();
                        mWaiMaiVerifyView.onVerifyFailed(e);
                    }

                    @Override
                    public void onNext(BizApiResponse<User> userBizApiResponse) {
                        //此处已经是经过筛选了的响应
                        mWaiMaiVerifyView.hideLoading();
                        mWaiMaiVerifyView.onVerifySuccess(userBizApiResponse.getData());
                    }
                }));
    }

    @Override
    public void sendSms(int mobilePre, String mobile) {
        // Builds the map for a code request; the same map is reused if human verification asks for
        // a retry.
        Map<String, String> postMap = RetrieveInfo.createMobile(mobilePre, mobile, true).createPostMap();
        sendSms(postMap);
    }


    /**
     * 根据用户输入信息发送验证码
     *
     * @param postMap 请求的map
     */
    final void sendSms(final Map<String, String> postMap) {
        // Unlike the login methods, only human verification is handled and no response filters
        // run, so every successful response goes straight to onNext.
        mWaiMaiVerifyView.showLoading();
        mSubscription.add(
                //网络请求
                ApiHelper.getInstance().sendMobileLoginSmsV2(postMap)
                        .compose(RxTransformer.<SendSmsResult>handleResumeResult())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        //如果触发人机校验，会对其进行处理
                        .onErrorResumeNext(throwable -> {
                            mWaiMaiVerifyView.hideLoading();
                            // this::sendSms resends the unchanged map after verification; there is
                            // no merge step on this path.
                            return ErrorTransform.onErrorYodaVerification(mWaiMaiVerifyView.getFragmentActivity(), throwable, postMap, this::sendSms);
                            //请求结果的分发
                        })
                        .subscribe(
                                (Subscriber<BizApiResponse<SendSmsResult>>) new Subscriber<BizApiResponse<SendSmsResult>>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        mWaiMaiVerifyView.hideLoading();
                                        // Failures go through the SMS callbacks rather than
                                        // onVerifyFailed, so the view can tell a failed code
                                        // request apart from a failed login.
                                        mWaiMaiVerifyView.onSmsSendFailed(e);
                                    }

                                    @Override
                                    public void onNext(BizApiResponse<SendSmsResult> retrieveBizApiResponse) {
                                        mWaiMaiVerifyView.hideLoading();
                                        // Hides loading before passing the SendSmsResult on,
                                        // matching the order used in onError.
                                        mWaiMaiVerifyView.onSmsSendSuccess(retrieveBizApiResponse.getData());
                                    }
                                }));
    }
}

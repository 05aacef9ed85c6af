/*
 * Drives a combined phone-number login or sign-up screen: a successful SMS or voice code request
 * records whether the number already has an account, and the later submission uses that answer to
 * call either the login or the sign-up endpoint. Each network call is an RxJava chain that runs on
 * the io scheduler, delivers to the main thread and is held in one CompositeSubscription that
 * onDestroy clears. Errors first pass through VerifyTransform, which can re-issue the same request
 * with a verified parameter map. When a submission asks for WeChat binding, a successful login or
 * sign-up continues into bindWX, and success is reported to the view from there instead of
 * directly.
 */
package com.meituan.epassport.base.loginandsignup;

import android.text.TextUtils;

import com.meituan.epassport.base.VerifyTransform;
import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.meituan.epassport.base.login.model.MobileInfoNew;
import com.meituan.epassport.base.login.model.SmsInfo;
import com.meituan.epassport.base.network.EpassportBaseApiService;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.network.model.MobileSwitchResponse;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.rx.TokenMapper;
import com.meituan.epassport.base.thirdparty.EPManifestUtil;
import com.meituan.epassport.base.thirdparty.ThirdPartyHelper;
import com.meituan.epassport.base.utils.LifecycleUtils;
import com.meituan.epassport.base.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Keeps state between calls on one screen: existType and mobileCache link a code request to the
 * next submission, while isBindWx and wxCode link a submission to the callbacks of its response.
 */
public class EPassportLoginOrSignUpPresenter implements IEPassportLoginOrSignUpPresenter {

    /**
     * Required non-null by the constructor; used for the lifecycle check, the loading indicator,
     * toasts and every result callback.
     */
    private final IEPassportLoginOrSignUpView loginOrSignupView;
    /**
     * Every request chain, including retries started by verification and the bind call, is added
     * here, so clearing it in onDestroy stops results from reaching the view afterwards.
     */
    private final CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    /**
     * NO_VERIFY_CODE equals the int default of existType, so a fresh presenter refuses any
     * submission until a code request has succeeded.
     */
    private static final int NO_VERIFY_CODE = 0;
    private static final int ACCOUNT_EXIST = 1;
    private static final int ACCOUNT_NOT_EXIST = 2;
    /**
     * 手机号是否存在{@link #NO_VERIFY_CODE}, {@link #ACCOUNT_EXIST}, {@link #ACCOUNT_NOT_EXIST}
     */
    private int existType;
    /**
     * 最近一次提交或请求验证码的非空手机号
     */
    private String mobileCache;
    /**
     * Set on each submission, true only through the bind-WeChat overloads; the success handlers
     * read it when the response arrives, so it reflects the latest submission at that moment.
     */
    private boolean isBindWx;
    /**
     * WeChat authorization code from the latest bind-WeChat submission; read by bindWX and passed
     * to onNeedChooseAccount. A plain submission clears isBindWx but leaves this value in place.
     */
    private String wxCode;

    public EPassportLoginOrSignUpPresenter(IEPassportLoginOrSignUpView loginOrSignupView) {
        // Fails at construction, since every method below dereferences the view without checking.
        if (loginOrSignupView == null) {
            throw new NullPointerException("IEPassportLoginOrSignUpView is null");
        }
        this.loginOrSignupView = loginOrSignupView;
    }

    /**
     * 单登一体请求验证码入口，国际区号+手机号码
     *
     * @param interCode 国际区号
     * @param mobile    手机号码
     */
    @Override
    public void sendSmsCode(int interCode, String mobile) {
        // No request is started once the activity is finishing, and existType and mobileCache stay
        // unchanged.
        if (LifecycleUtils.isActivityFinish((loginOrSignupView.getFragmentActivity()))) {
            return;
        }
        // Only a changed non-empty number resets existType; asking again for the same number keeps
        // the earlier answer until the new response overwrites it. An empty mobile is still sent
        // to the server.
        if (!TextUtils.isEmpty(mobile) && !mobile.equals(mobileCache)) {
            mobileCache = mobile;
            existType = NO_VERIFY_CODE;
        }
        Map<String, String> map = SmsInfo.createInfo(interCode, mobile).createPostMap();
        // Added on top of the fields from SmsInfo so the request is sent as part of the combined
        // flow, with the string value "true".
        map.put("isLoginAndSignUp", String.valueOf(true));
        // Calls the private map overload, which is also the retry target after verification.
        sendSmsCode(map);
    }

    /**
     * 单登一体-语音验证码
     *
     * @param interCode 国际区号
     * @param mobile    手机号
     */
    @Override
    public void sendVoiceCode(int interCode, String mobile) {
        if (LifecycleUtils.isActivityFinish((loginOrSignupView.getFragmentActivity()))) {
            return;
        }
        // Same caching rule as the SMS request; the voice response updates existType in the same
        // way.
        if (!TextUtils.isEmpty(mobile) && !mobile.equals(mobileCache)) {
            mobileCache = mobile;
            existType = NO_VERIFY_CODE;
        }
        Map<String, String> map = SmsInfo.createInfo(interCode, mobile).createPostMap();
        map.put("isLoginAndSignUp", String.valueOf(true));
        sendVoiceCode(map);
    }

    /**
     * 提交手机登录或注册
     *
     * @param interCode 国际区号
     * @param mobile    手机号
     * @param smsCode   验证码
     */
    @Override
    public void mobileLoginOrSignUp(int interCode, String mobile, String smsCode) {
        // Defaults the verify type to "SMS".
        mobileLoginOrSignUp(interCode, mobile, smsCode, "SMS");
    }

    @Override
    public void mobileLoginOrSignUp(int interCode, String mobile, String smsCode, String verifyType) {
        if (LifecycleUtils.isActivityFinish((loginOrSignupView.getFragmentActivity()))) {
            return;
        }
        // Clears the bind flag so an earlier bind-WeChat submission does not make this plain one
        // bind.
        this.isBindWx = false;
        loginOrSignUp(interCode, mobile, smsCode, verifyType);
    }

    @Override
    public void mobileLoginOrSignUpWithBindWX(int interCode, String mobile, String smsCode, String code) {
        // Defaults the verify type to "SMS" while keeping the WeChat code.
        mobileLoginOrSignUpWithBindWX(interCode, mobile, smsCode, "SMS", code);
    }

    @Override
    public void mobileLoginOrSignUpWithBindWX(int interCode, String mobile, String smsCode, String verifyType, String code) {
        if (LifecycleUtils.isActivityFinish((loginOrSignupView.getFragmentActivity()))) {
            return;
        }
        // Both fields are set before the request starts because the success and error handlers
        // read them when the response arrives.
        this.wxCode = code;
        this.isBindWx = true;
        loginOrSignUp(interCode, mobile, smsCode, verifyType);
    }

    /**
     * existType is set by a successful code request, and a submission is routed by it. The
     * first non-empty mobile is just recorded. A different non-empty mobile resets existType, so a
     * code must be requested again: a code sent for A gives ACCOUNT_EXIST, and then submitting B
     * shows the toast. An empty mobile keeps both the cached number and existType.
     */
    private void loginOrSignUp(int interCode, String mobile, String smsCode, String verifyType) {
        if (TextUtils.isEmpty(mobileCache)) {
            mobileCache = mobile;
        } else if (!TextUtils.isEmpty(mobile) && !mobileCache.equals(mobile)) {
            mobileCache = mobile;
            existType = NO_VERIFY_CODE;
        }
        switch (existType) {
            case NO_VERIFY_CODE:
                // Shown when no code request has succeeded for the current number; no network call
                // is made.
                ToastUtil.showCenterToast(loginOrSignupView.getFragmentActivity(), "请获取手机号验证码");
                break;
            case ACCOUNT_EXIST:
                // Existing account: the login parameters are built by MobileInfoNew from the
                // submitted values.
                mobileLogin(new MobileInfoNew(interCode, mobile, smsCode, verifyType, false).createPostMap());
                break;
            case ACCOUNT_NOT_EXIST:
                // New account: the sign-up map is built by hand with four string entries; an
                // interCode of 86 is sent as "86".
                Map<String, String> map = new HashMap<>();
                map.put("interCode", String.valueOf(interCode));
                map.put("mobile", mobile);
                map.put("smsCode", smsCode);
                map.put("verifyType", verifyType);
                signUp(map);
                break;
            // Not reached, since existType is only ever assigned the three constants.
            default:
                break;
        }
    }

    private void mobileLogin(Map<String, String> map) {
        // The loading indicator is hidden again in the error paths and in the success branches
        // below.
        loginOrSignupView.showLoading();
        // Order matters: the raw result is unwrapped, converted to the token model, moved to the
        // main thread, then errors are handled before the two filters, which can stop a response
        // from reaching the success handler.
        mCompositeSubscription.add(
                EpassportBaseApiService.getInstance()
                        .mobileLogin(map)
                        .compose(RxTransformer.handleResumeResult())
                        .subscribeOn(Schedulers.io())
                        .map(TokenMapper.map())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorResumeNext(e -> {
                            loginOrSignupView.hideLoading();
                            // Hides loading before any verification UI; the callback re-runs
                            // mobileLogin with the verified map, so a retry goes through this same
                            // chain as a new subscription.
                            return VerifyTransform.onErrorYodaVerification(loginOrSignupView.getFragmentActivity(), e, map, verifiedMap -> mobileLogin(verifiedMap));
                        })
                        .filter((response) -> RxTransformer.mobileFilterWeakPassword(loginOrSignupView, response, loginOrSignupView::onLoginOrSignUpSuccess))
                        .filter((response) -> RxTransformer.mobileFilterSensitiveWords(loginOrSignupView, response, loginOrSignupView::onLoginOrSignUpSuccess))
                        .subscribe(
                                response -> {
                                    // The bind step needs the access token from this response, so
                                    // it is only started when the data and its token are present.
                                    if (response.getData() != null && response.getData().getAccessToken() != null) {
                                        String token = response.getData().getAccessToken().getAccessToken();
                                        if (isBindWx) {
                                            bindWX(token, response.getData());
                                        }
                                    } else {
                                        // Without a token there is no bind step to hide the
                                        // indicator later, so it is hidden here.
                                        this.loginOrSignupView.hideLoading();
                                    }
                                    // The account is persisted on every successful response,
                                    // before any bind result is known.
                                    EPassportPersistUtil.setAccount(response.getData());
                                    // In the bind flow, success is reported by bindWX once the
                                    // bind call finishes, so it is reported here only when not
                                    // binding.
                                    if (!isBindWx) {
                                        this.loginOrSignupView.hideLoading();
                                        this.loginOrSignupView.onLoginOrSignUpSuccess(response.getData());
                                    }
                                },
                                e -> {
                                    this.loginOrSignupView.hideLoading();
                                    // A ServerException with code 1046 carrying a
                                    // MobileSwitchResponse is passed to onNeedChooseAccount with
                                    // the login info rebuilt from the request map and the current
                                    // bind state, instead of being reported as a failure.
                                    if (e instanceof ServerException && ((ServerException) e).code == 1046 && ((ServerException) e).getExceptionData() instanceof MobileSwitchResponse) {
                                        MobileSwitchResponse response = (MobileSwitchResponse) ((ServerException) e).getExceptionData();
                                        this.loginOrSignupView.onNeedChooseAccount(new MobileInfoNew(map), response, isBindWx, wxCode);
                                        return;
                                    }
                                    this.loginOrSignupView.onLoginOrSignUpFailed(e);
                                }
                        ));
    }

    /**
     * Same chain as mobileLogin but against the sign-up endpoint, without the password and
     * sensitive-word filters and without the account-choice error case.
     */
    private void signUp(Map<String, String> map) {
        loginOrSignupView.showLoading();
        mCompositeSubscription.add(
                EpassportBaseApiService.getInstance()
                        .accountSignUp(map)
                        .compose(RxTransformer.handleResumeResult())
                        .subscribeOn(Schedulers.io())
                        .map(TokenMapper.map())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorResumeNext(e -> {
                            loginOrSignupView.hideLoading();
                            // Retries sign-up with the verified map through this same method.
                            return VerifyTransform.onErrorYodaVerification(loginOrSignupView.getFragmentActivity(), e, map, verifiedMap -> signUp(verifiedMap));
                        })
                        .subscribe(
                                response -> {
                                    if (response.getData() != null && response.getData().getAccessToken() != null) {
                                        String token = response.getData().getAccessToken().getAccessToken();
                                        if (isBindWx) {
                                            bindWX(token, response.getData());
                                        }
                                    } else {
                                        this.loginOrSignupView.hideLoading();
                                    }
                                    // Persisted on every successful sign-up response, as in the
                                    // login path.
                                    EPassportPersistUtil.setAccount(response.getData());
                                    if (!isBindWx) {
                                        this.loginOrSignupView.hideLoading();
                                        this.loginOrSignupView.onLoginOrSignUpSuccess(response.getData());
                                    }
                                },
                                e -> {
                                    this.loginOrSignupView.hideLoading();
                                    this.loginOrSignupView.onLoginOrSignUpFailed(e);
                                }
                        ));
    }

    /**
     * Shared by sendSmsCode(int, String) and by verification retries, which pass back the verified
     * map.
     */
    private void sendSmsCode(Map<String, String> map) {
        loginOrSignupView.showLoading();
        mCompositeSubscription.add(
                EpassportBaseApiService.getInstance()
                        .sendLoginSmsCode(map)
                        .compose(RxTransformer.handleResumeResult())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorResumeNext(e -> {
                            loginOrSignupView.hideLoading();
                            // Hides loading before verification; a retry re-enters this method
                            // with the verified map.
                            return VerifyTransform.onErrorYodaVerification(loginOrSignupView.getFragmentActivity(), e, map, verifiedMap -> sendSmsCode(verifiedMap));
                        })
                        .subscribe(
                                response -> {
                                    // isExist picks the route of the next submission; a null
                                    // response or null data leaves existType unchanged, yet
                                    // success is still reported to the view.
                                    if (response != null && response.getData() != null) {
                                        if (response.getData().isExist()) {
                                            existType = ACCOUNT_EXIST;
                                        } else {
                                            existType = ACCOUNT_NOT_EXIST;
                                        }
                                    }
                                    this.loginOrSignupView.hideLoading();
                                    this.loginOrSignupView.onSendSmsSuccess();
                                },
                                e -> {
                                    this.loginOrSignupView.hideLoading();
                                    this.loginOrSignupView.onSendSmsFailed(e);
                                }
                        ));
    }

    /**
     * Same as the SMS request but against the voice endpoint; its success is reported through
     * onSendSmsSuccess as well.
     */
    private void sendVoiceCode(Map<String, String> map) {
        loginOrSignupView.showLoading();
        mCompositeSubscription.add(
                EpassportBaseApiService.getInstance()
                        .sendLoginVoiceCode(map)
                        .compose(RxTransformer.handleResumeResult())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorResumeNext(e -> {
                            loginOrSignupView.hideLoading();
                            return VerifyTransform.onErrorYodaVerification(loginOrSignupView.getFragmentActivity(), e, map, verifiedMap -> sendVoiceCode(verifiedMap));
                        })
                        .subscribe(
                                response -> {
                                    // Sets existType the same way as the SMS path, so either kind
                                    // of code unlocks submission.
                                    if (response != null && response.getData() != null) {
                                        if (response.getData().isExist()) {
                                            existType = ACCOUNT_EXIST;
                                        } else {
                                            existType = ACCOUNT_NOT_EXIST;
                                        }
                                    }
                                    this.loginOrSignupView.hideLoading();
                                    this.loginOrSignupView.onSendSmsSuccess();
                                },
                                e -> {
                                    this.loginOrSignupView.hideLoading();
                                    this.loginOrSignupView.onSendSmsFailed(e);
                                }
                        ));
    }

    /**
     * The token comes from the login or sign-up response just received. If the activity is
     * finishing, nothing is reported from here. If wxCode is empty, success is reported without
     * binding.
     */
    private void bindWX(String token, final TokenBaseModel data) {
        if (LifecycleUtils.isActivityFinish((loginOrSignupView.getFragmentActivity()))) {
            return;
        }
        if (TextUtils.isEmpty(this.wxCode)) {
            this.loginOrSignupView.hideLoading();
            this.loginOrSignupView.onLoginOrSignUpSuccess(data);
            return;
        }
        // The bind request pairs the fresh access token with the WeChat code and the app key read
        // from the manifest.
        Map<String, String> map = new HashMap<>();
        map.put("accessToken", token);
        map.put("code", wxCode);
        map.put("appid", EPManifestUtil.getWeiXinAppKey(loginOrSignupView.getFragmentActivity()));
        map.put("thirdCategory", "WECHAT_MOBILE_APP");
        // Loading is still shown from the login or sign-up call and is hidden in both handlers
        // below.
        mCompositeSubscription.add(
                ThirdPartyHelper.getThirdPartyInterface().bindWX(map)
                        .compose(RxTransformer.handleResumeResult())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                response -> {
                                    // Login success is reported before the bind result so the view
                                    // receives both in that order.
                                    this.loginOrSignupView.hideLoading();
                                    this.loginOrSignupView.onLoginOrSignUpSuccess(data);
                                    this.loginOrSignupView.onWxBindSuccess();
                                },
                                e -> {
                                    this.loginOrSignupView.hideLoading();
                                    // A failed bind still reports login success first, since the
                                    // account was already logged in and persisted; the bind error
                                    // follows separately.
                                    this.loginOrSignupView.onLoginOrSignUpSuccess(data);
                                    this.loginOrSignupView.onWxBindFail(e);
                                }
                        ));
    }

    @Override
    public void onDestroy() {
        // clear unsubscribes every held chain but leaves the composite usable, so later calls on
        // this presenter can still add new requests.
        mCompositeSubscription.clear();
    }

    /**
     * Nothing depends on visibility changes; requests keep running while hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
    }

    /**
     * Requests are not paused; only onDestroy cancels them.
     */
    @Override
    public void onPause() {
    }
}

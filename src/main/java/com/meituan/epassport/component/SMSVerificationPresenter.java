/*
 * Sends the request for an SMS verification code and reports the outcome to a ViewControllerOwner.
 * sendSMScode rebuilds the base parameters, and execute calls the API on the io scheduler and
 * observes the result on the main thread. If the server answers with an error that
 * PicCaptchaProvider says needs a picture captcha, the presenter shows the captcha dialog. It then
 * runs execute again with the captcha token and answer merged into the base parameters. Every
 * request subscription goes into one CompositeSubscription so unSubscribe can cancel them.
 */
package com.meituan.epassport.component;

import android.text.TextUtils;

import com.meituan.epassport.EpassportException;
import com.meituan.epassport.core.basis.ControllerPresenter;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.error.ExceptionHandler;
import com.meituan.epassport.core.error.PicCaptchaProvider;
import com.meituan.epassport.core.extra.Utils;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.modules.password.model.PhoneResult;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.network.model.BizApiResponse;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SMSVerificationPresenter implements ControllerPresenter {

    private ViewControllerOwner<PhoneResult> owner;
    /**
     * Base request parameters, rebuilt by initSMSInfo on each sendSMScode and reused when a
     * captcha retry calls execute.
     */
    private HashMap<String, String> mSMSPassword = new HashMap<>();
    private CompositeSubscription mSubscriptions = new CompositeSubscription();
    /**
     * Captcha prompt built by isNeedCaptcha and then shown by onErrorCaptchaVerification.
     */
    private PicCaptchaProvider.CaptchaMessage mCaptchaMessage;

    public SMSVerificationPresenter(ViewControllerOwner<PhoneResult> owner) {
        this.owner = owner;
    }

    public void initSMSInfo(String login, String partKey, String partType,
                            String bgSource) {
        // Clearing stops optional keys from an earlier call leaking into a call where those
        // arguments are empty.
        mSMSPassword.clear();
        if (!TextUtils.isEmpty(login)) {
            mSMSPassword.put("login", login);
        }
        mSMSPassword.put("verify_event", String.valueOf(8));

        if (!TextUtils.isEmpty(bgSource)) {
            mSMSPassword.put("dynamic_bg_source", bgSource);
        }
        if (!TextUtils.isEmpty(partKey)) {
            mSMSPassword.put("part_key", partKey);
        }
        if (!TextUtils.isEmpty(partType)) {
            mSMSPassword.put("part_type", partType);
        }
    }

    public void sendSMScode(String login, String partKey, String partType,
                            String bgSource) {
        initSMSInfo(login, partKey, partType, bgSource);
        execute(mSMSPassword);
    }

    private void execute(final Map<String, String> mCaptchaMap) {
        // Extra parameters go in first and base parameters last, so base keys win on a clash; a
        // retry sends, for example, login, verify_event=8, part_key plus captcha_v_token and
        // captcha_code.
        final Map<String, String> map = new HashMap<>();
        if (mCaptchaMap != null && !mCaptchaMap.isEmpty()) {
            map.putAll(mCaptchaMap);
        }
        map.putAll(mSMSPassword);

        Subscription subscription = ApiHelper.getInstance()
                .sendSmsForPassword(map)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> owner.showLoading())
                .onErrorResumeNext(this::onErrorCaptchaVerification)
                .subscribe(new Subscriber<BizApiResponse<PhoneResult>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Skips UI work once the owner is no longer alive, for example after
                        // onDestroy dropped it.
                        if (!isAlive()) {
                            return;
                        }
                        owner.dismissLoading();

                        EpassportException ePassportException = ExceptionHandler.showUserError(owner, e);
                        owner.onPostFailure(ePassportException);
                    }

                    @Override
                    public void onNext(BizApiResponse<PhoneResult> bizApiResponse) {
                        if (!isAlive()) {
                            return;
                        }
                        owner.dismissLoading();
                        // Only result == 1 counts as success; any other response just hides the
                        // loading indicator and does not notify the owner.
                        if (bizApiResponse != null && bizApiResponse.getData() != null
                                && bizApiResponse.getData().result == 1) {
                            owner.onPostSuccess(bizApiResponse.getData());
                        }
                    }

                });
        // Kept so unSubscribe can cancel the request if it is still running.
        mSubscriptions.add(subscription);
    }

    /**
     * 判断是否需要图形验证码
     *
     * @param exception
     * @return 是否需要图形验证码
     */
    private boolean isNeedCaptcha(ServerException exception) {
        // The builder decides whether a captcha is needed; only then is it given the server's
        // token, the same event 8 and a retry callback.
        final PicCaptchaProvider.CaptchaMessage.Builder builder = PicCaptchaProvider.isNeeded(exception);
        if (!builder.isNeeded()) {
            return false;
        }

        builder.token(exception.getCaptchaToken());
        builder.event(8);
        // it is the user's captcha answer; the callback starts a new request with the base
        // parameters from the last sendSMScode.
        builder.function(it -> {

                    final Map<String, String> map = new HashMap<>();
                    map.put("captcha_v_token", builder.getToken());
                    map.put("captcha_code", it);

                    execute(map);
                    return null;
                }
        );

        mCaptchaMessage = builder.build();
        return true;
    }

    /**
     * Runs before the subscriber: errors that need a captcha become an empty stream, and all other
     * errors, or any error once the owner is gone, reach onError.
     */
    final Observable<BizApiResponse<PhoneResult>> onErrorCaptchaVerification(Throwable throwable) {
        if (!isAlive()) {
            return Observable.error(throwable);
        }

        if (!(throwable instanceof ServerException) || !isNeedCaptcha((ServerException) throwable)) {
            return Observable.error(throwable);
        }
        // The loading indicator is hidden here because an empty stream calls neither onNext nor
        // onError, which would otherwise hide it.
        PicCaptchaProvider.of(owner.getOwnerFragmentManager(), mCaptchaMessage);
        owner.dismissLoading();
        return Observable.empty();
    }


    @Override
    public boolean isAlive() {
        return Utils.isAlive(owner);
    }

    @Override
    public void onDestroy() {
        // Drops the view reference; later callbacks check isAlive before touching the owner.
        owner = null;
    }


    @Override
    public void unSubscribe() {
        // clear cancels the current requests but leaves the composite usable for later sends.
        mSubscriptions.clear();
        owner.dismissLoading();

    }
}

/*
 * Sends voice-code login and voice verification requests for a mobile number and reports the
 * outcomes to a view. Both request methods rebuild the shared mobileMap through initLoginInfo,
 * show loading, run the call on the io scheduler and deliver on the main thread. A failed
 * verification can go through a Yoda verification step whose callback stores extra parameters and
 * calls mobileVoiceVerify again, which merges them into that retry. Every subscription is held in
 * one CompositeSubscription that onDestroy cancels.
 */
package com.meituan.epassport.libcore.modules.voice;

import android.support.annotation.NonNull;

import com.meituan.epassport.core.extra.StoreDelegate;
import com.meituan.epassport.libcore.modules.base.ErrorTransform;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.SendSmsResult;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.model.BizApiResponse;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EPassportVoiceLoginPresenter implements IEPassportVoiceLoginPresenter {

    private IEPassportVoiceLoginView mView;

    /**
     * Lets onDestroy cancel all in-flight requests together; in RxJava, anything added after
     * unsubscribe is unsubscribed at once.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    protected MobileLoginInfo loginInfo;
    /**
     * Parameters reused for each request; initLoginInfo clears and refills it before every call.
     */
    private Map<String, String> mobileMap = new HashMap<>();
    /**
     * Holds parameters from the verification callback only until the next mobileVoiceVerify run,
     * which merges them and sets this back to null, so they apply to one retry.
     */
    private Map<String, String> verifyParamsMap;

    public EPassportVoiceLoginPresenter(IEPassportVoiceLoginView loginView) {
        mView = loginView;
    }

    @Override
    public void voiceLogin(@NonNull MobileLoginInfo loginInfo) {

        initLoginInfo(loginInfo);
        mView.showLoading();
        // If filterSensitiveWords returns false, the response is dropped before subscribe, so this
        // path neither saves the user nor hides loading.
        mCompositeSubscription.add(ApiHelper.getInstance().mobileLoginViaVoice(mobileMap)

                .compose(RxTransformer.handleResumeResult())

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

                .filter(bizResponse -> RxTransformer.filterSensitiveWords(mView, bizResponse, user -> mView.onLoginSuccess(user)))

                .subscribe(bizResponse -> {
                            mView.hideLoading();
                            // The user is stored before the view is told of success, so the
                            // success handler can read the saved info.
                            StoreDelegate.saveUserInfo(mView.getFragmentActivity(), bizResponse.getData());
                            mView.onLoginSuccess(bizResponse.getData());
                        },
                        throwable -> {
                            mView.hideLoading();
                            mView.onLoginFailed(throwable);
                        }));
    }


    @Override
    public void mobileVoiceVerify(MobileLoginInfo loginInfo) {
        initLoginInfo(loginInfo);
        // The merge must come after initLoginInfo, because that call clears the map and would
        // otherwise erase the verification parameters.
        if (verifyParamsMap != null) {
            mobileMap.putAll(verifyParamsMap);
            verifyParamsMap = null;
        }
        mView.showLoading();

        mCompositeSubscription.add(ApiHelper.getInstance().mobileVoiceVerify(mobileMap)

                .compose(RxTransformer.handleResumeResult())

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

                .onErrorResumeNext(throwable ->
                {
                    mView.hideLoading();
                    // Replaces the error with the observable returned by onErrorYodaVerification;
                    // its callback copies the map and reruns this method with the same loginInfo.
                    return ErrorTransform.onErrorYodaVerification(
                            mView.getFragmentActivity(),
                            throwable,
                            mobileMap,
                            map -> {
                                verifyParamsMap = new HashMap<>(map);
                                mobileVoiceVerify(loginInfo);
                            }
                    );
                })
                .subscribe(
                        (result) -> {
                            mView.hideLoading();
                            mView.onVoiceVerifySuccess(result.getData());
                        },
                        (throwable) -> {
                            mView.hideLoading();
                            mView.onVoiceVerifyFailed(throwable);
                        }
                ));
    }

    private void initLoginInfo(@NonNull MobileLoginInfo loginInfo) {
        this.loginInfo = loginInfo;
        // Clearing drops keys from earlier calls, such as isWaiMaiLogin or merged verification
        // parameters.
        mobileMap.clear();
        mobileMap.put("mobile", loginInfo.getMobile());
        mobileMap.put("voice_code", loginInfo.getSmsCode());
        mobileMap.put("intercode", String.valueOf(loginInfo.getInterCode()));
        mobileMap.put("part_type", String.valueOf(loginInfo.getPartType()));
        mobileMap.put("dynamic_bg_source", "");
        if (loginInfo.isWaiMaiLogin()) {
            mobileMap.put("isWaiMaiLogin", "isWaiMaiLogin");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        // Cancels pending requests so their callbacks cannot reach a destroyed view.
        mCompositeSubscription.unsubscribe();
    }

    protected boolean isNeedWeakPassWord() {
        return false;
    }


}

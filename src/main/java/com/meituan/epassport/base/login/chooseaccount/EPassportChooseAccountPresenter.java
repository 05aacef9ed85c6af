/*
 * Logs in with the account a user picked from a list. chooseAndLogin and the two bind variants
 * post the ticket plus the chosen account's fields, each tagged with a login type. accountLogin
 * sends mobileLogin on the io scheduler, maps the token and returns to the main thread. Errors go
 * through the Yoda handler and then the SSO handler, each of which can call accountLogin again
 * with new params. On success, a WX or nation login also starts a bind request using the code
 * saved in wxCode or ctCode. Every request goes into one CompositeSubscription that onDestroy
 * clears.
 */
package com.meituan.epassport.base.login.chooseaccount;

import android.text.TextUtils;

import com.meituan.epassport.base.ParamsManager;
import com.meituan.epassport.base.VerifyTransform;
import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.meituan.epassport.base.login.model.MobileInfoNew;
import com.meituan.epassport.base.network.EpassportBaseApiService;
import com.meituan.epassport.base.network.model.MobileSwitchResponse;
import com.meituan.epassport.base.network.model.NeedAcctSwitch;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.rx.TokenMapper;
import com.meituan.epassport.base.sso.SSOTransform;
import com.meituan.epassport.base.thirdparty.EPManifestUtil;
import com.meituan.epassport.base.thirdparty.ThirdPartyHelper;
import com.meituan.epassport.base.utils.LifecycleUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public final class EPassportChooseAccountPresenter implements IEPassportChooseAccountPresenter {
    private IEPassportChooseAccountView chooseAccountView;
    /**
     * Saved by the bind variants before the login request and read in the success callback.
     * Retries pass only params and loginType, so the code has to live here; a later call
     * overwrites it.
     */
    private String wxCode;
    private String ctCode;

    /**
     * Holds every request started here, including retries and binds, so onDestroy can cancel them
     * together.
     */
    private CompositeSubscription subscription;


    public EPassportChooseAccountPresenter(IEPassportChooseAccountView chooseAccountView) {
        this.chooseAccountView = chooseAccountView;
        this.subscription = new CompositeSubscription();
    }

    /**
     * 选择页面显示账号列表
     *
     * @param accounts
     */
    @Override
    public void setAccountListData(List<NeedAcctSwitch> accounts) {
        chooseAccountView.onInitAccountList(accounts);
    }

    /**
     * 选择完账号后,用所选账号ID和ticket登录
     *
     * @param selectAccount
     * @param ticket
     */
    @Override
    public void chooseAndLogin(final MobileInfoNew selectAccount, String ticket) {
        // Returns without sending anything when LifecycleUtils reports the view's activity as
        // finished.
        if (LifecycleUtils.isActivityFinish(chooseAccountView.getFragmentActivity())) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        // The ticket is put in first, so if createPostMap also contains a "ticket" key, putAll
        // overwrites it.
        params.put("ticket", ticket);
        params.putAll(selectAccount.createPostMap());

        // "THIRDPARTY_DEFAULT" matches neither bind branch, so success only saves the account and
        // notifies the view.
        accountLogin(params, "THIRDPARTY_DEFAULT");
    }

    /**
     * 选择完账号后, 登录并且绑定微信
     *
     * @param selectAccount
     * @param ticket
     * @param code
     */
    @Override
    public void chooseAccountLoginAndBindWX(final MobileInfoNew selectAccount, String ticket, String code) {
        if (LifecycleUtils.isActivityFinish(chooseAccountView.getFragmentActivity())) {
            return;
        }
        // Must be set before accountLogin, because its success callback reads the field rather
        // than a parameter.
        wxCode = code;

        Map<String, String> params = new HashMap<>();
        params.put("ticket", ticket);
        params.putAll(selectAccount.createPostMap());

        accountLogin(params, "THIRDPARTY_WX");
    }

    /**
     * 选择完账号后, 登录并且绑定400
     *
     * @param selectAccount
     * @param ticket
     * @param code
     */
    @Override
    public void chooseAccountLoginAndBindNation(final MobileInfoNew selectAccount, String ticket, String code) {
        if (LifecycleUtils.isActivityFinish(chooseAccountView.getFragmentActivity())) {
            return;
        }
        this.ctCode = code;

        Map<String, String> params = new HashMap<>();
        params.put("ticket", ticket);
        params.putAll(selectAccount.createPostMap());

        accountLogin(params, "THIRDPARTY_NATION");
    }

    /**
     * 用所选账号ID和ticket登录
     * 可能遇见的异常:
     * 1.弱密码异常
     * 2.敏感词异常
     *
     * @param params
     */
    private void accountLogin(final Map<String, String> params, final String loginType) {
        // Error handlers run in order: Yoda first, then SSO on whatever Yoda passes on. A retry
        // starts a fresh accountLogin with the same loginType, so the bind still happens after
        // verification. The weak-password and sensitive-word filters can stop a response before
        // the subscriber and are also given onLoginSuccess.
        subscription.add(EpassportBaseApiService.getInstance().mobileLogin(params)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .map(TokenMapper.map())
                .observeOn(AndroidSchedulers.mainThread())

                .onErrorResumeNext(e -> VerifyTransform.<MobileSwitchResponse>onErrorYodaVerification(chooseAccountView.getFragmentActivity(),
                        e, params, newParams -> accountLogin(newParams, loginType)))

                .onErrorResumeNext(e -> SSOTransform.<MobileSwitchResponse>onErrorSSOLogin(chooseAccountView.getFragmentActivity(),
                        e, params, newParams -> accountLogin(newParams, loginType)))

                .filter(response -> RxTransformer.mobileFilterWeakPassword(chooseAccountView, response, chooseAccountView::onLoginSuccess))
                .filter(response -> RxTransformer.mobileFilterSensitiveWords(chooseAccountView, response, chooseAccountView::onLoginSuccess))

                .subscribe(response -> {
                    // Binding is attempted only when the response has data with an access token.
                    // Without one, the login still counts as successful with no bind.
                    if (loginType.equals("THIRDPARTY_WX") &&
                            response.getData() != null &&
                            response.getData().getAccessToken() != null) {
                        bindWX(response.getData().getAccessToken().getAccessToken(), wxCode);
                    } else if (loginType.equals("THIRDPARTY_NATION") &&
                            response.getData() != null &&
                            response.getData().getAccessToken() != null) {
                        bindNation(response.getData().getAccessToken().getAccessToken(), ctCode);
                    }
                    // Runs right after the bind requests are started but does not wait for them,
                    // so onLoginSuccess can arrive before onWxBindSuccess or onNationBindFail.
                    EPassportPersistUtil.setAccount(response.getData());
                    chooseAccountView.onLoginSuccess(response.getData());
                }, e -> {
                    // Only errors that neither the Yoda nor the SSO handler resolved reach here.
                    chooseAccountView.onLoginException(e);
                })
        );
    }

    /**
     * 用所选账号绑定WX
     *
     * @param token
     * @param code
     */
    private void bindWX(String token, String code) {
        if (LifecycleUtils.isActivityFinish(chooseAccountView.getFragmentActivity())) {
            return;
        }
        // A null or empty code skips binding with no callback, so the view hears neither bind
        // success nor failure.
        if (TextUtils.isEmpty(code)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("accessToken", token);
        params.put("code", code);
        // The app id comes from the manifest through EPManifestUtil; the category is fixed to
        // "WECHAT_MOBILE_APP".
        params.put("appid", EPManifestUtil.getWeiXinAppKey(chooseAccountView.getFragmentActivity()));
        params.put("thirdCategory", "WECHAT_MOBILE_APP");
        subscription.add(ThirdPartyHelper.getThirdPartyInterface().bindWX(params)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(accountInfoModelResponse -> {
                            chooseAccountView.onWxBindSuccess();
                        }, throwable -> {
                            chooseAccountView.onWxBindFail(throwable);
                        }
                )
        );
    }

    /**
     * 用所选账号绑定400
     *
     * @param token
     * @param code
     */
    private void bindNation(String token, String code) {
        if (LifecycleUtils.isActivityFinish(chooseAccountView.getFragmentActivity())) {
            return;
        }
        if (TextUtils.isEmpty(code)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("accessToken", token);
        // The nation code is sent under the key "ticket", whereas the WX bind sends its code as
        // "code".
        params.put("ticket", code);
        params.put("appid", ParamsManager.INSTANCE.getRequiredParams().getAppid());
        params.put("orgId", ParamsManager.INSTANCE.getRequiredParams().getOrgId());
        params.put("thirdCategory", "CT_DID_APP");

        subscription.add(ThirdPartyHelper.getThirdPartyInterface().loginBindNationAuth(params)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(accountInfoModelResponse -> {
                            chooseAccountView.onNationBindSuccess();
                        }, throwable -> {
                            chooseAccountView.onNationBindFail(throwable);
                        }
                )
        );
    }

    /**
     * Exposes the shared composite, so callers can add their own subscriptions and have onDestroy
     * cancel them too.
     */
    public CompositeSubscription getSubscription() {
        return subscription;
    }

    /**
     * Hiding, pausing and resuming leave requests running; only onDestroy cancels them.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        // In RxJava 1, clear unsubscribes everything but leaves the composite usable, so a later
        // request can still be added.
        subscription.clear();
    }
}

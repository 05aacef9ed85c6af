/*
 * Runs the login screen's network work: account/password login, mobile/SMS login, sending SMS or
 * voice codes, and, after a login, binding a WeChat or national-auth account. Each public method
 * checks that the activity is still alive, builds a post map and starts an RxJava pipeline. Each
 * pipeline runs the request on the io scheduler and calls back into IEPassportLoginView on the
 * main thread. Errors are first offered to the Yoda verification handler and then, for logins, to
 * the SSO handler, either of which can rerun the same private method with a new post map. The
 * fields wxCode, ticket and isBindType are written by the entry method and read again only when
 * the response arrives.
 */
package com.meituan.epassport.base.login;

import android.text.TextUtils;

import com.meituan.epassport.base.ParamsManager;
import com.meituan.epassport.base.VerifyTransform;
import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.meituan.epassport.base.login.model.AccountInfoNew;
import com.meituan.epassport.base.login.model.MobileInfoNew;
import com.meituan.epassport.base.login.model.SmsInfo;
import com.meituan.epassport.base.network.EpassportBaseApiService;
import com.meituan.epassport.base.network.IEpassportBaseApi;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.MobileSwitchResponse;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.rx.AbstractSubscriber;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.rx.SelfSafeSubscriber;
import com.meituan.epassport.base.rx.TokenMapper;
import com.meituan.epassport.base.sso.SSOTransform;
import com.meituan.epassport.base.thirdparty.EPManifestUtil;
import com.meituan.epassport.base.thirdparty.IThirdPartyInterface;
import com.meituan.epassport.base.thirdparty.ThirdPartyHelper;
import com.meituan.epassport.base.utils.LifecycleUtils;
import com.meituan.epassport.base.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Presenter over one view; every request subscription goes into mCompositeSubscription, so
 * onDestroy can cancel all of them at once.
 */
public class EPassportLoginPresenter implements IEPassportLoginPresenter {
  /**
   * Required: every flow calls it for the activity, loading state and results.
   */
  private final IEPassportLoginView loginView;
  /**
   * Holds login, code-sending and bind subscriptions alike, so clearing it also drops a bind that
   * is still running.
   */
  private final CompositeSubscription mCompositeSubscription = new CompositeSubscription();
  /**
   * Null when third-party login is not shown; bindWX and bindNationAuth then return without doing
   * anything.
   */
  private final IThirdPartyInterface iThirdPartyInterface;
  private final IEpassportBaseApi apiService;
  /**
   * WeChat code kept until the login response arrives; bindWX sends it, and a 1046 mobile error
   * hands it on as the access token.
   */
  private String wxCode;
  /**
   * National-auth ticket kept for bindNationAuth and for the 1046 account-choice callback, in the
   * same way as wxCode.
   */
  private String ticket;
  // Which third-party account gets bound once the login succeeds
  private String isBindType = "THIRDPARTY_DEFAULT";

  /**
   * Uses the shared API service, and gets a third-party interface only when ThirdPartyHelper says
   * third-party login is shown.
   */
  public EPassportLoginPresenter(IEPassportLoginView loginView) {
    this(loginView, EpassportBaseApiService.getInstance(), ThirdPartyHelper.getShowThirdParty() ? ThirdPartyHelper.getThirdPartyInterface() : null);
  }

  public EPassportLoginPresenter(IEPassportLoginView loginView, IEpassportBaseApi apiService, IThirdPartyInterface iThirdPartyInterface) {
    // Fails at construction rather than on the first callback.
    if (loginView == null)
      throw new NullPointerException("IEPassportLoginView is null");

    this.loginView = loginView;
    this.apiService = apiService;
    this.iThirdPartyInterface = iThirdPartyInterface;
  }

  @Override
  public void accountLogin(String name, String password, boolean isRemember) {
    accountLogin(new AccountInfoNew(name, password, isRemember));
  }

  @Override
  public void accountLogin(String name, String password, boolean isRemember, int authorityStatus) {
    accountLogin(new AccountInfoNew(name, password, isRemember, authorityStatus));
  }

  /**
   * The finished-activity check comes first, so a dead screen leaves isBindType unchanged.
   */
  private void accountLogin(AccountInfoNew accountInfo) {
    if (LifecycleUtils.isActivityFinish(loginView.getFragmentActivity()))
      return;
    // Resetting here stops a bind type left by an earlier accountLoginAndBindWX or Nation call
    // from binding on a plain login.
    isBindType = "THIRDPARTY_DEFAULT";
    if (accountInfo == null) {
      return;
    }
    accountLogin(accountInfo, accountInfo.createPostMap());
  }

  /**
   * Shared by the plain and bind entry points; postMap is separate from accountInfo so a
   * verification or SSO retry can send a new map while keeping the same remember-password data.
   */
  private void accountLogin(final AccountInfoNew accountInfo, final Map<String, String> postMap) {
    // 1 tags the account flow in the login logs; mobileLogin uses 2.
    LogUtils.loginStart(1);
    loginView.showLoading();
    // TokenMapper runs before observeOn, so it runs off the main thread; everything after
    // observeOn runs on the main thread.
    mCompositeSubscription.add(apiService.accountLogin(postMap)
        .compose(RxTransformer.handleResumeResult())
        .subscribeOn(Schedulers.io())
        .map(TokenMapper.map())
        .observeOn(AndroidSchedulers.mainThread())
        .onErrorResumeNext(t -> {
          // Loading is hidden before the verification hand-off because a retry goes through
          // accountLogin again, which shows it again.
          loginView.hideLoading();
          return VerifyTransform.onErrorYodaVerification(loginView.getFragmentActivity(), t, postMap, newPostMap -> accountLogin(accountInfo, newPostMap));
        })
        .onErrorResumeNext(t -> {
          // Runs only for errors that the Yoda handler passed on rather than recovered from.
          loginView.hideLoading();
          return SSOTransform.onErrorSSOLogin(loginView.getFragmentActivity(), t, postMap, newPostMap -> accountLogin(accountInfo, newPostMap));
        })
        .filter(response -> {
          // When this returns false the response is dropped and onNext never runs;
          // loginView::onLoginSuccess is passed so success can still be reported from that path.
          return RxTransformer.filterWeakPassword(loginView, response, loginView::onLoginSuccess);
        })
        .filter(response -> {
          return RxTransformer.filterSensitiveWords(loginView, response, loginView::onLoginSuccess);
        })
        .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<TokenBaseModel>>() {
          @Override
          public void onNext(EPassportApiResponse<TokenBaseModel> response) {
            LogUtils.loginSuccess(1);
            loginView.hideLoading();
            // Without an access token no bind and no bind-phone prompt happen, but the account is
            // still stored and success is still reported below.
            if (response.getData() != null && response.getData().getAccessToken() != null) {
              String accessToken = response.getData().getAccessToken().getAccessToken();
              // isBindType is read now, not when the request started, so a second login call
              // before this response changes which bind runs.
              if (isBindType.equals("THIRDPARTY_WX"))
                bindWX(accessToken);
              else if (isBindType.equals("THIRDPARTY_NATION"))
                bindNationAuth(accessToken);
              // The bind-phone prompt can come in addition to a third-party bind, and
              // onLoginSuccess still follows it.
              if (response.getData().getNeedChange() != null && response.getData().getNeedChange().isNeedBindMobile())
                loginView.onNeedBindPhone(accountInfo, accessToken);
            }
            // Called even when getData() is null.
            EPassportPersistUtil.setAccount(response.getData());
            // Remembering stores login and password in history; otherwise only that login's entry
            // is removed, and other history is left as it is.
            if (accountInfo.isRememberPassword())
              EPassportPersistUtil.saveHistoryAccount(accountInfo.getLogin(), accountInfo.getPassword());
            else
              EPassportPersistUtil.removeHistoryAccount(accountInfo.getLogin());
            loginView.onLoginSuccess(response.getData());
          }

          @Override
          public void onError(Throwable e) {
            LogUtils.loginFailed(1, e);
            loginView.hideLoading();
            loginView.onLoginFailed(e);
          }
        }))
    );
  }

  @Override
  public void mobileLogin(int areaCode, String mobile, String smsCode) {
    if (LifecycleUtils.isActivityFinish(loginView.getFragmentActivity()))
      return;
    isBindType = "THIRDPARTY_DEFAULT";
    MobileInfoNew mobileInfo = new MobileInfoNew(areaCode, mobile, smsCode);
    mobileLogin(mobileInfo.createPostMap());

  }

  @Override
  public void mobileLogin(int areaCode, String mobile, String smsCode, String secret) {
    if (LifecycleUtils.isActivityFinish(loginView.getFragmentActivity()))
      return;
    isBindType = "THIRDPARTY_DEFAULT";
    MobileInfoNew mobileInfo = new MobileInfoNew(areaCode, mobile, smsCode, secret, false);
    mobileLogin(mobileInfo.createPostMap());

  }

  /**
   * Mobile counterpart of the account flow; the retry callbacks rerun it with only the new map,
   * since no separate info object is kept.
   */
  private void mobileLogin(final Map<String, String> postMap) {
    LogUtils.loginStart(2);
    loginView.showLoading();
    mCompositeSubscription.add(apiService.mobileLogin(postMap)
        .compose(RxTransformer.handleResumeResult())
        .subscribeOn(Schedulers.io())
        .map(TokenMapper.map())
        .observeOn(AndroidSchedulers.mainThread())
        .onErrorResumeNext(t -> {
          loginView.hideLoading();
          return VerifyTransform.onErrorYodaVerification(loginView.getFragmentActivity(), t, postMap, newPostMap -> mobileLogin(newPostMap));
        })
        .onErrorResumeNext(t -> {
          loginView.hideLoading();
          return SSOTransform.onErrorSSOLogin(loginView.getFragmentActivity(), t, postMap, newPostMap -> mobileLogin(newPostMap));
        })
        .filter(response -> {
          // Uses the mobile variants of the filters because the response type is
          // MobileSwitchResponse.
          return RxTransformer.mobileFilterWeakPassword(loginView, response, loginView::onLoginSuccess);
        })
        .filter(response -> {
          return RxTransformer.mobileFilterSensitiveWords(loginView, response, loginView::onLoginSuccess);
        })
        .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<MobileSwitchResponse>>() {
          @Override
          public void onNext(EPassportApiResponse<MobileSwitchResponse> response) {
            LogUtils.loginSuccess(2);
            loginView.hideLoading();
            if (response.getData() != null && response.getData().getAccessToken() != null) {
              String accessToken = response.getData().getAccessToken().getAccessToken();
              if (isBindType.equals("THIRDPARTY_WX")) {
                bindWX(accessToken);
              } else if (isBindType.equals("THIRDPARTY_NATION")) {
                bindNationAuth(accessToken);
              }
            }
            EPassportPersistUtil.setAccount(response.getData());
            loginView.onLoginSuccess(response.getData());
          }

          @Override
          public void onError(Throwable e) {
            LogUtils.loginFailed(2, e);
            loginView.hideLoading();
            // Only server errors carry codes; any other error goes straight to onLoginFailed.
            if (e instanceof ServerException) {
              ServerException ex = (ServerException) e;
              // 1046 with MobileSwitchResponse data asks the user to pick an account. For example,
              // after mobileLoginAndBindWX this passes "THIRDPARTY_WX" with wxCode; after a plain
              // login it passes "THIRDPARTY_DEFAULT" and an empty string.
              if (ex.code == 1046) {
                if (ex.getExceptionData() instanceof MobileSwitchResponse) {
                  String accessToken = "";
                  if (isBindType.equals("THIRDPARTY_WX")) {
                    accessToken = wxCode;
                  } else if (isBindType.equals("THIRDPARTY_NATION")) {
                    accessToken = ticket;
                  }
                  // MobileInfoNew is rebuilt from the sent post map, so after a retry it holds the
                  // new map's values.
                  loginView.onNeedChooseAccount(new MobileInfoNew(postMap), (MobileSwitchResponse) ex.getExceptionData(), isBindType, accessToken);
                }
              } else if (ex.code == 1004) {
                loginView.accountNotExisted(ex.getMessage());
              }
            }
            // Runs after the 1046 or 1004 handling too, so the view gets both the specific
            // callback and the general failure.
            loginView.onLoginFailed(e);
          }
        }))
    );
  }

  @Override
  public void accountLoginAndBindWX(String name, String password, boolean isRemember, String wxCode) {
    accountWxLogin(new AccountInfoNew(name, password, isRemember), wxCode);
  }

  @Override
  public void accountLoginAndBindWX(String name, String password, boolean isRemember, int authorityStatus, String wxCode) {
    accountWxLogin(new AccountInfoNew(name, password, isRemember, authorityStatus), wxCode);
  }

  /**
   * Sets wxCode and the bind type before the null check, so they stay set even when no request is
   * sent.
   */
  private void accountWxLogin(AccountInfoNew accountInfo, String wxCode) {
    if (LifecycleUtils.isActivityFinish(loginView.getFragmentActivity()))
      return;
    this.wxCode = wxCode;
    // Makes the success path of accountLogin call bindWX with the new access token.
    isBindType = "THIRDPARTY_WX";
    if (accountInfo == null) {
      return;
    }
    accountLogin(accountInfo, accountInfo.createPostMap());
  }

  @Override
  public void accountLoginAndBindNation(String name, String password, boolean isRemember, String ticket) {
    accountNationLogin(new AccountInfoNew(name, password, isRemember), ticket);
  }

  @Override
  public void accountLoginAndBindNation(String name, String password, boolean isRemember, int authorityStatus, String ticket) {
    accountNationLogin(new AccountInfoNew(name, password, isRemember, authorityStatus), ticket);
  }

  private void accountNationLogin(AccountInfoNew accountInfo, String ticket) {
    if (LifecycleUtils.isActivityFinish(loginView.getFragmentActivity()))
      return;
    this.ticket = ticket;
    // Makes the success path of accountLogin call bindNationAuth.
    isBindType = "THIRDPARTY_NATION";
    if (accountInfo == null) {
      return;
    }
    accountLogin(accountInfo, accountInfo.createPostMap());
  }

  @Override
  public void mobileLoginAndBindWX(int areaCode, String mobile, String smsCode, String wxCode) {
    if (LifecycleUtils.isActivityFinish(loginView.getFragmentActivity()))
      return;
    this.wxCode = wxCode;
    // Same bind-type setup as the account path, but for the mobile pipeline; the 1046 branch also
    // reads it.
    isBindType = "THIRDPARTY_WX";
    MobileInfoNew mobileInfo = new MobileInfoNew(areaCode, mobile, smsCode);
    mobileLogin(mobileInfo.createPostMap());
  }

  @Override
  public void mobileLoginAndBindWX(int areaCode, String mobile, String smsCode, String secret, String wxCode) {
    if (LifecycleUtils.isActivityFinish(loginView.getFragmentActivity()))
      return;
    this.wxCode = wxCode;
    isBindType = "THIRDPARTY_WX";
    MobileInfoNew mobileInfo = new MobileInfoNew(areaCode, mobile, smsCode, secret, false);
    mobileLogin(mobileInfo.createPostMap());
  }

  @Override
  public void mobileLoginAndBindNation(int areaCode, String mobile, String smsCode, String ticket) {
    if (LifecycleUtils.isActivityFinish(loginView.getFragmentActivity()))
      return;
    this.ticket = ticket;
    isBindType = "THIRDPARTY_NATION";
    MobileInfoNew mobileInfo = new MobileInfoNew(areaCode, mobile, smsCode);
    mobileLogin(mobileInfo.createPostMap());
  }

  @Override
  public void mobileLoginAndBindNation(int areaCode, String mobile, String smsCode, String secret, String ticket) {
    if (LifecycleUtils.isActivityFinish(loginView.getFragmentActivity()))
      return;
    this.ticket = ticket;
    isBindType = "THIRDPARTY_NATION";
    MobileInfoNew mobileInfo = new MobileInfoNew(areaCode, mobile, smsCode, secret, false);
    mobileLogin(mobileInfo.createPostMap());
  }

  /**
   * Starts only after a successful login; returns without any callback if the activity is gone, no
   * WeChat code is held, or third-party support is off.
   */
  private void bindWX(String oauthToken) {
    if (LifecycleUtils.isActivityFinish(loginView.getFragmentActivity()))
      return;
    if (TextUtils.isEmpty(wxCode))
      return;
    if (iThirdPartyInterface == null)
      return;
    Map<String, String> map = new HashMap<>();
    map.put("accessToken", oauthToken);
    map.put("code", wxCode);
    // The WeChat app id comes from the app manifest, not from ParamsManager.
    map.put("appid", EPManifestUtil.getWeiXinAppKey(loginView.getFragmentActivity()));
    map.put("thirdCategory", "WECHAT_MOBILE_APP");
    // Success and failure go to onWxBindSuccess or onWxBindFail only; the login result has already
    // been reported.
    mCompositeSubscription.add(iThirdPartyInterface.bindWX(map)
        .compose(RxTransformer.handleResumeResult())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
          @Override
          public void onNext(EPassportApiResponse<NormalResponse> response) {
            loginView.onWxBindSuccess();
          }

          @Override
          public void onError(Throwable e) {
            loginView.onWxBindFail(e);
          }
        }))
    );
  }

  /**
   * Unlike bindWX it does not check the ticket, so it sends whatever ticket holds, possibly null.
   */
  private void bindNationAuth(String oauthToken) {
    if (LifecycleUtils.isActivityFinish(loginView.getFragmentActivity()))
      return;
    if (iThirdPartyInterface == null)
      return;
    Map<String, String> map = new HashMap<>();
    map.put("accessToken", oauthToken);
    map.put("ticket", ticket);
    // The app id and org id come from ParamsManager's required params; bindWX reads its app id
    // from the manifest instead.
    map.put("appid", ParamsManager.INSTANCE.getRequiredParams().getAppid());
    map.put("orgId", ParamsManager.INSTANCE.getRequiredParams().getOrgId());
    map.put("thirdCategory", "CT_DID_APP");
    // Results go to onNationBindSuccess or onNationBindFail, separate from the login callbacks.
    mCompositeSubscription.add(iThirdPartyInterface.loginBindNationAuth(map)
        .compose(RxTransformer.handleResumeResult())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
          @Override
          public void onNext(EPassportApiResponse<NormalResponse> response) {
            loginView.onNationBindSuccess();
          }

          @Override
          public void onError(Throwable e) {
            loginView.onNationBindFail(e);
          }
        }))
    );
  }


  @Override
  public void sendSmsCode(int areaCode, String mobile) {
    if (LifecycleUtils.isActivityFinish(loginView.getFragmentActivity()))
      return;
    // Both code requests build the same area-code and mobile map; only the API endpoint differs.
    SmsInfo smsInfo = SmsInfo.createInfo(areaCode, mobile);
    sendSmsCode(smsInfo.createPostMap());
  }

  @Override
  public void sendVoiceCode(int areaCode, String mobile) {
    if (LifecycleUtils.isActivityFinish(loginView.getFragmentActivity()))
      return;
    SmsInfo smsInfo = SmsInfo.createInfo(areaCode, mobile);
    sendVoiceCode(smsInfo.createPostMap());
  }

  /**
   * Code sending has Yoda verification but no SSO step; a verified retry calls this method again
   * with the new map.
   */
  private void sendSmsCode(final Map<String, String> postMap) {
    loginView.showLoading();
    mCompositeSubscription.add(apiService.sendLoginSmsCode(postMap)
        .compose(RxTransformer.handleResumeResult())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .onErrorResumeNext(t -> {
          loginView.hideLoading();
          // Hides loading first because the retry shows it again.
          return VerifyTransform.onErrorYodaVerification(loginView.getFragmentActivity(), t, postMap, newPostMap -> sendSmsCode(newPostMap));
        })
        .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
          @Override
          public void onNext(EPassportApiResponse<NormalResponse> response) {
            // Only the SMS path logs its outcome; sendVoiceCode does not.
            LogUtils.sendSmsSuccess();
            loginView.hideLoading();
            loginView.onSendSmsSuccess();
          }

          @Override
          public void onError(Throwable e) {
            LogUtils.sendSmsFailed(e);
            loginView.hideLoading();
            loginView.onSendSmsFailed(e);
          }
        }))
    );
  }

  /**
   * Reports through the same onSendSmsSuccess and onSendSmsFailed callbacks as SMS, so the view
   * cannot tell voice from SMS by callback.
   */
  private void sendVoiceCode(Map<String, String> postMap) {
    loginView.showLoading();
    mCompositeSubscription.add(apiService.sendLoginVoiceCode(postMap)
        .compose(RxTransformer.handleResumeResult())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .onErrorResumeNext(t -> {
          loginView.hideLoading();
          return VerifyTransform.onErrorYodaVerification(loginView.getFragmentActivity(), t, postMap, newPostMap -> sendVoiceCode(newPostMap));
        })
        .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
          @Override
          public void onNext(EPassportApiResponse<NormalResponse> response) {
            loginView.hideLoading();
            loginView.onSendSmsSuccess();
          }

          @Override
          public void onError(Throwable e) {
            loginView.hideLoading();
            loginView.onSendSmsFailed(e);
          }
        }))
    );
  }

  @Override
  public void onPause() {

  }

  @Override
  public void onDestroy() {
    // clear() unsubscribes every pending request but keeps the composite usable, unlike
    // unsubscribe(), which would reject later adds.
    mCompositeSubscription.clear();
  }

  @Override
  public void onHiddenChanged(boolean hidden) {

  }
}

/*
 * Exchanges a client id and tgc for an ssoid through AuthorizationBiz and reports the result to an
 * IAuthorizationView. The view is held only through a WeakReference, so a pending request does not
 * keep it reachable. getSsoId handles three outcomes: success, a redirect for code 302, and
 * failure. getSsioIdAuth also recognises a response of type "auth": it stores clientId, tgc and
 * authStyle in RenewalSsoidInstance, which AuthListPresenter later attaches to its login requests,
 * and then asks the view for an extra authentication step. After destroy clears the reference, the
 * callbacks no longer reach the view.
 */
package com.meituan.ssologin.presenter;

import android.text.TextUtils;

import com.meituan.ssologin.RenewalSsoidInstance;
import com.meituan.ssologin.biz.impl.AuthorizationBiz;
import com.meituan.ssologin.entity.request.TgcLoginRequest;
import com.meituan.ssologin.entity.response.TgcLoginResponse;
import com.meituan.ssologin.retrofit.KNetObserver;
import com.meituan.ssologin.retrofit.RxHelper;
import com.meituan.ssologin.utils.Utils;
import com.meituan.ssologin.view.api.IAuthorizationView;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class AuthorizationPresenter extends BasePresenter {

    /**
     * Set to null by destroy, so each callback has to check for both a null reference and a
     * cleared referent.
     */
    private WeakReference<IAuthorizationView> objectWeakReference;

    private AuthorizationBiz mAuthorizationBiz;

    public AuthorizationPresenter(IAuthorizationView iauthorizationView) {
        objectWeakReference  = new WeakReference<IAuthorizationView>(iauthorizationView);
        mAuthorizationBiz = new AuthorizationBiz();
    }

    /**
     * Does not dispose pending requests; unSubscriber from BasePresenter does that.
     */
    public void destroy() {
       objectWeakReference = null;
    }


    public void getSsoId(String clientId, String tgc) {
        getSsoId(clientId, tgc, new HashMap<String, String>());
    }

    /**
     * Only the "u", "uu" and "al" entries of params are forwarded. A null map is replaced by an
     * empty one, so every missing key is passed as null. For example, {"u":"x"} becomes
     * getSsioId(request, "x", null, null).
     */
    public void getSsoId(String clientId, String tgc, HashMap<String, String> params) {
        TgcLoginRequest request = new TgcLoginRequest(clientId, tgc);
        Utils.logi(this, "getSsoId start tgc empty=" + TextUtils.isEmpty(tgc));
        if (params == null) {
            params = new HashMap<>();
        }
        mAuthorizationBiz.getSsioId(request, params.get("u"), params.get("uu"), params.get("al")).
                compose(RxHelper.singleModeThread()).
                subscribe(new KNetObserver<TgcLoginResponse>() {
                    @Override
                    public void onResult(TgcLoginResponse response) {
                        // Any exception while dispatching, including one from a missing view, is
                        // caught here and its stack trace printed, so it goes no further into the
                        // observer.
                        try {
                            Utils.logi(this, "getSsoId onResult code=" + response.getCode());
                            IAuthorizationView myView = objectWeakReference.get() ;
                            if (response.getCode() == 200) {
                                myView.getSsoIdSuccess(response);
                            } else if(response.getCode() == 302){
                                myView.tgcExpires(response.getData().getRedirectUrl());
                            } else {
                                myView.getSsoIdFailed(response.getCode(), response.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(String error) {
                        // The view is told of a transport failure only while both the reference
                        // and the view it points to still exist; otherwise the error is just
                        // logged.
                        Utils.logi(this, "降级到新版大象登录流程" + error);
                        if (objectWeakReference != null) {
                            IAuthorizationView myView = objectWeakReference.get() ;
                            if (myView != null)
                                myView.getSsoIdFailed(-1, error);
                        }
                    }

                    @Override
                    public void onStart(final Disposable d) {
                        mDisposables.add(d);
                    }
                });
    }


    /**
     * Unlike getSsoId, this request takes no extra parameters. It returns early when the view is
     * gone, before any state in RenewalSsoidInstance is changed.
     */
    public void getSsioIdAuth(final String clientId, final String tgc) {
        TgcLoginRequest request = new TgcLoginRequest(clientId, tgc);
        Utils.logi(this, "getSsioIdAuth start tgc empty=" + TextUtils.isEmpty(tgc));
        mAuthorizationBiz.getSsioIdAuth(request).
                compose(RxHelper.singleModeThread()).
                subscribe(new KNetObserver<TgcLoginResponse>() {
                    @Override
                    public void onResult(final TgcLoginResponse response) {
                        Utils.logi(this, "getSsioIdAuth onResult");
                        if (objectWeakReference == null) {
                            return;
                        }
                        IAuthorizationView myView = objectWeakReference.get() ;
                        if (myView == null) {
                            return;
                        }
                        try {
                            if (response.getCode() == 200) {
                                // A 200 response of type "auth" asks for another authentication
                                // step rather than succeeding. Every other type is passed to
                                // getSsoIdSuccess as a finished result.
                                if ("auth".equals(response.getData().getType())) {
                                    List<String> wayList = response.getData().getAuthWay();
                                    String phone = response.getData().getMobile();
                                    String inter = response.getData().getInterCode();
                                    // A null phone or international code becomes an empty string,
                                    // so onLoginAuth never receives null for those two.
                                    if (phone == null)
                                        phone = "";
                                    if (inter == null)
                                        inter = "";
                                    // Stored before the view is called, so requests made from
                                    // onLoginAuth already see the new clientId, tgc and authStyle.
                                    RenewalSsoidInstance.INSTANCE.clientId = clientId;
                                    RenewalSsoidInstance.INSTANCE.tgc = tgc;
                                    RenewalSsoidInstance.INSTANCE.authStyle = response.getData().getAuthStyle();
                                    Utils.logi(this, "getSsioIdAuth onLoginAuth");
                                    myView.onLoginAuth(response.getCode(), response.getMsg(), response.getData().getAccount(), wayList, phone, inter, response.getData().getFactorList());
                                } else {
                                    Utils.logi(this, "getSsioIdAuth getSsoIdSuccess");
                                    myView.getSsoIdSuccess(response);
                                }
                            } else if (response.getCode() == 20102) {
                                // Code 20102 replaces the server message with a fixed expiry
                                // message; other codes keep the server's message.
                                myView.getSsoIdFailed(response.getCode(), "tgc已过期，请重新登录");
                            } else {
                                myView.getSsoIdFailed(response.getCode(), response.getMsg());
                            }
                        } catch (Exception e) {
                            // An exception here, such as missing response data, is turned into a
                            // failure with code -1.
                            myView.getSsoIdFailed(-1, "未知错误");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        Utils.logi(this, "降级到新版大象登录流程" + error);
                        if (objectWeakReference != null) {
                            IAuthorizationView myView = objectWeakReference.get() ;
                            if (myView != null)
                                myView.getSsoIdFailed(-1, error);
                        }
                    }

                    @Override
                    public void onStart(final Disposable d) {
                        mDisposables.add(d);
                    }
                });
    }

}

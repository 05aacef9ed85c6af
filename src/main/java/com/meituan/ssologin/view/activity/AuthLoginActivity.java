/*
 * Hands off to the SSO login screen and turns its result into an ssoid for a client id supplied by
 * the caller. onCreate starts the login activity for a result and sets the shared
 * AuthLoginInstance authorizing flag. On a successful result, the tgc is restored from encrypted
 * preferences if it is not held in memory, and the presenter is asked for the ssoid. Both the
 * success and failure callbacks notify every registered AuthorizationListener, clear the flag and
 * the listeners, and close the screen after a short delay.
 */
package com.meituan.ssologin.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.meituan.ssologin.AuthLoginInstance;
import com.meituan.ssologin.R;
import com.meituan.ssologin.SsoLoginAgent;
import com.meituan.ssologin.callback.AuthorizationListener;
import com.meituan.ssologin.entity.AuthFactor;
import com.meituan.ssologin.entity.LoginInfo;
import com.meituan.ssologin.entity.response.TgcLoginResponse;
import com.meituan.ssologin.presenter.AuthorizationPresenter;
import com.meituan.ssologin.utils.QuickPreferences;
import com.meituan.ssologin.utils.TokenManager;
import com.meituan.ssologin.utils.Utils;
import com.meituan.ssologin.view.api.IAuthorizationView;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class AuthLoginActivity extends BaseActivity implements IAuthorizationView {
    public static final String KEY_CLIENT_ID = "key_client_id";
    public static final String KEY_SHOW_UI = "key_show_ui";
    public static final String KEY_TGC = "key_tgc";
    /**
     * Request code for the login screen started in onCreate; results with any other code are
     * ignored.
     */
    public static final int REQUEST_CODE_DX_AUTH = 1001;
    private AuthorizationPresenter mPresenter;
    /**
     * Read from KEY_CLIENT_ID; when it is null, a successful login result is still reported as a
     * failure.
     */
    private String mMicroAppClientId;
    private TokenManager mTokenManager;
    private View mLoadingContent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorization);
        overridePendingTransition(R.anim.open_alpha_dialog, R.anim.close_alpha_dialog);
        Utils.logi(this,"打开了授权页面");
        mLoadingContent = findViewById(R.id.loading_content);

        mMicroAppClientId = getIntent().getStringExtra(KEY_CLIENT_ID);
        mTokenManager = new TokenManager();
        mPresenter = new AuthorizationPresenter(this);
        // The login screen is launched with empty strings for both text arguments.
        SsoLoginAgent.INSTANCE.startLoginActivity(AuthLoginActivity.this, "", "", REQUEST_CODE_DX_AUTH);
        AuthLoginInstance.INSTANCE.setAuthorizating(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE_DX_AUTH) {
            if(resultCode == RESULT_OK) {
                // The result intent is only checked for null, not read.
                if(data == null || mMicroAppClientId == null) {
                    getSsoIdFailed(-1, "从大象授权遇到未知错误");
                } else {
                    //内存中没有tgc时，从本地读取并解密
                    if(TextUtils.isEmpty(LoginInfo.getInstance().getTgc())) {
                        String encryptTgc = QuickPreferences.getInstance().getString(KEY_TGC, "");
                        if(!TextUtils.isEmpty(encryptTgc)) {
                            // Decrypts with the same TokenManager type that encrypted the value in
                            // getSsoIdSuccess.
                            LoginInfo.getInstance().setTgc(mTokenManager.decrypt(encryptTgc));
                        }
                    }
                    mPresenter.getSsoId(mMicroAppClientId, LoginInfo.getInstance().getTgc());
                }
            } else if(resultCode == RESULT_CANCELED) {
                getSsoIdFailed(-1, "您已取消授权");
            } else {
                getSsoIdFailed(-1, "授权失败");
            }
        }
    }

    /**
     * Left empty; this screen does not use the auth-factor callback.
     */
    @Override
    public void onLoginAuth(int authType, String sessionId, String redirectUrl, List<String> tips, String title, String desc, List<AuthFactor> factorList) {

    }

    @Override
    public void tgcExpires(String microAppClientId) {
    }

    @Override
    public void getSsoIdSuccess(TgcLoginResponse tgcLoginResponse) {
        // A null response is reported as a failure.
        if(tgcLoginResponse == null || tgcLoginResponse.getData() == null) {
            getSsoIdFailed(-1, "登录信息为空");
            return;
        }
        //保存tgc信息
        String encryptTgc = mTokenManager.encrypt(tgcLoginResponse.getData().getTgc());
        if(!TextUtils.isEmpty(encryptTgc)) {
            QuickPreferences.getInstance().setString(AuthLoginActivity.KEY_TGC, encryptTgc);
        }
        // Success requires a non-empty ssoid; otherwise it falls through to the failure path.
        if(!TextUtils.isEmpty(tgcLoginResponse.getData().getSsoid())) { //登录成功
            for(final AuthorizationListener listener : AuthLoginInstance.INSTANCE.getListeners()) {
                listener.authorizationSuccess(tgcLoginResponse.getData().getSsoid(), tgcLoginResponse.getData().getFirstLoginType());
            }
            // The flag and listeners are cleared only after notifying, so each listener registered
            // now hears exactly one outcome.
            AuthLoginInstance.INSTANCE.setAuthorizating(false);
            AuthLoginInstance.INSTANCE.removeListenerAll();
            closeActivity();
        } else { //ssoId为空
            getSsoIdFailed(-1, "登录信息为空");
        }
    }

    @Override
    public void getSsoIdFailed(final int code, final String msg) {
        for(final AuthorizationListener listener : AuthLoginInstance.INSTANCE.getListeners()) {
            // Every failure message reaches the listeners with the same prefix added.
            listener.authorizationFailed(code, "授权失败:" + msg);
        }
        AuthLoginInstance.INSTANCE.setAuthorizating(false);
        AuthLoginInstance.INSTANCE.removeListenerAll();
        closeActivity();
    }
    private void closeActivity() {
        // finish and the alpha exit animation run after a 500 ms timer, which pairs with the
        // transition set in onCreate.
        Observable.timer(500, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        finish();
                        overridePendingTransition(R.anim.open_alpha_dialog, R.anim.close_alpha_dialog);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    public void needDegraded() {

    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {

    }
}

/*
 * Runs one single-sign-on authorization round for a micro-app and reports the outcome to the
 * listeners held by AuthorizationInstance. onCreate restores a stored ticket if needed, asks
 * AuthorizationPresenter for an ssoid, and arms a 10-second timeout message. The presenter answers
 * through getSsoIdSuccess, getSsoIdFailed or tgcExpires. tgcExpires launches an external
 * authorization activity, whose result comes back through onActivityResult and may retry the
 * request with a fresh ticket. Each finishing path notifies the listeners, clears the authorizing
 * flag, drops the listeners and closes the screen.
 */
package com.meituan.ssologin.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.meituan.ssologin.AuthorizationInstance;
import com.meituan.ssologin.R;
import com.meituan.ssologin.callback.AuthLoginListener;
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

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AuthorizationActivity extends BaseActivity implements IAuthorizationView {

    /**
     * These are the intent extra keys. KEY_TGC is also the preferences key under which the
     * encrypted ticket is stored.
     */
    public static final String KEY_CLIENT_ID = "key_client_id";
    public static final String KEY_TGC = "key_tgc";
    public static final String KEY_COOKIE_INFO = "key_cookie_info";
    public static final String KEY_SHOW_UI = "key_show_ui";

    private AuthorizationPresenter mPresenter;
    private String mMicroAppClientId;
    private TokenManager mTokenManager;
    private View mLoadingContent;
    /**
     * This is read from KEY_SHOW_UI. When it is false only the loading view is hidden, and the
     * request flow is unchanged.
     */
    private boolean showUIFlag = true;

    /**
     * A message with what=0 acts as the timeout and fails the round with code -1. onCreate and the
     * 200 retry post it, and tgcExpires and onDestroy remove it.
     */
    private Handler timeOutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            getSsoIdFailed(-1, "TIME OUT");
            super.handleMessage(msg);
        }
    };

    /**
     * Matches the external authorization launch in tgcExpires to its result in onActivityResult.
     */
    public static final int REQUEST_CODE_DX_AUTH = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorization);
        overridePendingTransition(R.anim.open_alpha_dialog, R.anim.close_alpha_dialog);
        Utils.logi(this, "打开了授权页面");
        mLoadingContent = findViewById(R.id.loading_content);
        mMicroAppClientId = getIntent().getStringExtra(KEY_CLIENT_ID);
        // A missing cookie map becomes an empty map, so the presenter always receives a non-null
        // map.
        HashMap<String, String> cookieInfo = (HashMap<String, String>) getIntent().getSerializableExtra(KEY_COOKIE_INFO);
        if (cookieInfo == null) {
            cookieInfo = new HashMap<>();
        }
        showUIFlag = getIntent().getBooleanExtra(KEY_SHOW_UI, true);
        if (!showUIFlag) {
            mLoadingContent.setVisibility(View.GONE);
        }
        mTokenManager = new TokenManager();
        mPresenter = new AuthorizationPresenter(this);
        // Without a client id no request is sent and no timeout is armed, but the authorizing flag
        // below is still set.
        if (mMicroAppClientId != null) {
            // The in-memory ticket wins. The encrypted copy in preferences is decrypted and cached
            // only when memory holds an empty ticket.
            if (TextUtils.isEmpty(LoginInfo.getInstance().getTgc())) {
                String tgc = QuickPreferences.getInstance().getString(KEY_TGC, "");
                if (!TextUtils.isEmpty(tgc)) {
                    LoginInfo.getInstance().setTgc(mTokenManager.decrypt(tgc));
                }
            }
            mPresenter.getSsoId(mMicroAppClientId, LoginInfo.getInstance().getTgc(), cookieInfo);
            // If no answer arrives within 10000 ms, the handler reports failure -1 with "TIME
            // OUT".
            timeOutHandler.sendEmptyMessageDelayed(0, 10000);//延时10S，超时后自动隐藏
        }
        // Marks an authorization as in progress. Every finishing path and onDestroy set it back to
        // false.
        AuthorizationInstance.INSTANCE.setAuthorizating(true);
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void needDegraded() {

    }

    /**
     * Opens a custom-scheme VIEW intent with appid as the link_url extra. The timeout is removed
     * only after the launch succeeds. If the launch throws, the pending timeout still ends the
     * round.
     */
    @Override
    public void tgcExpires(String appid) {
        Intent dianping = new Intent(Intent.ACTION_VIEW, Uri.parse("mtdaxiang://www.meituan.com/NAWebview"));
        dianping.setAction(Intent.ACTION_VIEW);
        dianping.addCategory(Intent.CATEGORY_DEFAULT);
        dianping.putExtra("link_url", appid);
        try {
            startActivityForResult(dianping, REQUEST_CODE_DX_AUTH);
            timeOutHandler.removeMessages(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the external authorization launch are handled here.
        if (requestCode == REQUEST_CODE_DX_AUTH) {//从大象授权
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    getSsoIdFailed(-1, "授权失败:数据为空");
                    return;
                }
                // A missing code reads as -1, which falls through to the default generic failure.
                int code = data.getIntExtra("code", -1);
                String tgc = data.getStringExtra("tgc");
                switch (code) {
                    // The returned ticket is used at once for a new request with empty cookies,
                    // and the timeout is re-armed. The ticket is also cached in memory and stored
                    // encrypted. An empty encryption result keeps the previously stored value.
                    case 200://重新登录成功
                        mPresenter.getSsoId(mMicroAppClientId, tgc, new HashMap<String, String>());
                        timeOutHandler.sendEmptyMessageDelayed(0, 10000);//延时10S，超时后自动隐藏
                        LoginInfo.getInstance().setTgc(tgc);
                        String ntgc = mTokenManager.encrypt(tgc);
                        if (!TextUtils.isEmpty(ntgc)) {
                            QuickPreferences.getInstance().setString(KEY_TGC, ntgc);
                        }
                        return;
                    case 20100://用户拒绝授权
                        getSsoIdFailed(20100, "大象Oauth用户拒绝授权");
                        return;
                    case 20101://未从大象获取到用户信息
                        getSsoIdFailed(20101, "未从大象Oauth获取到用户信息");
                        return;
                    case 20103://从大象授权遇到未知错误
                        // Listeners that are AuthLoginListener get authToLogin instead of
                        // authorizationFailed. The activity then finishes immediately, without the
                        // delayed close.
                        List<AuthorizationListener> callbacks = AuthorizationInstance.INSTANCE.getListeners();
                        for (AuthorizationListener callback : callbacks) {
                            if (callback instanceof AuthLoginListener) {
                                ((AuthLoginListener) callback).authToLogin(20103, "授权失败:从大象授权遇到未知错误");
                            } else {
                                callback.authorizationFailed(20103, "授权失败:从大象授权遇到未知错误");
                            }
                        }
                        // 强制解锁
                        AuthorizationInstance.INSTANCE.setAuthorizating(false);
                        AuthorizationInstance.INSTANCE.removeListenerAll();
                        finish();
                        return;
                    // 504 is passed through as its own code. All other unknown codes are reported
                    // as -1.
                    case 504:
                        getSsoIdFailed(504, "授权超时，请重试");
                        return;
                    default://从大象授权遇到未知错误
                        getSsoIdFailed(-1, "从大象授权遇到未知错误");
                        return;
                }
            } else if (resultCode == RESULT_CANCELED) {
                // Covers the user backing out of the external app, and also the case where it
                // returns no result.
                getSsoIdFailed(-1, "您已取消授权");
            } else {
                getSsoIdFailed(-1, "授权失败");
            }
        }
    }

    @Override
    public void onLoginAuth(int type, String description, String microAppSsoId, List<String> devices, String notAuthorizedTGC, String validAccount, List<AuthFactor> authFactor) {

    }

    @Override
    public void getSsoIdSuccess(TgcLoginResponse tgcLoginResponse) {
        // A null response or null data returns without notifying listeners or closing, so only the
        // pending timeout ends the round.
        if (tgcLoginResponse == null || tgcLoginResponse.getData() == null) {
            return;
        }

        // The ticket from the response is persisted encrypted even when the ssoid below turns out
        // to be empty.
        String ntgc = mTokenManager.encrypt(tgcLoginResponse.getData().getTgc());
        if (!TextUtils.isEmpty(ntgc)) {
            QuickPreferences.getInstance().setString(KEY_TGC, ntgc);
        }

        // Success needs a non-empty ssoid. Each listener receives the ssoid and the first-login
        // type before the flag and the listeners are cleared.
        if (!TextUtils.isEmpty(tgcLoginResponse.getData().getSsoid())) {
            List<AuthorizationListener> callbacks = AuthorizationInstance.INSTANCE.getListeners();
            for (AuthorizationListener callback : callbacks) {
                callback.authorizationSuccess(tgcLoginResponse.getData().getSsoid(), tgcLoginResponse.getData().getFirstLoginType());
            }
            // 强制解锁
            AuthorizationInstance.INSTANCE.setAuthorizating(false);
            AuthorizationInstance.INSTANCE.removeListenerAll();
            closeActivity();
        } else {
            getSsoIdFailed(-1, "登录信息为空");
        }
    }

    /**
     * This is the shared failure exit. It prefixes msg with the failure text, notifies every
     * listener, unlocks, removes the listeners, and starts the delayed close.
     */
    @Override
    public void getSsoIdFailed(int code, String msg) {
        List<AuthorizationListener> callbacks = AuthorizationInstance.INSTANCE.getListeners();
        for (AuthorizationListener callback : callbacks) {
            callback.authorizationFailed(code, "授权失败:" + msg);
        }
        // 强制解锁
        AuthorizationInstance.INSTANCE.setAuthorizating(false);
        AuthorizationInstance.INSTANCE.removeListenerAll();
        closeActivity();
    }

    /**
     * Finishes after a 500 ms delay, then applies the same fade transition used when the screen
     * opened.
     */
    private void closeActivity() {
        Observable.timer(500, TimeUnit.MILLISECONDS).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long it) throws Exception {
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

    /**
     * Clears the flag even if the screen is destroyed in the middle of a round. It also removes
     * the timeout so the message cannot fire after destruction.
     */
    @Override
    protected void onDestroy() {
        // 强制解锁
        AuthorizationInstance.INSTANCE.setAuthorizating(false);
        timeOutHandler.removeMessages(0);
        super.onDestroy();
    }
}

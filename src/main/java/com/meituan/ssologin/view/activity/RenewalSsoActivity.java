/*
 * Renews an SSO id without asking the user again when possible. onCreate restores the TGC from
 * encrypted preferences if memory has none, asks AuthorizationPresenter for an ssoid, and starts a
 * 10-second timeout. The answer arrives through presenter callbacks or, after the AuthActivity
 * round trip, through onNewIntent as a JSON string. Success and failure paths notify every
 * listener held by RenewalSsoidInstance, clear its authorizing flag and listener list, and close
 * the page. Each TGC received is encrypted and written back under KEY_TGC.
 */
package com.meituan.ssologin.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.meituan.ssologin.OnRenewalSsoidListener;
import com.meituan.ssologin.R;
import com.meituan.ssologin.RenewalSsoidInstance;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class RenewalSsoActivity extends BaseActivity implements IAuthorizationView {


    public static final String KEY_CLIENT_ID = "key_client_id";
    public static final String KEY_SHOW_UI = "key_show_ui";
    public static final String KEY_TGC = "key_tgc";

    public static final int REQUEST_CODE_DX_AUTH = 1;
    private AuthorizationPresenter mPresenter;
    private View mLoadingContent;
    /**
     * Client id from the launching intent; when it is null no request is sent and only the timeout
     * ends the page.
     */
    private String mMicroAppClientId;
    private TokenManager mTokenManager;
    /**
     * Only hides the loading view; the renewal request and the timeout run either way.
     */
    private boolean showUIFlag = true;
    /**
     * Set when the interactive auth page is opened, so a later onResume without a result counts as
     * the user backing out; onNewIntent clears it.
     */
    private boolean isBack;

    /**
     * 获取ssoid超时后按失败处理
     */
    private Handler timeOutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Utils.logi(this, "handleMessage TIME OUT");
            // A timeout is reported like any other failure, with code -1, so listeners cannot tell
            // the two apart by code.
            getSsoIdFailed(-1, "TIME OUT");
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorization);
        overridePendingTransition(R.anim.open_alpha_dialog, R.anim.close_alpha_dialog);
        Utils.logi(this, "打开ssoid续期页面");
        mLoadingContent = findViewById(R.id.loading_content);
        mMicroAppClientId = getIntent().getStringExtra(KEY_CLIENT_ID);
        showUIFlag = getIntent().getBooleanExtra(KEY_SHOW_UI, true);
        if (!showUIFlag) {
            mLoadingContent.setVisibility(View.GONE);
        }
        mTokenManager = new TokenManager();
        mPresenter = new AuthorizationPresenter(this);
        if (mMicroAppClientId != null) {
            // 内存中没有TGC时，从本地加密存储中恢复
            if (TextUtils.isEmpty(LoginInfo.getInstance().getTgc())) {
                // The stored value is TokenManager ciphertext and is decrypted before it is put
                // into LoginInfo; an empty stored string leaves memory untouched.
                String tgc = QuickPreferences.getInstance().getString(KEY_TGC, "");
                if (!TextUtils.isEmpty(tgc)) {
                    LoginInfo.getInstance().setTgc(mTokenManager.decrypt(tgc));
                }
            }
            // Sent even if the TGC is still empty after the restore attempt.
            mPresenter.getSsioIdAuth(mMicroAppClientId, LoginInfo.getInstance().getTgc());
        }
        // Message 0 fires after 10000 ms unless removed by onLoginAuth or onDestroy.
        timeOutHandler.sendEmptyMessageDelayed(0, 10000);
    }

    public static void startLogin(Activity activity, String result) {
        Intent intent = new Intent(activity, RenewalSsoActivity.class);
        // CLEAR_TOP with SINGLE_TOP makes an existing instance receive the result in onNewIntent
        // instead of being recreated.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("login_result", result);
        activity.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // onNewIntent runs before onResume, so clearing the flag here stops onResume from
        // reporting a failure after a real result.
        isBack = false;
        String result = intent.getStringExtra("login_result");
        Utils.logi(this, "走了new intent中的 授权成功");
        if (TextUtils.isEmpty(result)) {
            getSsoIdFailed(-1, "登录信息为空");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(result);
            // optString returns an empty string for a missing key, so a JSON without "ssoid" falls
            // into the failure branch below.
            String ssoid = jsonObject.optString("ssoid");
            String tgc = jsonObject.optString("tgc");
            int tgcCookieExpireTime = jsonObject.optInt("tgcCookieExpireTime");
            String tgcCookieName = jsonObject.optString("tgcCookieName");
            String account = jsonObject.optString("account");
            // Persisted only in encrypted form, and only when the encrypted result is non-empty.
            tgc = mTokenManager.encrypt(tgc);
            if (!TextUtils.isEmpty(tgc)) {
                QuickPreferences.getInstance().setString(KEY_TGC, tgc);
            }
            if (!TextUtils.isEmpty(ssoid)) {
                for (OnRenewalSsoidListener listener : RenewalSsoidInstance.INSTANCE.getListeners()) {
                    listener.renewalSuccess(ssoid, jsonObject.optString("firstLoginType"));
                }
                Utils.logi(this, "走了new intent中的 授权返回成功");
                RenewalSsoidInstance.INSTANCE.setAuthorizating(false);
                RenewalSsoidInstance.INSTANCE.removeListenerAll();
                closeActivity();
            } else {
                getSsoIdFailed(-1, "登录信息为空");
            }
        } catch (Exception e) {
            // Malformed JSON reports the same failure message as empty data.
            getSsoIdFailed(-1, "登录信息为空");
            e.printStackTrace();
        }
    }

    @Override
    public void onLoginAuth(int code, String message, String account, List<String> authTypes, String phone, String mail, List<AuthFactor> factors) {
        // The unchecked raw ArrayList casts are needed because AuthActivity.start takes ArrayList
        // while the callback gives List.
        AuthActivity.start(this, account, (ArrayList) authTypes, phone, mail, (ArrayList) factors);
        Utils.logi(this, "RenewalSsoActivity onLoginAuth " + message);
        // The timeout is cancelled because the user now interacts with AuthActivity; from here
        // only onNewIntent or onResume ends the renewal.
        timeOutHandler.removeMessages(0);
        isBack = true;
    }

    @Override
    public void getSsoIdSuccess(TgcLoginResponse data) {
        // Returns without notifying anyone; the pending timeout then reports failure after the 10
        // seconds.
        if (data == null || data.getData() == null) {
            return;
        }
        String tgc = mTokenManager.encrypt(data.getData().getTgc());
        if (!TextUtils.isEmpty(tgc)) {
            QuickPreferences.getInstance().setString(KEY_TGC, tgc);
        }
        if (!(TextUtils.isEmpty(data.getData().getSsoid()))) {
            Utils.logi(this, "getSsoIdSuccess");
            for (OnRenewalSsoidListener listener : RenewalSsoidInstance.INSTANCE.getListeners()) {
                listener.renewalSuccess(data.getData().getSsoid(), data.getData().getFirstLoginType());
            }
            RenewalSsoidInstance.INSTANCE.setAuthorizating(false);
            RenewalSsoidInstance.INSTANCE.removeListenerAll();
            closeActivity();
        } else {
            getSsoIdFailed(-1, "登录信息为空");
        }
    }

    @Override
    public void tgcExpires(String message) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, but isBack is still false then, so only a
        // return from AuthActivity triggers this.
        if (isBack) {
            Utils.logi(this, "RenewalSsoActivity 用户主动返回");
            getSsoIdFailed(-1, "登录信息为空");
        }
    }

    @Override
    public void getSsoIdFailed(int code, String message) {
        Utils.logi(this, "getSsoIdFailed" + message);
        // Listeners are told first and removed afterwards, so each one registered at this moment
        // gets exactly this failure callback.
        for (OnRenewalSsoidListener listener : RenewalSsoidInstance.INSTANCE.getListeners()) {
            listener.renewalFailed(code, message);
        }
        RenewalSsoidInstance.INSTANCE.setAuthorizating(false);
        RenewalSsoidInstance.INSTANCE.removeListenerAll();
        closeActivity();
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

    @Override
    protected void onDestroy() {
        Utils.logi(this, "RenewalSsoActivity onDestroy");
        mPresenter.destroy();
        // Removing the pending timeout keeps it from firing callbacks after the page is destroyed.
        timeOutHandler.removeMessages(0);
        super.onDestroy();
    }


    private void closeActivity() {
        // finish and the fade transition are deferred through a zero-delay RxJava timer instead of
        // running inline; any error there is only printed.
        Observable.timer(0, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        finish();
                        RenewalSsoActivity.this.overridePendingTransition(com.meituan.ssologin.R.anim.open_alpha_dialog,
                                com.meituan.ssologin.R.anim.close_alpha_dialog);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });

    }
}

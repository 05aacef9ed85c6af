/*
 * Shows a dialog fragment that, when created, builds an SSO login agent from the required params
 * and the current environment, then launches the SSO login activity right away. The result comes
 * back through onActivityResult. There the JSON in the "login_result" extra is parsed for "ssoid"
 * and passed to the callback set by setSSOLoginCallback. That callback has to be set before the
 * result arrives, and the fragment dismisses itself after any activity result.
 */
package com.meituan.epassport.base.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.meituan.epassport.base.IRequiredParams;
import com.meituan.epassport.base.ParamsManager;
import com.meituan.epassport.base.SimpleDialogFragment;
import com.meituan.epassport.base.error.EpassportException;
import com.meituan.epassport.base.network.EPassportEnv;
import com.meituan.ssologin.HostType;
import com.meituan.ssologin.SsoLoginAgent;
import com.meituan.ssologin.config.GlobalLoginPattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SSOFragment extends SimpleDialogFragment {

    /**
     * Request code passed to startLoginActivity and matched again in onActivityResult to recognise
     * the SSO result.
     */
    private static final int SSO_REQUEST_CODE = 10000;

    private SsoLoginAgent ssoLoginAgent;

    private SSOLoginCallback callback;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initSSO must run before startSSOLogin, because startSSOLogin uses the ssoLoginAgent that
        // initSSO assigns.
        initSSO();
        startSSOLogin();
    }

    @Override
    public int mode() {
        return 0;
    }

    @Override
    public void onPostSuccess(Object data) {

    }

    @Override
    public void onPostFailure(EpassportException e) {

    }

    public void setSSOLoginCallback(SSOLoginCallback callback) {
        this.callback = callback;
    }

    private void initSSO() {
        GlobalLoginPattern.setCurrentLoginPattern(1);
        IRequiredParams requiredParams = ParamsManager.INSTANCE.getRequiredParams();
        // The host type is PROD only when the environment type equals 4; any other value selects
        // TEST.
        ssoLoginAgent = new SsoLoginAgent.Builder()
                .setNeedBackBtn(false)
                .setTitle(requiredParams.getSsoTitle())
                .setClientId("fe.epassport")
                .setHostAppId(requiredParams.getSsoHostAppId())
                .setHostType(EPassportEnv.INSTANCE.getEnvType() != 4 ? HostType.TEST : HostType.PROD)
                .build(getContext());
    }

    private void startSSOLogin() {
        ssoLoginAgent.startLoginActivity(getActivity(), null, null, SSO_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with another request code or a non-OK result code, such as a cancelled login,
        // skips the callback and only dismisses the dialog.
        if (requestCode == SSO_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            boolean success = false;
            String ssoId = "";
            // For example, a login_result of {"ssoid":"abc"} gives onLoginSuccess("abc").
            // Malformed JSON or a missing "ssoid" key throws JSONException, which leaves success
            // false, so onLoginFailed is called instead.
            try {
                String loginResult = data.getStringExtra("login_result");
                JSONObject object = new JSONObject(loginResult);
                ssoId = object.getString("ssoid");
                success = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (callback != null) {
                if (success) {
                    callback.onLoginSuccess(ssoId);
                } else {
                    callback.onLoginFailed();
                }
            }
        }
        dismissAllowingStateLoss();
    }

}

/*
 * Confirms that a device was trusted, then passes the login info string on to the next login
 * screen. The next screen opens either when the action button is tapped or three seconds after
 * creation, whichever comes first. The choice of screen is the same both times: an ssoid renewal
 * in progress goes to RenewalSsoActivity, and otherwise the current global login pattern picks the
 * password screen or the SMS screen. The tap cancels the pending runnable, and onDestroy removes
 * it too.
 */
package com.meituan.ssologin.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;

import com.meituan.ssologin.R;
import com.meituan.ssologin.RenewalSsoidInstance;
import com.meituan.ssologin.config.GlobalLoginPattern;

public class DeviceTrustSuccessActivity extends BaseActivity {
    /**
     * Extra key for the login info string that is passed to whichever login screen follows.
     */
    public static final String INTENT_KEY_LOGIN_INFO = "intent_key_login_info";
    private String mLoginInfo;
    
    public static void start(Context context, String loginInfo) {
        Intent intent = new Intent(context, DeviceTrustSuccessActivity.class);
        intent.putExtra(INTENT_KEY_LOGIN_INFO, loginInfo);
        context.startActivity(intent);
    }
  
  /**
   * Created with the activity, so the delayed runnable runs on the main thread.
   */
  private Handler mHandler = new Handler();
  
    /**
     * If no renewal is active and neither login pattern matches, no screen is started but the
     * activity still finishes.
     */
    Runnable runnable = new Runnable() {
        // 倒计时执行的操作
        @Override
        public void run() {
            if (RenewalSsoidInstance.INSTANCE.getAuthorizating()) {
                // 继续刷新ssoid操作
                RenewalSsoActivity.startLogin(DeviceTrustSuccessActivity.this, mLoginInfo);
            } else if(GlobalLoginPattern.LOGIN_ACCOUNT_AND_PASSWORD == GlobalLoginPattern.getCurrentLoginPattern()) {
                // 正常密码登录操作
                JTLoginActivity.startLogin(DeviceTrustSuccessActivity.this, mLoginInfo);
            } else if(GlobalLoginPattern.LOGIN_VERIFY_ACCOUNT_AND_PHONE == GlobalLoginPattern.getCurrentLoginPattern()) {
                // 短信验证码登录操作
              VerifyAccountAndPhoneActivity.startSmsLogin2(DeviceTrustSuccessActivity.this, mLoginInfo);
            }
            finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_trust_success);
        // May be null when started without the extra; it is passed on unchanged.
        mLoginInfo = getIntent().getStringExtra(INTENT_KEY_LOGIN_INFO);
        findViewById(R.id.mBackBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.mActionBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first stops the timer from starting a second login screen after this
                // tap has already started one.
                mHandler.removeCallbacks(runnable);
              
                if (RenewalSsoidInstance.INSTANCE.getAuthorizating()) {
                  // 继续刷新ssoid操作
                  RenewalSsoActivity.startLogin(DeviceTrustSuccessActivity.this, mLoginInfo);
                } else if(GlobalLoginPattern.LOGIN_ACCOUNT_AND_PASSWORD == GlobalLoginPattern.getCurrentLoginPattern()) {
                  // 正常密码登录操作
                  JTLoginActivity.startLogin(DeviceTrustSuccessActivity.this, mLoginInfo);
                } else if(GlobalLoginPattern.LOGIN_VERIFY_ACCOUNT_AND_PHONE == GlobalLoginPattern.getCurrentLoginPattern()) {
                  // 短信验证码登录操作
                  VerifyAccountAndPhoneActivity.startSmsLogin2(DeviceTrustSuccessActivity.this, mLoginInfo);
                }
                
                finish();
            }
        });

        //三秒钟之后开启登录页
        mHandler.postDelayed(runnable, 3000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving through the back button skips the login screen, because the pending runnable is
        // removed here.
        mHandler.removeCallbacks(runnable);
        runnable = null;
    }

}

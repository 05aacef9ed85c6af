/*
 * Hosts the login fragment in a title-less activity, choosing its options from intent extras, and
 * slides the content up while the soft keyboard is shown. Back presses go to the login hook first.
 * Activity results go to a fragment tagged "sso" when one exists, otherwise to the login fragment.
 */
package com.meituan.epassport.base.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

import com.meituan.epassport.base.R;
import com.meituan.epassport.base.plugins.EPassportSdkPlugins;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.thirdparty.ThirdPartyHelper;
import com.meituan.epassport.base.utils.KeyboardStatusDetector;

public class EPassportLoginActivity extends AppCompatActivity implements KeyboardStatusDetector.KeyboardVisibilityListener {

    EPassportLoginFragment loginFragment;
    private View mRootView;
    private int animateY;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requesting a window feature has to come before setContentView, which would otherwise
        // throw.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.epassport_activity_common_layout);
        mRootView = findViewById(R.id.container);
        animateY = getResources().getDimensionPixelSize(R.dimen.dp_70);
        boolean hideClose = false;
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            hideClose = bundle.getBoolean("hide_close");
            // With any extras present only hide_close is read from them; the keep-password and
            // third-party options come from the theme and ThirdPartyHelper.
            loginFragment = EPassportLoginFragment.instance(false, BizThemeManager.THEME.isShowKeepPwd(), ThirdPartyHelper.getShowThirdParty(), hideClose);
        } else {
            loginFragment = EPassportLoginFragment.instance();
        }
        // commitNow attaches the fragment before onCreate returns. AllowingStateLoss avoids an
        // exception if state was already saved. A recreated activity keeps its restored fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, loginFragment)
                    .commitNowAllowingStateLoss();
        } else {
            // The instance built above is then dropped in favour of the fragment the manager
            // restored.
            loginFragment = (EPassportLoginFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }

        // Register detector
        KeyboardStatusDetector detector = new KeyboardStatusDetector();
        // This activity is both the registered activity and the listener, so onVisibilityChanged
        // receives each keyboard change.
        detector.registerActivity(this);
        detector.setmVisibilityListener(this);
    }

    @Override
    public void onBackPressed() {
        // A true return from the hook consumes the back press and the activity stays open.
        if (EPassportSdkPlugins.getEPassportLoginHook().onBackPressed(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onVisibilityChanged(boolean keyboardVisible) {
        // E.g. with animateY 210 the root slides to -210 when the keyboard appears and back to 0
        // when it hides, each over 100 ms.
        mRootView.animate().translationY(keyboardVisible ? -animateY : 0).setDuration(100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The sso fragment takes precedence; when it handles the result the login fragment gets
        // nothing.
        if (getSupportFragmentManager().findFragmentByTag("sso") != null) {
            getSupportFragmentManager().findFragmentByTag("sso").onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (loginFragment != null) {
            loginFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}

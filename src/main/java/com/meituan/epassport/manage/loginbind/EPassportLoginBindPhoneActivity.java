/*
 * Hosts EPassportLoginBindPhoneFragment in a title-less window and returns RESULT_OK to the caller
 * on each of three exits shown here: a successful bind (after a toast), a skip, or the back key.
 */
package com.meituan.epassport.manage.loginbind;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.meituan.epassport.base.utils.EpassportTextUtils;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.manage.R;

public class EPassportLoginBindPhoneActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EPassportLoginBindPhoneFragment fragment = EPassportLoginBindPhoneFragment.instance();
        // The callback is set before the fragment is attached; both paths set RESULT_OK and
        // finish, so the caller cannot tell them apart by result code.
        fragment.setBindPhoneCallback(new EPassportLoginBindPhoneCallback() {
            @Override
            boolean onBindPhoneSuccess() {
                ToastUtil.show(EPassportLoginBindPhoneActivity.this, EpassportTextUtils.getI18nText("ep_sdk_bind_success", StringUtils.getString(R.string.epassport_phone_bind_success)));

                setResult(RESULT_OK);
                finish();
                return false;
            }

            @Override
            boolean onSkipBind() {
                setResult(RESULT_OK);
                finish();
                return false;
            }
        });

        // Window features must be requested before setContentView adds content.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.epassport_activity_common_layout);
        // The fragment is attached synchronously and the commit is allowed even after state has
        // been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commitNowAllowingStateLoss();

    }

    @Override
    public void onBackPressed() {
        // the result must be set before super finishes the activity
        setResult(RESULT_OK);
        super.onBackPressed();
        finish();
    }
}

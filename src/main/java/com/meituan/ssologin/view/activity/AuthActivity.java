/*
 * Hosts a screen that reads the account name, phone, international code, allowed verification ways
 * and factor list from its launching Intent, then lets the user start the one verification
 * allowed. When the ways list holds only "factorList", onCreate renames the factor codes and hands
 * the choice to AuthListActivity. The action button asks AuthListPresenter to check the phone and
 * account, and the presenter answers through the IAuthListView callbacks here. Success opens
 * SmsCaptchaCodeActivity. A captcha demand shows ImgAuthCodeFragment, whose confirm repeats the
 * check. start fills the Intent keys that onCreate reads.
 */
package com.meituan.ssologin.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.meituan.ssologin.R;
import com.meituan.ssologin.SsoLoginAgent;
import com.meituan.ssologin.entity.AuthFactor;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.presenter.AuthListPresenter;
import com.meituan.ssologin.utils.DialogManager;
import com.meituan.ssologin.utils.Utils;
import com.meituan.ssologin.view.api.IAuthListView;
import com.meituan.ssologin.view.fragment.ImgAuthCodeFragment;

import java.util.ArrayList;

public class AuthActivity extends BaseActivity implements View.OnClickListener, IAuthListView {

    private DialogManager mDialogManager;
    public static final String INTENT_KEY_PHONE = "intent_key_phone";//手机号
    public static final String INTENT_KEY_INTER_CODE = "intent_key_inter_code";//国际码
    public static final String INTENT_KEY_UNAME = "intent_key_uname";//账户名
    public static final String INTENT_KEY_AUTH_LIST = "intent_key_auth_list";//允许的验证列表
    public static final String INTENT_KEY_FACTOR_LIST = "intent_key_factor_list";//允许的验证列表-new
    private AuthListPresenter mAuthListPresenter;
    private String mPhone;//手机号
    private String mInterCode;//国际码
    private String mUname;//账户名
    /**
     * Raw way codes such as "smsCode", "pwd", "face" or "factorList". This is null when the extra
     * is absent, and every use checks for that.
     */
    private ArrayList<String> authWays;
    /**
     * Never null after onCreate, because a missing extra is replaced by an empty list. Its codes
     * are renamed in place by transFactorCode.
     */
    private ArrayList<AuthFactor> factorList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        mAuthListPresenter = new AuthListPresenter(this);
        this.mPhone = getIntent().getStringExtra(INTENT_KEY_PHONE);
        this.mInterCode = getIntent().getStringExtra(INTENT_KEY_INTER_CODE);
        this.mUname = getIntent().getStringExtra(INTENT_KEY_UNAME);
        this.authWays = getIntent().getStringArrayListExtra(INTENT_KEY_AUTH_LIST);
        // The unchecked cast relies on start having put an ArrayList of AuthFactor under this key.
        // A missing extra gives null, which is handled just below.
        factorList = (ArrayList<AuthFactor>) getIntent().getSerializableExtra(INTENT_KEY_FACTOR_LIST);

        if (factorList == null){
            factorList = new ArrayList<>();
        }

        // Factor codes are translated only when the ways list is non-empty. With exactly one way
        // equal to "factorList", the choice goes to AuthListActivity with the renamed factors. For
        // example, ways ["factorList"] and factors [AccountPwd, SmsCode] start AuthListActivity
        // with [pwd, smsCode].
        if (authWays != null && authWays.size() > 0) {
            transFactorCode(factorList);
            if (authWays.size() == 1 && "factorList".equals(authWays.get(0))) {
                AuthListActivity.start(this, mUname, factorList, mPhone, mInterCode);
                // finish only marks the activity to close. The rest of onCreate still runs, so the
                // dialog manager and the feedback button setup below happen anyway.
                finish();
            }
        }

        mDialogManager = new DialogManager(this);
        //是否显示反馈按钮
        if (SsoLoginAgent.INSTANCE.getBuilder() != null && !SsoLoginAgent.INSTANCE.getBuilder().getShowFeedback()) {
            // The button is hidden only when a builder exists and turns feedback off. With no
            // builder the button stays visible.
            findViewById(R.id.mFeedBackBtn).setVisibility(View.GONE);
        }
    }

    /**
     * Packs the arguments under the keys onCreate reads. factorList travels as a Serializable
     * extra, which is why onCreate reads it back with getSerializableExtra.
     */
    public static void start(Activity context, String uname, ArrayList<String> list, String phone, String interCode, ArrayList<AuthFactor> factorList) {
        Intent intent = new Intent(context, AuthActivity.class);
        intent.putExtra(INTENT_KEY_UNAME, uname);
        intent.putExtra(INTENT_KEY_AUTH_LIST, list);
        intent.putExtra(INTENT_KEY_PHONE, phone);
        intent.putExtra(INTENT_KEY_INTER_CODE, interCode);
        intent.putExtra(INTENT_KEY_FACTOR_LIST, factorList);

        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mFeedBackBtn) {
            Utils.feedBack(this, mDialogManager);
        } else if (id == R.id.mActionBtn) {
            // Only a list with exactly one way does anything. An empty, null or multi-entry list
            // makes the button do nothing.
            if (authWays != null && authWays.size() > 0) {
                if (authWays.size() == 1) {
                    if ("smsCode".equals(authWays.get(0))) {//短信验证
                        // The phone is sent as interCode-phone, so "86" and "12345" become
                        // "86-12345". The presenter answers through checkedPhoneAndMisSuccess,
                        // checkedPhoneAndMisFailed or needImgCaptcha.
                        mAuthListPresenter.checkedPhoneAndMis(mInterCode + "-" + mPhone, mUname, Utils.getRiskRuleLoginContext(this), null);
                    } else if ("pwd".equals(authWays.get(0))) {//密码验证
                        JTLoginActivity.startLogin(this, 2, mUname, mPhone);
                    } else if ("face".equals(authWays.get(0))) {//人脸识别
                    }
                }
            }
        } else if (id == R.id.mBackBtn) {
            finish();
        }
    }

    /**
     * Renames server factor codes in place to the short codes the flow compares: AccountPwd to
     * pwd, FaceRecognition to face, SmsCode to smsCode. Other codes are left as they are. Because
     * the objects themselves are changed, the caller's list sees the new codes.
     */
    private void transFactorCode(ArrayList<AuthFactor> factorList) {

        for (AuthFactor factor : factorList) {
            if ("AccountPwd".equals(factor.getCode())) factor.setCode("pwd");
            if ("FaceRecognition".equals(factor.getCode())) factor.setCode("face");
            if ("SmsCode".equals(factor.getCode())) factor.setCode("smsCode");
        }
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void onLoginSuccess(LoginResponse response) {

    }

    @Override
    public void onError(int errorCode, String error) {
        // Only the message is shown; errorCode is ignored.
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void getRequesetCode(String url, int type) {

    }

    @Override
    public void getAssistCode(String url) {

    }

    @Override
    public void onDeviceAuthSuccess(LoginResponse response) {

    }

    @Override
    public void onNeedCheckTodo(String url) {
    }

    @Override
    public void checkedPhoneAndMisSuccess() {
        Utils.logi(this, "检查手机号和mis是否匹配成功");
        //启动登录页面
        Intent intent = new Intent(this, SmsCaptchaCodeActivity.class);
        intent.putExtra(SmsCaptchaCodeActivity.INTENT_KEY_PHONE_NUMBER, mPhone);
        intent.putExtra(SmsCaptchaCodeActivity.INTENT_KEY_COUNTRY_CODE, mInterCode);
        intent.putExtra(SmsCaptchaCodeActivity.INTENT_KEY_ACCOUNT, mUname);
        intent.putExtra(SmsCaptchaCodeActivity.INTENT_KEY_FROM, 2); //跳转到增加一层验证的接口
        startActivity(intent);
    }

    @Override
    public void checkedPhoneAndMisFailed(String msg) {
        Utils.logi(this, "checkedPhoneAndMisFailed 检查手机号和mis是否匹配失败" + msg);
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void needImgCaptcha() {
        Utils.logi(this, "检查手机号和mis是否匹配 需要图形验证码");
        // 验证失败，需要维护图形验证码以及刷新图形验证码
        ImgAuthCodeFragment imgAuthCodeFragment = ImgAuthCodeFragment.newInstance(
                mUname);
        // Confirming the captcha repeats the same phone and account check with a fresh risk
        // context. Cancelling does nothing.
        imgAuthCodeFragment.setOnCustomDialogListener(new DialogManager.OnCustomDialogListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                mAuthListPresenter.checkedPhoneAndMis(mInterCode + "-" +
                        mPhone, mUname, Utils.getRiskRuleLoginContext(AuthActivity.this), null);
            }
        });
        // commitAllowingStateLoss lets the dialog fragment be added even after the activity state
        // was saved, but such an addition may be lost when the state is restored.
        getFragmentManager().beginTransaction().add(imgAuthCodeFragment, "ImgAuthCodeFragment").commitAllowingStateLoss();
    }

    @Override
    public void needDegraded() {
    }

}

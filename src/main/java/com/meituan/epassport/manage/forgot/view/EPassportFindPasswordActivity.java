/*
 * Hosts the three-step password recovery flow and decides which steps to show. The mode is read
 * from the launch intent: mode 1 asks for the account, then verifies SMS, then resets the
 * password; mode 2 verifies SMS, then lets the user pick an account, then resets. Each step
 * fragment calls onNext to advance. The activity then bumps index and replaces the container with
 * the fragment at that index, keeping the step header in sync. The last step calls onFinish, which
 * returns the login as the result and shows a success dialog unless a plugin hook takes over. Data
 * passed between steps lives in one ForgotViewModel scoped to this activity and is reached through
 * the static helpers at the bottom.
 */
package com.meituan.epassport.manage.forgot.view;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.meituan.epassport.base.OnStepCallBack;
import com.meituan.epassport.dialog.SimpleDialogFragment;
import com.meituan.epassport.base.extra.Utils;
import com.meituan.epassport.base.ui.SimpleActionBar;
import com.meituan.epassport.base.utils.EpassportTextUtils;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.StepView;
import com.meituan.epassport.manage.forgot.ForgotViewModel;
import com.meituan.epassport.manage.forgot.model.AccInfo;
import com.meituan.epassport.manage.plugins.EPassportManagerPlugins;

import java.util.ArrayList;
import java.util.List;

/**
 * 重设密码页面--"Wrapper"
 */
public class EPassportFindPasswordActivity extends AppCompatActivity implements OnStepCallBack {

    /**
     * Defaults to 1. initParams overwrites it and limits it to 1 or 2 before the fragments are
     * built.
     */
    private int mMode = 1;

    /**
     * Position of the current step in both mFragmentList and the step header. It only moves
     * forward and stops at the last fragment.
     */
    private int index = 0;
    private SimpleActionBar mActionBar;

    private List<Fragment> mFragmentList;
    private StepView.StepAdapter mStepAdapter;
    private StepView mStepView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            finish();
        }
        // A window feature must be requested before setContentView, so this call has to stay above
        // it.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.epassport_activity_find_pass);

        mStepView = findViewById(R.id.step_header);
        mActionBar = findViewById(R.id.action_bar);

        // The order matters: initFragments needs the mode from initParams, and showBiz needs the
        // list that initFragments fills.
        initParams();
        initFragments();
        showBiz();
    }

    /**
     * 初始化 Fragment 列表
     */
    private void initFragments() {
        mFragmentList = new ArrayList<>();

        // Each mode adds exactly three fragments, and getCount returns 3 to match, so header
        // positions line up with index.
        switch (mMode) {
            case 2:// 多账号：先验证手机号，再选择账号

                EPassportVerifySmsFragment appSmsFragment = EPassportVerifySmsFragment.newInstance(mMode);
                mFragmentList.add(appSmsFragment);

                EPassportAccountInfoListFragment infoFragment = EPassportAccountInfoListFragment.newInstance(mMode);
                mFragmentList.add(infoFragment);

                EPassportResetPasswordFragment resetFragment = EPassportResetPasswordFragment.newInstance(mMode);
                mFragmentList.add(resetFragment);

                mActionBar.setTitle(EpassportTextUtils.getI18nText("ep_sdk_forget_account_and_password", StringUtils.getString(R.string.epassport_forget_acc_pw)));

                // The titles are resolved once, when the adapter is created, so they keep the
                // language that was active at that time.
                mStepAdapter = new StepView.StepAdapter() {
                    String[] titles = {
                            EpassportTextUtils.getI18nText("ep_sdk_verify_phone_number", "验证手机号"),
                            EpassportTextUtils.getI18nText("ep_sdk_select_account", "选择账号"),
                            EpassportTextUtils.getI18nText("ep_sdk_reset_password", "重设密码")
                    };

                    @Override
                    public String getTitle(int position) {
                        // Any position past the third title returns null instead of throwing.
                        if (position < titles.length) {
                            return titles[position];
                        }
                        return null;
                    }

                    @Override
                    public int getCount() {
                        return 3;
                    }

                };

                break;
            case 1:// 单账号：先输入账号，再验证手机号
                EPassportVerifyAccountFragment verifyAccountFragment = EPassportVerifyAccountFragment.newInstance(mMode);
                mFragmentList.add(verifyAccountFragment);

                EPassportVerifySmsForAccountFragment verifySmsFragment = EPassportVerifySmsForAccountFragment.newInstance(mMode);
                mFragmentList.add(verifySmsFragment);

                EPassportResetPasswordFragment resetPasswordFragment = EPassportResetPasswordFragment.newInstance(mMode);
                mFragmentList.add(resetPasswordFragment);

                mActionBar.setTitle(EpassportTextUtils.getI18nText("ep_sdk_forget_password", StringUtils.getString(R.string.epassport_forget_password)));

                mStepAdapter = new StepView.StepAdapter() {
                    String[] titles = {
                            EpassportTextUtils.getI18nText("ep_sdk_enter_account", "输入账号"),
                            EpassportTextUtils.getI18nText("ep_sdk_verify_phone_number", "验证手机号"),
                            EpassportTextUtils.getI18nText("ep_sdk_reset_password", "重设密码")
                    };

                    @Override
                    public String getTitle(int position) {
                        if (position < titles.length) {
                            return titles[position];
                        }
                        return null;
                    }

                    @Override
                    public int getCount() {
                        return 3;
                    }
                };

                break;
            default:
                break;
        }
        mActionBar.showLeftImage();
        // The header receives the adapter chosen by the mode, and showBiz then moves its position
        // along with index.
        mStepView.setAdapter(mStepAdapter);
    }

    /**
     * 显示当前Fragment
     */
    private void showBiz() {
        // The keyboard is hidden before each step switch, so it does not carry over from the
        // previous fragment's input.
        Utils.hideKeyboard(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The first step appears without animation; every later step slides in from the right
        // while the old one slides out to the left.
        if (index != 0) {
            transaction.setCustomAnimations(R.anim.epassport_in_from_right, R.anim.epassport_out_to_left);
        }
        Fragment currentFragment = mFragmentList.get(index);
        // replace leaves only one step fragment in the container. commitAllowingStateLoss lets the
        // switch go through even after the activity's state has been saved.
        transaction.replace(R.id.container, currentFragment, null).commitAllowingStateLoss();
        mStepView.setStepPosition(index);
    }

    /**
     * 解析参数
     */
    private void initParams() {
        if (getIntent() != null && getIntent().getData() != null) {
            // The URI query parameter takes precedence over the extra. A missing, empty or
            // non-numeric value falls back to 1.
            try {
                mMode = Integer.parseInt(getQueryParameter("launch_type", String.valueOf(1)));
            } catch (NumberFormatException e) {
                mMode = 1;
            }
        } else {
            mMode = getIntent().getIntExtra("launch_type", 1);
        }
        // Anything other than 1 or 2 is forced to 1. For example, launch_type=3 in the URI parses
        // to 3 and ends up as mode 1.
        if (mMode != 1 && mMode != 2) {
            mMode = 1;
        }
    }

    /**
     * protected：设置权限为该类或其子类可以访问
     *
     * @param key          key
     * @param defaultValue defaultValue
     * @return 参数值，为空时返回 defaultValue
     */
    protected String getQueryParameter(String key, String defaultValue) {
        // Returns defaultValue when there is no intent, no data URI, or the parameter is missing
        // or empty. For example, "?launch_type=2" gives "2", while "?launch_type=" gives the
        // default.
        Intent intent = getIntent();
        if (intent == null || intent.getData() == null) {
            return defaultValue;
        }
        String data = intent.getData().getQueryParameter(key);
        if (TextUtils.isEmpty(data)) {
            return defaultValue;
        }
        return data;
    }

    @Override
    public void onNext() {
        // With three fragments, index stops at 2. Calling onNext again on the last step re-shows
        // that fragment without moving.
        if (index < mFragmentList.size() - 1) {
            index++;
        }
        showBiz();
    }

    @Override
    public void onFinish() {
        // The result is set before the hook runs, so the caller receives RESULT_OK with the login
        // even when the hook handles the success itself.
        Intent intent = new Intent();
        intent.putExtra("login", getLogin(this));
        setResult(Activity.RESULT_OK, intent);
        // When the hook returns true, no dialog is shown and this method does not finish the
        // activity.
        if (EPassportManagerPlugins.getEPassportForgotHook().onResetPasswordSuccess(this)) {
            return;
        }
        SimpleDialogFragment dialogFragment = new SimpleDialogFragment.Builder()
                .setContent(EpassportTextUtils.getI18nText("ep_sdk_modification_successful_please_use", StringUtils.getString(R.string.epassport_modify_success_hint)))
                .setRightBtnText(EpassportTextUtils.getI18nText("ep_sdk_i_know", StringUtils.getString(R.string.epassport_i_know)))
                .setOnBtnClickListener(new SimpleDialogFragment.OnDialogBtnClickListener() {
                    @Override
                    public void onRightBtnClick(View view, DialogFragment dialog) {
                        dialog.dismiss();
                        EPassportFindPasswordActivity.this.finish();
                    }

                    @Override
                    public void onLeftBtnClick(View view, DialogFragment dialog) {
                    }
                }).build();
        // The dialog is not cancelable, so the right button, which dismisses it and finishes the
        // activity, is the only way out.
        dialogFragment.setCancelable(false);
        dialogFragment.show(getSupportFragmentManager(), "FindPasswordSuccess");
    }

    // Utils for ForgotViewModel

    public static void setLogin(FragmentActivity activity, String login) {
        ForgotViewModel viewModel = ViewModelProviders.of(activity).get(ForgotViewModel.class);
        viewModel.setLogin(login);
    }

    public static void setSmsCode(FragmentActivity activity, String smsCode) {
        ForgotViewModel viewModel = ViewModelProviders.of(activity).get(ForgotViewModel.class);
        viewModel.setSmsCode(smsCode);
    }

    public static void setMobile(FragmentActivity activity, String mobile) {
        ForgotViewModel viewModel = ViewModelProviders.of(activity).get(ForgotViewModel.class);
        viewModel.setMobile(mobile);
    }

    public static void setTicket(FragmentActivity activity, String ticket) {
        ForgotViewModel viewModel = ViewModelProviders.of(activity).get(ForgotViewModel.class);
        viewModel.setTicket(ticket);
    }

    public static void setAccInfo(FragmentActivity activity, AccInfo accInfo) {
        ForgotViewModel viewModel = ViewModelProviders.of(activity).get(ForgotViewModel.class);
        viewModel.setAccInfo(accInfo);
    }

    public static String getLogin(FragmentActivity activity) {
        ForgotViewModel viewModel = ViewModelProviders.of(activity).get(ForgotViewModel.class);
        return viewModel.getLogin();
    }

    public static String getSmsCode(FragmentActivity activity) {
        ForgotViewModel viewModel = ViewModelProviders.of(activity).get(ForgotViewModel.class);
        return viewModel.getSmsCode();
    }

    public static String getMobile(FragmentActivity activity) {
        ForgotViewModel viewModel = ViewModelProviders.of(activity).get(ForgotViewModel.class);
        return viewModel.getMobile();
    }

    public static String getTicket(FragmentActivity activity) {
        ForgotViewModel viewModel = ViewModelProviders.of(activity).get(ForgotViewModel.class);
        return viewModel.getTicket();
    }

    /**
     * The account list fragment reads this when its view is created, so an earlier step must have
     * stored it with setAccInfo.
     */
    public static AccInfo getAccInfo(FragmentActivity activity) {
        ForgotViewModel viewModel = ViewModelProviders.of(activity).get(ForgotViewModel.class);
        return viewModel.getAccInfo();
    }

}

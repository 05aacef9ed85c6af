/*
 * Runs a two-step forgot-password flow: an SMS verification fragment, then a password reset
 * fragment, both shown in one container. Each step moves the flow on by calling back through
 * OnStepCallBack. The static getters and setters all go through one ViewModel scoped to this
 * activity. The verification step stores the country code, phone and SMS code there, and the reset
 * step and its presenter read them back. The setters must therefore run before onNext shows the
 * reset step.
 */
package com.meituan.epassport.manage.modifypassword.forgot;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.meituan.epassport.base.OnStepCallBack;
import com.meituan.epassport.manage.R;

import java.util.ArrayList;
import java.util.List;

public class EPassportModifyForgotPasswordActivity extends AppCompatActivity implements OnStepCallBack {
    /**
     * Step fragments in display order; an index into this list is the value kept in current.
     */
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Builds the launch intent; the two tip strings are read back by the reset fragment from its
     * host activity's intent.
     */
    public static Intent buildIntent(Context context,
                                     String firstTips,
                                     String secondTips) {
        Intent intent = new Intent(context, EPassportModifyForgotPasswordActivity.class);
        intent.putExtra("first_tips", firstTips);
        intent.putExtra("second_tips", secondTips);
        return intent;
    }

    /**
     * Zero-based index of the step on screen, kept across recreation through the saved instance
     * state.
     */
    private int current;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.epassport_activity_common_layout);
        initFragments();
        // This runs after initFragments, which resets current to 0, so the saved step overwrites
        // that reset instead of being lost.
        if (savedInstanceState != null) {
            current = savedInstanceState.getInt("current_step", 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current_step", current);
    }

    private void initFragments() {
        fragments.add(new ModifyForgotVerifySmsFragment());
        fragments.add(new ModifyForgotResetPasswordFragment());
        current = 0;
        // After recreation the fragment manager restores the shown fragment itself, so the first
        // step is added only when the container is empty; otherwise a second copy would be stacked
        // on it.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragments.get(0)).commitAllowingStateLoss();
        }
    }

    @Override
    public void onNext() {
        // With two steps, a call at 0 makes current 1 and swaps in the reset fragment; a further
        // call makes it 2, which fails the bounds check and changes nothing on screen.
        current++;
        if (current<fragments.size()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragments.get(current)).commitAllowingStateLoss();
        }
    }

    @Override
    public void onFinish() {
        finish();
    }

    public static void setInterCode(FragmentActivity activity, int interCode) {
        // ViewModelProviders.of with the same activity returns the same ViewModel instance, so a
        // value set from one fragment is what the other fragment reads while the activity lives.
        ViewModelProviders.of(activity).get(ModifyForgotPasswordViewModel.class).setInterCode(interCode);
    }

    public static void setPhone(FragmentActivity activity, String phone) {
        ViewModelProviders.of(activity).get(ModifyForgotPasswordViewModel.class).setPhone(phone);
    }

    public static void setSmsCode(FragmentActivity activity, String smsCode) {
        ViewModelProviders.of(activity).get(ModifyForgotPasswordViewModel.class).setSmsCode(smsCode);
    }

    public static int getInterCode(FragmentActivity activity) {
        return ViewModelProviders.of(activity).get(ModifyForgotPasswordViewModel.class).getInterCode();
    }

    public static String getPhone(FragmentActivity activity) {
        return ViewModelProviders.of(activity).get(ModifyForgotPasswordViewModel.class).getPhone();
    }

    public static String getSmsCode(FragmentActivity activity) {
        return ViewModelProviders.of(activity).get(ModifyForgotPasswordViewModel.class).getSmsCode();
    }
}

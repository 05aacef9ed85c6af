/*
 * Runs a multi-step flow inside one activity. The step fragments are kept in a list, and the first
 * one is added on create. Each onNext call hides the current fragment, shows the next one and
 * pushes a back-stack entry, and goBack pops that entry. Two counters move together: currentStep
 * indexes the fragment list, and stepViewPos indexes the four-title step bar. stepViewPos is one
 * ahead when the work type is REBIND or FORGET_PASSWORD, because the account-confirm fragment is
 * skipped. The view model from the intent must be stored through FindAccountViewModelManager
 * before initFragments reads the work type from it.
 */
package com.meituan.epassport.manage.customerv2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.ui.SimpleActionBar;
import com.meituan.epassport.base.utils.LogUtils;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.StepViewV2;
import com.meituan.epassport.manage.customer.IBackPressed;
import com.meituan.epassport.manage.customer.WorkType;
import com.meituan.epassport.manage.customerv2.bindphone.FindAccountBindPhoneFragment;
import com.meituan.epassport.manage.customerv2.findaccount.FindAccountManagerFragment;
import com.meituan.epassport.manage.customerv2.verification.FindAccountVerificationFragment;
import com.meituan.epassport.manage.customerv2.viewModel.FindAccountViewModel;
import com.meituan.epassport.manage.customerv2.viewModel.FindAccountViewModelManager;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * The callback methods are the entry points that advance, rewind or close the flow; back presses
 * and the title bar's left button also go through goBack.
 */
public class CustomerFindManagerActivity extends AppCompatActivity implements OnCustomerFindStepCallBack {

    /**
     * buildIntent writes the serialized view model under this key and parseArguments reads it
     * back.
     */
    private static final String KEY_CUSTOMER_INFO = "customer_info";
    private static final String TAG = "CustomerFindManagerActivity";
    private SimpleActionBar mActionBar;
    private StepViewV2 mStepView;
    private StepViewV2.StepAdapter mStepAdapter;

    /**
     * Filled once in initFragments and indexed by currentStep; onFinish empties it, after which
     * goBack's bounds guard returns early.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private int currentStep;
    /**
     * Always equals currentStep plus 0 in the NORMAL flow, or plus 1 when the first fragment is
     * skipped.
     */
    private int stepViewPos;
    private TextView tips;

    /**
     * With the NORMAL work type all three fragments are used, and the step bar starts at its first
     * title.
     */
    public static Intent buildIntent(Context context) {
        FindAccountViewModel findAccountViewModel = new FindAccountViewModel();
        findAccountViewModel.setWorkType(WorkType.NORMAL);
        return buildIntent(context, findAccountViewModel);
    }

    public static Intent buildIntent(Context context, FindAccountViewModel findAccountViewModel) {
        Intent intent = new Intent(context, CustomerFindManagerActivity.class);
        intent.putExtra(KEY_CUSTOMER_INFO, findAccountViewModel);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance is closed instead of rebuilt; finish() does not return from
        // onCreate, so the rest of this method still runs for that instance.
        if (savedInstanceState != null) {
            LogUtils.message(TAG, "epassport CustomerFindManagerActivity onCreate savedInstanceState != null");
            finish();
        }
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.customer_find_activity);
        // Must run before initFragments, which picks the fragment list from the work type this
        // stores.
        parseArguments();
        mActionBar = findViewById(R.id.title_bar);
        mStepView = findViewById(R.id.step_view);
        tips = findViewById(R.id.tv_tips);
        initBackListener();
        initView();
        initStepView();
        initFragments();
    }

    private void parseArguments() {
        // When the extra is missing, the manager is left untouched and later reads use whatever it
        // already holds for this activity.
        FindAccountViewModel viewModel = (FindAccountViewModel) getIntent().getSerializableExtra(KEY_CUSTOMER_INFO);
        if (viewModel == null) {
            return;
        }

        FindAccountViewModelManager.setAccountViewModel(this, viewModel);
    }

    /**
     * Both setTitle overloads write to the custom action bar, because the window title bar is
     * removed in onCreate.
     */
    @Override
    public void setTitle(int title) {
        mActionBar.setTitle(title);
    }

    @Override
    public void setTitle(CharSequence title) {
        mActionBar.setTitle(title);
    }

    private void initView() {
        // Falls back to the built-in tip when the theme text is null or empty.
        String customerTipText = BizThemeManager.THEME.getmCustomerTipText();
        tips.setText(TextUtils.isEmpty(customerTipText) ? "仅支持修改超级管理员账号" : customerTipText);
    }

    private void initBackListener() {
        setTitle("修改手机号");
        mActionBar.setLeftViewDrawable(ContextCompat.getDrawable(this, BizThemeManager.THEME.getBackButtonDrawableResId()));
        mActionBar.setLeftClickListener(v -> goBack());
    }


    private void initStepView() {
        mStepAdapter = new StepViewV2.StepAdapter() {

            String[] titles = {
                    "确认账号",
                    "身份验证",
                    "绑定新号码",
                    "修改完成"
            };

            @Override
            public String getTitle(int index) {
                // Indexes outside the four titles yield null instead of throwing.
                return index < titles.length ? titles[index] : null;
            }

            @Override
            public int getCount() {
                return 4;
            }
        };
        mStepView.setAdapter(mStepAdapter);
    }

    /**
     * REBIND and FORGET_PASSWORD skip FindAccountManagerFragment, giving two steps; every other
     * work type gives three.
     */
    private void initFragments() {
        WorkType workType = FindAccountViewModelManager.getWorkType(this);
        if (workType == WorkType.REBIND || workType == WorkType.FORGET_PASSWORD) {
            fragments.add(new FindAccountVerificationFragment());
            fragments.add(new FindAccountBindPhoneFragment());
        } else {
            fragments.add(new FindAccountManagerFragment());
            fragments.add(new FindAccountVerificationFragment());
            fragments.add(new FindAccountBindPhoneFragment());
        }

        if (fragments.size() == 0) {
            finish();
            return;
        }
        // The first fragment is added without a back-stack entry, so on the first step the
        // back-stack count is 0 and goBack finishes the activity.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, fragments.get(0))
                .commitAllowingStateLoss();
        // Example: with REBIND, currentStep 0 shows the verification fragment while stepViewPos 1
        // highlights the second title.
        if (workType == WorkType.REBIND || workType == WorkType.FORGET_PASSWORD) {
            stepViewPos = 1;
        } else {
            stepViewPos = 0;
        }
        currentStep = 0;
        mStepView.setStepPosition(stepViewPos);
        isShowTips();
    }

    /**
     * The tip is shown only at step-bar position 0, which is reached only in the NORMAL flow's
     * first step.
     */
    private void isShowTips() {
        if (stepViewPos == 0) {
            tips.setVisibility(View.VISIBLE);
        } else {
            tips.setVisibility(View.GONE);
        }
    }

    private void goBack() {
        // The current fragment can veto the back action by returning true from doBack. Otherwise
        // the activity finishes when there is no back stack, or pops one entry and rewinds both
        // counters. Example: in the NORMAL flow at currentStep 2 / stepViewPos 2, a pop leaves 1 /
        // 1.
        if (currentStep < 0 || currentStep >= fragments.size()) {
            return;
        }

        if (fragments.get(currentStep) instanceof IBackPressed) {
            if (((IBackPressed) fragments.get(currentStep)).doBack()) {
                return;
            }
        }

        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        } else {
            try {
                getSupportFragmentManager().popBackStack();
                currentStep -= 1;
                stepViewPos -= 1;
                mStepView.setStepPosition(stepViewPos);
                isShowTips();
            } catch (NoSuchElementException e) {
                finish();
            }

        }
    }

    @Override
    public void onPrevious() {
        goBack();
    }

    @Override
    public void onNext() {
        // The counters advance even when there is no next fragment. Example: in the NORMAL flow at
        // step 2, the counters become 3 and 3, the bar moves to its last title and no transaction
        // runs. goBack then returns at its bounds guard because 3 is not below the list size of 3.
        Fragment curFragment = fragments.get(currentStep);
        currentStep += 1;
        stepViewPos += 1;
        mStepView.setStepPosition(stepViewPos);
        isShowTips();
        if (fragments.size() > currentStep) {
            Fragment nextFragment = fragments.get(currentStep);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // The fragment is added only when it is not already attached, so the same instance is
            // never added to the container twice.
            if (!nextFragment.isAdded()) {
                fragmentTransaction.add(R.id.container, nextFragment);
            }
            // The back-stack entry lets popBackStack in goBack reverse this hide/show as one unit.
            fragmentTransaction.hide(curFragment).show(nextFragment)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onFinish() {
        finish();
        // Clearing the list after finish makes any later goBack call return at its bounds guard.
        fragments.clear();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, so the fragment veto and counter rewind in goBack
        // also apply to hardware back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        LogUtils.message(TAG, "epassport CustomerFindManagerActivity onSaveInstanceState");
    }}

/*
 * Lets the user enter a new password twice and submits both, with the account from the intent, to
 * ResetPasswordPresenter. The Done button is enabled only while both fields are non-empty. A
 * global layout listener detects the soft keyboard and slides the root layout up just enough to
 * keep Done visible, then back when the keyboard hides. On success it shows a toast, reopens
 * JTLoginActivity with the account and closes; an invalid captcha also closes the page, while
 * other failures only show a toast.
 */
package com.meituan.ssologin.view.activity;

import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.meituan.ssologin.R;
import com.meituan.ssologin.SsoLoginAgent;
import com.meituan.ssologin.presenter.ResetPasswordPresenter;
import com.meituan.ssologin.utils.DialogManager;
import com.meituan.ssologin.utils.Utils;
import com.meituan.ssologin.view.api.IResetPasswordView;
import com.meituan.ssologin.view.widget.LoginEditText;

public class ResetPasswordActivity extends BaseActivity implements IResetPasswordView {
    private CoordinatorLayout mRootLayout;
    private TextView mBackBtn, mFeedbackBtn;
    private Button mDoneBtn;
    private LoginEditText mNewPassAgainEdit, mNewPassEdit;
    private String mAccount;
    private DialogManager mDialogManager;
    public static final String INTENT_KEY_ACCOUNT = "intent_key_account";  //外部传入参数的Key
    private ResetPasswordPresenter mPresenter;
    /**
     * True while the layout is shifted for the keyboard, so each show or hide animates once
     * although onGlobalLayout runs on every layout pass.
     */
    private boolean isMoved = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        // May be null if the extra is missing; it is passed on unchanged.
        mAccount = getIntent().getStringExtra(INTENT_KEY_ACCOUNT);
        mDialogManager = new DialogManager(this);
        mPresenter = new ResetPasswordPresenter(this);
        initView();
        bindEvent();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    private void initView() {
        mRootLayout = (CoordinatorLayout) findViewById(R.id.mRootLayout);
        mBackBtn = (TextView) findViewById(R.id.mBackBtn);
        mDoneBtn = (Button) findViewById(R.id.mDoneBtn);
        mNewPassAgainEdit = (LoginEditText) findViewById(R.id.mNewPassAgainEdit);
        mNewPassEdit = (LoginEditText) findViewById(R.id.mNewPassEdit);
        mFeedbackBtn = (TextView) findViewById(R.id.reset_feed_back_btn);
        // The feedback button is hidden only when a builder exists and disables it; with no
        // builder it stays visible.
        if (SsoLoginAgent.INSTANCE.getBuilder() != null && !SsoLoginAgent.INSTANCE.getBuilder().getShowFeedback()) {
            mFeedbackBtn.setVisibility(View.GONE);
        }
    }

    private void bindEvent() {
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mDoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity does not compare the two entries itself; both texts go to the
                // presenter as typed.
                mPresenter.resetPassword(mAccount, mNewPassEdit.getText(), mNewPassAgainEdit.getText());
            }
        });

        mFeedbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.feedBack(ResetPasswordActivity.this, mDialogManager);
            }
        });

        mRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // 当一个view树的内部布局状态或其一些可见性发生改变时，所要调用的回调函数的接口类
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                // 获取当前界面可视部分
                mRootLayout.getWindowVisibleDisplayFrame(r);
                //获取屏幕的高度
                int screenHeight = mRootLayout.getRootView().getHeight();
                //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
                int keyboardHeight = screenHeight - (r.bottom);
                // Example: with a 1920 px root view the keyboard counts as shown only when more
                // than 640 px is covered, so smaller gaps such as a navigation bar are treated as
                // hidden.
                int minKeyboardHeight = screenHeight / 3;
                // btn在根布局的位置距离底部 dp 将dp转换为px
                int toBottom = (int) (mDoneBtn.getBottom() + Utils.dp2px(16, getResources().getDisplayMetrics()));
                int distance = 0;
                if (keyboardHeight > minKeyboardHeight) {//键盘弹出了
                    if (!isMoved) {
                        if (r.bottom < toBottom) {//按钮被键盘遮挡
                            // Continuing the example, if the visible frame ends at 1100 px,
                            // distance is -(1300 - 1100 + 48) = -248, so the layout moves up 248
                            // px, leaving a second 16 dp gap above the keyboard.
                            distance = (int) -(toBottom - r.bottom + Utils.dp2px(16, getResources().getDisplayMetrics()));
                        }
                        // Set even when distance is 0, so a keyboard that leaves the button
                        // uncovered still pairs with one reset on hide.
                        isMoved = true;
                        move2up(distance);
                    }
                } else {//键盘隐藏
                    if (isMoved) {
                        isMoved = false;
                        resetMove();
                    }
                }
            }
        });
        mNewPassEdit.addTextChangeListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Recomputed from both fields on every keystroke; the twin watcher below does the
                // same for the second field.
                mDoneBtn.setEnabled(!TextUtils.isEmpty(mNewPassEdit.getText()) && !TextUtils.isEmpty(mNewPassAgainEdit.getText()));
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        mNewPassAgainEdit.addTextChangeListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mDoneBtn.setEnabled(!TextUtils.isEmpty(mNewPassEdit.getText().toString()) && !TextUtils.isEmpty(mNewPassAgainEdit.getText().toString()));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    private void resetMove() {
        // Animates back to an absolute translationY of 0, whatever distance was used on the way
        // up.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mRootLayout, "translationY", 0);
        animator.setDuration(200);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();

    }


    private void move2up(int distance) {
        // Zero means the button was not covered, so no animation is started.
        if (distance == 0) {
            return;
        }

        ObjectAnimator animator = ObjectAnimator.ofFloat(mRootLayout, "translationY", distance);
        animator.setDuration(200);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }


    @Override
    public void resetPasswordSuccess() {
        Toast.makeText(ResetPasswordActivity.this, "重置密码成功", Toast.LENGTH_SHORT).show();
        Utils.logi(this, "resetPasswordSuccess 重置密码成功");
        // The tag tells the login page it was reached from a successful reset, and the account is
        // handed on with it.
        JTLoginActivity.startLogin(this, "back_from_reset_password", mAccount);
        finish();
    }

    @Override
    public void resetPasswordFailed(String reason) {
        Utils.logi(this, "resetPasswordFailed 重置密码失败 失败原因" + reason);
        Toast.makeText(ResetPasswordActivity.this, reason, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onCaptchaInvalid(String reason) {
        Utils.logi(this, "onCaptchaInvalid 重置密码失败 验证码过期 失败原因" + reason);
        Toast.makeText(ResetPasswordActivity.this, reason, Toast.LENGTH_SHORT).show();
        // Unlike resetPasswordFailed, this closes the page after the toast instead of allowing
        // another try.
        finish();
    }


    @Override
    public void showProgress() {
        mDialogManager.showProgressDialog("请稍候");
    }

    @Override
    public void hideProgress() {
        mDialogManager.dismissProgress();
    }

    @Override
    public void needDegraded() {
        Toast.makeText(this, R.string.degraded_info, Toast.LENGTH_SHORT).show();
        // Shows the degraded notice and opens the degraded login flow; this page itself stays
        // open.
        JTLoginActivity.startLoginForDegraded(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any dialog still shown by the manager so it does not outlive the activity.
        mDialogManager.dismiss();
    }
}

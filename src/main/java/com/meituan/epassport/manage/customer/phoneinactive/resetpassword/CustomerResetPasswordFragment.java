/*
 * Shows the step for setting a new password, checks the two typed passwords on the device and
 * hands a valid one to CustomerResetPasswordPresenter for server checking. A click on the next
 * button runs the local checks, then calls the presenter, which reports back through showLoading,
 * hideLoading and one of the two verify callbacks. On success the password is stored through
 * CustomerViewModelManager and the host activity is told to move to the next step.
 */
package com.meituan.epassport.manage.customer.phoneinactive.resetpassword;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.OnStepCallBack;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.utils.RegularUtils;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.base.utils.ViewUtils;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.customer.view.StepStatusView;
import com.meituan.epassport.manage.customer.viewModel.CustomerViewModelManager;

import java.util.concurrent.TimeUnit;

import rx.subscriptions.CompositeSubscription;

public class CustomerResetPasswordFragment extends BaseFragment implements ICustomerResetPasswordView {
    private TextView newPwdTv;
    private TextView confirmTv;
    private Button nextBtn;
    /**
     * Set in onAttach from the host activity; it is called only after the server accepts the
     * password.
     */
    private OnStepCallBack stepListener;
    private ICustomerResetPasswordPresenter iPresenter;
    private CompositeSubscription compositeSubscription = new CompositeSubscription();

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter holds this view; onDestroy cancels its pending request so no callback
        // arrives after the fragment is gone.
        iPresenter = new CustomerResetPasswordPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.customer_reset_password_layout, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(R.string.customer_set_password);
        initView(view);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The host activity must implement OnStepCallBack, or this cast throws a
        // ClassCastException.
        stepListener = (OnStepCallBack) context;
    }

    private void initView(final View view) {
        initStepView(view);
        nextBtn = view.findViewById(R.id.next_btn);
        newPwdTv = view.findViewById(R.id.new_pwd);
        confirmTv = view.findViewById(R.id.confirm_pwd);
        // throttleFirst lets the first click through and drops any further clicks in the next
        // second, so a fast double tap sends one request.
        RxView.clicks(nextBtn).throttleFirst(1, TimeUnit.SECONDS).subscribe(aVoid -> setPassword());
    }

    private void initStepView(final View view) {
        final StepStatusView stepStatusView = view.findViewById(R.id.step_view);
        stepStatusView.setFirstStepText(R.string.customer_set_password);
    }

    private void setPassword() {
        if (checkParams()) {
            // The account id comes from the activity's shared view model, and the password sent is
            // the entered new password.
            iPresenter.verifyPassword(CustomerViewModelManager.getAccountId(getActivity()), ViewUtils.getText(newPwdTv));
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure with one toast: new password
     * empty, confirmation empty, the two differ, then the password rule. For example, "abc" and
     * "abd" get the mismatch toast, and the rule is never checked.
     */
    private boolean checkParams() {
        final String newPwd = ViewUtils.getText(newPwdTv);
        final String confirmPwd = ViewUtils.getText(confirmTv);
        if (TextUtils.isEmpty(newPwd)) {
            showToast("请输入新密码");
            return false;
        }
        if (TextUtils.isEmpty(confirmPwd)) {
            showToast("请确认密码");
            return false;
        }
        if (!TextUtils.equals(newPwd, confirmPwd)) {
            showToast("两次输入密码不同，请重新输入");
            return false;
        }
        if (!RegularUtils.isPassword(ViewUtils.getText(newPwdTv))) {
            showToast(R.string.epassport_password_rule);
            return false;
        }
        return true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears this fragment's subscriptions and the presenter's, so a request that finishes
        // late does not update a destroyed view.
        compositeSubscription.clear();
        iPresenter.onDestroy();
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    @Override
    public void showLoading() {
        super.showProgress(true);
    }

    @Override
    public void hideLoading() {
        super.showProgress(false);
    }

    @Override
    public void onVerifySuccess() {
        // The field's current text is read again here, which is the value that passed checkParams
        // unless it was edited during the request.
        CustomerViewModelManager.setPassword(getActivity(), ViewUtils.getText(newPwdTv));
        if (stepListener != null) {
            stepListener.onNext();
        }
    }

    @Override
    public void onVerifyFailed(final Throwable throwable) {
        // Only a ServerException carries a server message; any other error, such as a network
        // failure, gets the generic failure toast.
        final ServerException e = throwable instanceof ServerException ? (ServerException) throwable : null;
        ToastUtil.showCenterToast(getContext(), e == null ? "密码设置失败" : e.getErrorMsg());
    }
}

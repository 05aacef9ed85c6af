/*
 * Collects either account credentials (tenant, login, password) or a mobile number with an SMS
 * code, checks them locally and passes them to the presenter, which reports back through the view
 * callbacks. The isAccountLogin flag is the shared state that decides which form is visible and
 * which presenter call performLogin makes, while mInterCode holds the dialing code chosen in the
 * popup. Each result first goes to the plugin hook, and the default toast or finish runs only when
 * the hook does not consume it. The presenter is built in onCreate, before views are bound in
 * onViewCreated, and the pause, hide and destroy events are forwarded to it.
 */
package com.meituan.epassport.libcore.modules.waimaiverify;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.constants.BizConstants;
import com.meituan.epassport.core.error.PassportErrorHandler;
import com.meituan.epassport.core.view.CountdownButton;
import com.meituan.epassport.base.utils.ViewUtils;
import com.meituan.epassport.core.view.business.SimpleActionBar;
import com.meituan.epassport.modules.login.model.SendSmsResult;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.plugins.callbacks.EpassportPlugins;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.base.utils.LifecycleUtils;
import com.meituan.epassport.base.utils.RegularUtils;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.widgets.popupListWindow.PopupListAdapter;
import com.meituan.epassport.widgets.popupListWindow.PopupListWindowManager;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class EPassportWaiMaiVerifyFragment extends BaseFragment implements IEPassportWaiMaiVerifyView {

    /**
     * Created in onCreate; the lifecycle overrides below call it without a null check, so it must
     * exist before any of them run.
     */
    private EPassportWaiMaiVerifyPresenter mWaiMaiVerifyPresenter;

    private ViewGroup mAccountLoginContainer;

    private ViewGroup mTenantContainer;
    private EditText mTenantEt;

    private EditText mLoginEt;
    private EditText mPasswordEt;

    private ViewGroup mMobileLoginContainer;

    private ViewGroup mInterCodeContainer;
    private TextView mInterCodeTv;
    private ImageView mInterCodeArrowIv;

    private EditText mMobileEt;

    private EditText mSmsCodeEt;
    private CountdownButton mCountdownButton;

    private TextView mSwitchBtn;
    private Button mLoginBtn;

    private CheckBox mCheckBox;
    private TextView mProtocolTv;

    private PopupListWindowManager mPopupListWindowManager;
    private TextView mTitleTv;

    /**
     * Starts at the default code; initInterCodePop overwrites it with the popup's
     * selected-or-default value, and each popup pick replaces it again.
     */
    private int mInterCode = BizConstants.getDefaultInterCode();
    /**
     * Starts true, so the first switch moves to the mobile form; performLogin reads it to pick the
     * presenter call.
     */
    private boolean isAccountLogin = true;

    public static EPassportWaiMaiVerifyFragment instance() {
        return new EPassportWaiMaiVerifyFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWaiMaiVerifyPresenter = new EPassportWaiMaiVerifyPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_waimai_verify, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        mWaiMaiVerifyPresenter.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mWaiMaiVerifyPresenter.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        mWaiMaiVerifyPresenter.onHiddenChanged(hidden);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((SimpleActionBar) view.findViewById(R.id.action_bar))
                .setLeftImage(v -> close());
        mTitleTv = view.findViewById(R.id.title);
        mAccountLoginContainer = view.findViewById(R.id.account_login_container);
        mTenantContainer = view.findViewById(R.id.tenant_container);
        mTenantEt = view.findViewById(R.id.tenant);
        mLoginEt = view.findViewById(R.id.username);
        mPasswordEt = view.findViewById(R.id.password);
        mMobileLoginContainer = view.findViewById(R.id.mobile_login_container);
        mInterCodeContainer = view.findViewById(R.id.international_code_container);
        // throttleFirst lets only the first click in each one-second window through, so a double
        // tap opens the popup, sends an SMS or submits a login only once.
        RxView.clicks(mInterCodeContainer)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(v -> showInterCodePop());
        mInterCodeTv = view.findViewById(R.id.international_code_tv);
        mInterCodeArrowIv = view.findViewById(R.id.international_code_arrow);
        mMobileEt = view.findViewById(R.id.phone_number);
        mSmsCodeEt = view.findViewById(R.id.sms_code);
        mCountdownButton = view.findViewById(R.id.countdown_btn);
        RxView.clicks(mCountdownButton)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(v -> sendSms());
        // Re-enables the send button when its countdown runs out.
        mCountdownButton.setCompletionListener(() -> mCountdownButton.setButtonEnabled());
        mSwitchBtn = view.findViewById(R.id.switch_method_btn);
        mSwitchBtn.setTextColor(ContextCompat.getColor(getContext(), BizThemeManager.THEME.getThemeColor()));
        RxView.clicks(mSwitchBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(v -> switchLoginMethod());
        mLoginBtn = view.findViewById(R.id.login_btn);
        mLoginBtn.setBackgroundResource(BizThemeManager.THEME.getBtnDrawable());
        RxView.clicks(mLoginBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(v -> performLogin());
        mCheckBox = view.findViewById(R.id.simple_checkbox);
        mProtocolTv = view.findViewById(R.id.simple_hint);
        // Tapping anywhere in the protocol row flips the agreement checkbox that onCheckBox reads.
        RxView.clicks(view.findViewById(R.id.protocol_container))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(v -> {
                    if (mCheckBox != null) {
                        mCheckBox.setChecked(!mCheckBox.isChecked());
                    }
                });
        // Must run after the code text and arrow views are bound, because it writes the initial
        // code into the text view and its listener swaps the arrow image.
        initInterCodePop(view.findViewById(R.id.mobile_container));
    }


    /**
     * Does nothing if the activity is already finishing.
     */
    private void close() {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        getActivity().finish();
    }

    /**
     * The manager stays null when initInterCodePop returned early for a finishing activity, so the
     * click is then ignored.
     */
    private void showInterCodePop() {
        if (mPopupListWindowManager != null) {
            mPopupListWindowManager.showListPopupWindow(true);
        }
    }

    /**
     * Only a number that passes RegularUtils.isMobileSimple reaches the presenter; the countdown
     * starts later, in onSmsSendSuccess, not here.
     */
    private void sendSms() {
        if (checkMobile()) {
            mWaiMaiVerifyPresenter.sendSms(getInterCode(), getMobile());
        } else {
            showToast(StringUtils.getString(R.string.epassport_validate_phone_input_effective));
        }
    }

    /**
     * The switch button always names the other mode while the title names the current one: going
     * from account to mobile hides the account form, shows the mobile form, sets the button to the
     * account title and the header to the mobile title.
     */
    private void switchLoginMethod() {
        isAccountLogin = !isAccountLogin;
        mAccountLoginContainer.setVisibility(isAccountLogin ? View.VISIBLE : View.GONE);
        mMobileLoginContainer.setVisibility(!isAccountLogin ? View.VISIBLE : View.GONE);
        mSwitchBtn.setText(!isAccountLogin ? R.string.epassport_waimai_account_login_title : R.string.epassport_waimai_mobile_login_title);
        mTitleTv.setText(isAccountLogin ? R.string.epassport_waimai_account_login_title : R.string.epassport_waimai_mobile_login_title);
    }

    /**
     * Checks run in order: protocol agreement, then the mode-specific empty checks; the first
     * failure shows its toast and stops the login.
     */
    protected void performLogin() {
        if (onCheckBox()) {
            if (isAccountLogin) {
                if (onBeforeAccountLogin()) {
                    mWaiMaiVerifyPresenter.accountLogin(getTenant(), getLogin(), getPassword());
                }
            } else {
                if (onBeforeMobileLogin()) {
                    mWaiMaiVerifyPresenter.mobileLogin(getInterCode(), getMobile(), getSmsCode());
                }
            }
        }
    }


    /**
     * Reuses an existing manager, replaces its listener, fills it with the country code list, then
     * syncs the shown text and mInterCode with the selected-or-default entry.
     */
    private void initInterCodePop(View anchorView) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        if (mPopupListWindowManager == null) {
            mPopupListWindowManager = new PopupListWindowManager<>(getActivity());
        }
        mPopupListWindowManager.setPopWindowListener(new PopupListWindowManager.PopWindowListener<Integer>() {
            @Override
            public void onShowing() {
                mInterCodeArrowIv.setImageResource(R.drawable.epassport_ic_arrow_up);
            }

            @Override
            public void onItemClick(PopupListAdapter.ItemModel<Integer> selectedItem) {
                // A selection without a value leaves the shown code and mInterCode unchanged.
                if (selectedItem == null || selectedItem.getValue() == null) {
                    return;
                }
                // Formats the code with a leading plus, so a value of 1 shows as "+1".
                mInterCodeTv.setText(String.format(Locale.getDefault(), "+%d", selectedItem.getValue()));
                mInterCode = selectedItem.getValue();
            }

            @Override
            public void onDismiss() {
                mInterCodeArrowIv.setImageResource(R.drawable.epassport_ic_arrow_down);
            }
        });
        mPopupListWindowManager.initSelf(anchorView, BizConstants.COUNTRY_INTER_CODE_LIST, R.layout.epassport_poplist_item);
        mInterCodeTv.setText(BizConstants.toNumberStr(mPopupListWindowManager.getSelectedOrDefault()));
        mInterCode = BizConstants.toNumberInt(mPopupListWindowManager.getSelectedOrDefault());
    }

    /**
     * Used only before sending an SMS; the mobile login path checks just that the field is
     * non-empty.
     */
    private boolean checkMobile() {
        return RegularUtils.isMobileSimple(getMobile());
    }

    private int getInterCode() {
        return mInterCode;
    }

    private String getMobile() {
        return ViewUtils.getText(mMobileEt);
    }

    /**
     * A missing checkbox counts as not agreed, so the toast shows and login is blocked.
     */
    protected boolean onCheckBox() {
        if (mCheckBox != null && mCheckBox.isChecked()) {
            return true;
        } else {
            showToast(StringUtils.getString(R.string.epassport_read_and_agree_protocol));
            return false;
        }
    }

    /**
     * Only login and password are required; the tenant is passed to the presenter even when empty.
     */
    protected boolean onBeforeAccountLogin() {
        if (TextUtils.isEmpty(getLogin()) || TextUtils.isEmpty(getPassword())) {
            showToast(StringUtils.getString(R.string.epassport_input_account_and_password));
            return false;
        }
        return true;
    }

    private String getTenant() {
        return ViewUtils.getText(mTenantEt);
    }

    private String getLogin() {
        return ViewUtils.getText(mLoginEt);
    }

    private String getPassword() {
        return ViewUtils.getText(mPasswordEt);
    }

    /**
     * Checks only that both fields are non-empty; the number's format is checked only when sending
     * the SMS.
     */
    protected boolean onBeforeMobileLogin() {
        if (TextUtils.isEmpty(getMobile()) || TextUtils.isEmpty(getSmsCode())) {
            showToast(StringUtils.getString(R.string.epassport_input_phone_and_captcha));
            return false;
        }
        return true;
    }

    /**
     * Reads the field directly instead of via ViewUtils, returning an empty string when the view
     * is missing.
     */
    private String getSmsCode() {
        return mSmsCodeEt != null ? mSmsCodeEt.getText().toString() : "";
    }

    /**
     * Runs only while the activity is alive; shows the toast and starts the resend countdown
     * before notifying the hook.
     */
    @Override
    public void onSmsSendSuccess(SendSmsResult sendSmsResult) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        showToast(StringUtils.getString(R.string.epassport_sms_send_success));
        if (mCountdownButton != null) {
            mCountdownButton.startTicker();
        }
        // The hook is told after the default handling, and its return value is not used.
        EpassportPlugins.getInstance().getEPassportWaiMaiVerifyHookV2().onSmsSendSuccess(getActivity(), sendSmsResult);
    }

    @Override
    public void onSmsSendFailed(Throwable throwable) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        // The converted exception may be null; the check below then skips the toast.
        EpassportException epassportException = PassportErrorHandler.singleInstance().caughtException(throwable);
        boolean consume = EpassportPlugins.getInstance().getEPassportWaiMaiVerifyHookV2().onSmsSendFailed(getActivity(), epassportException);
        // The message shows only when the hook did not consume the error and the exception is
        // marked as showable.
        if (!consume && epassportException != null && epassportException.isShow()) {
            showToast(epassportException.getShowMessage());
        }
    }

    @Override
    public void onVerifySuccess(User user) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        // If the hook consumes the success, the activity stays open and no toast shows; otherwise
        // the success toast shows and the activity finishes.
        boolean consume = EpassportPlugins.getInstance().getEPassportWaiMaiVerifyHookV2().onVerifySuccess(getActivity(), user);
        if (!consume) {
            showToast(StringUtils.getString(R.string.epassport_validate_success));
            getActivity().finish();
        }
    }

    @Override
    public void onVerifyFailed(Throwable throwable) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        EpassportException epassportException = PassportErrorHandler.singleInstance().caughtException(throwable);
        // Same handling as an SMS failure: the hook goes first, then a toast for a showable
        // exception it left unconsumed.
        boolean consume = EpassportPlugins.getInstance().getEPassportWaiMaiVerifyHookV2().onVerifyFailed(getActivity(), epassportException);
        if (!consume && epassportException != null && epassportException.isShow()) {
            showToast(epassportException.getShowMessage());
        }
    }

    /**
     * Hands the host activity to the presenter; getActivity returns null once the fragment is
     * detached.
     */
    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    @Override
    public void showLoading() {
        // Loading state maps onto BaseFragment's progress display, shown here and hidden by
        // hideLoading.
        showProgress(true);
    }

    @Override
    public void hideLoading() {
        showProgress(false);
    }
}

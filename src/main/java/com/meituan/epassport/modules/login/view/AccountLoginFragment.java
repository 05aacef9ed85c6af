/*
 * Shows an account-and-password login form, with an optional tenant field, and turns what the user
 * types into an AccountLoginInfo. That object goes to a caller-supplied click listener if there is
 * one, otherwise to the presenter. onViewCreated sets up in a fixed order: presenter, history
 * popup, view-state flags, view lookup, Rx event wiring, prefill from stored history, then the
 * password-eye state. The inner ViewStateHolder holds flags that start from BizThemeManager.THEME
 * and can be overridden through a hook. They decide which optional rows are visible, whether the
 * tenant field joins the input streams, and whether saved passwords are read or written.
 */
package com.meituan.epassport.modules.login.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.R;
import com.meituan.epassport.base.SchedulerProvider;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.core.view.business.PassportCheckBox;
import com.meituan.epassport.modules.login.AccountLoginContract;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.AccountLoginViewState;
import com.meituan.epassport.modules.login.model.AccountSavingInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.modules.login.presenter.AccountLoginPresenter;
import com.meituan.epassport.network.errorhanding.ErrorEnvelope;
import com.meituan.epassport.plugins.callbacks.EpassportPlugins;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.base.track.StatUtil;
import com.meituan.epassport.base.utils.AccountUtils;
import com.meituan.epassport.utils.BizPersistUtil;
import com.meituan.epassport.base.utils.ObservableUtil;
import com.meituan.epassport.widgets.popupListWindow.PopupListAdapter;
import com.meituan.epassport.widgets.popupListWindow.PopupListWindowManager;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.functions.FuncN;

public class AccountLoginFragment extends BaseLoginFragment implements AccountLoginContract.View {
    /**
     * Count of input streams when the tenant field is included; the combineLatest mapper compares
     * against it to tell the tenant, username, password layout from the two-field one.
     */
    private static final int TEXT_INPUT_NUMBER = 3;
    private String mLoginBtnTxt;
    private Button mAccountLoginBtn;

    private PassportCheckBox mBizCheckBox;

    private TextView mAccountLoginWarningTv;

    private TextView mWaimaiSignUpTv;

    private TextView mKeepPwdHint;

    private AutoCompleteTextView mTvTenant;
    private TextView mTvTenantLeft;
    private ImageView mIvClearTenant;

    private AutoCompleteTextView mTvUsername;
    private TextView mTvUsernameLeft;
    private ImageView mIvClearUsername;

    private AutoCompleteTextView mTvPassword;
    private TextView mTvPasswordLeft;
    private ImageView mIvClearPassword;

    private ViewGroup mVGKeepPwd;
    private ViewGroup mVGTenant;
    private ViewGroup mVGUsername;
    private ViewGroup mVGPassword;
    /**
     * Built at field initialisation, so its theme defaults are read when the fragment is
     * constructed; onCreateViewStateHook can override them afterwards.
     */
    private ViewStateHolder mViewStateHolder = new ViewStateHolder();

    /**
     * Behavior mark read from the arguments. Value 0 enables the history arrow and the bottom
     * sign-up hint, and makes the six-argument startSmsVerifyActivity finish the activity; any
     * other value turns those off, and 1 also disables the tenant and keep-password rows.
     */
    private int mBehavior = 0;

    private ToggleButton mTBPwdEye;

    /**
     * Filled in initView from persisted history; its first entry prefills the username in
     * initUserPasswordData, and the popup is wired only when it is non-empty.
     */
    private List<String> mAccountHistoryList;
    private ImageView mIvLoginHistoryArrow;
    private PopupListWindowManager mPopupListWindowManager;

    private ImageView mWaimaiSignUpIcon;

    private AccountLoginContract.Presenter mPresenter;

    /**
     * Sets only the button text; onCreate then defaults the behavior mark to 0, and with no click
     * listener set, submits go to the presenter.
     */
    public static AccountLoginFragment newInstance(final String loginBtnTxt) {
        AccountLoginFragment fragment = new AccountLoginFragment();
        Bundle b = new Bundle();
        b.putString("loginBtnTxt", loginBtnTxt);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * The button text and behavior mark travel in the arguments bundle, while the click listener
     * is stored only on this instance's field.
     */
    public static AccountLoginFragment newInstance(final String loginBtnTxt, EPassportSDK.LoginBtnClickListener listener, int behaviorMark) {
        AccountLoginFragment fragment = new AccountLoginFragment();
        Bundle b = new Bundle();
        b.putString("loginBtnTxt", loginBtnTxt);
        b.putInt("Behavior", behaviorMark);
        fragment.setArguments(b);
        fragment.mLoginBtnClickListener = listener;
        return fragment;

    }

    /**
     * For behavior 1 it pushes a view state through the hook that turns off tenant input and
     * password keeping. It must run before initView and initEvent, because both read these flags
     * once to lay out rows and build the streams.
     */
    private static void initViewState(int behavior, AccountLoginFragment fragment) {
        if (behavior == 1) {
            fragment.onCreateViewStateHook(new AccountLoginViewState.Builder()
                    .keepTenantInput(false)
                    .keepPassword(false)
                    .keepTenantInput(false).build());
        }
    }

    /**
     * Hands all three input fields to the plugin hook once initView has found them.
     */
    private void initEditCreatedHook(EditText... editTexts) {
        EpassportPlugins.getInstance().getEpassportAccountLoginHook().onEditTextCreatedHook(this.getActivity(), editTexts);
    }

    private void initEditEvent() {
        mTvTenant.setOnClickListener(
                view -> EpassportPlugins.getInstance().getEpassportAccountLoginHook().onEditTextClick(getActivity(), (EditText) view)
        );
        mTvUsername.setOnClickListener(
                view -> EpassportPlugins.getInstance().getEpassportAccountLoginHook().onEditTextClick(getActivity(), (EditText) view)
        );
        mTvPassword.setOnClickListener(
                view -> EpassportPlugins.getInstance().getEpassportAccountLoginHook().onEditTextClick(getActivity(), (EditText) view)
        );
    }

    /**
     * Read on submit to set the remember-password flag (1 or 0); reports false when the checkbox
     * view was not found.
     */
    public boolean isChecked() {
        if (mBizCheckBox != null) {
            return mBizCheckBox.isChecked();
        }
        return false;
    }

    /**
     * Delegates to ViewStateHolder, which writes the account and password to history only when
     * keeping passwords is enabled.
     */
    public void savePwdInfo(AccountLoginInfo user) {
        mViewStateHolder.savePasswordInfo(user);
    }

    public int getBehaviorMark() {
        return this.mBehavior;
    }

    public void setBehaviorMark(int mark) {
        this.mBehavior = mark;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "Behavior" falls back to 0 when absent, as with the one-argument newInstance.
        if (getArguments() != null) {
            mLoginBtnTxt = getArguments().getString("loginBtnTxt");
            mBehavior = getArguments().getInt("Behavior", 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The SDK's custom layout is used only when its id is non-zero and the screen is in
        // landscape; otherwise the bundled layout is inflated. initView looks up the same view ids
        // in either case.
        int layoutId = EPassportSDK.getInstance().getAccountLoginLayoutId();
        if (layoutId != 0
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return inflater.inflate(layoutId, container, false);
        }
        return inflater.inflate(R.layout.epassport_account_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Keeps a presenter already injected through onCreatePresenterHook; otherwise builds the
        // default one.
        mPresenter = createPresenter();

        initPopupListWindowManager();
        // View-state flags must be final before initView and initEvent read them.
        initViewState(mBehavior, this);
        initView(view);
        initEvent();
        initEditTextEvent();
        // Runs after initEvent, so the prefilled username and password pass through the
        // text-change streams that drive the login button's enabled state.
        initUserPasswordData();
        // Runs after the prefill, so the eye only opens when no saved password was filled in.
        initEyeCheckState();
    }

    /**
     * Hook的方式获取ViewState
     *
     * @param accountLoginViewState
     */
    public AccountLoginFragment onCreateViewStateHook(AccountLoginViewState accountLoginViewState) {
        // A null state keeps the theme defaults. Flags only affect the screen if set before
        // onViewCreated, since setup reads them once there.
        if (accountLoginViewState != null) {
            mViewStateHolder.setKeepPassword(accountLoginViewState.isKeepPassword());
            mViewStateHolder.setKeepTenantInput(accountLoginViewState.isKeepTenantInput());
            mViewStateHolder.setKeepWarnHint(accountLoginViewState.isKeepWarnHint());
            mViewStateHolder.setKeepWaimaiHint(accountLoginViewState.isKeepWaimaiHint());
        }
        return this;
    }

    public AccountLoginFragment onCreatePresenterHook(AccountLoginContract.Presenter presenter) {
        // Must be set before onViewCreated for createPresenter to keep it instead of building the
        // default presenter.
        mPresenter = presenter;
        return this;
    }


    protected AccountLoginContract.Presenter createPresenter() {
        // Lazily creates the default presenter with the shared scheduler provider, so repeated
        // calls return the same instance.
        if (mPresenter == null) {
            mPresenter = new AccountLoginPresenter(this, SchedulerProvider.getInstance());
        }
        return mPresenter;
    }

    @SuppressWarnings("CheckResult")
    private void initEvent() {
        final Observable<CharSequence> usernameTextChange = RxTextView.textChanges(mTvUsername);
        final Observable<CharSequence> passwordTextChange = RxTextView.textChanges(mTvPassword);

        final Observable<Boolean> usernameFocusChange = RxView.focusChanges(mTvUsername);
        final Observable<Boolean> passwordFocusChange = RxView.focusChanges(mTvPassword);
        // Each clear button's visibility follows its field's text and focus, and clicking it
        // empties that field.
        ObservableUtil.handleClearBtn(mIvClearUsername, usernameTextChange, usernameFocusChange);
        ObservableUtil.handleClearBtn(mIvClearPassword, passwordTextChange, passwordFocusChange);
        ObservableUtil.handleClearBtnClick(mIvClearUsername, mTvUsername);
        ObservableUtil.handleClearBtnClick(mIvClearPassword, mTvPassword);
        //密码输入框
        mTvPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Enter key-down fires the login button's click, feeding the same click stream as
                // a tap; returning false lets the key continue to default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    mAccountLoginBtn.performClick();
                }
                return false;
            }
        });
        // Stays null unless tenant input is kept; then the tenant field joins neither the
        // login-info list nor the filled-flags list.
        Observable<CharSequence> tenantTextChange = null;
        if (mViewStateHolder.isKeepTenantInput()) {
            tenantTextChange = RxTextView.textChanges(mTvTenant);

            final Observable<Boolean> tenantFocusChange = RxView.focusChanges(mTvTenant);

            ObservableUtil.handleClearBtnClick(mIvClearTenant, mTvTenant);
            ObservableUtil.handleClearBtn(mIvClearTenant, tenantTextChange, tenantFocusChange);
        }

        // 设置弹出框的值
        if (mAccountHistoryList != null && mAccountHistoryList.size() > 0) {
            // Wired only when history exists at setup. Each arrow click re-reads history from
            // storage, so accounts saved since then also appear.
            mPopupListWindowManager.initDefaultPopListWindow(mVGUsername, PopupListAdapter.transform(mAccountHistoryList, false));
            RxView.clicks(mIvLoginHistoryArrow)
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            mPopupListWindowManager.updatePopListData(PopupListAdapter.transform(BizPersistUtil.getHistoryList(getActivity()), false));
                            mPopupListWindowManager.showListPopupWindow();
                        }
                    });
        }

        // Adding tenant, username, then password fixes the index positions the mapper below reads.
        List<Observable<CharSequence>> observables = new ArrayList<>();
        if (tenantTextChange != null) {
            observables.add(tenantTextChange);
        }
        observables.add(usernameTextChange);
        observables.add(passwordTextChange);

        final Observable<AccountLoginInfo> loginInfoObservable = Observable.combineLatest(
                observables,
                values -> {
                    // Example: with tenant kept, values are [tenant, login, password], length 3,
                    // and partKey comes from the tenant field. With two values in ERP mode,
                    // partKey is the stored bound tenant id. Otherwise partType is 0 and partKey
                    // is "0".
                    AccountLoginInfo user = new AccountLoginInfo();
                    if (values.length == TEXT_INPUT_NUMBER) {
                        user.setPartKey(values[0].toString());
                        user.setLogin(values[1].toString());
                        user.setPassword(values[2].toString());
                        user.setPartType(AccountGlobal.INSTANCE.getAccountParams().getPartType());
                    } else if (AccountGlobal.INSTANCE.isERP()) {
                        user.setPartKey(BizPersistUtil.getBoundTenantId(EPassportSDK.getInstance().getContext()));
                        user.setLogin(values[0].toString());
                        user.setPassword(values[1].toString());
                        user.setPartType(AccountGlobal.INSTANCE.getAccountParams().getPartType());
                    } else {
                        user.setLogin(values[0].toString());
                        user.setPassword(values[1].toString());
                        user.setPartType(0);
                        user.setPartKey("0");
                    }
                    return user;
                }
        );

        // Each tap reads the toggle's new checked state, then switches the password field between
        // visible and masked text.
        RxView.clicks(mTBPwdEye)
                .map(aVoid -> mTBPwdEye.isChecked())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isChecked) {
                        // The plugin hook is told before the input type changes.
                        EpassportPlugins.getInstance().getEpassportAccountLoginHook().onPasswordEyeClick(getActivity());
                        if (isChecked) {
                            mTvPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        } else {
                            mTvPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }
                        Editable editable = mTvPassword.getText(); // 密码输入框内容
                        // Puts the cursor back at the end of the text after the input type
                        // changes; skipped for empty text.
                        if (!TextUtils.isEmpty(editable)) {
                            Selection.setSelection(editable, editable.length());
                        }
                    }
                });

        List<Observable<Boolean>> filledFlags = new ArrayList<>();
        if (mViewStateHolder.isKeepTenantInput()) {
            // Each flag is true when its field is non-empty. The tenant flag is included only when
            // tenant input is kept, matching the streams used for login info.
            filledFlags.add(tenantTextChange.map(new Func1<CharSequence, Boolean>() {
                @Override
                public Boolean call(CharSequence charSequence) {
                    return !TextUtils.isEmpty(charSequence);
                }
            }));
        }
        filledFlags.add(usernameTextChange.map(
                new Func1<CharSequence, Boolean>() {
                    @Override
                    public Boolean call(CharSequence charSequence) {
                        return !TextUtils.isEmpty(charSequence);
                    }
                }
        ));
        filledFlags.add(passwordTextChange.map(
                new Func1<CharSequence, Boolean>() {
                    @Override
                    public Boolean call(CharSequence charSequence) {
                        return !TextUtils.isEmpty(charSequence);
                    }
                })
        );

        // combineLatest emits once every included stream has a value, and RxTextView emits the
        // current text on subscription. So the button state is set right away and is true only
        // when no included field is empty.
        final Observable<Boolean> enableLoginBtn = Observable.combineLatest(
                filledFlags,
                new FuncN<Boolean>() {
                    @Override
                    public Boolean call(Object... args) {
                        for (Object e : args) {
                            if (!(boolean) e) {
                                return false;
                            }
                        }
                        return true;
                    }
                });
        enableLoginBtn.subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                mAccountLoginBtn.setEnabled(aBoolean);
            }
        });

        // Each click takes the latest AccountLoginInfo built from the fields; the filter then
        // checks for empty fields again so empty credentials never reach the listener or
        // presenter.
        RxView.clicks(mAccountLoginBtn).share()
                .withLatestFrom(loginInfoObservable, new Func2<Void, AccountLoginInfo, AccountLoginInfo>() {
                    @Override
                    public AccountLoginInfo call(Void aVoid, AccountLoginInfo user) {
                        return user;
                    }
                })
                .filter(user -> {
                    if (mViewStateHolder.isKeepTenantInput()) {
                        // Example: tenant kept with partKey "", login "abc", password "x" is
                        // dropped; without tenant input the same values pass, because only login
                        // and password are checked.
                        return !TextUtils.isEmpty(user.getPartKey()) && !TextUtils.isEmpty(user.getLogin()) && !TextUtils.isEmpty(user.getPassword());
                    } else {
                        return !TextUtils.isEmpty(user.getLogin()) && !TextUtils.isEmpty(user.getPassword());
                    }
                })
                .subscribe(user -> {
                    // Hides the keyboard before submitting.
                    AccountUtils.hideSoftInput(getActivity(), mTvPassword);

                    // Remember flag is 1 when the keep-password checkbox is checked, else 0.
                    user.setRememberPwd(AccountLoginFragment.this.isChecked() ? 1 : 0);
                    StatUtil.onClick("40629608", "c_zh5uep1k", "b_6ciybp5j");
                    // A caller-supplied listener takes over the submit entirely, so the presenter
                    // is not called in that case.
                    if (mLoginBtnClickListener != null) {
                        mLoginBtnClickListener.onAccountLoginClick(user);
                    } else {
                        mPresenter.doLoginWithAccount(user);
                    }
                });

        // Clicks on the warning text call forgetAccOrPwd.
        RxView.clicks(mAccountLoginWarningTv).subscribe(aVoid -> forgetAccOrPwd());

        // 记住密码
        if (BizThemeManager.THEME.isShowKeepPwd() && mVGKeepPwd != null) {
            // Tapping anywhere on the keep-password row toggles the checkbox; wired only when the
            // theme shows that row and the layout has it.
            RxView.clicks(mVGKeepPwd).subscribe(aVoid -> mBizCheckBox.toggle());
        }
        initEditEvent();

        // The hook receives the login button after all its listeners are attached.
        EpassportPlugins.getInstance().getEpassportAccountLoginHook().onPerformClick(mAccountLoginBtn);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the presenter's work when the fragment pauses.
        mPresenter.unSubscribe();
    }

    private void initPopupListWindowManager() {
        // Popup callbacks flip the arrow icon up while the list shows and down when it is
        // dismissed.
        mPopupListWindowManager = new PopupListWindowManager<PopupListAdapter.ItemModel>(getActivity());
        mPopupListWindowManager.setPopWindowListener(new PopupListWindowManager.PopWindowListener() {
            @Override
            public void onShowing() {
                mIvLoginHistoryArrow.setImageResource(R.drawable.epassport_ic_arrow_up);
            }

            @Override
            public void onItemClick(PopupListAdapter.ItemModel itemData) {
                // A chosen history item fills the username and puts the cursor at its end.
                mTvUsername.setText(itemData.getText());
                mTvUsername.setSelection(itemData.getText().length());
                // A non-empty account also loads its saved password, if passwords are kept.
                if (!TextUtils.isEmpty(itemData.getText())) {
                    mViewStateHolder.displayPassword(itemData.getText());
                }
            }

            @Override
            public void onDismiss() {
                mIvLoginHistoryArrow.setImageResource(R.drawable.epassport_ic_arrow_down);
            }
        });
    }

    private void initView(View view) {
        // The header divider shows only when tenant input is kept.
        view.findViewById(R.id.biz_account_header_driver).setVisibility(mViewStateHolder.keepTenantInput ? View.VISIBLE : View.GONE);
        mVGUsername = (ViewGroup) view.findViewById(R.id.biz_container_username);
        mVGPassword = (ViewGroup) view.findViewById(R.id.biz_container_pwd);

        mIvLoginHistoryArrow = (ImageView) view.findViewById(R.id.biz_iv_login_history_arrow);
        mAccountHistoryList = BizPersistUtil.getHistoryList(getActivity());
        // The history arrow shows only in behavior 0 and only when stored history was returned.
        if (mAccountHistoryList != null && mBehavior == 0) {
            mIvLoginHistoryArrow.setVisibility(View.VISIBLE);
        } else {
            mIvLoginHistoryArrow.setVisibility(View.GONE);
        }

        mTvTenantLeft = (TextView) view.findViewById(R.id.biz_tv_tenant_left);
        mTvUsernameLeft = (TextView) view.findViewById(R.id.biz_tv_username_left);
        mTvPasswordLeft = (TextView) view.findViewById(R.id.biz_tv_password_left);

        mTvTenant = (AutoCompleteTextView) view.findViewById(R.id.biz_tv_tenant);
        // Prefills the tenant field with the last stored tenant id, if one exists.
        String tenantId = BizPersistUtil.getLastTenantId(getContext());
        if (!TextUtils.isEmpty(tenantId)) {
            mTvTenant.setText(tenantId);
        }
        mTvUsername = (AutoCompleteTextView) view.findViewById(R.id.biz_tv_username);
        mTvPassword = (AutoCompleteTextView) view.findViewById(R.id.biz_tv_password);

        mIvClearTenant = (ImageView) view.findViewById(R.id.biz_iv_clear_tenant);
        mIvClearUsername = (ImageView) view.findViewById(R.id.biz_iv_clear_username);
        mIvClearPassword = (ImageView) view.findViewById(R.id.biz_iv_clear_password);
        mTvTenant.setContentDescription(getString(R.string.epassport_tenant_content_description));
        mTvUsername.setContentDescription(getString(R.string.epassport_user_content_description));
        mTvPassword.setContentDescription(getString(R.string.epassport_password_content_description));
        mTBPwdEye = (ToggleButton) view.findViewById(R.id.biz_tb_password_eye);

        mAccountLoginBtn = (Button) view.findViewById(R.id.biz_login_btn_account);

        // A null button text from the arguments falls back to the default account-login string.
        mAccountLoginBtn.setText(mLoginBtnTxt != null ? mLoginBtnTxt : getString(R.string.epassport_account_login));
        mAccountLoginBtn.setBackgroundResource(BizThemeManager.THEME.getBtnDrawable());
        mAccountLoginWarningTv = (TextView) view.findViewById(R.id.biz_account_login_warning_tv);
        mWaimaiSignUpTv = (TextView) view.findViewById(R.id.biz_waimai_sign_up_tv);
        mWaimaiSignUpIcon = (ImageView) view.findViewById(R.id.biz_waimai_icon);
        mWaimaiSignUpTv.setTextColor(ContextCompat.getColor(getContext(), BizThemeManager.THEME.getThemeColor()));

        // Called before the warning's colour and visibility are set; it may replace the warning's
        // layout params.
        initBottomWarning(mAccountLoginWarningTv);

        mAccountLoginWarningTv.setTextColor(ContextCompat.getColor(getContext(), BizThemeManager.THEME.getThemeColor()));
        // Must follow the warning-text lookup, since the holder sets that view's visibility. It
        // also assigns mVGKeepPwd and mBizCheckBox, which initEvent and the prefill use
        // afterwards.
        mViewStateHolder.onCreateViewStateHolder(view);

        initEditCreatedHook(mTvTenant, mTvUsername, mTvPassword);
    }

    private void initBottomWarning(TextView mAccountLoginWarningTv) {
        // With the sign-up hint shown in behavior 0, the sign-up text and icon appear and the
        // warning text moves to the parent's right edge. Its existing layout params are copied,
        // with a 16dp right margin added.
        if (mViewStateHolder.isKeepWaimaiHint() && mBehavior == 0) {
            mWaimaiSignUpTv.setVisibility(View.VISIBLE);
            mWaimaiSignUpIcon.setVisibility(View.VISIBLE);
            mWaimaiSignUpTv.setOnClickListener(view -> EpassportPlugins.getInstance().getEpassportAccountLoginHook().onWaimaiSignUpClickHook(getActivity()));
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(mAccountLoginWarningTv.getLayoutParams());
            rlp.rightMargin = dip2Px(16f);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mAccountLoginWarningTv.setLayoutParams(rlp);
        } else {
            mWaimaiSignUpTv.setVisibility(View.GONE);
            mWaimaiSignUpIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Converts dp to pixels and rounds to nearest. Example: 16dp at density 2.0 gives 16*2+0.5 =
     * 32.5, cast to 32; at density 1.5 it gives 24.5, cast to 24.
     */
    private int dip2Px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @SuppressWarnings("CheckResult")
    private void initUserPasswordData() {
        // No history means nothing to prefill.
        if (mAccountHistoryList == null || mAccountHistoryList.isEmpty()) {
            return;
        }
        // The first history entry is used as the prefilled account.
        String account = mAccountHistoryList.get(0);
        mTvUsername.setText(account);
        // Its saved password is filled only when passwords are kept.
        if (mViewStateHolder.isKeepPassword()) {
            mViewStateHolder.displayPassword(account);
        }
    }

    private void initEyeCheckState() {
        // Shows the password in clear text from the start only when the hook asks for it and the
        // field is still empty after the prefill.
        if (EpassportPlugins.getInstance().getEpassportAccountLoginHook().onShowInputingPassword()) {
            if (TextUtils.isEmpty(mTvPassword.getText().toString())) {
                mTBPwdEye.setChecked(true);
                mTvPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
        }
    }

    private void initEditTextEvent() {
        mTvTenant.setOnClickListener(view ->
                EpassportPlugins.getInstance().getEpassportAccountLoginHook().onEditTextClick(getActivity(), (EditText) view)
        );

        mTvUsername.setOnClickListener(view ->
                EpassportPlugins.getInstance().getEpassportAccountLoginHook().onEditTextClick(getActivity(), (EditText) view)
        );

        mTvPassword.setOnClickListener(view ->
                EpassportPlugins.getInstance().getEpassportAccountLoginHook().onEditTextClick(getActivity(), (EditText) view)
        );
    }

    public void saveAccountInfo(User user) {
        // Stores the user and puts their login into the history list that later prefills the
        // username and feeds the popup.
        BizPersistUtil.saveAccountInfo(getContext(), user);
        BizPersistUtil.saveAccountToHistory(getContext(), user.getLogin());
    }

    public void startSmsVerifyActivity(String username, String password, String mMaskMobile, String partKey) {
        // Passes the credentials and masked mobile to the SMS verification screen, then finishes
        // the host activity.
        Intent intent = new Intent(getContext(), SmsVerifyActivity.class);
        intent.putExtra("login", username);
        intent.putExtra("password", password);
        intent.putExtra("maskmobile", mMaskMobile);
        intent.putExtra("partKey", partKey);
        startActivity(intent);
        getActivity().finish();
    }

    public void startSmsVerifyActivity(String username, String password, String mMaskMobile, String partKey, String bgSource, String partType) {
        // Also passes part type, background source and behavior mark. The host activity is
        // finished only in behavior 0; other modes leave it running beneath the verification
        // screen.
        Intent intent = new Intent(getContext(), SmsVerifyActivity.class);
        intent.putExtra("login", username);
        intent.putExtra("password", password);
        intent.putExtra("maskmobile", mMaskMobile);
        intent.putExtra("partKey", partKey);
        intent.putExtra("partType", partType);
        intent.putExtra("mBgSource", bgSource);
        intent.putExtra("behavior", mBehavior);
        startActivity(intent);
        if (mBehavior == 0) {
            getActivity().finish();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void uploadErrorEnvelope(ErrorEnvelope e) {

    }

    /**
     * Holds the optional-UI flags and applies them to the views; its methods read and write the
     * outer fragment's fields.
     */
    private final class ViewStateHolder {
        /**
         * Each flag starts from the current theme and can be overridden through
         * onCreateViewStateHook.
         */
        private boolean keepPassword = BizThemeManager.THEME.isShowKeepPwd();
        private boolean keepTenantInput = BizThemeManager.THEME.isShowTenant();
        private boolean keepWarnHint = BizThemeManager.THEME.isShowLoginWarningTxt();
        private boolean keepWaimaiHint = BizThemeManager.THEME.isShowWaimaiSignUpTxt();

        public boolean isKeepWaimaiHint() {
            return keepWaimaiHint;
        }

        public void setKeepWaimaiHint(boolean keepWaimaiHint) {
            this.keepWaimaiHint = keepWaimaiHint;
        }

        public boolean isKeepWarnHint() {
            return keepWarnHint;
        }

        void setKeepWarnHint(boolean keepWarnHint) {
            this.keepWarnHint = keepWarnHint;
        }

        boolean isKeepPassword() {
            return keepPassword;
        }

        void setKeepPassword(boolean keepPassword) {
            this.keepPassword = keepPassword;
        }

        boolean isKeepTenantInput() {
            return keepTenantInput;
        }

        void setKeepTenantInput(boolean keepTenantInput) {
            this.keepTenantInput = keepTenantInput;
        }

        void onCreateViewStateHolder(View view) {
            // View references are assigned first, because the visibility calls below use them.
            initView(view);
            mVGKeepPwd.setVisibility(keepPassword ? View.VISIBLE : View.GONE);
            mVGTenant.setVisibility(keepTenantInput ? View.VISIBLE : View.GONE);
            mAccountLoginWarningTv.setVisibility(keepWarnHint ? View.VISIBLE : View.GONE);
        }

        private void initView(View view) {
            mVGTenant = (ViewGroup) view.findViewById(R.id.biz_container_tenant);
            mVGKeepPwd = (ViewGroup) view.findViewById(R.id.biz_container_keep_pwd);
            mBizCheckBox = (PassportCheckBox) view.findViewById(R.id.biz_checkbox);
            // The hint view is looked up and coloured only when keeping passwords; otherwise
            // mKeepPwdHint stays unassigned.
            if (keepPassword) {
                mKeepPwdHint = (TextView) view.findViewById(R.id.biz_tv_keep_pwd_hint);
                mKeepPwdHint.setTextColor(ContextCompat.getColor(getContext(), BizThemeManager.THEME.getKeepPwdHintColor()));
            }
        }

        private void displayPassword(String account) {
            // Does nothing when passwords aren't kept, leaving the password field and checkbox as
            // they are.
            if (!keepPassword) {
                return;
            }
            AccountSavingInfo user = BizPersistUtil.getPasswordOfUser(
                    getContext(), account);
            String password = "";
            // Example: a saved entry with rememberPwd 0, or no entry at all, leaves password "",
            // which clears the field and unchecks the box. A non-zero flag with a stored password
            // fills it and checks the box.
            if (user != null && user.getRememberPwd() != 0) {
                password = TextUtils.isEmpty(user.getPassword()) ? "" : user.getPassword();
            }
            mTvPassword.setText(password);
            mBizCheckBox.setChecked(!TextUtils.isEmpty(password));
        }

        public void savePasswordInfo(AccountLoginInfo user) {
            // Saves the account and password to history only when keeping passwords is enabled.
            if (keepPassword) {
                BizPersistUtil.saveAccountAndPwdToHistory(getContext(), user);
            }
        }
    }

}

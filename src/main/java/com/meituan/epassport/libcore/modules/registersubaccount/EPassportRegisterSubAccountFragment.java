/*
 * Collects a sub-account's login, password, password confirmation, mobile number with country
 * calling code, and nickname, then submits them through a presenter created in onCreate. The
 * register button stays disabled until all five text fields are non-empty. A tap runs local checks
 * in a fixed order and, if they pass, asks the presenter to sign up. The country code comes from a
 * popup list and is kept in mInterCode, which the popup listener updates. The presenter answers
 * through onRegisterSubAccSuccess or onRegisterSubAccFailed, each of which first lets a plugin
 * hook take over, and lifecycle events are forwarded to the presenter.
 */
package com.meituan.epassport.libcore.modules.registersubaccount;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.constants.BizConstants;
import com.meituan.epassport.core.error.PassportErrorHandler;
import com.meituan.epassport.base.utils.ViewUtils;
import com.meituan.epassport.core.view.business.SimpleActionBar;
import com.meituan.epassport.libcore.network.bean.SubAccountBean;
import com.meituan.epassport.plugins.callbacks.EpassportPlugins;
import com.meituan.epassport.base.utils.EpassportPrint;
import com.meituan.epassport.base.utils.LifecycleUtils;
import com.meituan.epassport.base.utils.RegularUtils;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.widgets.popupListWindow.PopupListAdapter;
import com.meituan.epassport.widgets.popupListWindow.PopupListWindowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;

/**
 * Description: 注册子账号
 */

@SuppressWarnings("ConstantConditions")
public class EPassportRegisterSubAccountFragment extends BaseFragment implements IEPassportRegisterSubAccountView {

    private EditText mLoginTv;
    private EditText mPasswordTv;
    private EditText mConfirmPasswordTv;
    private EditText mMobileTv;
    private EditText mNickNameTv;
    private Button mRegisterBtn;
    private SimpleActionBar mActionBar;
    private EPassportRegisterSubAccountPresenter mRegisterSubAccountPresenter;
    /**
     * Starts at the configured default and is then overwritten by initInterCodePop with the
     * popup's selected-or-default entry, and again by each popup pick; doRegister sends whatever
     * it holds at that moment.
     */
    private int mInterCode = BizConstants.getDefaultInterCode();
    /**
     * Created lazily on the first initInterCodePop; it stays null if the activity was already
     * finishing, and in that case showInterCodePop does nothing.
     */
    private PopupListWindowManager mPopupListWindowManager;
    private TextView mInterCodeTv;
    private ImageView mInterCodeArrowIv;


    public static EPassportRegisterSubAccountFragment instance() {
        return new EPassportRegisterSubAccountFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is made here, before the view exists, so it lives for the whole fragment
        // and is torn down in onDestroy.
        mRegisterSubAccountPresenter = new EPassportRegisterSubAccountPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_register_sub_account, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoginTv = (EditText) view.findViewById(R.id.login_et);
        mPasswordTv = (EditText) view.findViewById(R.id.password_et);
        mConfirmPasswordTv = (EditText) view.findViewById(R.id.confirm_password_et);
        mMobileTv = (EditText) view.findViewById(R.id.mobile_et);
        mNickNameTv = (EditText) view.findViewById(R.id.nickname_et);
        mRegisterBtn = (Button) view.findViewById(R.id.register_btn);
        mInterCodeArrowIv = (ImageView) view.findViewById(R.id.international_code_arrow);
        mInterCodeTv = (TextView) view.findViewById(R.id.international_code_tv);

        // The popup is set up before the click handler below can show it, and it is anchored to
        // the mobile row rather than to the code selector itself.
        initInterCodePop(view.findViewById(R.id.mobile_container));
        // throttleFirst passes the first click and drops any further clicks for one second, so a
        // double tap neither reopens the popup nor submits twice.
        RxView.clicks(view.findViewById(R.id.international_code_container))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe((Void v) -> showInterCodePop());

        RxView.clicks(mRegisterBtn).throttleFirst(1, TimeUnit.SECONDS).subscribe((Void v) -> {
            doRegister();
        });

        mActionBar = (SimpleActionBar) view.findViewById(R.id.action_bar);

        // The back arrow finishes the host activity unless that activity is already finishing.
        mActionBar.setLeftImage(clickedView -> {
            if (!LifecycleUtils.isActivityFinish(getActivity())) {
                getActivity().finish();
            }
        });

        initEditPattern();
    }


    private void initEditPattern() {
        List<Observable<CharSequence>> observables = new ArrayList<>();
        observables.add(RxTextView.textChanges(mLoginTv));
        observables.add(RxTextView.textChanges(mPasswordTv));
        observables.add(RxTextView.textChanges(mConfirmPasswordTv));
        observables.add(RxTextView.textChanges(mMobileTv));
        observables.add(RxTextView.textChanges(mNickNameTv));


        // RxBinding's textChanges emits the current text on subscription, so combineLatest fires
        // at once and then on every edit. The result is true only when every field holds at least
        // one character; for example, four filled fields with an empty nickname yield false.
        Observable.combineLatest(observables, args -> {
            for (Object arg : args) {
                if (arg instanceof CharSequence) {
                    if (TextUtils.isEmpty((CharSequence) arg)) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
            return true;
        }).subscribe(aBoolean -> {
                EpassportPrint.d("enable", "is enable:" + aBoolean);
                mRegisterBtn.setEnabled(aBoolean);
            }
        );
    }

    /**
     * Fields are read again after validation, so the values sent are the ones checkParams just
     * saw; the nickname is only required to be non-empty, through the button state.
     */
    private void doRegister() {
        if (checkParams()) {
            mRegisterSubAccountPresenter.signUpSubAccount(getLogin(), getPassword(), getInterCode(), getMobile(), getNickName());
        }
    }

    /**
     * Checks stop at the first failure, which shows one toast, in this order: empty login, login
     * format, password format, password and confirmation mismatch, then mobile format. The country
     * code and nickname are not checked here.
     */
    private boolean checkParams() {
        if (TextUtils.isEmpty(getLogin())) {
            showToast(R.string.epassport_login_can_not_be_null);
            return false;
        }

        if (!RegularUtils.isUsername(getLogin())) {
            showToast(R.string.epassport_username_rule);
            return false;
        }

        if (!RegularUtils.isPassword(getPassword())) {
            showToast(R.string.epassport_password_rule);
            return false;
        }

        if (!TextUtils.equals(getPassword(), getConfirmPassword())) {
            showToast(R.string.epassport_confirm_password_not_same);
            return false;
        }

        if (!RegularUtils.isMobileSimple(getMobile())) {
            showToast(R.string.epassport_mobile_illegle);
            return false;
        }

        return true;
    }

    private void showInterCodePop() {
        if (mPopupListWindowManager != null) {
            mPopupListWindowManager.showListPopupWindow(true);
        }
    }

    private void initInterCodePop(View showRelativeView) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        if (mPopupListWindowManager == null) {
            mPopupListWindowManager = new PopupListWindowManager<Integer>(getActivity());
        }

        mPopupListWindowManager.setPopWindowListener(new PopupListWindowManager.PopWindowListener<Integer>() {
            @Override
            public void onShowing() {
                // The arrow points up while the list is open and is reset to down in onDismiss.
                mInterCodeArrowIv.setImageResource(R.drawable.epassport_ic_arrow_up);
            }

            @Override
            public void onItemClick(PopupListAdapter.ItemModel<Integer> itemModel) {
                // A pick with no value leaves both the label and mInterCode unchanged.
                if (itemModel == null || itemModel.getValue() == null) {
                    return;
                }
                // The label and the stored code are updated together; a value of 86 displays as
                // "+86".
                mInterCodeTv.setText(String.format(Locale.getDefault(), "+%d", itemModel.getValue()));
                mInterCode = itemModel.getValue();
            }

            @Override
            public void onDismiss() {
                mInterCodeArrowIv.setImageResource(R.drawable.epassport_ic_arrow_down);
            }
        });

        // initSelf runs before getSelectedOrDefault, so the initial label and mInterCode are taken
        // from the list just loaded.
        mPopupListWindowManager.initSelf(showRelativeView, BizConstants.COUNTRY_INTER_CODE_LIST, R.layout.epassport_poplist_item);
        mInterCodeTv.setText(BizConstants.toNumberStr(mPopupListWindowManager.getSelectedOrDefault()));
        mInterCode = BizConstants.toNumberInt(mPopupListWindowManager.getSelectedOrDefault());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribing here drops any request still in flight, so no result reaches a destroyed
        // view.
        mRegisterSubAccountPresenter.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        mRegisterSubAccountPresenter.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        mRegisterSubAccountPresenter.onPause();
    }

    private String getLogin() {
        return ViewUtils.getText(mLoginTv);
    }

    private String getPassword() {
        return ViewUtils.getText(mPasswordTv);
    }

    private String getConfirmPassword() {
        return ViewUtils.getText(mConfirmPasswordTv);
    }

    private String getMobile() {
        return ViewUtils.getText(mMobileTv);
    }

    private String getNickName() {
        return ViewUtils.getText(mNickNameTv);
    }

    private int getInterCode() {
        return mInterCode;
    }

    @Override
    public void onRegisterSubAccSuccess(SubAccountBean subAccountBean) {
        // Results that arrive after the activity has started finishing are ignored.
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }

        // A hook returning true takes over the outcome; only when it returns false does the
        // fragment show the success toast and close the activity.
        if (!EpassportPlugins.getInstance().getEPassportSubAccRegisterHookV2()
                .onRegisterSubAccSuccess(getFragmentActivity(), subAccountBean)) {

            showToast(StringUtils.getString(R.string.epassport_sub_account_register_success));
            getActivity().finish();
        }

    }

    @Override
    public void onRegisterSubAccFailed(Throwable error) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }

        // The raw error is mapped to an EpassportException. Unless the hook takes over, a toast
        // appears only when that exception exists and is marked for display.
        EpassportException exception = PassportErrorHandler.singleInstance().caughtException(error);
        if (!EpassportPlugins.getInstance().getEPassportSubAccRegisterHookV2().onRegisterSubAccFailed(getActivity(), exception)) {

            if (exception != null && exception.isShow()) {
                showToast(exception.getShowMessage());
            }
        }
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    @Override
    public void showLoading() {
        showProgress(true);
    }

    @Override
    public void hideLoading() {
        showProgress(false);
    }
}

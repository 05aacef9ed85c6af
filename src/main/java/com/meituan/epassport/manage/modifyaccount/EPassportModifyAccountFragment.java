/*
 * Shows the account-rename screen and acts as the view half of a presenter pair. On view creation
 * it sets localized texts, asks the presenter for the current account and wires the complete
 * button. Once the new name passes local checks, the button sends it to the presenter. The
 * presenter calls back into the view-interface methods with loading state and results, and each
 * result callback first checks that the activity is not finishing. A plugin hook can take over
 * success or failure before the default toasts, and lifecycle events are forwarded so the
 * presenter can cancel pending requests.
 */
package com.meituan.epassport.manage.modifyaccount;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.error.EpassportException;
import com.meituan.epassport.base.error.PassportErrorHandler;
import com.meituan.epassport.base.ui.SimpleActionBar;
import com.meituan.epassport.base.utils.EpassportTextUtils;
import com.meituan.epassport.base.utils.LifecycleUtils;
import com.meituan.epassport.base.utils.RegularUtils;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.base.utils.ViewUtils;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.forgot.model.BizInfoResult;
import com.meituan.epassport.manage.plugins.EPassportManagerPlugins;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class EPassportModifyAccountFragment extends BaseFragment implements IEPassportModifyAccountView {
    /**
     * Created in onCreate, before onViewCreated uses it, and kept for the fragment's whole
     * lifetime.
     */
    private EPassportModifyAccountPresenter mModifyAccountPresenter;
    private EditText mNewAccountEt;
    /**
     * Filled with the masked current login once the presenter's account request succeeds.
     */
    private TextView mOriginalAccountTv;

    public static EPassportModifyAccountFragment instance() {
        return new EPassportModifyAccountFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mModifyAccountPresenter = new EPassportModifyAccountPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_change_account, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SimpleActionBar simpleActionBar = view.findViewById(R.id.action_bar);
        // Each visible text comes from getI18nText with a key, plus the bundled string resource as
        // the fallback.
        simpleActionBar.setTitle(EpassportTextUtils.getI18nText("ep_sdk_modify_account", StringUtils.getString(R.string.epassport_change_account)));
        simpleActionBar.showLeftImage();
        mOriginalAccountTv = view.findViewById(R.id.origin_account);
        mNewAccountEt = view.findViewById(R.id.user_account);
        mNewAccountEt.setHint(EpassportTextUtils.getI18nText("ep_sdk_number_digits_letters_or_underscores", StringUtils.getString(R.string.epassport_change_account_hint)));
        ((TextView)view.findViewById(R.id.tips)).setText(EpassportTextUtils.getI18nText("ep_sdk_do_not_modify_username_to_phone_number", "请勿将用户名修改为手机号"));
        Button completeButton = view.findViewById(R.id.complete_button);
        completeButton.setText(EpassportTextUtils.getI18nText("ep_sdk_complete", StringUtils.getString(R.string.epassport_complete)));
        ((TextView)view.findViewById(R.id.tv_bottom_text)).setText(EpassportTextUtils.getI18nText("ep_sdk_inform_all_users_of_the_modified_account", StringUtils.getString(R.string.epassport_please_notify_all_users_after_account_changed)));
        // Starts the current-account request; its result arrives later in
        // onGetCurrentAccountSuccess or onGetCurrentAccountFailed.
        mModifyAccountPresenter.getAccountInfo();
        completeButton.setOnClickListener(v -> changeAccount());
        // throttleFirst lets the first tap through and drops further taps for one second, so a
        // quick double tap sends a single rename request.
        RxView.clicks(completeButton)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(aVoid -> changeAccount());
        // textChanges emits the current text on subscription, so the button starts disabled while
        // the field is empty and then toggles as the user types.
        RxTextView.textChanges(mNewAccountEt)
                .map(charSequence->(!TextUtils.isEmpty(charSequence)))
                .subscribe(completeButton::setEnabled);
    }

    /**
     * Sends the field's text to the presenter only when checkParams passes; otherwise the only
     * effect is the toast that checkParams shows.
     */
    private void changeAccount() {
        if (checkParams()) {
            mModifyAccountPresenter.changeAccount(ViewUtils.getText(mNewAccountEt));
        }
    }

    /**
     * The checks run in order: empty text gives the empty-login toast, and text failing
     * RegularUtils.isUsername gives the username-rule toast. The first failure returns false, so
     * at most one toast is shown per tap.
     */
    private boolean checkParams() {
        if (TextUtils.isEmpty(ViewUtils.getText(mNewAccountEt))) {
            showToast(EpassportTextUtils.getI18nText("ep_sdk_login_name_cannot_be_empty", StringUtils.getString(R.string.epassport_login_can_not_be_null)));
            return false;
        }
        if (!RegularUtils.isUsername(ViewUtils.getText(mNewAccountEt))) {
            showToast(EpassportTextUtils.getI18nText("ep_sdk_the_account_should_consist_of_520_letters_numbers_or_underscores_form", StringUtils.getString(R.string.epassport_username_rule)));
            return false;
        }
        return true;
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

    @Override
    public void onGetCurrentAccountSuccess(BizInfoResult data) {
        // Result callbacks can arrive after the user has left the screen, so they are skipped
        // while the activity is finishing to avoid touching a dying UI.
        if(!LifecycleUtils.isActivityFinish(getActivity())) {
            Map<String, Object> optionMap = new HashMap<>();
            // The "account" entry fills the placeholder of the localized text, and the fallback
            // formats the same masked login into the string resource.
            optionMap.put("account", data.getMaskLogin());
            mOriginalAccountTv.setText(EpassportTextUtils.getI18nText("ep_sdk_original_account_input", optionMap, String.format(StringUtils.getString(R.string.epassport_sub_edit_account_account), data.getMaskLogin())));
        }
    }

    @Override
    public void onGetCurrentAccountFailed(Throwable error) {
        if(!LifecycleUtils.isActivityFinish(getActivity())) {
            // caughtException can return null, so the null check comes before isShow; only errors
            // marked for display produce a toast.
            EpassportException exception = PassportErrorHandler.singleInstance().caughtException(error);
            if (null != exception && exception.isShow()) {
                showToast(exception.getShowMessage());
            }
        }
    }

    @Override
    public void changeSuccess() {
        if(!LifecycleUtils.isActivityFinish(getActivity())) {
            // A true return means the host app has handled success itself, so no toast is shown
            // and the activity stays open. Otherwise the default is a toast, then the activity
            // closes.
            if (EPassportManagerPlugins.getEPassportModifyAccountHook().changeSuccess(getActivity())) {
                //用户业务层自己处理
            } else {
                showToast(EpassportTextUtils.getI18nText("ep_sdk_account_has_been_modified", StringUtils.getString(R.string.epassport_account_changed)));
                getActivity().finish();
            }
        }
    }

    @Override
    public void changeFailed(Throwable error) {
        if(!LifecycleUtils.isActivityFinish(getActivity())) {
            EpassportException exception = PassportErrorHandler.singleInstance().caughtException(error);
            // The hook receives the converted exception, which may be null; a true return
            // suppresses the default toast.
            if (EPassportManagerPlugins.getEPassportModifyAccountHook().changeFailed(getActivity(), exception)) {
                //用户业务层自己根据错误码处理
            } else if (null != exception && exception.isShow()) {
                showToast(exception.getShowMessage());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mModifyAccountPresenter.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the presenter cancel any in-flight account or rename request, so no callback
        // reaches this fragment after destruction.
        mModifyAccountPresenter.onDestroy();
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        mModifyAccountPresenter.onHiddenChanged(hidden);
    }
}

/*
 * Lets the logged-in user change their login name: it shows the current login, validates the new
 * one, and hands it to the presenter. The presenter reports back through showLoading, hideLoading,
 * changeSuccess and changeFailed. A plugin hook may take over the success and failure handling.
 * Pause, destroy and hidden-state changes are forwarded to the presenter, so pending requests end
 * with the fragment.
 */
package com.meituan.epassport.libcore.modules.modifyaccount;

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
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.core.error.PassportErrorHandler;
import com.meituan.epassport.base.utils.ViewUtils;
import com.meituan.epassport.core.view.business.SimpleActionBar;
import com.meituan.epassport.plugins.callbacks.EpassportPlugins;
import com.meituan.epassport.base.utils.LifecycleUtils;
import com.meituan.epassport.base.utils.RegularUtils;
import com.meituan.epassport.base.utils.StringUtils;

import java.util.concurrent.TimeUnit;

public class EPassportModifyAccountFragment extends BaseFragment implements IEPassportModifyAccountView {

    private EditText mNewAccountEt;

    private EPassportModifyAccountPresenter mModifyAccountPresenter;

    public static EPassportModifyAccountFragment instance() {
        return new EPassportModifyAccountFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is built in onCreate, before any view exists, and keeps this fragment as
        // its view for callbacks.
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
        final SimpleActionBar actionBar = (SimpleActionBar) view.findViewById(R.id.action_bar);
        // The back arrow closes the host activity unless it is already finishing.
        actionBar.setLeftImage(v -> {
            if (!LifecycleUtils.isActivityFinish(getActivity())) {
                getActivity().finish();
            }
        });

        ((TextView) view.findViewById(R.id.origin_account)).setText(
                String.format(StringUtils.getString(R.string.epassport_sub_edit_account_account),
                        EPassportSDK.getInstance().getLogin(getContext())));

        mNewAccountEt = (EditText) view.findViewById(R.id.user_account);

        Button commitBtn = (Button) view.findViewById(R.id.complete_button);
        commitBtn.setOnClickListener(v -> changeAccount());

        // Only the first click in each one-second window triggers a change, so quick double taps
        // send a single request.
        RxView
                .clicks(commitBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(click -> changeAccount());

        // Each text change maps to whether the field is non-empty, and that keeps the commit
        // button enabled only while something is typed.
        RxTextView
                .textChanges(mNewAccountEt)
                .map(s -> {
                    return !TextUtils.isEmpty(s);
                })
                .subscribe(commitBtn::setEnabled);


    }


    /**
     * The request is sent only when checkParams passes; otherwise the user sees a toast and
     * nothing is sent.
     */
    private void changeAccount() {
        if (checkParams()) {
            mModifyAccountPresenter.changeAccount(ViewUtils.getText(mNewAccountEt));
        }
    }

    /**
     * Emptiness is checked first so an empty field gets its own message, not the username-rule
     * message from RegularUtils.isUsername.
     */
    private boolean checkParams() {
        if (TextUtils.isEmpty(ViewUtils.getText(mNewAccountEt))) {
            showToast(R.string.epassport_login_can_not_be_null);
            return false;
        } else if (!RegularUtils.isUsername(ViewUtils.getText(mNewAccountEt))) {
            showToast(R.string.epassport_username_rule);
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
    public void changeSuccess() {
        // Results can arrive after the user left, so callbacks return early once the activity is
        // finishing.
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }

        // If the hook returns true it has handled the success itself; otherwise the default is a
        // toast and closing the activity.
        if (!EpassportPlugins.getInstance().getEPassportModifyAccountHookV2().changeSuccess(getActivity())) {
            showToast(R.string.epassport_account_changed);
            getActivity().finish();
        }
    }

    @Override
    public void changeFailed(Throwable throwable) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }

        // The raw throwable is converted to an EpassportException first, so the hook and the toast
        // both work with the same object.
        EpassportException exception = PassportErrorHandler.singleInstance().caughtException(throwable);
        if(EpassportPlugins.getInstance().getEPassportModifyAccountHookV2().changeFailed(getActivity(), exception)){
            return;
        }

        // A toast is shown only when the converted exception exists and is marked to be shown.
        if(exception != null && exception.isShow()) {
            showToast(exception.getShowMessage());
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
        // The presenter unsubscribes its pending requests here, so no result is delivered to a
        // destroyed fragment.
        mModifyAccountPresenter.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        mModifyAccountPresenter.onHiddenChanged(hidden);
    }
}

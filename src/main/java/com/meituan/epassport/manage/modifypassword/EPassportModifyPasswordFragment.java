/*
 * Lets the user change the login password by entering the old and the new one. Optional tip texts
 * come from the factory method or from the host activity's "first_tips" and "second_tips" extras.
 * They are shown above the form and passed on to the forgot-password screen. Once checkParams
 * passes, the presenter sends the request and reports back through onModifyPasswordSuccess or
 * onModifyPasswordFailed, and each of these first lets the plugin hook handle the result. Clicks
 * and page starts are reported to StatUtil with the merchant account id read in onViewCreated.
 */
package com.meituan.epassport.manage.modifypassword;

import android.content.Intent;
import android.os.Bundle;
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
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.meituan.epassport.base.error.EpassportException;
import com.meituan.epassport.base.error.PassportErrorHandler;
import com.meituan.epassport.base.network.model.NeedChangeModel;
import com.meituan.epassport.base.staterx.StateObservable;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.track.StatUtil;
import com.meituan.epassport.base.ui.SimpleActionBar;
import com.meituan.epassport.base.utils.LifecycleUtils;
import com.meituan.epassport.base.utils.RegularUtils;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.base.utils.ViewUtils;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.modifypassword.forgot.EPassportModifyForgotPasswordActivity;
import com.meituan.epassport.manage.plugins.EPassportManagerPlugins;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

public class EPassportModifyPasswordFragment extends BaseFragment implements IEPassportModifyPasswordView {

    private IEPassportModifyPasswordPresenter mModifyPasswordPresenter;
    private TextView mOriginalPasswordTv;
    private TextView mNewPasswordTv;
    private TextView mFirstTipsTextView;
    private TextView mSecondTipsTextView;
    private Button mCompleteBtn;
    private SimpleActionBar mSimpleActionBar;
    /**
     * Tip texts stay null unless set by instance(String, String) or by non-empty intent extras.
     */
    private String firstTips;
    private String secondTips;
    private int bizAcctId; //商户ID

    public static EPassportModifyPasswordFragment instance() {
        return new EPassportModifyPasswordFragment();
    }

    /**
     * Tips set here can still be replaced in onCreate by non-empty intent extras of the host
     * activity.
     */
    public static EPassportModifyPasswordFragment instance(String firstTips, String secondTips){
        final EPassportModifyPasswordFragment fragment = new EPassportModifyPasswordFragment();
        fragment.setFirstTips(firstTips);
        fragment.setSecondTips(secondTips);
        return fragment;
    }

    public void setFirstTips(String firstTips){
        this.firstTips = firstTips;
    }

    public void setSecondTips(String secondTips){
        this.secondTips = secondTips;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mModifyPasswordPresenter = new EPassportModifyPasswordPresenter(this);
        final Intent intent = getActivity().getIntent();
        if(intent == null){
            return;
        }
        // Extras win over tips from the factory only when they are non-empty. With instance("A",
        // "B") and an empty "first_tips" extra, firstTips stays "A", while a "second_tips" of "C"
        // replaces "B".
        final String ft = intent.getStringExtra("first_tips");
        final String st = intent.getStringExtra("second_tips");
        if (!TextUtils.isEmpty(ft)) {
            firstTips = ft;
        }
        if (!TextUtils.isEmpty(st)) {
            secondTips = st;
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_change_pwd, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set before the first onStart, which runs after onViewCreated, so the page-start event
        // already carries the id.
        bizAcctId = EPassportSdkManager.getAccount().getBizAcctId();
        mOriginalPasswordTv = view.findViewById(R.id.origin_pwd);
        mNewPasswordTv = view.findViewById(R.id.new_pwd);
        mCompleteBtn = view.findViewById(R.id.complete_button);

        // At most one change request per second; further taps within that second are ignored.
        RxView.clicks(mCompleteBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(aVoid -> doChangePassword());

        mSimpleActionBar = view.findViewById(R.id.action_bar);

        mSimpleActionBar.showLeftImage();
        mFirstTipsTextView = view.findViewById(R.id.first_tips);
        mSecondTipsTextView = view.findViewById(R.id.second_tips);

        // An empty first tip leaves whatever text the layout gives the view.
        if (!TextUtils.isEmpty(firstTips)) {
            mFirstTipsTextView.setText(firstTips);
        }

        // The second tip is hidden entirely when empty and shown only when there is text.
        if (TextUtils.isEmpty(secondTips)) {
            mSecondTipsTextView.setVisibility(View.GONE);
        } else {
            mSecondTipsTextView.setText(secondTips);
            mSecondTipsTextView.setVisibility(View.VISIBLE);
        }

        // The theme decides whether the forgot-password link is visible at all.
        view.findViewById(R.id.forgot_old_password).setVisibility(BizThemeManager.THEME.isShowForgetPasswordBtn() ? View.VISIBLE : View.GONE);

        RxView.clicks(view.findViewById(R.id.forgot_old_password))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        NeedChangeModel needChangeModel = EPassportPersistUtil.getTokenBaseModel().getNeedChange();
                        // A missing NeedChangeModel is treated the same as an account that must
                        // still bind a mobile number: only a toast is shown and no screen opens.
                        if(needChangeModel == null || needChangeModel.isNeedBindMobile()){
                            showToast("请先绑定手机号后再操作哦");
                        } else{
                            startActivity(EPassportModifyForgotPasswordActivity.
                                    buildIntent(getContext(), firstTips, secondTips));
                        }

                        // The click is reported whether or not the forgot-password screen was
                        // opened.
                        final Map<String, Object> valLab = new HashMap<>();
                        final Map<String, Object> custom = new HashMap<>();
                        custom.put("accountId", bizAcctId);
                        valLab.put("custom", custom);

                        StatUtil.onClick("42226642", "c_merchant_307vt7a7", "b_merchant_pgcoiv4d_mc", valLab);

                    }
                });

        // Hands both password fields and the complete button to StateObservable, which connects
        // the button to the fields' contents.
        StateObservable.assemble()
                .appendObservable(mOriginalPasswordTv)
                .appendObservable(mNewPasswordTv)
                .subscribe(mCompleteBtn);
    }

    private void doChangePassword() {
        if (checkParams()) {
            // The text is sent as typed; checkParams tests only emptiness and the new password's
            // rule, not whether it equals the old one.
            mModifyPasswordPresenter.changePassword(ViewUtils.getText(mOriginalPasswordTv), ViewUtils.getText(mNewPasswordTv));

            // The click event is recorded only for input that passed checkParams, after the
            // request has been started.
            final Map<String, Object> valLab = new HashMap<>();
            final Map<String, Object> custom = new HashMap<>();
            custom.put("accountId", bizAcctId);
            valLab.put("custom", custom);
            StatUtil.onClick("42226642", "c_merchant_307vt7a7", "b_merchant_lrakhn64_mc", valLab);

        }
    }

    /**
     * Checks run in order and stop at the first failure with a single toast. An empty old password
     * with the new password "abc" shows only the enter-old-password message, not the rule message.
     */
    private boolean checkParams() {
        if (TextUtils.isEmpty(ViewUtils.getText(mOriginalPasswordTv))) {
            showToast(StringUtils.getString(R.string.epassport_please_enter_origin_pwd));
            return false;
        }
        if (TextUtils.isEmpty(ViewUtils.getText(mNewPasswordTv))) {
            showToast(StringUtils.getString(R.string.epassport_please_enter_new_pwd));
            return false;
        }
        if (!RegularUtils.isPassword(ViewUtils.getText(mNewPasswordTv))) {
            showToast(R.string.epassport_password_rule);
            return false;
        }
        return true;
    }


    @Override
    public void onModifyPasswordSuccess() {
        if (!LifecycleUtils.isActivityFinish(getActivity())) {
            // A hook returning true has handled the success, so no toast is shown and the activity
            // stays open.
            if (EPassportManagerPlugins.getEPassportModifyPasswordHook().onModifyPasswordSuccess(getActivity())) {
                return;
            }
            showToast(StringUtils.getString(R.string.epassport_change_pwd_success));
            getActivity().finish();
        }
    }

    @Override
    public void onModifyPasswordFailed(Throwable e) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        // The exception may be null; the toast below is shown only when it is non-null and marked
        // isShow.
        final EpassportException ePassportException = PassportErrorHandler.singleInstance().caughtException(e);
        if(EPassportManagerPlugins.getEPassportModifyPasswordHook().onModifyPasswordFailed(getActivity(), ePassportException)){
            return;
        }
        if (null != ePassportException && ePassportException.isShow()) {
            showToast(ePassportException.getShowMessage());
        }
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        //noinspection ConstantConditions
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

    /**
     * Reports a page start each time the fragment starts, so coming back from the forgot-password
     * screen is counted again.
     */
    @Override
    public void onStart() {
        super.onStart();
        final Map<String, Object> valLab = new HashMap<>();
        final Map<String, Object> custom = new HashMap<>();
        custom.put("accountId", bizAcctId);
        valLab.put("custom", custom);
        StatUtil.onPageStart("42226642", "c_merchant_307vt7a7", valLab);
    }

    @Override
    public void onPause() {
        super.onPause();
        mModifyPasswordPresenter.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the presenter unsubscribe its pending request once the fragment is destroyed.
        mModifyPasswordPresenter.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        mModifyPasswordPresenter.onHiddenChanged(hidden);
    }
}

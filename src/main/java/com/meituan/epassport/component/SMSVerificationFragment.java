/*
 * Shows a dialog that sends an SMS verification code and passes the code the user enters to the
 * dialog listener. onCreate reads the target login and extra fields from the arguments and creates
 * the presenter, which must exist before onViewCreated wires the views. Clicking the countdown
 * button asks the presenter to send a code, and the presenter calls onPostSuccess to start the
 * countdown. The submit button sends the code to dialogListener as a map. Posting EVENT_TAG as a
 * string on the default RxBus closes any open instance.
 */
package com.meituan.epassport.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.nvnetwork.util.RxBus;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.R;
import com.meituan.epassport.core.basis.SimpleDialogFragment;
import com.meituan.epassport.core.view.CountdownButton;
import com.meituan.epassport.base.utils.ViewUtils;
import com.meituan.epassport.core.view.business.SimpleActionBar;
import com.meituan.epassport.modules.password.model.PhoneResult;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class SMSVerificationFragment extends SimpleDialogFragment<PhoneResult, Map<String, String>> {

    /**
     * Argument keys read in onCreate; a caller stores the values under these keys.
     */
    public static final String LOGIN = "login";
    public static final String PASSWORD = "password";
    public static final String PART_KEY = "partKey";
    public static final String PART_TYPE = "partType";
    public static final String BG_SOURCE = "mBgSource";
    public static final String MASK_MOBILE = "maskmobile";

    /**
     * Posting exactly this string on RxBus makes the subscription in initViewAction dismiss the
     * dialog.
     */
    public static final String EVENT_TAG =
            com.meituan.epassport.component.SMSVerificationFragment.class.getName();

    /**
     * When arguments exist, an absent key makes Bundle.getString return null, so these fields can
     * become null; the presenter skips null and empty values through TextUtils.isEmpty.
     */
    String login = "";
    String partKey = "";
    String partType = "";
    String bgSource = "";
    String maskPhone = "";

    private EditText mEditText;
    private Button mButton;
    private TextView mTextView;
    private CountdownButton mCountdownButton;
    private SimpleActionBar actionBar;
    private CompositeSubscription mSubscriptions;

    private SMSVerificationPresenter mSMSVerificationPresenter;

    @Override
    public int mode() {
        return 0;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            login = args.getString(LOGIN);
            partKey = args.getString(PART_KEY);
            partType = args.getString(PART_TYPE);
            bgSource = args.getString(BG_SOURCE);
            maskPhone = args.getString(MASK_MOBILE);
        }
        // Created here, before onViewCreated, because initViewAction adds to mSubscriptions and
        // triggers a send through the presenter.
        mSubscriptions = new CompositeSubscription();
        mSMSVerificationPresenter = new SMSVerificationPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.epassport_v2_login_verify_sms, container, false);
        root.setFocusableInTouchMode(true);
        root.requestFocus();
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCountdownButton = (CountdownButton) view.findViewById(R.id.captcha_btn);
        mEditText = (EditText) view.findViewById(R.id.captcha_edit);
        mTextView = (TextView) view.findViewById(R.id.captcha_phone);
        mButton = (Button) view.findViewById(R.id.commit_btn);
        actionBar = (SimpleActionBar) view.findViewById(R.id.action_bar);
        ViewUtils.setButtonBackground(mButton);
        ViewUtils.setApplicationBackground((ViewGroup) view.findViewById(R.id.sms_root));
        initViewAction();
    }

    private void initViewAction() {
        if (!TextUtils.isEmpty(maskPhone)) {
            mTextView.setText(String.format(getString(R.string.epassport_phone_captcha), maskPhone));
        }
        // Once the countdown finishes, the button is enabled again so the user can ask for a new
        // code.
        mCountdownButton.setCompletionListener(() -> mCountdownButton.setButtonEnabled());
        // This subscription lives until onDestroy clears mSubscriptions, so the dismiss signal
        // works for the whole fragment lifetime.
        mSubscriptions.add(RxBus.getDefault().toObserverable(String.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    if (EVENT_TAG.equals(s)) {
                        dismissAllowingStateLoss();
                    }
                }));
        // A non-empty code is sent as {sms_verify: "1", sms_code: text}; with no listener there is
        // nothing to receive it, so the dialog just closes.
        mButton.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(mEditText.getText())) {
                if (dialogListener == null) {
                    dismissAllowingStateLoss();
                    return;
                }
                final Map<String, String> data = new HashMap<>();
                data.put("sms_verify", "1");
                data.put("sms_code", mEditText.getText().toString());
                dialogListener.onChanged(data);
            } else {
                ToastUtil.show(getContext(),
                        StringUtils.getString(R.string.epassport_error_captcha_blank));
            }
        });
        actionBar.setLeftImage(view -> SMSVerificationFragment.this.dismiss());
        mCountdownButton.setOnClickListener(v -> {
            if (mSMSVerificationPresenter != null) {
                mSMSVerificationPresenter.sendSMScode(login, partKey, partType, bgSource);
            }
        });
        // The programmatic click sends the first SMS as soon as the dialog opens, without user
        // action.
        mCountdownButton.performClick();
    }

    @Override
    public void onPostFailure(EpassportException e) {

    }

    @Override
    public void onPostSuccess(PhoneResult result) {
        // The presenter calls this only when the response data has result == 1, so the countdown
        // starts only after a confirmed send.
        mCountdownButton.startTicker();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a listener the entered code could never be delivered, so the dialog closes on
        // resume.
        if (dialogListener == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels any send still in flight and hides the loading indicator; nothing resends it on
        // resume.
        mSMSVerificationPresenter.unSubscribe();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mSubscriptions.clear();
        mSMSVerificationPresenter.onDestroy();
        // With the presenter nulled, the countdown click handler's null check skips any further
        // sends.
        mSMSVerificationPresenter = null;
        dialogListener = null;
    }
}

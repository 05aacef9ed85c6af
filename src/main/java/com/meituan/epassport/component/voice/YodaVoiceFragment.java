/*
 * Shows a screen where the user logs in with a phone number and a voice verification code. The
 * static of method replaces any earlier instance on the owner's fragment manager and attaches the
 * owner that receives the result. onCreateView builds a YodaVoiceOwner and a
 * YodaVoiceLoginPresenter, and the login button packs the fields into a MobileLoginInfo for that
 * presenter. Results come back through onPostSuccess and onPostFailure, which forward them to the
 * parent owner unless the activity or the parent is gone.
 */
package com.meituan.epassport.component.voice;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.meituan.epassport.EpassportException;
import com.meituan.epassport.R;
import com.meituan.epassport.V2SdkDelegate;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.BizConstants;
import com.meituan.epassport.core.basis.SimpleDialogFragment;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.controller.extra.ParamMeasureSpec;
import com.meituan.epassport.core.view.TickerInputText;
import com.meituan.epassport.base.utils.ViewUtils;
import com.meituan.epassport.core.view.business.SimpleActionBar;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.utils.ToastUtil;

import java.util.Map;

public class YodaVoiceFragment extends SimpleDialogFragment<BizApiResponse<User>, Map<String, String>> {

    private SimpleActionBar mToolbar;

    private YodaVoiceOwner yodaVoiceOwner;

    /**
     * Receives the forwarded login result and is set only through setParentOwner, which of calls
     * before the fragment is added; if it is null when a result arrives, the fragment dismisses
     * itself.
     */
    private ViewControllerOwner<BizApiResponse<User>> parentOwner;

    protected TextView internCode;
    protected EditText verificationCode;
    protected EditText phoneNumber;
    protected Button mobileButton;
    private TickerInputText phoneNumInputView;
    private YodaVoiceLoginPresenter voiceLoginPresenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
        View view = inflater.inflate(R.layout.epassport_v2_login_voice, container, false);
        // init must run before the view is returned, since it creates the owner and presenter that
        // the click listeners and lifecycle callbacks use.
        init(view);
        ViewUtils.setApplicationBackground((ViewGroup) view.findViewById(R.id.root));
        return view;
    }

    public void setParentOwner(ViewControllerOwner<BizApiResponse<User>> parentOwner) {
        this.parentOwner = parentOwner;
    }


    /**
     * Returns false when there is no owner or its fragment manager is already destroyed, and true
     * once the add is committed; any failure in between is rethrown as EpassportException.
     */
    public static boolean of(ViewControllerOwner<BizApiResponse<User>> owner,
                             Bundle args) throws EpassportException {
        if (owner == null) {
            return false;
        }

        FragmentManager manager = owner.getOwnerFragmentManager();

        if (manager.isDestroyed()) {
            return false;
        }

        try {
            // Flushing pending transactions first lets findFragmentByTag see a fragment whose add
            // is still queued, so repeated calls do not stack copies under the same tag.
            manager.executePendingTransactions();

            YodaVoiceFragment fragment = (YodaVoiceFragment) manager.findFragmentByTag(YodaVoiceFragment.class.getSimpleName());

            if (fragment != null) {
                manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }

            fragment = YodaVoiceFragment.class.newInstance();
            fragment.setArguments(args);
            fragment.setParentOwner(owner);

            // commitAllowingStateLoss lets this run even after the host has saved its state.
            manager.beginTransaction().add(fragment, YodaVoiceFragment.class.getSimpleName()).commitAllowingStateLoss();

            return true;
        } catch (Throwable e) {
            throw new EpassportException("cannot show SMS verification fragment");
        }
    }

    private void init(View view) {
        yodaVoiceOwner = new YodaVoiceOwner(this, view);
        voiceLoginPresenter = new YodaVoiceLoginPresenter(this);
        initMobileView(view);
        initViewAction();
    }

    private void initViewAction() {
        // The back image closes the fragment only while it is attached to an activity.
        mToolbar.setLeftImage(view -> {
            if (getActivity() == null) {
                return;
            }
            dismissAllowingStateLoss();
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (yodaVoiceOwner != null) {
            yodaVoiceOwner.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (yodaVoiceOwner != null) {
            yodaVoiceOwner.onDestroy();
        }
    }


    private void initMobileView(View view) {
        mobileButton = (Button) view.findViewById(R.id.mobile_controller_btn);
        internCode = (TextView) view.findViewById(R.id.international_code);
        verificationCode = (EditText) view.findViewById(R.id.sms_code);
        phoneNumber = (EditText) view.findViewById(R.id.phone_number);
        phoneNumInputView = (TickerInputText) view.findViewById(R.id.container_phone);
        phoneNumInputView.setCountDownButtonText(R.string.epassport_retrieve_voice_code);

        mToolbar = (SimpleActionBar) view.findViewById(R.id.weak_action_bar);

        // The login mode decides whether the international-code field is shown, and produceMobile
        // checks the same condition, so a hidden field is never read.
        int res = ParamMeasureSpec.isRegionVisible(mode()) ? View.VISIBLE : View.GONE;

        internCode.setVisibility(res);

        // produceMobile runs at click time, so the request carries the field values as they are
        // when the button is pressed.
        mobileButton.setOnClickListener(v -> voiceLoginPresenter.execute(produceMobile()));
    }

    protected MobileLoginInfo produceMobile() {
        MobileLoginInfo MobileLoginInfo = new MobileLoginInfo();
        // Part type stays 0 in local-part-type modes; otherwise it comes from the global account
        // parameters.
        int partType = 0;
        if (!ParamMeasureSpec.isLocalPartType(mode())) {
            partType = AccountGlobal.INSTANCE.getAccountParams().getPartType();
        }

        // When the code field is hidden, its text is ignored and the default international code is
        // used.
        if (ParamMeasureSpec.isRegionVisible(mode())) {
            MobileLoginInfo.setInterCode(BizConstants.toNumberInt(internCode.getText().toString()));
        } else {
            MobileLoginInfo.setInterCode(BizConstants.getDefaultInterCode());
        }

        MobileLoginInfo.setSmsCode(verificationCode.getText().toString());
        MobileLoginInfo.setMobile(phoneNumber.getText().toString());
        MobileLoginInfo.setPartType(partType);
        return MobileLoginInfo;
    }

    @Override
    public void onPostSuccess(BizApiResponse<User> response) {
        if (isMayBeCrashed()) {
            return;
        }
        parentOwner.onPostSuccess(response);
    }

    @Override
    public void onPostFailure(EpassportException error) {
        if (isMayBeCrashed()) {
            return;
        }
        parentOwner.onPostFailure(error);
    }

    /**
     * Returns true when the result must be dropped. With no activity or a finishing one, it only
     * shows a retry toast; with a live activity but no parent owner, it also dismisses the
     * fragment.
     */
    private boolean isMayBeCrashed() {
        if (getActivity() == null || getActivity().isFinishing()) {
            ToastUtil.show(V2SdkDelegate.application, StringUtils.getString(R.string.epassport_login_failed_retry));
            return true;
        }
        if (parentOwner == null && !getActivity().isFinishing()) {
            dismissAllowingStateLoss();
            ToastUtil.show(V2SdkDelegate.application, StringUtils.getString(R.string.epassport_login_failed_retry));
            return true;
        }
        return false;
    }


    @Override
    public int mode() {
        return ParamMeasureSpec.produceLoginMode();
    }
}

/*
 * Collects a phone number with a country code and an SMS code for one step of the find-password
 * flow, and hands both to VerifySmsPresenter. The launch mode stored by newInstance sets the
 * presenter's mode and the page id and cid reported in onStart and onStop. A country popup fills
 * the code label, the send button asks for a code, and countDown, called through the view
 * contract, starts that button's ticker. The commit button submits the code, and onVerifySuccess
 * moves the flow on through the OnStepCallBack given to setOnStepCallBack.
 */
package com.meituan.epassport.modules.password.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.constants.BizConstants;
import com.meituan.epassport.core.view.CountdownButton;
import com.meituan.epassport.core.view.InputClearText;
import com.meituan.epassport.modules.password.FindPasswordConst;
import com.meituan.epassport.modules.password.contract.OnStepCallBack;
import com.meituan.epassport.modules.password.contract.VerifySmsContract;
import com.meituan.epassport.modules.password.presenter.VerifySmsPresenter;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.base.track.StatUtil;
import com.meituan.epassport.base.utils.LifecycleUtils;
import com.meituan.epassport.base.utils.RegularUtils;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.utils.ToastUtil;
import com.meituan.epassport.widgets.popupListWindow.PopupListAdapter;
import com.meituan.epassport.widgets.popupListWindow.PopupListWindowManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class VerifySmsFragment extends BaseFragment implements VerifySmsContract.View {

    private TextView mInterCodeTv;
    private View mMobileDivider;
    private PopupListWindowManager mListWindowManager;
    private ImageView mArrowIv;
    private InputClearText mMobileIct;
    private InputClearText mVerifyCodeIct;
    private CountdownButton mCountdownButton;
    private Button mCommitButton;
    private VerifySmsPresenter mVerifySmsPresenter;
    /**
     * Launch mode; stays 1 when the fragment has no arguments or no launch_type entry.
     */
    private int mMode = 1;
    private OnStepCallBack mOnStepCallBack;
    /**
     * Map instance handed to the presenter in onCreate; setMap later rebinds only this field, so
     * getMap returns the new map while the presenter keeps the reference it got at creation.
     */
    private Map<String, String> mMap = new HashMap<>();

    /**
     * Stores mode under launch_type in the arguments bundle, which onCreate reads back; arguments
     * are kept when the system recreates a fragment, unlike constructor parameters.
     */
    public static VerifySmsFragment newInstance(int mode){
        VerifySmsFragment fragment = new VerifySmsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("launch_type", mode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            mMode = getArguments().getInt("launch_type", 1);
        }
        // Built before any view exists, so the click handlers set up in onViewCreated can rely on
        // it.
        mVerifySmsPresenter = new VerifySmsPresenter(this, mMode, mMap);
        // Automatic page-view tracking is turned off for this page id because onStart and onStop
        // report page start and end by hand, using step 0 of the current mode.
        StatUtil.disableAutoPVPD(FindPasswordConst.getPageId(mMode, 0));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_v2_fragment_verfiy_sms, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first, because initListener and the popup setup read the views it
        // looks up.
        initView(view);
        initListener();
    }

    @Override
    public void onStart() {
        super.onStart();
        StatUtil.onPageStart(FindPasswordConst.getPageId(mMode, 0), FindPasswordConst.getCid(mMode, 0));
    }

    @Override
    public void onStop() {
        super.onStop();
        StatUtil.onPageEnd(FindPasswordConst.getPageId(mMode, 0), FindPasswordConst.getCid(mMode, 0));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mVerifySmsPresenter != null){
            mVerifySmsPresenter.onDestroy();
        }
    }

    private void initListener(){
        initInterCodePop();
        // Opens the country-code list; the popup's listener rotates the arrow and writes the
        // chosen code back into this label.
        mInterCodeTv.setOnClickListener(view -> mListWindowManager.showListPopupWindow(true));
        // Phone checks run in order: empty text shows the phone hint, text failing isMobileSimple
        // shows the invalid-phone message, and only a number passing both is sent. The countdown
        // does not start here but later, through countDown.
        mCountdownButton.setOnClickListener(v -> {
            String mobile = mMobileIct.getText().toString();
            if (TextUtils.isEmpty(mobile)) {
                ToastUtil.show(getContext(), getString(R.string.epassport_login_phone_hint));
            } else if (!RegularUtils.isMobileSimple(mobile)) {
                ToastUtil.show(getContext(), StringUtils.getString(R.string.epassport_validate_phone_input_effective));
            } else {
                // the country code text is passed without its first character
                mVerifySmsPresenter.sendSmsCode(mInterCodeTv.getText().toString().substring(1), mobile);
            }
        });
        // Runs the same phone checks as the send button, then rejects an empty SMS code; the
        // presenter is called only when all three checks pass.
        mCommitButton.setOnClickListener(v -> {
            String smsCode = mVerifyCodeIct.getText().toString();
            String mobile = mMobileIct.getText().toString();

            if (TextUtils.isEmpty(mobile)) {
                ToastUtil.show(getContext(), getString(R.string.epassport_login_phone_hint));
            } else if (!RegularUtils.isMobileSimple(mobile)) {
                ToastUtil.show(getContext(), StringUtils.getString(R.string.epassport_validate_phone_input_effective));
            } else if (TextUtils.isEmpty(smsCode)) {
                ToastUtil.show(getContext(), getString(R.string.epassport_dialog_captcha_is_null));
            } else {
                mVerifySmsPresenter.verifySmsCode(mInterCodeTv.getText().toString().substring(1), mobile, smsCode);

            }

        });
    }

    private void initInterCodePop() {
        mListWindowManager = new PopupListWindowManager<String>(getActivity());
        mListWindowManager.setPopWindowListener(new PopupListWindowManager.PopWindowListener() {
            @Override
            public void onShowing() {
                // onShowing and onDismiss each rotate by 180 degrees from the current angle, so
                // one open followed by one close returns the arrow to where it started.
                mArrowIv.animate().rotationBy(180).start();
            }

            @Override
            public void onItemClick(PopupListAdapter.ItemModel itemModel) {
                // A null item or one with empty text leaves the current code unchanged.
                if (itemModel != null && !TextUtils.isEmpty(itemModel.getText())) {
                    mInterCodeTv.setText(BizConstants.toNumberStr(itemModel.getText()));
                }
            }

            @Override
            public void onDismiss() {
                mArrowIv.animate().rotationBy(180).start();
            }
        });
        // The popup is anchored to the divider under the phone row and lists every entry of
        // COUNTRY_ARRAY with the given item layout.
        mListWindowManager.initSelf(mMobileDivider, PopupListAdapter.transform(Arrays.asList(BizConstants.COUNTRY_ARRAY), false), R.layout.epassport_poplist_item);
        // Fills the label at start-up, so it holds a code before either button strips its first
        // character.
        mInterCodeTv.setText(BizConstants.toNumberStr(mListWindowManager.getSelectedOrDefault()));
    }

    private void initView(View view){
        mInterCodeTv = (TextView)view.findViewById(R.id.inter_code_tv);
        mArrowIv = (ImageView)view.findViewById(R.id.inter_code_arrow_iv);
        mMobileIct = (InputClearText) view.findViewById(R.id.phone_number_ict);
        mVerifyCodeIct = (InputClearText)view.findViewById(R.id.sms_code_ict);
        mCountdownButton = (CountdownButton)view.findViewById(R.id.send_verify_code_btn);
        // When the countdown ends, the button is enabled again so a new code can be requested.
        mCountdownButton.setCompletionListener(new CountdownButton.OnCompletionListener() {
            @Override
            public void onComplete() {
                mCountdownButton.setButtonEnabled();
            }
        });
        mCommitButton = (Button)view.findViewById(R.id.commit_btn);
        mCommitButton.setBackgroundResource(BizThemeManager.THEME.getBtnDrawable());
        mMobileDivider = view.findViewById(R.id.mobile_divider);
    }

    @Override
    public void sendSmsCodeFail(Throwable throwable) {
        // Presenter results can arrive after the host activity has begun finishing; returning
        // early keeps the message from showing over a closing screen.
        if(LifecycleUtils.isActivityFinish(getActivity())){
            return;
        }
        showErrorMsg(throwable);
    }

    @Override
    public void countDown() {
        // The button is null until initView has looked it up, and in that case the request is
        // ignored.
        if(mCountdownButton != null) {
            mCountdownButton.startTicker();
        }
    }

    @Override
    public void onVerifySuccess() {
        if(LifecycleUtils.isActivityFinish(getActivity())){
            return;
        }
        // Without a registered step callback, a successful check has no visible effect.
        if(mOnStepCallBack != null){
            mOnStepCallBack.onNext();
        }
    }

    @Override
    public void onVerifyFail(Throwable throwable) {
        if(LifecycleUtils.isActivityFinish(getActivity())){
            return;
        }
        showErrorMsg(throwable);
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    @Override
    public void setMap(Map<String, String> map) {
        mMap = map;
    }

    @Override
    public Map<String, String> getMap() {
        return mMap;
    }

    @Override
    public void setOnStepCallBack(OnStepCallBack onStepCallBack) {
        mOnStepCallBack = onStepCallBack;
    }
}

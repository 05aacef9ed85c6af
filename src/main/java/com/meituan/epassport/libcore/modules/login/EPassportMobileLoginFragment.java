/*
 * Shows the mobile login form: a phone number field, an SMS code field, a countdown button that
 * requests a code, and an international dialing code chosen from a popup list. The send button
 * only reports the current dialing code and number to the registered OnSmsListener. The host must
 * call startCount itself to begin the countdown. The dialing code is kept in interCode, set when
 * the popup is built and again on each valid item click; the getters read it and the text fields
 * for the host.
 */
package com.meituan.epassport.libcore.modules.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.constants.BizConstants;
import com.meituan.epassport.core.view.CountdownButton;
import com.meituan.epassport.base.utils.ViewUtils;
import com.meituan.epassport.base.utils.LifecycleUtils;
import com.meituan.epassport.widgets.popupListWindow.PopupListAdapter;
import com.meituan.epassport.widgets.popupListWindow.PopupListWindowManager;

import java.util.Locale;

public class EPassportMobileLoginFragment extends BaseFragment{

    private EditText mMobileEt;
    private EditText mSMSCodeEt;
    private CountdownButton mCountdownButton;
    private View mInterCodeContainer;
    private TextView mInterCode;
    private ImageView mInterCodeArrowIv;
    private PopupListWindowManager mPopupListWindowManager;
    private OnSmsListener mOnSmsListener;
    /**
     * Starts at the default code, then is overwritten in initInterCodePop from the popup's
     * selected-or-default entry, so it matches the label shown.
     */
    private int interCode = BizConstants.getDefaultInterCode();

    public static EPassportMobileLoginFragment instance() {
        return new EPassportMobileLoginFragment();
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_mobile_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mMobileEt = (EditText) view.findViewById(R.id.phone_number);
        mSMSCodeEt = (EditText) view.findViewById(R.id.sms_code);
        mCountdownButton = (CountdownButton) view.findViewById(R.id.button_getCode);
        // If no listener is set, a click does nothing; the countdown is not started here.
        mCountdownButton.setOnClickListener(v -> {

            if (mOnSmsListener != null) {
                mOnSmsListener.onSendSmsClick(getInterCode(), getMobile());
            }
        });
        // The countdown's completion callback is forwarded to the button's own setButtonEnabled.
        mCountdownButton.setCompletionListener(mCountdownButton::setButtonEnabled);

        mInterCodeContainer = view.findViewById(R.id.inter_code_container);
        mInterCodeContainer.setOnClickListener(v -> {
            showInterCodePop();
        });
        mInterCodeArrowIv = (ImageView) view.findViewById(R.id.inter_code_arrow);
        mInterCode = (TextView) view.findViewById(R.id.international_code);
        // Must run after mInterCode and mInterCodeArrowIv are looked up, because the popup setup
        // writes to both; the mobile row is the popup's anchor.
        initInterCodePop(view.findViewById(R.id.mobile_container));
    }


    /**
     * If the activity is finishing it returns early, which leaves the manager null, so
     * showInterCodePop then does nothing and interCode keeps its default.
     */
    private void initInterCodePop(View anchor) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        // The manager is created only once per fragment instance and reused if the view is created
        // again.
        if (mPopupListWindowManager == null) {
            mPopupListWindowManager = new PopupListWindowManager<>(getActivity());
        }

        mPopupListWindowManager.setPopWindowListener(new PopupListWindowManager.PopWindowListener<Integer>() {
            @Override
            public void onShowing() {
                // The arrow points up while the list is open and down again in onDismiss.
                mInterCodeArrowIv.setImageResource(R.drawable.epassport_ic_arrow_up);
            }

            @Override
            public void onItemClick(PopupListAdapter.ItemModel<Integer> item) {
                // Items with no value are ignored, so the label and interCode stay on their last
                // valid choice.
                if (item == null || item.getValue() == null) {
                    return;
                }
                // Example: an item value of 86 is shown as "+86" and stored as the int 86.
                mInterCode.setText(String.format(Locale.getDefault(), "+%d", item.getValue()));
                interCode = item.getValue();

            }

            @Override
            public void onDismiss() {
                mInterCodeArrowIv.setImageResource(R.drawable.epassport_ic_arrow_down);
            }
        });
        mPopupListWindowManager.initSelf(anchor, BizConstants.COUNTRY_INTER_CODE_LIST,
                R.layout.epassport_poplist_item);

        // Label and number are both derived from the same selected-or-default entry, so they start
        // in agreement.
        mInterCode.setText(BizConstants.toNumberStr(mPopupListWindowManager.getSelectedOrDefault()));
        interCode = BizConstants.toNumberInt(mPopupListWindowManager.getSelectedOrDefault());
    }

    private void showInterCodePop() {
        if (mPopupListWindowManager != null) {
            mPopupListWindowManager.showListPopupWindow(true);
        }
    }

    /**
     * The getters read views found in onViewCreated, so they are only meaningful after the view
     * exists.
     */
    public int getInterCode() {
        return interCode;
    }

    public String getMobile() {
        return ViewUtils.getText(mMobileEt);
    }

    public String getSmsCode() {
        return ViewUtils.getText(mSMSCodeEt);
    }


    public void setOnSmsListener(OnSmsListener l) {
        mOnSmsListener = l;
    }

    /**
     * The null check makes a call before onViewCreated a no-op instead of a crash.
     */
    public void startCount() {
        if (mCountdownButton != null) {
            mCountdownButton.startTicker();
        }
    }

}

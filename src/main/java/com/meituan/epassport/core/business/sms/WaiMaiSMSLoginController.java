/*
 * Drives an SMS-code form with a country-code picker drawn under a phone divider line. onCreate
 * finds the views, enables the countdown button and wires its click to performClick, then builds
 * the popup. The popup writes the picked code into the label and turns the arrow up or down.
 * Tapping the label opens the list. startTicker starts the countdown only once onCreate has set
 * the button.
 */
package com.meituan.epassport.core.business.sms;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.epassport.R;
import com.meituan.epassport.constants.BizConstants;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.presenter.LoginPresenterFactory;
import com.meituan.epassport.core.view.CountdownButton;
import com.meituan.epassport.core.view.InputClearText;
import com.meituan.epassport.modules.login.model.SendSmsResult;
import com.meituan.epassport.widgets.popupListWindow.PopupListAdapter;
import com.meituan.epassport.widgets.popupListWindow.PopupListWindowManager;

import java.util.Arrays;
import java.util.List;

public class WaiMaiSMSLoginController extends AbsSMSController {

    private ImageView mArrowImageView;

    private TextView mInterCodeTV;
    private InputClearText mPhoneICT;
    private PopupListWindowManager mPopupListWindowManager;
    private CountdownButton mCountdownButton;
    private View mPhoneDiv;

    /**
     * 工厂方法，返回WaiMaiSMSLoginController实例
     *
     * @param view view
     * @return 控制器
     */
    public static WaiMaiSMSLoginController of(ViewControllerOwner<SendSmsResult> owner, View view) {
        return new WaiMaiSMSLoginController(owner, view);
    }

    public WaiMaiSMSLoginController(ViewControllerOwner<SendSmsResult> owner, View view) {
        super(owner, view);
    }

    @Override
    protected void generateSMSPresenter() {
        sendSMSPresenter = LoginPresenterFactory.produceSendSMSPresenter(owner);
    }

    @Override
    public void startTicker() {
        // Before onCreate the button is null, so calling this early does nothing.
        if (mCountdownButton != null) {
            mCountdownButton.startTicker();
        }
    }

    /**
     * 初始化国际选择框
     */
    private void initPopupWindow() {
        // With no owner there is no activity for the popup, so the manager stays unset and the
        // label keeps its layout text.
        if (owner == null) {
            return;
        }
        mPopupListWindowManager = new PopupListWindowManager(owner.getActivity());
        List<PopupListAdapter.ItemModel> mobileFormats = PopupListAdapter.transform(Arrays.asList(BizConstants.COUNTRY_ARRAY), false);
        mPopupListWindowManager.setPopWindowListener(new PopupListWindowManager.PopWindowListener() {
            @Override
            public void onShowing() {
                mArrowImageView.setImageResource(R.drawable.epassport_ic_arrow_up);
            }

            @Override
            public void onItemClick(PopupListAdapter.ItemModel itemModel) {
                if (itemModel == null) {
                    return;
                }
                // The label shows the converted item text, which the button handler parses after
                // its first character.
                mInterCodeTV.setText(BizConstants.toNumberStr(itemModel.getText()));
            }

            @Override
            public void onDismiss() {
                mArrowImageView.setImageResource(R.drawable.epassport_ic_arrow_down);
            }
        });
        // The list is anchored to the phone divider line and rows use the epassport_poplist_item
        // layout.
        mPopupListWindowManager.initSelf(mPhoneDiv, mobileFormats, R.layout.epassport_poplist_item);
        // Fills the label with the selected or default entry, so a click before any pick still has
        // a code.
        mInterCodeTV.setText(BizConstants.toNumberStr(mPopupListWindowManager.getSelectedOrDefault()));
    }

    @Override
    public void onCreate() {
        mInterCodeTV = root.findViewById(R.id.international_code_tv);
        mPhoneICT = root.findViewById(R.id.phone_number);
        mPhoneDiv = root.findViewById(R.id.phone_line);
        mArrowImageView = root.findViewById(R.id.international_code_arrow);
        mCountdownButton = root.findViewById(R.id.button_getCode);
        mCountdownButton.setEnabled(true);
        // When the countdown finishes, the button is re-enabled for another request.
        mCountdownButton.setCompletionListener(() -> mCountdownButton.setButtonEnabled());
        // Parses the label from its second character, so "+86" gives 86. An empty or non-numeric
        // label makes this throw. No phone-format check is made before performClick.
        mCountdownButton.setOnClickListener(data -> performClick(Integer.parseInt(mInterCodeTV.getText().toString().substring(1)), mPhoneICT.getText().toString()));
        // Must follow the findViewById calls, because the popup writes mInterCodeTV and anchors to
        // mPhoneDiv.
        initPopupWindow();
        // The list opens from the code label itself.
        mInterCodeTV.setOnClickListener(v -> mPopupListWindowManager.showListPopupWindow(true));
    }

}

/*
 * Sends SMS codes for a layout where the phone input and its send button are one TickerInputText.
 * onCreate finds that view and the international code field. The button listener converts the code
 * text with BizConstants.toNumberInt and passes it, with the phone text, to performClick.
 * startTicker runs the countdown inside the same input view, so onCreate must have run first.
 */
package com.meituan.epassport.core.business.sms;

import android.view.View;
import android.widget.EditText;

import com.meituan.epassport.R;
import com.meituan.epassport.constants.BizConstants;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.presenter.LoginPresenterFactory;
import com.meituan.epassport.core.view.TickerInputText;
import com.meituan.epassport.modules.login.model.SendSmsResult;

/**
 * 发送短信的控制，所有的操作
 */
public class SendSMSController extends AbsSMSController {

    private TickerInputText phoneNumber;
    private EditText editText;

    public SendSMSController(ViewControllerOwner<SendSmsResult> owner, View view) {
        super(owner, view);
    }

    @Override
    protected void generateSMSPresenter() {
        sendSMSPresenter = LoginPresenterFactory.produceSendSMSPresenter(owner);
    }

    /**
     * Factory equivalent to the constructor.
     */
    public static SendSMSController of(ViewControllerOwner<SendSmsResult> owner, View view) {
        return new SendSMSController(owner, view);
    }

    @Override
    public void onCreate() {
        phoneNumber = root.findViewById(R.id.container_phone);
        editText = root.findViewById(R.id.international_code);
        phoneNumber.setOnButtonClickListener(appendView -> {
            // The code is converted with toNumberInt rather than by cutting off the first
            // character. No phone-format check is done before performClick.
            int selectedCountryCode = BizConstants.toNumberInt(editText.getText().toString());
            performClick(selectedCountryCode, phoneNumber.getText());
        });
    }

    @Override
    public void startTicker() {
        this.phoneNumber.startTicker();
    }
}

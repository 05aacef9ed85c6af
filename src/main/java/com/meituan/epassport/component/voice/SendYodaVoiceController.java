/*
 * Wires a phone-number input that has a countdown button to a voice-code send request. On create,
 * a button click reads the international code and the phone text and hands them to the base
 * controller's performClick, backed by a YodaVoicePresenter.
 */
package com.meituan.epassport.component.voice;

import android.view.View;
import android.widget.EditText;

import com.meituan.epassport.R;
import com.meituan.epassport.constants.BizConstants;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.business.sms.AbsSMSController;
import com.meituan.epassport.core.view.TickerInputText;
import com.meituan.epassport.modules.login.model.SendSmsResult;

public class SendYodaVoiceController extends AbsSMSController {

    private TickerInputText phoneNumber;
    private EditText editText;

    public SendYodaVoiceController(ViewControllerOwner<SendSmsResult> owner, View root) {
        super(owner, root);
    }


    @Override
    public void onCreate() {
        phoneNumber = (TickerInputText) root.findViewById(R.id.container_phone);
        editText = (EditText) root.findViewById(R.id.international_code);
        phoneNumber.setOnButtonClickListener(view -> {
            // The international code is read and parsed through BizConstants.toNumberInt at click
            // time, so edits made after onCreate are picked up.
            performClick(BizConstants.toNumberInt(editText.getText().toString()), phoneNumber.getText());
        });
    }


    @Override
    protected void generateSMSPresenter() {
        sendSMSPresenter = new YodaVoicePresenter(owner, 2);
    }

    @Override
    public void startTicker() {
        phoneNumber.startTicker();
    }
}

/*
 * SMS send control for the mobile login page. It binds the phone input with its countdown button
 * and the international code field found in the page root. Pressing the button posts a send
 * request on the event bus and shows loading through the owner. No presenter is created, so
 * sending is left to whatever subscribes to the event.
 */
package com.dianping.horai.login.epaasport;

import android.view.View;
import android.widget.EditText;

import com.dianping.horai.login.R;
import com.meituan.epassport.modules.login.model.SendSmsResult;
import com.dianping.horai.login.epaasport.view.TickerInputText;
import com.dianping.horai.login.event.HoraiLoginSendSMSEvent;
import com.meituan.epassport.base.constants.BizConstants;

import org.greenrobot.eventbus.EventBus;

/**
 * dp发送短信控制器
 *
 */
public class SendSMSController extends AbsSMSController {
    private TickerInputText phoneNumber;
    private EditText editText;

    public SendSMSController(ViewControllerOwner<SendSmsResult> owner, View root) {
        super(owner, root);
    }

    public static SendSMSController of(ViewControllerOwner<SendSmsResult> owner, View root) {
        return new SendSMSController(owner, root);
    }

    @Override
    public void onCreate() {
        // Runs from the base constructor, after root has been assigned there.
        phoneNumber = root.findViewById(R.id.container_phone);
        editText = root.findViewById(R.id.international_code);
        phoneNumber.setOnButtonClickListener(view -> {
            // The international code text is parsed to an int through BizConstants before the
            // request is posted.
            int toNumberInt = BizConstants
                    .toNumberInt(editText.getText().toString());
            // 通过事件总线发出发送短信请求
            EventBus.getDefault().post(new HoraiLoginSendSMSEvent(toNumberInt, phoneNumber.getText()));
            // The owner passes the loading request up to the main owner.
            owner.showLoading();
        });
    }


    @Override
    protected void generateSMSPresenter() {

    }

    @Override
    public void startTicker() {
        // Called by the owner when a send succeeds, and by the login controller on request.
        phoneNumber.startTicker();
    }
}

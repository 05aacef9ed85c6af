/*
 * Drives an SMS-code form that has a country-code picker. onCreate looks up the phone field, code
 * label, arrow icon, containers and countdown button from root, then wires the button and the
 * popup list. The popup writes the picked code into the label and flips the arrow up or down as it
 * shows and hides. Pressing the button reads the label minus its first character and hands that
 * number and the phone text to performClick. onCreate must run before startTicker or any click,
 * because every view field is null until then.
 */
package com.meituan.epassport.core.business.sms;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.epassport.R;
import com.meituan.epassport.constants.BizConstants;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.presenter.LoginPresenterFactory;
import com.meituan.epassport.core.view.CountdownButton;
import com.meituan.epassport.base.utils.ViewUtils;
import com.meituan.epassport.modules.login.model.SendSmsResult;
import com.meituan.epassport.widgets.popupListWindow.PopupListAdapter;
import com.meituan.epassport.widgets.popupListWindow.PopupListWindowManager;

import java.util.Arrays;
import java.util.List;

public class PrettySMSController extends AbsSMSController {

    private ViewGroup registerCountryGroup;

    private ViewGroup registerParent;

    private PopupListWindowManager popupListWindowManager;


    private EditText phoneNumber;

    private TextView editText;

    private ImageView imageView;
    private CountdownButton countDownButton;

    public PrettySMSController(ViewControllerOwner<SendSmsResult> owner, View root) {
        super(owner, root);
    }

    @Override
    protected void generateSMSPresenter() {
        // The presenter is built from the same owner that receives the SendSmsResult callbacks.
        sendSMSPresenter = LoginPresenterFactory.produceSendSMSPresenter(owner);
    }


    @Override
    public void onCreate() {
        phoneNumber = root.findViewById(R.id.phone_number);
        editText = root.findViewById(R.id.international_code);
        countDownButton = root.findViewById(R.id.button_getCode);
        imageView = root.findViewById(R.id.inter_code_arrow);
        registerParent = root.findViewById(R.id.mobile_container);
        registerCountryGroup = root.findViewById(R.id.inter_code_container);
        initViewAction();
        initPopupWindow();
        // Tapping anywhere in the code container opens the list that initPopupWindow prepared.
        registerCountryGroup.setOnClickListener(v -> popupListWindowManager.showListPopupWindow(true));
    }


    private void initPopupWindow() {
        // Without an owner there is no activity to host the popup, so the picker is not built and
        // the label keeps its layout text.
        if (owner == null) {
            return;
        }
        popupListWindowManager = new PopupListWindowManager(owner.getActivity());
        List<PopupListAdapter.ItemModel> mobileFormats = PopupListAdapter.transform(Arrays.asList(BizConstants.COUNTRY_ARRAY), false);
        popupListWindowManager.setPopWindowListener(new PopupListWindowManager.PopWindowListener() {
            @Override
            public void onShowing() {
                imageView.setImageResource(R.drawable.epassport_ic_arrow_up);
            }

            @Override
            public void onItemClick(PopupListAdapter.ItemModel itemModel) {
                if (itemModel == null) {
                    return;
                }
                // The label holds the converted item text, which the button handler later parses
                // from its second character on.
                editText.setText(BizConstants.toNumberStr(itemModel.getText()));
            }

            @Override
            public void onDismiss() {
                imageView.setImageResource(R.drawable.epassport_ic_arrow_down);
            }
        });
        // The list is anchored to the mobile container and each row uses the
        // epassport_poplist_item layout.
        popupListWindowManager.initSelf(registerParent, mobileFormats, R.layout.epassport_poplist_item);
        // Seeds the label with the selected or default entry, so the button has a code to read
        // before the user picks one.
        editText.setText(BizConstants
                .toNumberStr(popupListWindowManager.getSelectedOrDefault()));
    }


    @Override
    public void startTicker() {
        countDownButton.startTicker();
    }

    private void initViewAction() {
        // Once the countdown ends, the button is enabled again so a new code can be requested.
        countDownButton.setCompletionListener(() -> countDownButton.setButtonEnabled());
        countDownButton.setEnabled(true);
        countDownButton.setOnClickListener(v -> {
            // Drops the first character of the label. For a label such as "+86" this leaves "86".
            // An empty label makes substring throw, and a non-digit remainder makes
            // Integer.valueOf throw.
            String countryCode = editText.getText().toString().substring(1);
            // The request goes out only when the phone field passes ViewUtils.isSimplePhoneNumber;
            // otherwise the click does nothing.
            if (ViewUtils.isSimplePhoneNumber(phoneNumber)) {
                performClick(Integer.valueOf(countryCode),
                        phoneNumber.getText().toString());
            }
        });
    }
}

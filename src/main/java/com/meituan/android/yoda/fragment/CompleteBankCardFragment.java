/*
 * Screen where the user types a bank card number, which is then submitted for verification. After
 * the view is created, initView configures a numeric TextInputView and immediately calls
 * refreshInfo. refreshInfo fetches prompt data through info() and fills in the holder name, bank
 * name, bank icon and formatted card number before revealing the details block. When input
 * completes, onEvent sends the full string through verify with the inherited yodaVerifyCallback.
 * The BaseFragment outcome hooks below then return the screen to idle; each busy() before a
 * request is paired with idle() in its callbacks, except onProtectedVerify.
 */
package com.meituan.android.yoda.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.yoda.R;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IEventParamCallback;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.model.behavior.Recorder;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.widget.view.BaseImageView;
import com.meituan.android.yoda.widget.view.BaseTextView;
import com.meituan.android.yoda.widget.view.TextInputView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

public class CompleteBankCardFragment extends BaseFragment implements IEventParamCallback<Boolean> {

    TextInputView mTextInputView;

    BaseTextView mTVCardUserName;

    BaseTextView mTVBankCardName;

    BaseTextView mTVBankCardNumber;

    BaseImageView mBankCardIcon;

    /**
     * Container of the card details; it is set visible only at the end of a prompt parse in
     * refreshInfo that did not throw.
     */
    RelativeLayout mVerifyBlockView;

    public CompleteBankCardFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_complete_bank_card_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View v) {
        mVerifyBlockView = v.findViewById(R.id.yoda_complete_bank_block_view);

        mTVBankCardName = v.findViewById(R.id.yoda_bank_card_name);
        mTVBankCardName.setText("");

        mTVCardUserName = v.findViewById(R.id.yoda_bank_card_user_name);
        mTVCardUserName.setText("");

        mTVBankCardNumber = v.findViewById(R.id.yoda_bank_card_number);
        mTVBankCardNumber.setText("");

        mTextInputView = v.findViewById(R.id.yoda_bank_card_input_text_view);

        mBankCardIcon = v.findViewById(R.id.yoda_bank_icon);
        mBankCardIcon.setVisibility(View.GONE);

        // Each content change is reported to Recorder. Completion is delivered to this fragment's
        // onEvent, which is why the class implements IEventParamCallback<Boolean>.
        mTextInputView.setFrameColor(Color.parseColor("#999999"))
                .setFrameAlterColor(Color.parseColor("#000000"))
                .setFrameBorderWidth(Utils.dp2px(0.5f))
                .setFrameSpace(Utils.dp2px(11f))
                .setFrameWidth(Utils.dp2px(37f))
                .setTextSize(Utils.dp2px(27f))
                .inputStyleType(1)
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .setContentInputListener(content -> {
                    Recorder.bindViewInput(mTextInputView, content);
                })
                .autoHideIMEWhenCompleted(true)
                .setInputCompleteListener(this)
                .setKeyEnterListener(() -> Log.d(TAG, "keyEnter: "));

        mTextInputView.midTextLength(6);
        // The prompt request is started only after every view reference above is bound, because
        // its success callback writes into them.
        refreshInfo();
    }

    private void refreshInfo() {
        busy();
        info(null, new IRequestListener<YodaResult>() {
            @Override
            public void onSuccess(String requestCode, @NonNull YodaResult result) {
                idle();
                // Any failure while reading the response is swallowed by the empty catch, for
                // example a null data map or a prompt value of the wrong type. In that case the
                // rest of the fields and the block visibility are left unchanged.
                try {
                    Map<String, String> prompt = (Map<String, String>) result.data.get("prompt");
                    if (prompt != null) {
                        String userName = prompt.get("name");
                        if (!TextUtils.isEmpty(userName) && mTVCardUserName != null) {
                            mTVCardUserName.setText(userName);
                        }
                        // Both keys are optional; a missing key gives null, which
                        // TextUtils.isEmpty treats the same as an empty string.
                        String bankName = prompt.containsKey("bankName") ? prompt.get("bankName") : null;
                        String bankIconUrlSuffix = prompt.containsKey("bankNameShorthand") ? prompt.get("bankNameShorthand") : null;
                        // With a bank name, the holder name gets a 25dp left margin, applied only
                        // while the margin is still 0. Without one, the margin is reset to 0.
                        if (!TextUtils.isEmpty(bankName)) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTVCardUserName.getLayoutParams();
                            if (layoutParams.leftMargin == 0) {
                                layoutParams.leftMargin = Utils.dp2px(25f);
                                mTVCardUserName.setLayoutParams(layoutParams);
                            }
                            if (mTVBankCardName != null) {
                                mTVBankCardName.setText(bankName);
                            }
                        } else {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTVCardUserName.getLayoutParams();
                            layoutParams.leftMargin = 0;
                            mTVCardUserName.setLayoutParams(layoutParams);
                        }
                        if (!TextUtils.isEmpty(bankIconUrlSuffix)) {
                            String bankIconUrl = "http://static.example/v1/bucket/yoda-resources/" + bankIconUrlSuffix + ".png";
                            if (mBankCardIcon != null) {
                                try {
                                    // Initialization failures are only logged, and the image load
                                    // below is still attempted in its own try.
                                    Picasso.init(getContext());
                                } catch (Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                                try {
                                    Picasso.with(getContext()).load(bankIconUrl).into(mBankCardIcon);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        String bankCard = prompt.get("bankCard");
                        // Formatting example: 1234567812345678 is shown as 1234 5678 1234 5678
                        // followed by a trailing space.
                        if (!TextUtils.isEmpty(bankCard)) {
                            // 银行卡号格式化4-4-4-4
                            String bankCardStr = processCardNumber(bankCard);
                            if (mTVBankCardNumber != null) {
                                mTVBankCardNumber.setText(bankCardStr);
                            }
                        }
                    }
                    // Reached only when nothing above threw, so the block is revealed only after a
                    // complete parse.
                    if (mVerifyBlockView != null) {
                        mVerifyBlockView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(String requestCode, @NonNull Error error) {
                // Load failures go to processError with false, whereas verification failures in
                // onVerifyError pass true.
                idle();
                processError(requestCode, error, false);
            }
        });
    }

    /**
     * Appends a space after every fourth character, including after the last one when the length
     * is a multiple of four. For example, 12345 gives "1234 5" and 12345678 gives "1234 5678 ".
     */
    private String processCardNumber(String bankCard) {
        StringBuilder sb = new StringBuilder();
        char[] charArray = bankCard.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            sb.append(charArray[i]);
            if (i % 4 == 3) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }

    @Override
    public void onEvent(Boolean isCompleted) {
        // Only a completed input starts verification; a false event is ignored.
        if (isCompleted) {
            Statistics.getChannel("techportal").writeModelClick(AppUtil.generatePageInfoKey(this), "b_techportal_0jjqthz3_mc", null, "c_techportal_739etd3c");
            Log.d(TAG, "inputComplete: ");
            mTextInputView.clearFocus();
            // The whole entered string is sent under bankCardNumber; the busy state set just
            // before is undone by idle() in the outcome hooks below.
            HashMap<String, String> map = new HashMap<>();
            map.put("bankCardNumber", mTextInputView.getFullStr());
            busy();
            verify(map, yodaVerifyCallback);
        }
    }

    /**
     * Nothing is released here, unlike the ID-card screen, which recycles its input view.
     */
    @Override
    void recycle() {
    }

    @Override
    int getType() {
        return 111;
    }

    @Override
    protected void onVisibleChanged(boolean visible) {

    }

    @Override
    protected int getBackground() {
        return 0;
    }

    @Override
    protected void onVerifyListSwitch(String challengeToken, int requestType, @Nullable Bundle extras) {
        idle();
    }

    @Override
    protected void onNextVerify(String requestCode, int type, @Nullable Bundle extras) {
        idle();
    }

    @Override
    protected void onVerifySuccess(String requestCode, String token) {
        idle();
    }

    @Override
    protected void onProtectedVerify(String requestCode) {
    }

    @Override
    protected void onVerifyCancel(String requestCode) {
        idle();
    }

    @Override
    protected void onVerifyError(String requestCode, Error error) {
        idle();
        // When processErrorWithRefresh returns true, the server message is shown in a snackbar
        // first. In every path the input is cleared before processError handles the error with
        // true.
        if (processErrorWithRefresh(requestCode, error)) {
            Utils.showSnackbar(getActivity(), error.message);
            mTextInputView.clearInput();
        }
        mTextInputView.clearInput();
        processError(requestCode, error, true);
    }

    @Override
    String getCid() {
        return "c_techportal_739etd3c";
    }
}

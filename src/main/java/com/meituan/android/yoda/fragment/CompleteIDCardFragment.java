/*
 * Screen that collects an identity string and submits it for verification, following the same flow
 * as the bank-card screen. initView sets up a text TextInputView without suggestions and then
 * calls refreshInfo. refreshInfo loads the prompt and, when a name is present, shows it inside a
 * formatted tip with part of the text coloured red. Completion is handled inline: it records a
 * click event, switches to busy and sends the input under identity through verify. The outcome
 * hooks restore idle, except onProtectedVerify.
 */
package com.meituan.android.yoda.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.yoda.R;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.model.behavior.Recorder;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.widget.view.BaseTextView;
import com.meituan.android.yoda.widget.view.TextInputView;

import java.util.HashMap;
import java.util.Map;

public class CompleteIDCardFragment extends BaseFragment {

    private BaseTextView mCompleteIdTips;

    private TextInputView mTextInputView;

    public CompleteIDCardFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_complete_idcard_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View v) {
        mCompleteIdTips = v.findViewById(R.id.tv_complete_id_tips);
        mTextInputView = v.findViewById(R.id.text_input_enter_id);

        mTextInputView
                .setFrameColor(Color.parseColor("#999999"))
                .setFrameAlterColor(Color.parseColor("#000000"))
                .setFrameBorderWidth(Utils.dp2px(0.5f))
                .setFrameSpace(Utils.dp2px(11f))
                .setFrameWidth(Utils.dp2px(37f))
                .setTextSize(Utils.dp2px(27f))
                .inputStyleType(1)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
                .setContentInputListener(content -> {
                    // Every content change is passed to Recorder together with the view it came
                    // from.
                    Recorder.bindViewInput(mTextInputView, content);
                })
                .autoHideIMEWhenCompleted(true)
                .autoShowIMEWhenFocused()
                .setInputCompleteListener(isCompleted -> {
                    if (isCompleted) {
                        Statistics.getChannel("techportal").writeModelClick(AppUtil.generatePageInfoKey(this), "b_techportal_yz44ewby_mc", null, "c_techportal_ncwddppu");
                        busy();
                        Log.d(TAG, "inputComplete: ");
                        mTextInputView.clearFocus();
                        HashMap<String, String> map = new HashMap<>();
                        map.put("identity", mTextInputView.getFullStr());
                        verify(map, yodaVerifyCallback);
                    }
                }).setKeyEnterListener(() -> Log.d(TAG, "keyEnter: "));

        mTextInputView.midTextLength(6);
        // Runs only after both views are bound, because the success callback writes into
        // mCompleteIdTips.
        refreshInfo();
    }

    private void refreshInfo() {
        busy();
        info(null, new IRequestListener<YodaResult>() {
            @Override
            public void onSuccess(String requestCode, @NonNull YodaResult result) {
                idle();
                // Failures are swallowed here, such as a null data map or a non-string name,
                // leaving the tip text as the layout defines it.
                try {
                    Map<String, String> prompt = (Map<String, String>) result.data.get("prompt");
                    if (prompt != null) {
                        String name = prompt.get("name");
                        if (!TextUtils.isEmpty(name)) {
                            String template = Utils.getString(R.string.yoda_complete_id_verify_tips);
                            // The resource template receives the name as its only format argument.
                            String text = String.format(template, name);
                            SpannableStringBuilder builder = new SpannableStringBuilder(text);
                            // Colours the range from index 5 up to, but not including, 5 + name
                            // length + 2 in red; for a 3-character name that is indices 5 to 9. If
                            // the formatted text is shorter than the end index, setSpan throws and
                            // the catch below discards the whole tip update.
                            builder.setSpan(new ForegroundColorSpan(0xffff0000), 5, 5 + name.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            if (mCompleteIdTips != null) {
                                mCompleteIdTips.setText(builder);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(String requestCode, @NonNull Error error) {
                idle();
                // Load failures go to processError with false, whereas verification failures in
                // onVerifyError pass true.
                processError(requestCode, error, false);
            }
        });
    }

    @Override
    void recycle() {
        // Releases the input view; this relies on initView having run, so that mTextInputView is
        // bound.
        mTextInputView.recycle();
    }

    @Override
    int getType() {

        return 110;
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
        // When processErrorWithRefresh returns true, a snackbar shows the server message.
        // processError then handles the error with true, and the input ends up cleared on every
        // branch.
        if (processErrorWithRefresh(requestCode, error)) {
            Utils.showSnackbar(getActivity(), error.message);
            mTextInputView.clearInput();
        }
        if (!processError(requestCode, error, true)) {
            mTextInputView.clearInput();
        }
        mTextInputView.clearInput();
    }

    @Override
    String getCid() {
        return "c_techportal_ncwddppu";
    }
}

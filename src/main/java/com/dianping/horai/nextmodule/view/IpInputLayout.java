/*
 * Collects an IPv4-style address through the IpEditText fields that are direct children of the
 * inflated keyboard_view. Each field's text is kept in the four-entry mIpStrings at the same index
 * the field has in mIpEditTexts. Only the focused field carries InputTextWatcher, so every char,
 * back or next event is turned into an index with indexOf(mFocusEditText) and passed to
 * inputIpByIndex, backByIndex or moveToNextFocus. After char and back events, updateStatus
 * rebuilds the dotted string and tells OnInputIpCallback whether a connection is possible.
 * onFinishInflate must run before any event, because it picks the first focused field.
 */
package com.dianping.horai.nextmodule.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Selection;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.base.utils.IpUtilKt;
import com.dianping.horai.nextmodule.R;

import java.util.ArrayList;
import java.util.List;

public class IpInputLayout extends FrameLayout {

    private static final String TAG = "IpInputLayout";

    /**
     * 键盘所在布局
     */
    private ViewGroup keyboardView;

    /**
     * IP 输入框集合
     */
    private List<IpEditText> mIpEditTexts = new ArrayList<>();

    /**
     * IP 输入框字符串
     */
    private CharSequence[] mIpStrings = new CharSequence[]{
            "", "", "", "",

    };

    /**
     * 焦点状态的子项
     */
    private IpEditText mFocusEditText = null;

    /**
     * One listener is shared by every field, and it only moves focus when the finger lifts.
     */
    private OnEditTextTouchListenerImpl mOnEditTextTouchListenerImpl = new OnEditTextTouchListenerImpl();

    /**
     * A single watcher instance that requestEditFocus moves from field to field, so only the
     * focused field reports key events.
     */
    private InputTextWatcher mCallback = new InputTextWatcher();

    /**
     * 监听输入状态回调接口
     */
    private OnInputIpCallback mOnInputIpCallback = null;

    public IpInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Children are inflated here, so keyboardView is already set when onFinishInflate later
        // walks it.
        inflate(getContext(),R.layout.nw_inner_ipinput_layout,this);
        keyboardView = (ViewGroup) findViewById(R.id.keyboard_view);
    }

    /**
     * 退格
     */
    private void backByIndex(int index) {
        // Handles a back key for the field at index by moving focus and cursor. The field text is
        // not edited here, and mIpStrings changes only on the cursor-at-start branch.
        CharSequence sequence = mIpStrings[index];
        IpEditText currentClick = mIpEditTexts.get(index);

        int currentIndex = Selection.getSelectionStart(currentClick.getText());
        // With the cursor at the start, the field's current text is saved and focus jumps to the
        // end of the previous field. In the first field moveToPreFocus returns false and nothing
        // moves.
        if (currentIndex == 0) {
            mIpStrings[index] = currentClick.getText().toString();
            if (moveToPreFocus(index)) {
                Selection.setSelection(mFocusEditText.getText(), mFocusEditText.getText().length());
            }
            return;
        }


        // Clamps the cursor to the last character. With "192" and the cursor after "2" (3), 3-1=2
        // and min(2, 2)=2; with the cursor at 1 the result is 0.
        currentIndex = Math.max(currentIndex - 1, 0);
        currentIndex = Math.min(sequence.length() - 1, currentIndex);

        // An empty saved value also sends focus back to the previous field.
        if (sequence.length() == 0) {
            if (moveToPreFocus(index)) {
                Selection.setSelection(mFocusEditText.getText(), mFocusEditText.getText().length());
            }
            return;
        }

        if (sequence.length() == 1) {
            sequence = sequence.subSequence(0, sequence.length());
            if (moveToPreFocus(index)) {
                Selection.setSelection(mFocusEditText.getText(), mFocusEditText.getText().length());
            }
        } else {
            sequence = sequence.subSequence(currentIndex, currentIndex + 1);
            // With several characters and a clamped index of 0 (cursor just after the first
            // character), focus also moves back.
            if (currentIndex == 0) {
                if (moveToPreFocus(index)) {
                    Selection.setSelection(mFocusEditText.getText(), mFocusEditText.getText().length());
                }
            }

            for (int count = 0; count < sequence.length() - 1; count++) {
                if (sequence.charAt(0) == '0') {
                    sequence = sequence.subSequence(0, 1);
                }
            }
        }


        // The cursor goes to the clamped index only if focus stayed on this field; after a move,
        // the previous field keeps its cursor at the end.
        if (currentClick == mFocusEditText) {
            Selection.setSelection(mFocusEditText.getText(), currentIndex);
        }

    }

    /**
     * 移到上一项
     *
     * @return 是否移动成功
     */
    private boolean moveToPreFocus(int index) {
        // Index 0 has no previous field, so the caller's focus stays where it is.
        if (index == 0) {
            return false;
        }

        requestEditFocus(mIpEditTexts.get(index - 1));
        return true;
    }

    /**
     * 保存输入内容并将光标移到末尾
     */
    private void inputIpByIndex(int index, CharSequence sequence) {
        // Places the cursor at sequence.length() in the focused field. When called from
        // onInputChar, index is always the focused field's index.
        mIpStrings[index] = sequence;
        Selection.setSelection(mFocusEditText.getText(), sequence.length());
    }

    /**
     * 移到下项
     *
     * @return 是否移动成功
     */
    private boolean moveToNextFocus(int index, boolean ignoreCheck) {
        // The last field has no next one.
        if (index == mIpEditTexts.size() - 1) {
            return false;
        }

        // Without ignoreCheck, focus only moves into an empty next field; onInputNext passes true
        // and always moves.
        if (!ignoreCheck) {
            if (mIpStrings[index + 1].length() > 0) {
                return false;
            }
            requestEditFocus(mIpEditTexts.get(index + 1));
            return true;
        } else {
            requestEditFocus(mIpEditTexts.get(index + 1));
            return true;
        }
    }

    /**
     * 更新UI展示
     */
    private void notifyEditTextChange(int index) {
        mIpEditTexts.get(index).setText(mIpStrings[index].toString());
    }

    /**
     * 检查ip是否有空项
     */
    private boolean ipsContainEmpty() {
        // Any zero-length slot makes the address incomplete, which getIp turns into null.
        for (CharSequence charSequence : mIpStrings) {
            if (charSequence.length() <= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 更新按钮状态
     */
    private void updateStatus() {
        String ip = getIp();
        // Both a null from getIp (some slot empty) and a string that fails IpUtilKt.isboolIp
        // report false.
        if (TextUtils.isEmpty(ip) || !IpUtilKt.isboolIp(ip)) {
            //无法connect
            if (mOnInputIpCallback != null) {
                mOnInputIpCallback.onCanConnectStatusChange(false);
            }
        } else {
            //可connect
            if (mOnInputIpCallback != null) {
                mOnInputIpCallback.onCanConnectStatusChange(true);
            }
        }
    }

    public final String getIp() {
        if (!ipsContainEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (int count = 0, length = mIpStrings.length; count < length; count++) {
                builder.append(mIpStrings[count].toString());
                if (count != length - 1) {
                    builder.append(".");
                }
            }
            return builder.toString();
        }
        return null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only direct IpEditText children of keyboardView are collected, and their child order
        // sets each field's index. The first one becomes the focused field and receives the
        // watcher.
        for (int count = 0, length = keyboardView.getChildCount(); count < length; count++) {
            View childAt = keyboardView.getChildAt(count);
            if (childAt instanceof IpEditText) {
                childAt.setOnTouchListener(mOnEditTextTouchListenerImpl);

                IpEditText editText = (IpEditText) childAt;
                if (mFocusEditText == null) {
                    mFocusEditText = editText;
                    mFocusEditText.setCallback(mCallback);
                    mFocusEditText.requestFocus();
                }

                mIpEditTexts.add(editText);
            }
        }
    }

    private void requestEditFocus(View view) {
        if (view instanceof IpEditText) {
            IpEditText editText = (IpEditText) view;

            // Detaches the watcher from the old field before attaching it to the new one, so only
            // one callback is active. mFocusEditText must already be non-null.
            mFocusEditText.removeCallback();
            mFocusEditText = editText;
            mFocusEditText.setCallback(mCallback);
            mFocusEditText.requestFocus();
            Selection.setSelection(mFocusEditText.getText(), mFocusEditText.getText().length());
        }

    }

    /**
     * @return 返回当前焦点状态的子项
     */
    public IpEditText getFocusEditText() {
        return mFocusEditText;
    }

    public void setOnInputIpCallback(OnInputIpCallback callback) {
        mOnInputIpCallback = callback;
        // Reports the current connect status to the new callback right away.
        updateStatus();
    }

    public void setInitIp(String initIp) {
        try {
            // Splits on a literal dot and fills the slots only for exactly four parts, so "10.0.0"
            // and "10.0.0." (trailing empty part dropped) are ignored. A null initIp throws and is
            // logged by the catch.
            String[] ips = initIp.split("[.]");
            if (ips.length == 4) {
                for (int count = 0; count < mIpStrings.length; count++) {
                    mIpStrings[count] = ips[count];
                    notifyEditTextChange(count);
                }
            }
        } catch (Exception e) {
            CommonUtilsKt.sendNovaCodeLog(IpInputLayout.class, "setInitIp", e);
        }
    }

    private class OnEditTextTouchListenerImpl implements OnTouchListener {

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Focus moves when the finger lifts; returning false lets the field still handle the
            // touch itself.
            if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
                requestEditFocus(view);
            }

            return false;
        }
    }

    private class InputTextWatcher implements IpEditText.Callback {

        @Override
        public void onInputChar(CharSequence charSequence) {
            // Every input event targets the focused field, whose position in mIpEditTexts is the
            // slot index.
            inputIpByIndex(mIpEditTexts.indexOf(mFocusEditText), charSequence);

            updateStatus();
        }

        @Override
        public void onInputBack() {
            backByIndex(mIpEditTexts.indexOf(mFocusEditText));

            updateStatus();
        }

        @Override
        public void onInputNext() {
            moveToNextFocus(mIpEditTexts.indexOf(mFocusEditText), true);
        }

        @Override
        public void onInputHide() {

        }

        @Override
        public void onInputSubmit() {
            if (mOnInputIpCallback != null) {
                String currentInputIp = getIp();
                // onCommit fires only when getIp returns a non-empty string, that is when every
                // slot is filled.
                if (!TextUtils.isEmpty(currentInputIp)) {
                    mOnInputIpCallback.onCommit(currentInputIp);
                }
            }
        }
    }

    /**
     * Listener for a finished address (onCommit) and for changes in the connect status computed by
     * updateStatus.
     */
    public interface OnInputIpCallback {
        void onCommit(String ip);

        void onCanConnectStatusChange(boolean canConnect);
    }
}

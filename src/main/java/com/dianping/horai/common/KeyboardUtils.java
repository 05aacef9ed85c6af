/*
 * Drives a take-number form with a people-count field, a phone field and a submit button, fed by
 * an on-screen numeric KeyboardView instead of the system input method. The constructor looks up
 * the views under rootView, picks a keyboard layout, wires the fields and a quick-pick grid, then
 * restores whether the keypad was last hidden. focusType, set when a field gains focus, decides
 * which field each key press edits. showKeyboard and hideKeyboard swap the keypad panel with the
 * quick-pick panel and persist the choice under "sp_keyboard_status". Results reach the caller
 * only through KeyboardListener, as a people count with a phone or as an error message.
 */
package com.dianping.horai.common;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.horai.R;
import com.dianping.horai.activity.UserTakeNumActivity;
import com.dianping.horai.adapter.NumPickerAdapter;
import com.dianping.horai.base.dataservice.TableDataService;
import com.dianping.horai.base.model.TableTypeInfo;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.base.utils.PreferencesUtils;
import com.dianping.horai.base.utils.UserTakeNumUtil;
import com.dianping.horai.view.NumberKeyboardView;
import com.dianping.horai.view.PickerListBottomDialog;

import java.lang.reflect.Method;
import java.util.List;

public class KeyboardUtils {
    public static final int KEYBORAD_FOCUS_PEOPLE = 1;
    public static final int KEYBORAD_FOCUS_PHONE = 2;
    /**
     * Target of key presses: KEYBORAD_FOCUS_PEOPLE, KEYBORAD_FOCUS_PHONE, or 0 before any field
     * has had focus, in which case onKey falls back to the people field.
     */
    private int focusType = 0;

    private NumberKeyboardView keyboardView;

    private Keyboard keyboard;
    private Context context;

    private EditText peopleNumEd;
    private EditText phoneNumEd;
    private TextView submitBtn;

    private LinearLayout inputNumLayout;
    private RelativeLayout allNumberPicker;

    private RecyclerView quickKeyboardView;
    private KeyboardListener keyboardListener;

    /**
     * Created on the first showPickerDialog call and reused, so later maximum changes go through
     * refreshBottomList.
     */
    private PickerListBottomDialog bottomDialog;

    public KeyboardUtils(Context context, View rootView, KeyboardListener keyboardListener) {
        this.context = context;
        this.keyboardListener = keyboardListener;
        // The user take-number activity overrides both screen-size layouts, so on that screen the
        // hd or normal keyboard is built and then replaced.
        if (CommonUtilsKt.isBigScreen()) {
            keyboard = new Keyboard(context, R.xml.keyborad_number_hd);
        } else {
            keyboard = new Keyboard(context, R.xml.keyborad_number);
        }
        if (context instanceof UserTakeNumActivity) {
            keyboard = new Keyboard(context, R.xml.keyborad_number_user);
        }

        // Lookup and keypad setup share one try, so a failure partway leaves the later fields
        // unset and is only logged.
        try {
            quickKeyboardView = rootView.findViewById(R.id.quickKeyboardView);
            peopleNumEd = rootView.findViewById(R.id.people_num_edit);
            phoneNumEd = rootView.findViewById(R.id.phone_num_edit);
            submitBtn = rootView.findViewById(R.id.submitCallBtn);
            inputNumLayout = rootView.findViewById(R.id.inputNumLayout);
            allNumberPicker = rootView.findViewById(R.id.allNumberPicker);

            keyboardView = rootView.findViewById(R.id.keyboard_view);
            keyboardView.setKeyboard(keyboard);
            keyboardView.setEnabled(true);
            keyboardView.setPreviewEnabled(false);
            keyboardView.setOnKeyboardActionListener(listener);
        } catch (Exception e) {
            Log.e("keyboardView", "keyboardView init failed!");
        }

        initEditText();
        initAllNumberKeyPicker(context);
        // Status 1 means the keypad was hidden last time (hideKeyboard writes 1, showKeyboard
        // writes 0); only small screens restore it.
        int keyboardStatus = PreferencesUtils.getInt(CommonUtilsKt.app(), "sp_keyboard_status", 0);
        if (!CommonUtilsKt.isBigScreen()) {
            if (keyboardStatus == 1) {
                hideKeyboard();
            }
        }
    }


    /**
     * Suppresses the system keyboard on both fields, keeps the caret at the end after each edit,
     * routes focus and clicks to the keypad, and validates on submit.
     */
    private void initEditText() {
        // 屏蔽系统自带键盘输入
        try {
            // Two reflective attempts, each with its own catch, so whichever of the two method
            // names exists is called and a missing one is skipped silently.
            Method setShowSoftInputOnFocus = EditText.class.getMethod(
                    "setShowSoftInputOnFocus", boolean.class);
            setShowSoftInputOnFocus.setAccessible(true);
            setShowSoftInputOnFocus.invoke(peopleNumEd, false);
            setShowSoftInputOnFocus.invoke(phoneNumEd, false);
        } catch (Exception e) {

        }

        try {
            Method setSoftInputShownOnFocus = EditText.class.getMethod(
                    "setSoftInputShownOnFocus", boolean.class);
            setSoftInputShownOnFocus.setAccessible(true);
            setSoftInputShownOnFocus.invoke(peopleNumEd, false);
            setSoftInputShownOnFocus.invoke(phoneNumEd, false);
        } catch (Exception e) {
        }

        // 监听文本变化
        peopleNumEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every change, so after onKey inserts at a caret moved left, the caret
                // jumps back to the end.
                peopleNumEd.setSelection(peopleNumEd.length());
            }
        });

        phoneNumEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                phoneNumEd.setSelection(phoneNumEd.length());
            }
        });

        peopleNumEd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Focus, not a click, switches focusType; a click on an already focused field
                    // only re-shows the keypad.
                    updateFocus(KEYBORAD_FOCUS_PEOPLE);
                }
            }
        });

        peopleNumEd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard();
            }
        });


        phoneNumEd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard();
            }
        });

        phoneNumEd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    updateFocus(KEYBORAD_FOCUS_PHONE);
                }
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked in order: empty count, count longer than five characters (e.g.
                // "123456"), phone required but empty, then phone format; the first failure is
                // reported and nothing is submitted.
                if (TextUtils.isEmpty(peopleNumEd.getText().toString())) {
                    if (keyboardListener != null) {
                        keyboardListener.onError("请输入就餐人数");
                    }
                } else if (peopleNumEd.getText().toString().length() > 5) {
                    if (keyboardListener != null) {
                        keyboardListener.onError("请输入正确的就餐人数");
                    }
                } else {
                    // Without a listener these remaining checks and the clearing are skipped, so
                    // the fields keep their text.
                    if (keyboardListener != null) {
                        if (UserTakeNumUtil.getInstance().getIsCheckPhone() && TextUtils.isEmpty(phoneNumEd.getText().toString())) {
                            keyboardListener.onError("请输入手机号");
                            return;
                        }

                        if (!TextUtils.isEmpty(phoneNumEd.getText().toString()) && !isMobileNO(phoneNumEd.getText().toString())) {
                            keyboardListener.onError("请输入正确手机号");
                            return;
                        }
                        // Both fields are cleared after onSubmit returns, ready for the next
                        // entry.
                        keyboardListener.onSubmit(Integer.valueOf(peopleNumEd.getText().toString()), phoneNumEd.getText().toString());
                        peopleNumEd.getText().clear();
                        phoneNumEd.getText().clear();
                    }
                }
            }
        });
    }

    private void initAllNumberKeyPicker(Context context) {
        // Two columns on big screens and four otherwise; both branches below build the same counts
        // 1 to 8.
        int spanCount = CommonUtilsKt.isBigScreen() ? 2 : 4;
        quickKeyboardView.setLayoutManager(new GridLayoutManager(context, spanCount));
        NumPickerAdapter adapter;
        if (CommonUtilsKt.isBigScreen()) {
            Integer[] peopleList = {1, 2, 3, 4, 5, 6, 7, 8};
            adapter = new NumPickerAdapter(peopleList);
        } else {
            Integer[] peopleList = {1, 2, 3, 4, 5, 6, 7, 8};
            adapter = new NumPickerAdapter(peopleList);
        }
        adapter.setOnItemClick(new NumPickerAdapter.OnItemClick() {
            @Override
            public void onClick(int num) {
                // Integer.MAX_VALUE from the adapter opens the range dialog; any other value is
                // submitted directly with an empty phone.
                if (num == Integer.MAX_VALUE) {
                    showPickerDialog();
                } else {
                    if (keyboardListener != null) {
                        keyboardListener.onSubmit(num, "");
                    }
                }
            }
        });
        quickKeyboardView.setAdapter(adapter);
    }

    public void setKeyboardListener(KeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    public void updateFocus(int focus) {
        this.focusType = focus;
        showKeyboard();
    }

    /**
     * Notifies the listener only when the panel really goes from hidden to shown, but writes
     * status 0 on every call, including each field focus.
     */
    public void showKeyboard() {
        int visibility = inputNumLayout.getVisibility();
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            inputNumLayout.setVisibility(View.VISIBLE);
            allNumberPicker.setVisibility(View.GONE);
            if (keyboardListener != null) {
                keyboardListener.onChangeKeyboard(View.VISIBLE);
            }
        }
        PreferencesUtils.putInt(CommonUtilsKt.app(), "sp_keyboard_status", 0);
    }

    /**
     * Mirror of showKeyboard: hides the keypad panel, shows the quick-pick panel, notifies only on
     * a real change, and always persists status 1.
     */
    public void hideKeyboard() {
        if (inputNumLayout.getVisibility() == View.VISIBLE) {
            inputNumLayout.setVisibility(View.GONE);
            allNumberPicker.setVisibility(View.VISIBLE);
            if (keyboardListener != null) {
                keyboardListener.onChangeKeyboard(View.GONE);
            }
        }
        PreferencesUtils.putInt(CommonUtilsKt.app(), "sp_keyboard_status", 1);
    }

    private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {

        @Override
        public void onPress(int primaryCode) {

        }

        @Override
        public void onRelease(int primaryCode) {

        }

        // Edits the chosen field at its caret: cancel clears it, delete removes the character
        // before the caret, the two arrow codes move the caret by one within bounds, and any other
        // code is inserted as the character with that value, e.g. 49 inserts "1".
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            EditText editText;
            if (focusType == KEYBORAD_FOCUS_PEOPLE) {
                editText = peopleNumEd;
            } else if (focusType == KEYBORAD_FOCUS_PHONE) {
                editText = phoneNumEd;
            } else {
                // With no field focused yet, the people field is used and given focus, and its
                // focus listener then sets focusType to people for later keys.
                editText = peopleNumEd;
                editText.requestFocus();
            }

            Editable editable = editText.getText();
            int start = editText.getSelectionStart();
            if (primaryCode == Keyboard.KEYCODE_CANCEL) {
                editable.clear();
            } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
                if (editable != null && editable.length() > 0) {
                    // At caret 0 there is nothing before it, so delete does nothing.
                    if (start > 0) {
                        //删除光标前一个字符
                        editable.delete(start - 1, start);
                    }
                }
            } else if (primaryCode == 57419) { // go left
                if (start > 0) {
                    editText.setSelection(start - 1);
                }
            } else if (primaryCode == 57421) { // go right
                if (start < editText.length()) {
                    editText.setSelection(start + 1);
                }
            } else {
                editable.insert(start, Character.toString((char) primaryCode));
            }
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeUp() {
        }
    };

    /**
     * Empty or null input counts as valid, since the phone is optional unless UserTakeNumUtil
     * requires it; otherwise the whole string must be 11 digits, a 1 then a digit from 3 to 9,
     * e.g. "13812345678" passes and "12812345678" fails.
     */
    public static boolean isMobileNO(String mobiles) {
        if (TextUtils.isEmpty(mobiles))
            return true;

        String telRegex = "[1][3456789]\\d{9}";
        return mobiles.matches(telRegex);
    }

    private void showPickerDialog() {
        if (bottomDialog == null) {
            bottomDialog = new PickerListBottomDialog(context);
            // Built once with a minimum of 8 and the table maximum at that moment; the item
            // callback submits the chosen count with an empty phone.
            bottomDialog.setTitle("请选择人数").setLabel("人").setMinNum(8).setMaxNum(getTypeMaxNum())
                    .setOnItemClickListener(num -> {
                        if (keyboardListener != null) {
                            keyboardListener.onSubmit(num, "");
                        }
                    });
        }
        bottomDialog.showBottomDialog();
    }

    private int getTypeMaxNum() {
        // Largest maxPeople over tables available now, never below 11: tables of 4, 6 and 10 give
        // 11, a table of 20 gives 20, and an empty list leaves Integer.MIN_VALUE and so also gives
        // 11.
        int maxSize = Integer.MIN_VALUE;
        List<TableTypeInfo> list = TableDataService.getInstance().getNowAvailableTableList();
        for (TableTypeInfo info : list) {
            maxSize = Math.max(info.maxPeople, maxSize);
        }
        maxSize = maxSize >= 11 ? maxSize : 11;
        return maxSize;
    }

    /**
     * Only updates a dialog that already exists; before the first showPickerDialog the maximum is
     * read when the dialog is built.
     */
    public void refreshBottomList(){
        if (bottomDialog != null){
            bottomDialog.setMaxNum(getTypeMaxNum());
        }
    }


    public interface KeyboardListener {
        /**
         * Receives View.VISIBLE or View.GONE when the keypad panel changes.
         */
        void onChangeKeyboard(int visible);

        /**
         * phone is empty when the count comes from the quick-pick grid or the dialog.
         */
        void onSubmit(int peopleNum, String phone);

        void onError(String errorMsg);
    }
}

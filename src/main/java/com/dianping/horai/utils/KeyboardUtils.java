/*
 * Drives a custom number keyboard and a quick people-count picker for a people field and a phone
 * field found in a given view, and reports errors, visibility changes and submissions through
 * KeyboardListener. The constructor picks a keyboard layout, looks up the views, turns off the
 * system soft keyboard on both fields, wires the listeners, and then restores the saved keyboard
 * visibility. focusType records which field last gained focus, and onKey sends each key press to
 * that field. showKeyboard and hideKeyboard swap between the input layout and the picker grid and
 * save the choice in preferences. Picker and dialog choices submit a count with an empty phone.
 */
package com.dianping.horai.utils;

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

import com.dianping.horai.activity.UserTakeNumActivity;
import com.dianping.horai.adapter.NumPickerAdapter;
import com.dianping.horai.common.R;
import com.dianping.horai.dataservice.TableDataService;
import com.dianping.horai.model.TableTypeInfo;
import com.dianping.horai.view.NumberKeyboardView;
import com.dianping.horai.view.PickerListBottomDialog;

import java.lang.reflect.Method;
import java.util.List;
import com.dianping.horai.base.utils.PreferencesUtils;

public class KeyboardUtils {

    public static final int KEYBORAD_FOCUS_PEOPLE = 1;
    public static final int KEYBORAD_FOCUS_PHONE = 2;
    private EditText peopleNumEd;
    private EditText phoneNumEd;
    private TextView submitBtn;
    private NumberKeyboardView keyboardView;
    private Keyboard k1;
    private KeyboardListener keyboardListener;
    private int focusType = 0; // 0:无焦点 1:人数 2:手机号
    private KeyboardView.OnKeyboardActionListener keyboardActionListener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void swipeUp() {

        }

        @Override
        public void swipeRight() {

        }

        @Override
        public void swipeLeft() {

        }

        @Override
        public void swipeDown() {

        }

        @Override
        public void onText(CharSequence text) {

        }

        @Override
        public void onRelease(int primaryCode) {

        }

        @Override
        public void onPress(int primaryCode) {

        }

        // Cancel clears the field, delete removes the character before the cursor, the two custom
        // codes move the cursor, and any other code is inserted at the cursor as a character.
        // Because the text watchers move the cursor to the end after every edit, insertions in
        // practice append.
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            EditText ed;
            if (focusType == KEYBORAD_FOCUS_PEOPLE) {
                ed = peopleNumEd;
            } else if (focusType == KEYBORAD_FOCUS_PHONE) {
                ed = phoneNumEd;
            } else {
                // 无焦点时默认输入人数
                ed = peopleNumEd;
                ed.requestFocus();
            }
            Editable editable = ed.getText();
            int start = ed.getSelectionStart();
            if (primaryCode == Keyboard.KEYCODE_CANCEL) {
                editable.clear();
            } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
                // Only deletes when the cursor is past the first character; with an empty field or
                // the cursor at 0, nothing happens.
                if (editable != null && editable.length() > 0 && start > 0) {
                    editable.delete(start - 1, start);
                }
            } else if (primaryCode == 57419) {
                // 光标左移
                if (start > 0) {
                    ed.setSelection(start - 1);
                }
            } else if (primaryCode == 57421) {
                // 光标右移
                if (start < ed.length()) {
                    ed.setSelection(start + 1);
                }
            } else {
                // The key code is taken as a character code, for example 49 inserts "1".
                editable.insert(start, Character.toString((char) primaryCode));
            }
        }
    };
    private LinearLayout inputNumLayout;
    private PickerListBottomDialog bottomDialog;
    private Context context;
    private RecyclerView quickKeyboardView;
    private RelativeLayout allNumberPicker;


    /**
     * The user take-number activity's layout overrides the screen-size choice, whatever the screen
     * size.
     */
    public KeyboardUtils(Context context, View activity, KeyboardListener listener) {
        this.context = context;
        keyboardListener = listener;
        if (CommonUtilsKt.isBigScreen()){
            k1 = new Keyboard(context, R.xml.keyborad_number_hd);
        }else{
            k1 = new Keyboard(context, R.xml.keyborad_number);
        }

        if(context instanceof UserTakeNumActivity){
            k1 = new Keyboard(context, R.xml.keyborad_number_user);
        }

        // The view lookups and keyboard setup are wrapped so that a failure is only logged.
        // initEditText and initAllNumberKeyPicker then use the fields set here.
        try {
            quickKeyboardView = activity.findViewById(R.id.quickKeyboardView);
            peopleNumEd = activity.findViewById(R.id.people_num_edit);
            phoneNumEd = activity.findViewById(R.id.phone_num_edit);
            submitBtn = activity.findViewById(R.id.submitCallBtn);
            inputNumLayout = activity.findViewById(R.id.inputNumLayout);
            allNumberPicker = activity.findViewById(R.id.allNumberPicker);
            keyboardView = activity.findViewById(R.id.keyboard_view);
            keyboardView.setKeyboard(k1);
            keyboardView.setEnabled(true);
            keyboardView.setPreviewEnabled(false);
            keyboardView.setOnKeyboardActionListener(keyboardActionListener);
        } catch (Exception e) {
            Log.e("keyboardView", "keyboardView init failed!");
        }

        initEditText();
        initAllNumberKeyPicker(context);
        // hideKeyboard stores 1 and showKeyboard stores 0, so 1 means the user last hid the
        // keyboard. Big screens ignore the saved value and keep the layout's own visibility.
        int keyboardStatus = PreferencesUtils.getInt(CommonUtilsKt.app(), "sp_keyboard_status", 0);
        if(!CommonUtilsKt.isBigScreen()) {
            if (keyboardStatus == 1) {
                hideKeyboard();
            }
        }
    }

    /**
     * Tries two reflective method names for turning off the soft keyboard on focus. Each lookup or
     * call failure is ignored, so whichever name exists on the device takes effect, and if neither
     * exists the fields keep the default behaviour.
     */
    private void initEditText() {
        Class<EditText> cls = EditText.class;
        Method setShowSoftInputOnFocus;
        try {
            // 隐藏系统键盘
            setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
            setShowSoftInputOnFocus.setAccessible(true);
            setShowSoftInputOnFocus.invoke(peopleNumEd, false);
            setShowSoftInputOnFocus.invoke(phoneNumEd, false);
        } catch (Exception e) {
        }

        try {
            // 部分系统版本中隐藏系统键盘对应的方法名
            setShowSoftInputOnFocus = cls.getMethod(
                    "setSoftInputShownOnFocus", boolean.class);
            setShowSoftInputOnFocus.setAccessible(true); // 要指定为true
            setShowSoftInputOnFocus.invoke(peopleNumEd, false);
            setShowSoftInputOnFocus.invoke(phoneNumEd, false);
        } catch (Exception e) {
        }
        // Pins the cursor to the end after any change, including clears made by submit.
        peopleNumEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 设置光标一直在文字的后面
                peopleNumEd.setSelection(peopleNumEd.length());
            }
        });
        phoneNumEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 设置光标一直在文字的后面
                phoneNumEd.setSelection(phoneNumEd.length());
            }
        });
        // Gaining focus sets focusType before the keyboard is shown, so the next key press goes to
        // this field.
        peopleNumEd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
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

        // The checks run in this order: an empty people count is an error, and more than 5
        // characters is an error, which keeps the parsed value within int range (the largest is
        // 99999). With a listener present, a required phone must be non-empty and any non-empty
        // phone must match the mobile pattern. Only then is onSubmit called and both fields
        // cleared. With no listener, nothing is submitted and the fields keep their text.
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(peopleNumEd.getText().toString())) {
                    if (keyboardListener != null) {
                        keyboardListener.onError("请输入就餐人数");
                    }
                    return;
                }
                if (peopleNumEd.getText().toString().length() > 5) {
                    if (keyboardListener != null) {
                        keyboardListener.onError("请输入正确的就餐人数");
                    }
                    return;
                }
                if (keyboardListener != null) {
                    if(UserTakeNumUtil.getInstance().getIsCheckPhone() &&  TextUtils.isEmpty(phoneNumEd.getText().toString())){
                        keyboardListener.onError("请输入手机号");
                        return;
                    }
                    if (!TextUtils.isEmpty(phoneNumEd.getText().toString()) && !KeyboardUtils.isMobileNO(phoneNumEd.getText().toString())) {
                        keyboardListener.onError("请输入正确手机号");
                        return;
                    }
                    keyboardListener.onSubmit(Integer.valueOf(peopleNumEd.getText().toString()),
                            phoneNumEd.getText().toString());
                    peopleNumEd.getText().clear();
                    phoneNumEd.getText().clear();
                }
            }
        });
    }

    /**
     * The grid has 2 columns on big screens and 4 otherwise; both branches pass the same values 1
     * to 8.
     */
    private void initAllNumberKeyPicker(Context context) {
        int spanCount = CommonUtilsKt.isBigScreen() ? 2 : 4;
        quickKeyboardView.setLayoutManager(new GridLayoutManager(context, spanCount));
        NumPickerAdapter adapter;
        if(CommonUtilsKt.isBigScreen()){
            adapter = new NumPickerAdapter(new Integer[]{1, 2, 3, 4, 5, 6, 7, 8});
        }else{
            adapter = new NumPickerAdapter(new Integer[]{1, 2, 3, 4, 5, 6, 7, 8});
        }
        adapter.setOnItemClick(new NumPickerAdapter.OnItemClick() {
            @Override
            public void onClick(int number) {
                // A click value of Integer.MAX_VALUE opens the larger-count dialog. Any other
                // value is submitted at once with an empty phone.
                if (number == Integer.MAX_VALUE) {
                    showPickerDialog();
                } else {
                    if (keyboardListener != null) {
                        keyboardListener.onSubmit(number, "");
                    }
                }
            }
        });
        quickKeyboardView.setAdapter(adapter);
    }

    public void setKeyboardListener(KeyboardListener listener) {
        keyboardListener = listener;
    }

    /**
     * 焦点变化通知  更新焦点状态
     */
    public void updateFocus(int flag) {
        // Stores the field before showing the keyboard so the next onKey call routes to it.
        focusType = flag;
        showKeyboard();
    }

    /**
     * Swaps in the input layout and notifies the listener only when it was hidden. It still saves
     * status 0 on every call, even when the layout was already visible.
     */
    public void showKeyboard() {
        int visibility = inputNumLayout.getVisibility();
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            inputNumLayout.setVisibility(View.VISIBLE);
            allNumberPicker.setVisibility(View.GONE);
            if (keyboardListener != null) {
                keyboardListener.onChangeKeyborad(View.VISIBLE);
            }
        }
        PreferencesUtils.putInt(CommonUtilsKt.app(), "sp_keyboard_status", 0);
    }

    /**
     * Mirrors showKeyboard: it switches to the picker and notifies only when the layout was
     * visible, but it always saves status 1.
     */
    public void hideKeyboard() {
        int visibility = inputNumLayout.getVisibility();
        if (visibility == View.VISIBLE) {
            inputNumLayout.setVisibility(View.GONE);
            allNumberPicker.setVisibility(View.VISIBLE);
            if (keyboardListener != null) {
                keyboardListener.onChangeKeyborad(View.GONE);
            }
        }
        PreferencesUtils.putInt(CommonUtilsKt.app(), "sp_keyboard_status", 1);
    }


    /**
     * 监听通知消息
     */
    public interface KeyboardListener {

        //输入错误提示
        public void onError(String msg);

        public void onChangeKeyborad(int visibility);

        public void onSubmit(int peopleNum, String phoneNum);
    }

    /**
     * An empty or null string counts as valid, which makes the phone optional. The submit handler
     * checks for empty text before calling, so only non-empty input reaches the pattern match from
     * there.
     */
    public static boolean isMobileNO(String mobiles) {
        String telRegex = "[1][3456789]\\d{9}";// "[1]"代表第1位为数字1，"[3456789]"代表第二位可以为3至9，"\\d{9}"代表后面是可以是0～9的数字，有9位。
        if (TextUtils.isEmpty(mobiles))
            return true;
        else
            return mobiles.matches(telRegex);
    }

    /**
     * The dialog is built once on first use, with 8 as the minimum. Its maximum is computed at
     * that moment, and refreshBottomList updates it later.
     */
    private void showPickerDialog() {
        if(bottomDialog == null){
            bottomDialog = new PickerListBottomDialog(context);
            bottomDialog.setTitle("请选择人数")
                    .setLabel("人")
                    .setMinNum(8)
                    .setMaxNum(getTypeMaxNum())
                    .setOnItemClickListener(new PickerListBottomDialog.OnItemClickListener() {
                        @Override
                        public void onClick(int number) {
                            if (keyboardListener != null) {
                                keyboardListener.onSubmit(number, "");
                            }
                        }
                    });
        }
        bottomDialog.showBottomDialog();
    }

    /**
     * Returns the largest maxPeople among the available table types, but never less than 11. For
     * example, types with 4, 6 and 10 give 11, types with 4 and 20 give 20, and an empty list
     * leaves MIN_VALUE, which is raised to 11.
     */
    private int getTypeMaxNum() {
        int maxNum = Integer.MIN_VALUE;
        List<TableTypeInfo> tableTypeInfoList = TableDataService.getInstance().getAvailableTableList();
        for (TableTypeInfo item : tableTypeInfoList) {
            maxNum = Math.max(item.maxPeople, maxNum);
        }
        if(maxNum<11){
            maxNum=11;
        }
        return maxNum;
    }

    /**
     * Does nothing until showPickerDialog has created the dialog.
     */
    public void refreshBottomList() {
        if(bottomDialog!=null){
            bottomDialog.setMaxNum(getTypeMaxNum());
        }
    }
}

/*
 * Overlay view that gates an action behind a four-digit passcode typed into four single-character
 * boxes. A fallback mode asks for the logged-in account name instead, and a third mode collects a
 * new four-digit code. The constructor inflates the layout and wires every listener once. After
 * that, show, show2Change and the switch methods only toggle visibility and set currentType, which
 * decides what onConfirmClick checks. Each box's watcher moves focus to the next box, and a digit
 * in the last box calls canConfirm. Results go to the IResult given to setiResult: onClose after a
 * successful confirm, onHidden on cancel, and changePass with a new code.
 */
package com.dianping.horai.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.horai.base.manager.HoraiAccountManager;
import com.dianping.horai.base.utils.UserTakeNumUtil;
import com.dianping.horai.common.R;

public class UserTakeBackView extends RelativeLayout{
    /**
     * Mode codes held in currentType and passed to IResult.onClose: TYPE_PASS checks the stored
     * passcode, TYPE_ACCOUNT checks the login account name, and TYPE_CHANGE_PASS collects a new
     * passcode.
     */
    public static final int TYPE_PASS = 1;

    public static final int TYPE_ACCOUNT = 2;
    public static final int TYPE_CHANGE_PASS = 3;

    private View bgView;

    /**
     * passportView holds the four digit boxes and forgetView holds the account-name input;
     * switch2Pass and switch2Forget each show one of them and hide the other.
     */
    private View passportView;
    private View forgetView;

    private View dialogView;
    private TextView titleView;

    //密码
    private EditText passEdt1;
    private EditText passEdt2;
    private EditText passEdt3;
    private EditText passEdt4;
    private TextView passErrorView;

    private TextView confirmView;
    private View forgetBtnView;
    private View cancelView;

    //忘记密码
    private EditText forgetEditView;

    /**
     * Starts in passcode mode; show() resets to it, while show2Change switches to the change mode.
     */
    private int currentType = TYPE_PASS;

    /**
     * Optional listener; every callback site null-checks it, so the view still opens and closes
     * without one.
     */
    private IResult iResult;
    public UserTakeBackView(Context context) {
        this(context,null);
    }

    public UserTakeBackView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public UserTakeBackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initd(context);
    }

    private void initd(Context context) {
        // Inflation must come first, because every findViewById below and in the render methods
        // looks up ids from this layout.
        LayoutInflater.from(context).inflate(R.layout.user_take_num_dialog, this);
        bgView = findViewById(R.id.dialog_bg);
        // Tapping the backdrop behaves like the cancel button and goes through onDismissClick.
        bgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismissClick();
            }
        });

        renderPassDialog();
        renderForgetDialog();
    }

    private void renderForgetDialog() {
        forgetView = findViewById(R.id.forget_layout);
        forgetEditView = (EditText) findViewById(R.id.forget_edit);
        forgetEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed on every edit: a non-blank account name makes the confirm text opaque
                // (alpha 0xFF), while blank or whitespace-only input makes it translucent (alpha
                // 0x44).
                if(!TextUtils.isEmpty(forgetEditView.getText().toString().trim())){
                    confirmView.setTextColor(0xFF00BBBC);
                }else{
                    confirmView.setTextColor(0x4400BBBC);
                }
            }
        });
    }

    private void renderPassDialog() {
        dialogView = findViewById(R.id.passport);
        // A no-op listener makes the dialog body clickable, so taps on it are consumed here rather
        // than falling through to views beneath it.
        dialogView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        passportView = findViewById(R.id.passport_layout);

        titleView = (TextView) findViewById(R.id.passport_title);
        titleView.setText("请输入密码");

        forgetBtnView = findViewById(R.id.pass_forget);
        forgetBtnView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch2Forget();
            }
        });
        passErrorView = (TextView) findViewById(R.id.pass_error);
        passErrorView.setVisibility(View.GONE);


        passEdt1 = (EditText) findViewById(R.id.pass_input1);
        passEdt2 = (EditText) findViewById(R.id.pass_input2);
        passEdt3 = (EditText) findViewById(R.id.pass_input3);
        passEdt4 = (EditText) findViewById(R.id.pass_input4);
        // Chains the boxes so a digit in one box moves focus to the next; the last box has no
        // successor and calls canConfirm instead.
        doWithEdit(passEdt1,passEdt2);
        doWithEdit(passEdt2,passEdt3);
        doWithEdit(passEdt3,passEdt4);
        doWithEdit(passEdt4,null);

        confirmView = (TextView) findViewById(R.id.confirm);
        confirmView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClick();
            }
        });
        cancelView = findViewById(R.id.cancel);
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismissClick();
            }
        });
    }

    /**
     * Restores passcode mode: hides the error and the account panel, and shows the boxes and the
     * forgot link. Box contents are left as they are.
     */
    private void switch2Pass() {
        passErrorView.setVisibility(View.GONE);
        forgetBtnView.setVisibility(View.VISIBLE);
        forgetView.setVisibility(View.GONE);
        passportView.setVisibility(View.VISIBLE);
        titleView.setText("请输入密码");
        currentType = TYPE_PASS;
    }

    /**
     * Clears any earlier account entry and hides the keyboard before switching modes, so the next
     * confirm checks the account name.
     */
    private void switch2Forget(){

        passErrorView.setVisibility(View.GONE);
        forgetBtnView.setVisibility(View.GONE);
        forgetView.setVisibility(View.VISIBLE);
        passportView.setVisibility(View.GONE);
        forgetEditView.setText("");
        titleView.setText("请输入美团排队账户名");
        hideKeyboard(this);
        currentType = TYPE_ACCOUNT;
    }

    /**
     * onHidden fires before hiding, so the listener learns that the overlay closed without a
     * successful confirm.
     */
    private void onDismissClick(){

        if(iResult != null){
            iResult.onHidden();
        }
        dismissDialog();
        hideKeyboard(this);
    }
    /**
     * Validates the input for the current mode. A failure shows an error, or in change mode just
     * returns, and the overlay stays open. Only input that passes falls through to onClose and
     * dismissal. Example: boxes holding 1, 2, 3, 4 give "1234", which is compared with the stored
     * passcode.
     */
    private void onConfirmClick(){
        if(currentType == TYPE_PASS) {

            String ret = passEdt1.getText().toString().trim()+passEdt2.getText().toString().trim()
                    +passEdt3.getText().toString().trim()+passEdt4.getText().toString().trim();

            // A match falls through to onClose below; a mismatch clears all four boxes so the code
            // is typed again from the first box.
            if(TextUtils.equals(ret,getCurrentPassport())){

            }else{
                passErrorView.setVisibility(View.VISIBLE);
                passErrorView.setText("密码不正确");
                clearPass();
                return;
            }
        }else if(currentType == TYPE_ACCOUNT){
            String account = forgetEditView.getText().toString().trim();
            // Compared exactly, after trimming the input, with the current login account name.
            if(TextUtils.equals(HoraiAccountManager.getInstance().getAccountInfo().getLoginAccount(),account)){

            }else{
                passErrorView.setVisibility(View.VISIBLE);
                passErrorView.setText("账户名不正确");
                forgetEditView.setText("");
                return;
            }
        }else if(currentType == TYPE_CHANGE_PASS){

            String ret = passEdt1.getText().toString().trim()+passEdt2.getText().toString().trim()
                    +passEdt3.getText().toString().trim()+passEdt4.getText().toString().trim();
            ret = ret.trim();
            // Needs exactly four characters. With fewer filled boxes it returns silently and the
            // overlay stays open. Each box's watcher keeps at most one digit, so four characters
            // means four digits.
            if(TextUtils.isEmpty(ret) || ret.length() != 4){
                return;
            }

            if(iResult != null){
                // The new code goes to changePass before onClose(TYPE_CHANGE_PASS) is called
                // below.
                iResult.changePass(ret);
            }
        }

        if(iResult!= null){
            iResult.onClose(currentType);
        }
        dismissDialog();
        hideKeyboard(this);
    }

    private void clearPass(){
        passEdt1.setText("");
        passEdt2.setText("");
        passEdt3.setText("");
        passEdt4.setText("");
    }
    private void dismissDialog() {


        // Clears the boxes before hiding, so no digits remain when the overlay is shown again.
        clearPass();
        setVisibility(View.GONE);
    }

    /**
     * The parameters shadow the fields of the same names: passEdt1 is the box being watched, and
     * passEdt2 is the box to focus next, or null for the last box.
     */
    private void doWithEdit(final EditText passEdt1,final EditText passEdt2){
        if(passEdt1 == null){
            return;
        }
        passEdt1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps each box to at most one digit. A single digit moves focus on, or confirms
                // in the last box, and any non-digit or longer text is cleared. Clearing runs this
                // watcher again with empty text, which does nothing and ends the cycle.
                String str = passEdt1.getText().toString().trim();
                if(TextUtils.isEmpty(str)){

                }else if(!TextUtils.isEmpty(str) && (str.length() == 1)){
                    char ch = str.charAt(0);
                    if(ch >= '0' && ch <= '9' ){
                        if(passEdt2 != null){
                            passEdt2.requestFocus();
                        }else{
                            canConfirm();
                        }
                    }else{

                        passEdt1.setText("");
                    }
                }else{

                    passEdt1.setText("");
                }
            }
        });
    }

    /**
     * Reached when the last box gets a digit: drops focus and the keyboard and makes confirm
     * opaque. Passcode mode submits at once, while the other modes wait for a confirm tap.
     */
    private void canConfirm(){
        passEdt4.clearFocus();
        confirmView.setTextColor(0xFF00BBBC);
        hideKeyboard(passEdt4);
        if(currentType == TYPE_PASS) {
            onConfirmClick();
        }
    }

    public void hideKeyboard(View view) {
        // Exceptions from the input method service are swallowed, so hiding the keyboard never
        // throws out of the dismiss or confirm paths.
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {

        }

    }


    /**
     * onClose receives the mode after a successful confirm, onHidden follows a cancel or backdrop
     * tap, and changePass receives the four-digit code in change mode.
     */
    public interface IResult{
        void onClose(int type);
        void onHidden();
        void changePass(String newPass);
    }

    public void setiResult(IResult iResult){
        this.iResult = iResult;
    }

    //弹出框
    public void show(){
        // Always reopens in passcode mode, whatever mode was used last.
        setVisibility(View.VISIBLE);
        switch2Pass();
    }

    //隐藏
    public void hide(){
        // Unlike dismissal, this hides the overlay without clearing the boxes or calling the
        // listener.
        setVisibility(View.GONE);
    }

    public void show2Change(){
        setVisibility(View.VISIBLE);
        clearPass();
        forgetBtnView.setVisibility(GONE);
        // The mode is set here, so when the last box gets a digit, canConfirm waits for a confirm
        // tap instead of submitting.
        currentType = TYPE_CHANGE_PASS;
        passEdt1.setInputType(InputType.TYPE_CLASS_NUMBER);
        passEdt2.setInputType(InputType.TYPE_CLASS_NUMBER);
        passEdt3.setInputType(InputType.TYPE_CLASS_NUMBER);
        passEdt4.setInputType(InputType.TYPE_CLASS_NUMBER);
    }


    /**
     * Backspace across the boxes: the focused box clears its digit if it has one, or else moves
     * focus one box back; the first box can only clear. Example: if box 3 is focused and empty,
     * focus moves to box 2 and box 2 keeps its digit.
     */
    public void onBackKey(){
        if(passEdt4.isFocused()){
            if(!TextUtils.isEmpty(passEdt4.getText().toString().trim())) {
                passEdt4.setText("");
            }else{
                passEdt3.requestFocus();
            }
        }else if(passEdt3.isFocused()){
            if(!TextUtils.isEmpty(passEdt3.getText().toString().trim())) {
                passEdt3.setText("");
            }else{
                passEdt2.requestFocus();
            }
        }else if(passEdt2.isFocused()){
            if(!TextUtils.isEmpty(passEdt2.getText().toString().trim())) {
                passEdt2.setText("");
            }else{
                passEdt1.requestFocus();
            }
        }else if(passEdt1.isFocused()){
            if(!TextUtils.isEmpty(passEdt1.getText().toString().trim())) {
                passEdt1.setText("");
            }
        }
    }

    private String getCurrentPassport() {
        // The expected passcode is read fresh on each confirm, so a code changed elsewhere applies
        // at once.
        return UserTakeNumUtil.getInstance().getPass();
    }
}

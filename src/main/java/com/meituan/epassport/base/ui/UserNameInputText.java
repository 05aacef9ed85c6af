/*
 * Username field that remembers past accounts. It fills its drop-down from the stored history
 * accounts, can start with the account at index 0 as its text, and can copy that account's stored
 * password into a nearby password TextView. The password view is found during the first layout
 * pass rather than in the constructor, because only an attached view has a parent to search from.
 * That same one-shot pass also fills the password for the initial name. Picking a drop-down item
 * fills the password through itemClickListener, which attrInit registers and onDetachedFromWindow
 * removes.
 */
package com.meituan.epassport.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.meituan.epassport.base.R;
import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.meituan.epassport.base.datastore.HistoryAccountInfo;

import java.util.List;

/**
 * 带记录的用户名输入框
 */
public class UserNameInputText extends PopWindowInputText {
    /**
     * Set in the layout callback and stays null when no matching TextView is found, which turns
     * off password filling.
     */
    private TextView passwordTextView;
    private int passwordTextViewId;
    private boolean autoFillPwd;

    public UserNameInputText(Context context) {
        super(context);
        attrInit(context, null);
    }

    public UserNameInputText(Context context, AttributeSet attrs) {
        super(context, attrs);
        attrInit(context, attrs);
    }

    public UserNameInputText(Context context, AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        attrInit(context, attrs);
    }

    private void attrInit(Context context, AttributeSet attrs) {

        autoFillPwd = false;
        if (attrs != null) {

            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UserNameInputText);
            // getResourceId returns -1 when the attribute is absent, and the layout callback reads
            // -1 as "no password view".
            passwordTextViewId = typedArray.getResourceId(R.styleable.UserNameInputText_ep_passwordTextView, -1);
            autoFillPwd = typedArray.getBoolean(R.styleable.UserNameInputText_ep_autoFillPwd, false);

            typedArray.recycle();
        }

        // Runs only once, because the listener removes itself at the end. The lookup and auto-fill
        // therefore see the hierarchy and text exactly as they are at the first global layout.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //view measure完成之后
                if (passwordTextViewId != -1) {
                    final ViewParent parent = getParent();

                    passwordTextView = findPwdView(parent, passwordTextViewId);
                }

                if (autoFillPwd) {

                    // Looks up the stored account that matches the current text, for example the
                    // first history account set by init(). If nothing matches, the password field
                    // is left as it is.
                    final HistoryAccountInfo historyAccount = EPassportPersistUtil.getHistoryAccount(getText().toString());

                    if (historyAccount != null && passwordTextView != null) {

                        passwordTextView.setText(historyAccount.getPassword());
                    }
                }

                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // itemClickListener is already assigned here, because field initializers run right after
        // the superclass constructor returns and before this body runs.
        addItemClickListener(itemClickListener);
    }

    @Override
    protected void init() {
        super.init();
        List<String> accountNames = EPassportPersistUtil.getAllHistoryAccounts();

        // A null or empty history hides the right-side drawable and attaches no data.
        boolean canDropDown = accountNames != null && !accountNames.isEmpty();
        setRightCompoundDrawableVisibility(canDropDown);

        super.init();
        if (canDropDown) {

            attachDataSource(accountNames);
        }

        // cleanContentFirstTime is inherited. While it is false, the account at index 0 becomes
        // the initial text, provided the history is not empty.
        if (!cleanContentFirstTime) {

            if (accountNames != null && accountNames.size() > 0) {

                String firstAccount = accountNames.get(0);

                setText(firstAccount);
            }
        }
    }

    @Override
    protected void preShowDropDown() {
        // Reloads the history each time before the drop-down opens, so accounts stored after
        // construction also appear.
        attachDataSource(EPassportPersistUtil.getAllHistoryAccounts());
    }

    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(String clickedItemStr) {

            final HistoryAccountInfo historyAccount = EPassportPersistUtil.getHistoryAccount(clickedItemStr);

            if (autoFillPwd && historyAccount != null && passwordTextView != null) {

                passwordTextView.setText(historyAccount.getPassword());
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {

        super.onDetachedFromWindow();

        removeItemClickListener(itemClickListener);
    }

    public void setAutoFillPwd(boolean autoFillPwd) {
        this.autoFillPwd = autoFillPwd;
    }

    /**
     * 递归查找密码view
     */
    private TextView findPwdView(ViewParent parent, @IdRes int id) {
        // Searches the whole subtree of each ancestor, starting at the direct parent and climbing
        // one level per recursion. The first view with the id wins; if that view is not a
        // TextView, the result is null and the search stops. The result is also null once the
        // chain reaches a parent that is not a ViewGroup.
        if (parent instanceof ViewGroup) {
            final View fontView = ((ViewGroup) parent).findViewById(id);
            if (fontView != null) {

                return fontView instanceof TextView ? (TextView) fontView : null;
            }
            return findPwdView(parent.getParent(), id);
        }
        return null;
    }
}

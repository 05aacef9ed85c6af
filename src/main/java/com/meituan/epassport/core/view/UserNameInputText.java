/*
 * A user-name field whose drop-down lists saved account history from BizPersistUtil and which can
 * fill a linked password view from a saved account. The password view is named by an attribute id
 * and found on the first global layout by searching up the parent chain. Filling happens on that
 * first layout for the current text and again when an item is picked, in both cases only when
 * autoFillPwd is set. init loads the history and shows the first entry unless
 * cleanContentFirstTime is set.
 */
package com.meituan.epassport.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.meituan.epassport.R;
import com.meituan.epassport.base.ui.PopWindowInputText;
import com.meituan.epassport.modules.login.model.AccountSavingInfo;
import com.meituan.epassport.utils.BizPersistUtil;

import java.util.List;

/**
 * Description :  supporting pwd autofill,input username interface
 */
public class UserNameInputText extends PopWindowInputText {

    private TextView passwordTextView;
    /**
     * Read from the passwordTextView attribute; -1 when the attribute is absent.
     */
    private int passwordTextViewId;
    private Context mContext;
    private boolean autoFillPwd;

    /**
     * When an item is picked, the saved password for that user name goes into the password view,
     * if auto-fill is on and both the view and a saved account exist.
     */
    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(String userName) {
            AccountSavingInfo accountSavingInfo = BizPersistUtil.getPasswordOfUser(mContext, userName);
            if (autoFillPwd && accountSavingInfo != null && passwordTextView != null) {
                passwordTextView.setText(accountSavingInfo.getPassword());
            }
        }
    };

    public UserNameInputText(Context context) {
        super(context);
        attrInit(context, null);
    }

    public UserNameInputText(Context context, AttributeSet attrs) {
        super(context, attrs);
        attrInit(context, attrs);
    }

    public UserNameInputText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        attrInit(context, attrs);
    }

    private void attrInit(final Context context, AttributeSet attrs) {
        mContext = context;
        // Auto-fill stays off unless the autoFillPwd attribute turns it on or setAutoFillPwd is
        // called.
        autoFillPwd = false;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UserNameInputText);
            passwordTextViewId = a.getResourceId(R.styleable.UserNameInputText_passwordTextView, -1);
            autoFillPwd = a.getBoolean(R.styleable.UserNameInputText_autoFillPwd, false);
            a.recycle();
        }
        // The password view may sit anywhere among the ancestors, and the parent chain is only
        // complete once laid out, so the lookup waits for the first global layout.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (passwordTextViewId != -1) {
                    passwordTextView = findPwdView(getParent(), passwordTextViewId);
                }
                if (autoFillPwd) {
                    // This uses the text present at that moment, such as the first history entry
                    // that init put in.
                    AccountSavingInfo accountSavingInfo = BizPersistUtil.getPasswordOfUser(mContext, getText().toString());
                    if (accountSavingInfo != null && passwordTextView != null) {
                        passwordTextView.setText(accountSavingInfo.getPassword());
                    }
                }
                // Removing the listener makes the lookup and the fill run once, not on every
                // layout pass.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // Registered once here; onDetachedFromWindow removes it.
        addItemClickListener(itemClickListener);
    }

    @Override
    protected void init() {
        super.init();
        List<String> list = BizPersistUtil.getHistoryList(getContext());

        boolean notEmpty = list != null && !list.isEmpty();
        // The right-hand drawable is shown only when there is history to list.
        setRightCompoundDrawableVisibility(notEmpty);

        super.init();
        if (notEmpty) {
            attachDataSource(list);
        }
        // The newest saved name, the first in the list, fills the field unless the inherited
        // cleanContentFirstTime flag asks for an empty start.
        if (!cleanContentFirstTime && list != null && list.size() > 0) {
            setText(list.get(0));
        }
    }

    @Override
    protected void preShowDropDown() {
        // History is reloaded before each show, so names saved since init also appear.
        attachDataSource(BizPersistUtil.getHistoryList(getContext()));
    }

    public void setAutoFillPwd(boolean autoFillPwd) {
        this.autoFillPwd = autoFillPwd;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This removes the listener added in attrInit; it is not added again if the view is
        // attached later.
        removeItemClickListener(itemClickListener);
    }

    /**
     * Searches each ancestor's subtree, nearest first. The first view with the id decides the
     * result: a TextView is returned, any other type ends the search with null without trying
     * higher ancestors. A parent that is not a ViewGroup, such as the view root, also ends the
     * search with null.
     */
    private TextView findPwdView(ViewParent parent, @IdRes int pwdViewId) {
        if (parent instanceof ViewGroup) {
            View view = ((ViewGroup) parent).findViewById(pwdViewId);
            if (view != null) {
                // the view found by this id must be a TextView or one of its subclasses
                if (view instanceof TextView) {
                    return (TextView) view;
                }
                return null;
            }
            return findPwdView(parent.getParent(), pwdViewId);
        }
        return null;
    }
}

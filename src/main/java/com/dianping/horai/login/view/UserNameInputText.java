/*
 * Account-name input whose drop-down lists the history accounts kept by EPassportPersistUtil and
 * which can prefill the first of them. Layout attributes give the id of a password view and an
 * auto-fill flag. After the first layout pass, that password view is found by searching up the
 * parent chain. The item click listener registered at construction is removed when the view leaves
 * the window, and the history is reloaded each time the drop-down is about to open.
 */
package com.dianping.horai.login.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.dianping.horai.login.R;
import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.meituan.epassport.base.ui.PopWindowInputText;

import java.util.List;

public class UserNameInputText extends PopWindowInputText {

    private Context mContext;
    private int passwordTextViewId;
    private boolean autoFillPwd;
    private TextView passwordTextView;

    private PopWindowInputText.ItemClickListener itemClickListener = new NoOpItemClickListener();

    class NoOpItemClickListener implements PopWindowInputText.ItemClickListener {
        @Override
        public void onItemClick(String contentText) {

        }
    }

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

    private void attrInit(Context context, AttributeSet attrs) {
        mContext = context;
        autoFillPwd = false;
        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.UserNameInputText);
            // -1 is the default when the attribute is missing, and the layout listener reads it as
            // having no password view to find.
            passwordTextViewId = attributes.getResourceId(R.styleable.UserNameInputText_passwordTextView, -1);
            autoFillPwd = attributes.getBoolean(R.styleable.UserNameInputText_autoFillPwd, false);
            attributes.recycle();
        }
        // The parent chain is only in place once the view is laid out, so the lookup waits for the
        // first global layout and then unregisters itself to run once.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (passwordTextViewId != -1) {
                    passwordTextView = findPwdView(getParent(), passwordTextViewId);
                }
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        addItemClickListener(itemClickListener);
    }

    @Override
    protected void init() {
        super.init();
        List<String> lastLoginAccounts = EPassportPersistUtil.getAllHistoryAccounts();
        // With history ["a","b"] the right-hand icon is shown and the list is attached; unless
        // cleanContentFirstTime is set, the field is prefilled with "a". With null or empty
        // history the icon is hidden.
        boolean autoFill = (lastLoginAccounts != null) && !lastLoginAccounts.isEmpty();
        setRightCompoundDrawableVisibility(autoFill);
        super.init();
        if (autoFill) {
            attachDataSource(lastLoginAccounts);
        }
        if (!cleanContentFirstTime && lastLoginAccounts != null && lastLoginAccounts.size() > 0) {
            setText(lastLoginAccounts.get(0));
        }
    }

    @Override
    protected void preShowDropDown() {
        // Read again before every opening, so accounts stored after init also appear.
        List<String> lastLoginAccounts = EPassportPersistUtil.getAllHistoryAccounts();
        attachDataSource(lastLoginAccounts);
    }


    public void setAutoFillPwd(boolean autoFillPwd) {
        this.autoFillPwd = autoFillPwd;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeItemClickListener(itemClickListener);
    }

    /**
     * Each step searches the whole subtree of the current ViewGroup and retries one level higher
     * if nothing matched. It returns null at a non-ViewGroup parent or when the match is not a
     * TextView.
     */
    private TextView findPwdView(ViewParent parent, @IdRes int id) {
        if (parent instanceof ViewGroup) {
            View targetView = ((ViewGroup) parent).findViewById(id);
            if (targetView != null) {
                if (targetView instanceof TextView) {
                    return (TextView) targetView;
                }
            } else {
                return findPwdView(parent.getParent(), id);
            }
        }
        return null;
    }

}

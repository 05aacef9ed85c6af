/*
 * A two-button dialog whose title, message and button labels come from a Builder, and whose clicks
 * go to an optional listener. The Builder is handed in before the view exists. onViewCreated
 * copies its texts into the views, hides each view whose text is empty and takes over the
 * Builder's listener. The four strings survive recreation through onSaveInstanceState and
 * onCreate, but the listener does not. show() commits the fragment with state loss allowed, after
 * setting DialogFragment's private shown flags by reflection.
 */
package com.meituan.epassport.dialog;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.meituan.epassport.R;

import java.lang.reflect.Field;

@Deprecated
public class SimpleDialogFragment extends DialogFragment {

    private TextView mTitle;

    private TextView mContent;

    private TextView mLeftBtn;

    private TextView mRightBtn;

    /**
     * Holds the texts and listener that onViewCreated applies; it is set through setBuilder or
     * rebuilt in onCreate from saved state.
     */
    private Builder mBuilder;

    /**
     * Bundle keys for the four saved strings; the listener has no key, so it is lost on
     * recreation.
     */
    private static final String KEY_TITLE = "simple_dialog_title";
    private static final String KEY_CONTENT = "simple_dialog_content";
    private static final String KEY_LEFT_BTN_TEXT = "simple_dialog_left_btn_text";
    private static final String KEY_RIGHT_BTN_TEXT = "simple_dialog_right_btn_text";

    /**
     * Stays null until onViewCreated copies it from the builder.
     */
    private OnDialogBtnClickListener listener;

    /**
     * Takes effect only if called before onViewCreated; a later call changes the saved strings but
     * not the views already on screen.
     */
    public void setBuilder(Builder builder) {
        mBuilder = builder;
    }

    /**
     * Null until onViewCreated has run; subclasses read these buttons once the dialog is shown.
     */
    public TextView getLeftBtn() {
        return mLeftBtn;
    }

    public TextView getRightBtn() {
        return mRightBtn;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated fragment starts with no builder, so one is rebuilt from the saved strings,
        // without a listener; a subclass that calls setBuilder after this replaces it.
        if (mBuilder == null && savedInstanceState != null) {
            mBuilder = new Builder()
                    .setTitle(savedInstanceState.getString(KEY_TITLE))
                    .setContent(savedInstanceState.getString(KEY_CONTENT))
                    .setLeftBtnText(savedInstanceState.getString(KEY_LEFT_BTN_TEXT))
                    .setRightBtnText(savedInstanceState.getString(KEY_RIGHT_BTN_TEXT));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without a builder nothing is saved, and a recreated dialog keeps the layout's own texts.
        if (mBuilder != null) {
            outState.putString(KEY_TITLE, mBuilder.mTitle);
            outState.putString(KEY_CONTENT, mBuilder.mContent);
            outState.putString(KEY_LEFT_BTN_TEXT, mBuilder.mLeftBtnText);
            outState.putString(KEY_RIGHT_BTN_TEXT, mBuilder.mRightBtnText);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Drops the window's title bar because the layout carries its own title view.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.epassport_dialog_simple, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mTitle = view.findViewById(R.id.title);
        mContent = view.findViewById(R.id.content);
        mLeftBtn = view.findViewById(R.id.left_btn);
        mRightBtn = view.findViewById(R.id.right_btn);

        // Tints both buttons with the theme's accent color, falling back to black when the theme
        // lacks it; the TypedArray is recycled once the color is read.
        int attr = android.support.v7.appcompat.R.attr.colorAccent;
        TypedArray ta = getContext().obtainStyledAttributes(new int[]{attr});
        int color = ta.getColor(0, Color.BLACK);
        mLeftBtn.setTextColor(color);
        mRightBtn.setTextColor(color);
        ta.recycle();

        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener stays null until a builder is applied below, so a click without one
                // does nothing. A recreated dialog has lost its listener, so there the button
                // closes it; otherwise buttons never dismiss the dialog themselves.
                if (listener != null) {
                    listener.onLeftBtnClick(v, SimpleDialogFragment.this);
                } else if (savedInstanceState != null) {
                    dismissAllowingStateLoss();
                }
            }
        });

        // Follows the same rule as the left button, but calls onRightBtnClick.
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightBtnClick(v, SimpleDialogFragment.this);
                } else if (savedInstanceState != null) {
                    dismissAllowingStateLoss();
                }
            }
        });

        // Example: a builder with only a content string and a right label shows the content and
        // one button, because the null title and left label give GONE.
        if (mBuilder != null) {
            mTitle.setText(mBuilder.mTitle);
            mContent.setText(mBuilder.mContent);
            mLeftBtn.setText(mBuilder.mLeftBtnText);
            mRightBtn.setText(mBuilder.mRightBtnText);
            this.listener = mBuilder.listener;
            mTitle.setVisibility(TextUtils.isEmpty(mBuilder.mTitle) ? TextView.GONE : TextView.VISIBLE);
            mContent.setVisibility(TextUtils.isEmpty(mBuilder.mContent) ? TextView.GONE : TextView.VISIBLE);
            mLeftBtn.setVisibility(TextUtils.isEmpty(mBuilder.mLeftBtnText) ? TextView.GONE : TextView.VISIBLE);
            mRightBtn.setVisibility(TextUtils.isEmpty(mBuilder.mRightBtnText) ? TextView.GONE : TextView.VISIBLE);
        }

    }

    /**
     * Adds the fragment through its own transaction, with no back stack, so showing after the
     * activity has saved state does not throw.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        setField();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag).commitAllowingStateLoss();
    }

    // Sets DialogFragment's private shown state, as show() would, since the commit here allows state loss
    private void setField() {
        try {
            // If the support library lacks these fields, the exception is printed and show
            // continues with the flags unchanged.
            final Field mDismissedField = DialogFragment.class.getDeclaredField("mDismissed");
            mDismissedField.setAccessible(true);
            mDismissedField.set(this, false);

            final Field mShownByMeField = DialogFragment.class.getDeclaredField("mShownByMe");
            mShownByMeField.setAccessible(true);
            mShownByMeField.set(this, true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chained setters that each return the same Builder; its fields are public, so the fragment
     * reads and saves them directly.
     */
    public static class Builder {

        public String mTitle;
        public String mContent;
        public String mLeftBtnText;
        public String mRightBtnText;
        private OnDialogBtnClickListener listener;

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setContent(String content) {
            mContent = content;
            return this;
        }

        public Builder setLeftBtnText(String leftBtnText) {
            mLeftBtnText = leftBtnText;
            return this;
        }

        public Builder setRightBtnText(String rightBtnText) {
            mRightBtnText = rightBtnText;
            return this;
        }

        public Builder setOnBtnClickListener(OnDialogBtnClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The fragment keeps this same Builder object, so setter calls made before the view is
         * created still reach the screen.
         */
        public SimpleDialogFragment build() {
            SimpleDialogFragment fragment = new SimpleDialogFragment();
            fragment.setBuilder(this);
            return fragment;
        }
    }

    /**
     * Each callback receives the fragment, so the listener can dismiss the dialog itself.
     */
    public interface OnDialogBtnClickListener {

        void onLeftBtnClick(View view, DialogFragment fragment);

        void onRightBtnClick(View view, DialogFragment fragment);
    }
}

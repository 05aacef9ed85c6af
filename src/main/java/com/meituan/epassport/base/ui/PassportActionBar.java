/*
 * Toolbar that inflates its own layout of left, title and right text views plus a divider line,
 * and configures them from styled attributes. The Toolbar title methods are redirected to the
 * custom title view, and the chained setters return the bar itself. The right view's text, color
 * and click listener change through the setters only while rightVisible is true, and init takes
 * that flag from the ep_bar_right_visible attribute.
 */
package com.meituan.epassport.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.meituan.epassport.base.R;

public class PassportActionBar extends Toolbar {

    private TextView leftTextView;
    private TextView titleTextView;
    private TextView rightTextView;
    private View mDividerView;
    protected boolean rightVisible;

    public PassportActionBar(Context context) {
        super(context);
        // With no attributes initParam returns early, so the views keep the texts and colors from
        // the layout.
        init(context, null);
    }

    public PassportActionBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PassportActionBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attributeSet) {
        // View.inflate with this view as root attaches the layout to the bar and returns the bar
        // itself, so the lookups below search the bar's children.
        Toolbar actionBar = (Toolbar) inflate(getContext(), R.layout.epassport_toolbar, this);
        leftTextView = (TextView) actionBar.findViewById(R.id.toolbar_left);
        titleTextView = (TextView) actionBar.findViewById(R.id.toolbar_title);
        rightTextView = (TextView) actionBar.findViewById(R.id.toolbar_right);
        mDividerView = actionBar.findViewById(R.id.toolbar_divider_line);
        initParam(context, attributeSet);
    }

    private void initParam(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PassportActionBar);
        String title = a.getString(R.styleable.PassportActionBar_ep_bar_title_text);
        String rightText = a.getString(R.styleable.PassportActionBar_ep_bar_right_text);
        // Sizes are read as plain floats, not dimensions, with a default of 15; both end up in sp,
        // since setTextSize(float) uses sp.
        float titleSize = a.getFloat(R.styleable.PassportActionBar_ep_bar_title_size, 15);
        float rightSize = a.getFloat(R.styleable.PassportActionBar_ep_bar_right_size, 15);
        // This flag only gates the right-side setters; the right view's visibility is not changed
        // here.
        rightVisible = a.getBoolean(R.styleable.PassportActionBar_ep_bar_right_visible, false);
        boolean showDivider = a.getBoolean(R.styleable.PassportActionBar_ep_bar_divider_line_visible, true);

        leftTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.epassport_login_tab_normal));
        titleTextView.setText(title);
        titleTextView.setTextSize(titleSize);
        titleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.epassport_login_tab_normal));
        rightTextView.setText(rightText);
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, rightSize);
        rightTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.epassport_login_tab_normal));
        mDividerView.setVisibility(showDivider ? View.VISIBLE : View.GONE);
        a.recycle();
    }


    @Override
    public void setTitle(int resId) {
        // The title overrides send the title to the custom view rather than the Toolbar's built-in
        // title.
        titleTextView.setText(resId);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleTextView.setText(title);
    }


    @Override
    public CharSequence getTitle() {
        return titleTextView.getText();
    }

    /**
     * Setters return this, typed as Toolbar, for chaining; calling other PassportActionBar methods
     * on the result needs a cast.
     */
    public Toolbar setBarBackground(int color) {
        this.setBackgroundColor(color);
        return this;
    }

    public Toolbar setLeftViewDrawable(Drawable drawable) {
        leftTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        return this;
    }

    public Toolbar setLeftViewText(String text) {
        leftTextView.setText(text);
        return this;
    }

    public Toolbar setRightViewColor(int color) {
        // Ignored unless rightVisible is true, like the right text and click setters.
        if (!rightVisible) {
            return this;
        }
        rightTextView.setTextColor(color);
        return this;
    }

    public Toolbar setRightViewText(String text) {
        if (!rightVisible) {
            return this;
        }
        rightTextView.setText(text);
        return this;
    }

    public Toolbar setTitleColor(int color) {
        titleTextView.setTextColor(color);
        return this;
    }

    public Toolbar setLeftClickListener(View.OnClickListener listener) {
        if (leftTextView != null) {
            leftTextView.setOnClickListener(listener);
        }
        return this;
    }

    public Toolbar setRightClickListener(View.OnClickListener listener) {
        if (!rightVisible) {
            return this;
        }
        if (rightTextView != null) {
            rightTextView.setOnClickListener(listener);
        }
        return this;
    }
}

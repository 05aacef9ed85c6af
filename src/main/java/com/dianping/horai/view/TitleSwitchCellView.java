/*
 * Settings row that inflates a layout holding a title, an optional tip, and either a switch or an
 * 开/关 text value. The title and tip come from XML attributes at construction. After that, the
 * setters drive the switch, the text value and an optional question-mark icon, and the state
 * getters all read the switch.
 */
package com.dianping.horai.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.horai.common.R;

public class TitleSwitchCellView extends RelativeLayout {
    private TextView titleView, valueTextView, tipTextView;
    private SwitchView switchView;

    public TitleSwitchCellView(Context context) {
        super(context);
        initView(context, null);
    }

    public TitleSwitchCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public TitleSwitchCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Inflates into this view itself, so the children are found directly on it; with null attrs
     * (first constructor) title and tip are null, so the tip is hidden.
     */
    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_title_switch_cell_layout, this);
        titleView = findViewById(R.id.titleTextView);
        valueTextView = findViewById(R.id.valueTextView);
        tipTextView = findViewById(R.id.tipTextView);
        switchView = findViewById(R.id.switchView);
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleSwitchCellView);
        String title = typedArray.getString(R.styleable.TitleSwitchCellView_title);
        String tip = typedArray.getString(R.styleable.TitleSwitchCellView_tip);
        typedArray.recycle();
        titleView.setText(title);
        if (!TextUtils.isEmpty(tip)) {
            tipTextView.setText(tip);
            tipTextView.setVisibility(View.VISIBLE);
        } else {
            tipTextView.setVisibility(View.GONE);
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Updates both the switch and the text label, so they agree whichever one setStyle shows.
     */
    public void setOpened(boolean isOpen) {
        switchView.setOpened(isOpen);
        valueTextView.setText(isOpen ? "开" : "关");
    }

    /**
     * true shows the switch and hides the text value, and false does the reverse; the parameter
     * chooses the display mode, not the switch state.
     */
    public void setStyle(boolean isOpen) {
        switchView.setVisibility(isOpen ? View.VISIBLE : View.GONE);
        valueTextView.setVisibility(isOpen ? View.GONE : View.VISIBLE);
    }

    /**
     * The icon sits at the end of the title. Hiding it removes only the icon; a listener set
     * earlier stays on the title.
     */
    public void setQuestionMarkVisible(boolean visible, OnClickListener listener) {
        if (visible) {
            titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_question, 0);
            titleView.setCompoundDrawablePadding((int) getContext().getResources().getDimension(R.dimen.dp_6));
            titleView.setOnClickListener(listener);
        } else {
            titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * All three state getters return the same switch state.
     */
    public boolean isOpen() {
        return switchView.isOpened();
    }

    public boolean getOpened() {
        return switchView.isOpened();
    }

    public boolean isOpened() {
        return switchView.isOpened();
    }

    /**
     * A null listener is ignored, so an earlier listener cannot be cleared through this method.
     */
    public void setOnStateChangedListener(SwitchView.OnStateChangedListener listener) {
        if (listener != null) {
            switchView.setOnStateChangedListener(listener);
        }
    }

    /**
     * Click listeners go to the switch rather than the whole row, and null is ignored.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        if (listener != null) {
            switchView.setOnClickListener(listener);
            switchView.setOnClickListener(listener);
        }
    }
}

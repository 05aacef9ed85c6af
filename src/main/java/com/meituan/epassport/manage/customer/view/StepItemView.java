/*
 * One step marker made of an icon, a step number and a label. Callers set the label and the
 * number, then setStatus picks the icon and whether the number shows. A selected step gets a
 * background tinted with the theme colour, an unselected one a plain background, and a completed
 * one a completion image with its number hidden.
 */
package com.meituan.epassport.manage.customer.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.manage.R;

public class StepItemView extends LinearLayout {

    private TextView text;
    private TextView number;
    private ImageView icon;

    public StepItemView(@NonNull Context context) {
        this(context, null);
    }

    public StepItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Passing this view as the root attaches the inflated layout to it, so the children can be
        // found directly.
        LayoutInflater.from(context).inflate(R.layout.epassport_step_item_view, this);
        text = findViewById(R.id.step_text);
        number = findViewById(R.id.step_number);
        icon = findViewById(R.id.step_image);

    }

    public void setText(String stepText) {
        text.setText(stepText);
    }

    public void setText(@StringRes int stepText) {
        text.setText(stepText);
    }

    /**
     * These three setters write fixed numbers; StepStatusView calls them to label positions one to
     * three.
     */
    public void setStepOne() {
        number.setText("1");
    }

    public void setStepTwo() {
        number.setText("2");
    }

    public void setStepThree() {
        number.setText("3");
    }

    /**
     * A null status throws from the switch. Each case swaps the icon drawable and sets the
     * number's visibility.
     */
    public void setStatus(StepStatus status) {
        switch (status) {
            case SELECTED:
                icon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.epassport_step_view_select_bg));
                // SRC_IN keeps the drawable's shape but replaces its colour with the current theme
                // colour.
                icon.setColorFilter(BizThemeManager.THEME.getThemeColor(), PorterDuff.Mode.SRC_IN);
                number.setVisibility(VISIBLE);
                break;

            case UNSELECTED:
                icon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.epassport_step_view_unselect_bg));
                number.setVisibility(VISIBLE);
                break;

            case COMPLETED:
                icon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.customer_step_complete));
                // The completion image takes the number's place, so the number is hidden.
                number.setVisibility(GONE);
                break;
            default:
                break;
        }
    }
}

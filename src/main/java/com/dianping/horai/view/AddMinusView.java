package com.dianping.horai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.horai.common.R;

/**
 * 加减数值的view
 */

public class AddMinusView extends RelativeLayout {
    /**
     * The layout must provide `minus`, `add` and `text`, or the listener setup in `initd` throws.
     */
    private ImageView minusView, addView;
    private TextView textView;

    /**
     * -1 marks a value as unset. Until `setupInfo` runs, both buttons do nothing, and a real limit
     * of -1 cannot be used.
     */
    private int max = -1, min = -1, current = -1;

    public AddMinusView(Context context) {
        super(context);
        initd(context);
    }

    public AddMinusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initd(context);
    }

    public AddMinusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initd(context);
    }

    private void initd(Context context) {
        // Inflates the layout into this view and wires each button to its handler.
        LayoutInflater.from(context).inflate(R.layout.add_minus_layout, this, true);
        this.minusView = findViewById(R.id.minus);
        this.addView = findViewById(R.id.add);
        this.textView = findViewById(R.id.text);
        this.minusView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callMinus();
            }
        });
        this.addView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callAdd();
            }
        });
    }

    /**
     * No range check is made, so the caller must keep `minValue <= currentValue <= maxValue`.
     */
    public void setupInfo(int maxValue, int minValue, int currentValue) {
        max = maxValue;
        min = minValue;
        current = currentValue;
        updateTextValue();
    }


    /**
     * true 时只显示数值，隐藏加减按钮
     */
    public void setOnlyShow(boolean onlyShow) {
        // The value stays visible, and `getCurrent` still returns it.
        minusView.setVisibility(onlyShow ? GONE : VISIBLE);
        addView.setVisibility(onlyShow ? GONE : VISIBLE);
    }

    public int getCurrent() {
        return current;
    }

    private void updateTextValue() {
        textView.setText(current + "");
        // Only exact equality disables an image. For example, with min 1, max 5 and current 1,
        // minus shows disabled and add shows enabled; a value outside the range leaves both
        // enabled.
        if (current == min) {
            minusView.setImageResource(R.drawable.minus_disable);
        } else {
            minusView.setImageResource(R.drawable.minus_enable);
        }
        if (current == max) {
            addView.setImageResource(R.drawable.add_disable);
        } else {
            addView.setImageResource(R.drawable.add_enable);
        }
    }

    private void callAdd() {
        if (max == -1) {
            return;
        }
        // At the limit the value does not change but the display is still refreshed. For example,
        // with max 5 and current 5, it stays 5.
        if (current < max) {
            current++;
        }
        updateTextValue();
    }

    private void callMinus() {
        if (min == -1) {
            return;
        }
        // Mirrors `callAdd`. For example, with min 1 and current 2, one tap gives 1, and the minus
        // image turns disabled.
        if (current > min) {
            current--;
        }
        updateTextValue();
    }
}

/*
 * Builds a strip of clickable text labels from a map of titles to listeners, placing a colored
 * separator between labels. Only the four-argument constructor fills the strip. The other
 * constructors leave the view as an empty RelativeLayout with no context field set. initView
 * inflates the layout into this view, then walks the map in its iteration order. Entries with an
 * empty title or a null listener are skipped. One color string styles both the label text and the
 * separators.
 */
package com.meituan.ssologin.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meituan.ssologin.R;
import com.meituan.ssologin.utils.DensityUtil;
import com.meituan.ssologin.utils.OnMultiClickListener;

import java.util.Iterator;
import java.util.Map;

public class EntranceView extends RelativeLayout {
    private Context context;
    private LinearLayout linearLayout;

    public EntranceView(Context context) {
        super(context);
    }

    public EntranceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EntranceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The context is stored before initView runs, because initView inflates the layout and creates
     * every child through this field.
     */
    public EntranceView(Context context, Map<String, OnMultiClickListener> entrances, String colorStr) {
        super(context);
        this.context = context;
        initView(entrances, colorStr);
    }

    private void initView(Map<String, OnMultiClickListener> entrances, String colorStr) {
        inflate(context, R.layout.activity_entrance_view, this);
        linearLayout = (LinearLayout) findViewById(R.id.entrance_container);
        Iterator<Map.Entry<String, OnMultiClickListener>> iterator = entrances.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, OnMultiClickListener> entry = iterator.next();
            String titleStr = entry.getKey();
            OnMultiClickListener listener = entry.getValue();
            if (!TextUtils.isEmpty(titleStr) && listener != null) {
                TextView textView = new TextView(context);
                textView.setText(titleStr);
                // Color.parseColor throws IllegalArgumentException for an unrecognized string, so
                // a bad colorStr makes construction fail as soon as any entry qualifies for a
                // label.
                textView.setTextColor(Color.parseColor(colorStr));
                textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // Each label gets its own OnMultiClickListener whose onMultiClick forwards the
                // clicked view to the entry's listener through onClick.
                textView.setOnClickListener(new OnMultiClickListener() {
                    @Override
                    protected void onMultiClick(View v) {
                        if (listener != null) {
                            listener.onClick(v);
                        }
                    }
                });
                linearLayout.addView(textView);
                // hasNext checks the raw map, not whether the next entry will be shown. A later
                // entry that is skipped for an empty title or null listener therefore still leaves
                // a separator after this label.
                if (iterator.hasNext()) {
                    View line = new View(context);
                    line.setBackgroundColor(Color.parseColor(colorStr));
                    // Each separator is 1dp wide and 20dp tall, with 16dp side margins, all
                    // converted to pixels through DensityUtil.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 1), DensityUtil.dip2px(context, 20));
                    layoutParams.setMargins(DensityUtil.dip2px(context, 16), 0, DensityUtil.dip2px(context, 16), 0);
                    line.setLayoutParams(layoutParams);
                    linearLayout.addView(line);
                }
            }
        }
    }
}

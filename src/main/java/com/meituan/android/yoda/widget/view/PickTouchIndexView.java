/*
 * A small numbered marker that inflates a layout holding one text view and shows its index there,
 * starting at 0. getIndex returns the last value set, which PickTouchView uses to find the
 * marker's child position when it is tapped.
 */
package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.meituan.android.yoda.R;

public class PickTouchIndexView extends FrameLayout {

    private BaseTextView mBaseTextView;

    private int mIndex;

    public PickTouchIndexView(@NonNull Context context) {
        this(context, null);
    }

    public PickTouchIndexView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PickTouchIndexView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.yoda_widget_touch_index_view_layout, this, true);
        mBaseTextView = (BaseTextView) rootView.findViewById(R.id.tv_img_picker_index);
        setIndex(0);
    }

    public int getIndex() {
        return mIndex;
    }

    /**
     * mBaseTextView must already be found, so this works only after initView has inflated the
     * layout.
     */
    public void setIndex(int index) {
        mBaseTextView.setText(String.valueOf(index));
        this.mIndex = index;
    }
}

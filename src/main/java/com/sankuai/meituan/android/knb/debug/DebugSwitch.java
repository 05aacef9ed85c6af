/*
 * A horizontal row with a title and an image that acts as a toggle. mEnable holds the state and
 * the image background shows it. Tapping the image flips the state, redraws it and notifies the
 * listener. changeSwitch sets the state and redraws without notifying, so setting it from code
 * never fires onSwitch.
 */
package com.sankuai.meituan.android.knb.debug;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sankuai.meituan.android.knb.R;

public class DebugSwitch extends LinearLayout {

    private TextView mTitleTxt;
    private ImageView mSwitchImg;

    private boolean mEnable;
    private OnSwitchListener mSwitchListener;

    public DebugSwitch(Context context) {
        this(context, null);
    }

    public DebugSwitch(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DebugSwitch(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 初始化视图
     */
    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        // Inflated with attachToRoot true, so the returned root is this view and the lookups below
        // search its children.
        View root = LayoutInflater.from(context)
                .inflate(R.layout.view_debug_switch, this, true);
        mTitleTxt = root.findViewById(R.id.txt_title);
        mSwitchImg = root.findViewById(R.id.img_switch);
        // Drawn as off at first, matching the default false of mEnable.
        mSwitchImg.setBackgroundResource(R.drawable.bg_switch_off);
        mSwitchImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state is flipped and redrawn before the listener runs, so the listener
                // receives the new value.
                mEnable = !mEnable;
                buildSwitch();
                if (mSwitchListener != null) {
                    mSwitchListener.onSwitch(mEnable);
                }
            }
        });
    }

    public void setTitle(String title) {
        mTitleTxt.setText(title);
    }

    public void changeSwitch(boolean enable) {
        mEnable = enable;

        buildSwitch();
    }

    public void setSwitchListener(OnSwitchListener switchListener) {
        this.mSwitchListener = switchListener;
    }

    private void buildSwitch() {
        mSwitchImg.setBackgroundResource(mEnable ? R.drawable.bg_switch_on : R.drawable.bg_switch_off);
    }

    public interface OnSwitchListener {

        /**
         * 开关监听回调
         *
         * @param enable 开关状态
         */
        void onSwitch(boolean enable);
    }
}

/*
 * Full-screen popup that walks through member-info guide images, one tap at a time. On a big
 * screen the first tap swaps the single image for two others, and tapping the second of these
 * dismisses the popup. Otherwise step counts taps: the first tap shows the next guide drawable and
 * the second tap dismisses.
 */
package com.dianping.horai.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.dianping.horai.R;
import com.dianping.horai.base.utils.CommonUtilsKt;

/**
 * @description: 会员信息指引图
 */
public class VipInfoGuidePop extends PopupWindow {

    private ImageView imageView;

    /**
     * Tap counter for the non-big-screen path: 0 before the first tap and 1 after the image swap.
     */
    private int step = 0;

    public VipInfoGuidePop(Context context) {
        super(context);
        setFocusable(true);
        setTouchable(true);
        // Outside touches are off while the guide runs, so only the guide images close it; the
        // big-screen dismiss path turns them on just before dismissing.
        setOutsideTouchable(false);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        setBackgroundDrawable(new BitmapDrawable());
        //设置动画
        setAnimationStyle(-1);

        //设置显示内容
        setContentView(LayoutInflater.from(context).inflate(R.layout.popupwindow_vip_info_guide, null));

        imageView = (ImageView) getContentView().findViewById(R.id.main_guide_img);
        imageView.setOnClickListener(e -> VipInfoGuidePop.this.click());
    }

    private void click() {
        if (CommonUtilsKt.isBigScreen()) {
            // Any exception while switching to the two-image layout is swallowed, leaving the
            // popup as it was.
            try {
                imageView.setVisibility(View.GONE);
                View img1 = getContentView().findViewById(R.id.main_guide_img_1);
                View img2 = getContentView().findViewById(R.id.main_guide_img_2);
                img1.setVisibility(View.VISIBLE);
                img2.setVisibility(View.VISIBLE);
                img2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setOutsideTouchable(true);
                        dismiss();
                    }
                });
            } catch (Exception e) {
            }
        } else {
            if (step == 0) {
                imageView.setImageResource(R.drawable.img_vip_guide3);
                step++;
            } else {
                dismiss();
            }
        }


    }

}

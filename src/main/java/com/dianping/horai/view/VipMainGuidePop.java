/*
 * Full-screen, focusable popup that shows a single member guide image. A tap on the image
 * dismisses it, and outside touches are enabled as well.
 */
package com.dianping.horai.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.dianping.horai.R;

/**
 * @description: 会员指引图
 */
public class VipMainGuidePop extends PopupWindow {

    private ImageView imageView;

    public VipMainGuidePop(Context context) {
        super(context);
        setFocusable(true);
        setTouchable(true);
        // Unlike the info guide popup, outside touches are enabled from the start here.
        setOutsideTouchable(true);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        setBackgroundDrawable(new BitmapDrawable());
        //设置动画
        setAnimationStyle(-1);

        //设置显示内容
        setContentView(LayoutInflater.from(context).inflate(R.layout.popupwindow_vip_main_guide, null));

        imageView = (ImageView) getContentView().findViewById(R.id.main_guide_img);
        // One tap on the image closes the guide; there are no further steps.
        imageView.setOnClickListener(e -> dismiss());
    }


}

/*
 * Full-screen, focusable popup that shows one ad image loaded from a URL. The close button only
 * dismisses it. Tapping the image dismisses it first and then calls the optional ad listener. The
 * public `isShowing` flag is raised only by the `showAsDropDown` override and cleared by
 * `dismiss`.
 */
package com.dianping.horai.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.dianping.horai.base.utils.ImageLoadUtils;
import com.dianping.horai.common.R;

public class AdPopupView extends PopupWindow {
    private Context context;
    private ImageView imageAd;
    private View.OnClickListener onAdClickListener;
    /**
     * Only `showAsDropDown` sets this, and `dismiss` clears it; other show methods leave it
     * unchanged.
     */
    public boolean isShowing = false;

    public AdPopupView(Context context) {
        super(context);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(false);
        // Matching the parent in both directions makes the popup cover the whole window.
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(-1);
        this.context = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_ad, null);
        imageAd = contentView.findViewById(R.id.image_ad);
        contentView.findViewById(R.id.image_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        imageAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before calling the listener, so the listener runs with the popup
                // already closed.
                dismiss();
                if (onAdClickListener != null) {
                    onAdClickListener.onClick(v);
                }
            }
        });
        setContentView(contentView);
    }

    public void setAdInfo(String imageUrl) {
        // Can be called again to swap the image; the view itself is reused.
        ImageLoadUtils.loadImageWithUri(context, imageAd, imageUrl);
    }

    public void setOnAdClickListener(View.OnClickListener onAdClickListener) {
        this.onAdClickListener = onAdClickListener;
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        isShowing = true;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        isShowing = false;
    }
}

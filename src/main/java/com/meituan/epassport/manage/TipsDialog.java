/*
 * Builds a centered tip dialog from one layout holding an optional icon, a title, a tip text, one
 * button and an optional image. newDialog calls the private constructor, which inflates the layout
 * and sets the content at once, so the fluent setters can fill views before show(). onCreate runs
 * when the dialog is first shown and sizes the window.
 */
package com.meituan.epassport.manage;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.epassport.base.utils.DensityUtil;

public class TipsDialog extends Dialog {
    private Activity activity;
    private ImageView icon;
    private TextView title, tips, btn;
    private ImageView imageView;

    public interface OnClickListener {
        void onClick(TipsDialog dialog);
    }

    public static TipsDialog newDialog(@NonNull Activity context) {
        return new TipsDialog(context);
    }

    /**
     * An id of 0 is ignored, so the icon keeps the visibility it has in the layout.
     */
    public TipsDialog setIcon(@DrawableRes int iconId) {
        if (icon != null && iconId != 0) {
            icon.setBackgroundResource(iconId);
            icon.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public TipsDialog setTitle(String titleId) {
        if (title != null) {
            title.setText(titleId);
        }
        return this;
    }

    public TipsDialog setTitleRes(@StringRes int titleRes) {
        if (title != null) {
            title.setText(titleRes);
        }
        return this;
    }

    public TipsDialog setTips(String tipsString) {
        if (tips != null) {
            tips.setText(tipsString);
        }
        return this;
    }

    public TipsDialog setTips(CharSequence tipsCharSequence) {
        if (tips != null) {
            tips.setText(tipsCharSequence);
        }
        return this;
    }

    public TipsDialog setTips(@StringRes int tipsId) {
        if (tips != null) {
            tips.setText(tipsId);
        }
        return this;
    }

    public TipsDialog setTipsGravity(int gravity) {
        if (tips != null) {
            tips.setGravity(gravity);
        }
        return this;
    }

    /**
     * The click only passes this dialog to the listener and does not dismiss it, so the listener
     * must close it if needed.
     */
    public TipsDialog setButton(String btnId, TipsDialog.OnClickListener listener) {
        if (btn != null) {
            btn.setText(btnId);
            btn.setOnClickListener(v -> listener.onClick(TipsDialog.this));
        }
        return this;
    }

    public TipsDialog setButton(@StringRes int btnId, TipsDialog.OnClickListener listener) {
        if (btn != null) {
            btn.setText(btnId);
            btn.setOnClickListener(v -> listener.onClick(TipsDialog.this));
        }
        return this;
    }

    public TipsDialog setImageView(@DrawableRes int imageId) {
        if (imageView != null) {
            imageView.setImageResource(imageId);
            imageView.setVisibility(View.VISIBLE);
        }
        return this;
    }
    
    public TipsDialog setDialogCancelable(boolean cancelable) {
        this.setCancelable(cancelable);
        return this;
    }

    /**
     * Private so instances come only through newDialog. The Activity is kept for the screen-width
     * lookup in initPosition.
     */
    private TipsDialog(@NonNull Activity context) {
        super(context, R.style.TipsDialog);
        this.activity = context;
        setContentView(initView());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPosition();
    }

    private View initView() {
        // Inflated without a parent, so the root's layout params are not applied and the window
        // size comes from initPosition.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.epassport_dialog_tips, null);
        icon = view.findViewById(R.id.icon);
        title = view.findViewById(R.id.title);
        tips = view.findViewById(R.id.tips);
        btn = view.findViewById(R.id.btn);
        imageView = view.findViewById(R.id.image_view);
        return view;
    }

    /**
     * Width is the screen width minus DensityUtil.dip2px of 100. If that returns 300 on a
     * 1080-pixel screen, the dialog is 780 pixels wide, and its height wraps the content. Nothing
     * is sized when there is no window.
     */
    private void initPosition() {
        final Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            window.setLayout(DensityUtil.getScreenWidth(activity) - DensityUtil.dip2px(getContext(), 100.0F), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}

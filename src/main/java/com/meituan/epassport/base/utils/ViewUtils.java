/*
 * Static helpers for Android views: dp-to-pixel conversion, sampled bitmap decoding, finding the
 * hosting FragmentActivity through a chain of context wrappers, theme-based backgrounds, and a
 * simple mobile-number check on EditText input. setAutoFullScreenFlag makes the status bar
 * translucent, tints it with a SystemBarTintManager, and, when the content view fits system
 * windows, attaches WindowInsetsListener. That listener pads the content by the top inset once,
 * switches tinting on or off depending on whether a top inset exists, and then removes itself. The
 * listener reaches the tint manager only through a weak reference.
 */
package com.meituan.epassport.base.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.meituan.epassport.base.R;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.lang.ref.WeakReference;

public class ViewUtils {

    public static int dp2px(Context context, float dpValue) {
        // Rounds the float result of applyDimension to the nearest int, e.g. density 1.5 and 10dp
        // give 15px.
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dpValue,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * 按目标尺寸缩放采样解码图片资源, resId 为 -1 时返回 null
     */
    public static Bitmap generateBitmapFromId(@NonNull Context context, int imgSize, @DrawableRes int resId) {
        if (resId == -1) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight, without allocating pixel memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        int maxLenth = Math.max(options.outWidth, options.outHeight);
        // Integer ratio of the longer side to imgSize, e.g. a 1000px side and imgSize 300 give 3.
        // A zero imgSize with a decodable image throws ArithmeticException here, so callers pass a
        // positive size.
        options.inSampleSize = maxLenth > imgSize ? maxLenth / imgSize : 1;
        // The second pass decodes the real pixels at the chosen sample size.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    public static FragmentActivity getActivityFromView(View view) {
        Context context = view.getContext();
        // A view's context may be a wrapper around the activity, so this walks getBaseContext
        // until it finds a FragmentActivity. It returns null once the chain reaches a context that
        // is not a ContextWrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static void setButtonBackground(View view) {
        // The resource id is read from BizThemeManager.THEME at call time, so views set earlier
        // keep their old drawable after a theme change.
        view.setBackgroundResource(BizThemeManager.THEME.getBtnDrawableResId());
    }

    /**
     * 界面使用全屏显示, 并且改变状态栏颜色
     *
     * @param activity 当前 activity
     * @param content 内容 View
     */
    public static void setAutoFullScreenFlag(@NonNull FragmentActivity activity, @NonNull View content) {
        // The status bar is made translucent first so the window draws under it, and the tint view
        // then colors that area.
        setTranslucentStatus(activity);

        SystemBarTintManager systemBarTintManager = new SystemBarTintManager(activity);
        systemBarTintManager.setStatusBarTintEnabled(true);
        systemBarTintManager.setStatusBarTintResource(R.color.epassport_status_bar_color);

        // Only content with fitsSystemWindows gets the inset callback. For other views the padding
        // is untouched and tinting stays enabled.
        if (ViewCompat.getFitsSystemWindows(content)) {
            ViewCompat.setOnApplyWindowInsetsListener(
                    content, new WindowInsetsListener(systemBarTintManager));
        }
    }

    /**
     * 全屏显示
     */
    public static void setTranslucentStatus(@NonNull FragmentActivity activity) {
        // FLAG_TRANSLUCENT_STATUS exists from API 19, so on older devices this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(winParams);
        }
    }

    /**
     * 校验手机号码
     */
    public static boolean isSimplePhoneNumber(EditText editText) {
        // A null view or empty text is invalid. Otherwise the result comes from
        // RegularUtils.isMobileSimple.
        if (editText != null && !TextUtils.isEmpty(editText.getText().toString())) {
            if (RegularUtils.isMobileSimple(editText.getText().toString())) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static void setBackgroud(View view, Drawable drawable) {
        // View.setBackground was added in API 16, so older devices fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Gives the screen's root the window background of the host application's theme.
     */
    public static void setApplicationBackground(View root) {
        if (root == null) {
            return;
        }
        TypedValue value = new TypedValue();
        // With resolveRefs true, references are followed, so value ends up as either a color
        // literal or a resource id.
        if (root.getContext().getTheme().resolveAttribute(android.R.attr.windowBackground, value, true)) {
            // Color types carry the ARGB value in data. Otherwise a nonzero resourceId is applied,
            // and if there is neither, the background is left unchanged.
            if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                root.setBackgroundColor(value.data);
            } else if (value.resourceId != 0) {
                root.setBackgroundResource(value.resourceId);
            }
        }
    }

    public static String getText(TextView editText) {
        // A null view yields an empty string instead of throwing.
        return editText == null ? "" : editText.getText().toString();
    }

    /**
     * 状态栏和控件重叠问题, 通过设置 Padding 来避免
     */
    public static class WindowInsetsListener implements OnApplyWindowInsetsListener {
        /**
         * The view keeps this listener, but the reference does not keep the tint manager
         * reachable.
         */
        WeakReference<SystemBarTintManager> mManagerWeakReference;

        public WindowInsetsListener(SystemBarTintManager manager) {
            mManagerWeakReference = new WeakReference<>(manager);
        }

        @Override
        public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
            // A zero top inset means nothing overlaps, so the padding stays as it is. Only the top
            // padding is replaced; the other sides keep their values.
            if (windowInsetsCompat.getSystemWindowInsetTop() != 0 && view != null) {
                //将状态栏高度设为顶部 padding
                view.setPadding(view.getPaddingLeft(), windowInsetsCompat.getSystemWindowInsetTop(),
                        view.getPaddingRight(), view.getPaddingBottom());
            }

            //设置是否展示状态栏
            if (mManagerWeakReference.get() != null) {
                // Tinting stays on only when a status-bar inset is reported.
                mManagerWeakReference.get().setStatusBarTintEnabled(windowInsetsCompat.getSystemWindowInsetTop() != 0);
            } else {
                EpassportPrint.d("window", "mManagerWeakReference is null");
            }

            // Removing the listener after the first dispatch means the padding is applied once,
            // and later inset changes are not handled here.
            ViewCompat.setOnApplyWindowInsetsListener(view, null);
            return windowInsetsCompat;
        }
    }
}

/*
 * Static helpers for Android views that do not depend on each other. They measure text with a
 * view's paint and toggle strike-through on a TextView. They attach EditText input filters that
 * cap length, or limit input to bounded decimals and show a toast when an edit is rejected. They
 * also read EditText text, toggle the soft keyboard on focus with a reflection fallback for old
 * platforms, read or override screen brightness, render a view into a Bitmap and test a colour's
 * weighted luminance.
 */
package com.sankuai.ng.common.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sankuai.ng.commonutils.NumberUtils;
import com.sankuai.ng.commonutils.ToastCommonUtils;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.regex.Pattern;

public final class UIUtils {

    private UIUtils() {
    }

    public static int iconResId;
    public static int notificationIconResId;

    /**
     * 屏幕宽高
     */
    public static class ScreenSize {
        public int width;
        public int height;
    }

    /**
     * Measures the tight bounds of the text as drawn with the view's current Paint, so text size
     * and typeface count. Null text gives an empty Rect, but a null view is not checked.
     */
    public static Rect getTextRect(String text, TextView defaultPaintForTextView) {
        if (text == null) {
            return new Rect();
        }
        Rect bounds = new Rect();
        Paint textPaint = defaultPaintForTextView.getPaint();
        textPaint.getTextBounds(text, 0, text.length(), bounds);

        return bounds;
    }

    /**
     * Writes into the caller's Rect instead of allocating one. Null text leaves out holding
     * whatever it had before.
     */
    public static Rect getTextRect(String text, Paint defaultPaintForTextView, Rect out) {
        if (text == null) {
            return out;
        }

        defaultPaintForTextView.getTextBounds(text, 0, text.length(), out);

        return out;
    }

    /**
     * 添加删除线
     */
    public static void addStrikeThruTextFlag(TextView textView) {
        // Starts from the view's current paint flags, so every other flag is kept and only the
        // strike-through bit is added.
        textView.getPaint().setFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /**
     * 删除删除线
     */
    public static void removeStrikeThruTextFlag(TextView textView) {
        // Clears only the strike-through bit by ANDing with its complement, leaving the other
        // flags as they were.
        textView.getPaint().setFlags(textView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
    }

    /**
     * 设置edittext输入最大字符的控制
     *
     * @param editText 设置对象
     * @param maxLen   最大长度
     * @param toast    超出长度时的提示
     */
    public static void setEditTextMaxLength(final EditText editText, final int maxLen, final String toast) {
        // A zero or negative limit leaves the filters untouched.
        if (maxLen <= 0) {
            return;
        }

        // The new filter is appended to a copy of the existing filters, so earlier filters keep
        // running; calling this twice stacks two length filters.
        InputFilter[] filters = editText.getFilters();
        if (filters == null) {
            filters = new InputFilter[1];
        } else {
            filters = Arrays.copyOf(filters, filters.length + 1);
        }
        filters[filters.length - 1] = new InputFilter.LengthFilter(maxLen) {


            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // LengthFilter returns null when the insertion fits, and otherwise returns the
                // part that fits, possibly empty. So a non-null result means input was cut: with
                // maxLen 4 and "abc" present, typing "de" keeps "d" and shows the toast.
                final CharSequence filtered = super.filter(source, start, end, dest, dstart, dend);
                if (filtered != null && !TextUtils.isEmpty(toast)) {
                    ToastCommonUtils.showToast(toast);
                }
                return filtered;
            }
        };


        editText.setFilters(filters);
    }


    /**
     * @param editText             过滤小数操作
     * @param decimalDigitsNum：保留几位小数
     * @param max                  最大值
     * @param toast
     */
    public static void setEditTextDecimalDigits(final EditText editText, final int decimalDigitsNum, final double max, final String toast) {
        InputFilter[] filters = editText.getFilters();
        if (filters == null) {
            filters = new InputFilter[1];
        } else {
            filters = Arrays.copyOf(filters, filters.length + 1);
        }

        // Returning the replaced span of dest rejects the edit and returning null accepts it;
        // every check runs on the whole text as it would look after the edit.
        filters[filters.length - 1] = new InputFilter() {


            private Pattern mPattern = Pattern.compile("([0-9]|\\.)*");

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                CharSequence sequence = source.subSequence(start, end);

                String destsource = dest.toString();

                // An empty insertion, such as a deletion, skips the character check but still goes
                // through the decimal and maximum checks.
                if (!TextUtils.isEmpty(sequence) && !mPattern.matcher(sequence).matches()) {


                    ToastCommonUtils.showToast(toast);
                    return destsource.substring(dstart, dend);
                }

                // Splices the new characters into the old text at the edited range.
                String result = destsource.substring(0, dstart) + sequence + destsource.substring(dend, destsource.length());

                int decimals = result.indexOf(".");
                // With decimalDigitsNum 2, typing "4" after "1.23" gives "1.234"; the dot is at 1,
                // 5 - 1 - 1 = 3 digits follow, so the edit is rejected.
                if (decimals != -1 && result.length() - decimals - 1 > decimalDigitsNum) {


                    ToastCommonUtils.showToast(toast);
                    return destsource.substring(dstart, dend);
                }

                // Text that cannot be parsed counts as 0 through the default. With max 100,
                // "100.5" is rejected and "99" accepted.
                double value = NumberUtils.parseDouble(result, 0);
                if (value > max) {


                    ToastCommonUtils.showToast(toast);
                    return destsource.substring(dstart, dend);
                }


                return null;
            }
        };

        editText.setFilters(filters);
    }

    /**
     * 获取edittext内容
     *
     * @param edt 设置对象
     * @return String类型
     */
    public static String getEditText(EditText edt) {
        // Returns an empty string rather than null when there is no Editable or it is empty.
        String len = "";
        Editable edtable = edt.getText();
        if (edtable != null) {
            if (!TextUtils.isEmpty(edtable.toString())) {
                len = edtable.toString();
            }
        }

        return len;
    }


    /**
     * 显隐EditText的软键盘,(true:显示 false:隐藏)
     *
     * @param edit     EditText对象
     * @param isShower true表示显示软键盘 false表示隐藏
     * @return 是否设置成功
     */
    public static boolean setShowSoftInputOnFocus(EditText edit, boolean isShower) {
        /**
         * 5.0及以上用系统API
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above the public method exists, so this path always reports success.
            edit.setShowSoftInputOnFocus(isShower);
            return true;
        }

        /**
         * 低版本通过反射设置
         */
        Class<EditText> cls = EditText.class;
        boolean success = true;
        Method method;
        try {
            // Tries the method by name first and then the second name; false is returned only if
            // both lookups or invocations throw.
            method = cls.getMethod("setShowSoftInputOnFocus",
                    new Class[]{Boolean.TYPE});
            method.setAccessible(true);
            method.invoke(edit, new Object[]{isShower});
        } catch (Exception e) {
            try {
                /**
                 * 退回到另一个方法名
                 */
                method = cls.getMethod("setSoftInputShownOnFocus", new Class[]{Boolean.TYPE});
                method.setAccessible(true);
                method.invoke(edit, new Object[]{isShower});
            } catch (Exception e2) {
                success = false;
            }
        }
        return success;
    }

    /**
     * 获取当前系统的亮度
     *
     * @return 0~1之间的亮度值
     */
    public static float getScreenBrightness() {
        float nowBrightnessValue = 0;
        ContentResolver resolver = ApplicationHelper.getContext().getContentResolver();
        try {
            // The setting is an int from 0 to 255, so dividing by 255 maps it to 0..1; for
            // example, 128 gives about 0.502. If reading the setting throws, 0 is returned.
            nowBrightnessValue = android.provider.Settings.System.getInt(
                    resolver, Settings.System.SCREEN_BRIGHTNESS);
            return nowBrightnessValue / 255f;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return nowBrightnessValue;
    }

    /**
     * Overrides brightness for this window only and leaves the system setting alone; it does
     * nothing if the activity has no window.
     */
    private static void setActivityBright(Activity activity, float brightness) {
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }

        WindowManager.LayoutParams params = window.getAttributes();
        params.screenBrightness = brightness;
        window.setAttributes(params);
    }

    public static Bitmap getBitmapFromView(View view, Bitmap.Config config) {
        if (view == null) {
            return null;
        }

        int w = view.getWidth();
        int h = view.getHeight();
        // A view not yet laid out has zero size. Measuring with UNSPECIFIED and laying it out at
        // the origin gives it its desired size before drawing.
        if (w <= 0 || h <= 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }

        Bitmap bitmap = null;
        try {
            // 列表和滚动视图取所有子视图高度之和
            int contentHeight;
            // Sums only the list's attached child views, the ones currently laid out, not every
            // adapter item.
            if (view instanceof AbsListView) {
                AbsListView listView = (AbsListView) view;
                contentHeight = 0;
                for (int i = 0; i < listView.getChildCount(); i++) {
                    contentHeight += listView.getChildAt(i).getHeight();
                }
            } else if (view instanceof ScrollView) {
                ScrollView scrollView = (ScrollView) view;
                contentHeight = 0;
                // A ScrollView's child holds the full content, so its height can exceed the
                // visible height.
                for (int i = 0; i < scrollView.getChildCount(); i++) {
                    contentHeight += scrollView.getChildAt(i).getHeight();
                }
            } else {
                contentHeight = view.getHeight();
            }
            // A zero width or height makes createBitmap throw; that, any other exception and
            // out-of-memory are all caught and turned into null.
            bitmap = Bitmap.createBitmap(view.getWidth(), contentHeight, config);
            Canvas canvas = new Canvas(bitmap);
            canvas.translate(-view.getScrollX(), -view.getScrollY());
            view.draw(canvas);
        } catch (OutOfMemoryError e) {
            bitmap = null;
        } catch (Exception e) {
            bitmap = null;
        }

        return bitmap;
    }

    public static boolean isDarkColor(int nMohuColor) {
        // Uses the weighted luminance 0.299R + 0.587G + 0.114B, truncated to int and compared with
        // 192; alpha is ignored.
        return (int) (Color.red(nMohuColor) * 0.299 + Color.green(nMohuColor) * 0.587 + Color.blue(nMohuColor) * 0.114) >= 192;
    }


}

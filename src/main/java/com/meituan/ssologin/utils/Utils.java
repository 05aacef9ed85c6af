/*
 * Static helpers for the login screens: tagged logging, unit conversion, hex encoding, network and
 * keyboard handling, and status bar colour and icon mode. feedBack shows the help-desk choices
 * through DialogManager and routes the tapped position to sendMail or tel. Each of those logs and
 * carries on when no app handles its intent.
 */
package com.meituan.ssologin.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.meituan.ssologin.R;
import com.meituan.ssologin.entity.RiskRuleLoginContext;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Helpers shared by the SSO login screens: logging, sizes, keyboard, status bar, the feedback
 * channels (mail and phone of the help desk) and the risk context sent with each request.
 */
public final class Utils {
    private static final String TAG = "ssologin";
    private static final String FEEDBACK_MAIL = "support@mail.example";
    private static final String FEEDBACK_TEL = "555-0100";

    private Utils() {
    }

    public static void logi(Object tag, String msg) {
        // Sets the prefix of each log line: a String tag is used as is, null becomes the default
        // tag, and any other object gives its simple class name. Every line is logged under the
        // one tag, so logi(this, "x") from a LoginActivity logs "LoginActivity: x".
        String name = tag instanceof String ? (String) tag : tag == null ? TAG : tag.getClass().getSimpleName();
        Log.i(TAG, name + ": " + msg);
    }

    public static float dp2px(Context context, float dp) {
        return dp2px(dp, context.getResources().getDisplayMetrics());
    }

    public static float dp2px(float dp, DisplayMetrics metrics) {
        // applyDimension multiplies by metrics.density for dp (scaledDensity for sp) and returns
        // the float unrounded.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    public static float sp2px(float sp, DisplayMetrics metrics) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics);
    }

    public static String genUUID() {
        return UUID.randomUUID().toString();
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /** Lower-case hex of the bytes. */
    public static String encodeToString(byte[] bytes) {
        // Each byte becomes two hex digits, high nibble first. Masking with 0xf drops the sign
        // extension, so byte -1 gives "ff", not a negative digit.
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void hideKeyBoard(Activity activity) {
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With nothing focused there is no window token to hide the keyboard from, so the call
        // does nothing.
        if (imm != null && focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void showKeyBoard(final Context context, final EditText editText, long delayMillis) {
        // Runs on the view's thread after delayMillis. It requests focus first because
        // showSoftInput acts on the focused view, and SHOW_IMPLICIT lets the system decline.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, delayMillis);
    }

    /** The colour darkened by alpha (0 keeps it, 255 makes it black). */
    public static int calculateStatusColor(int color, int alpha) {
        // Alpha 0 returns the input unchanged, including its own alpha byte; every other alpha
        // yields an opaque colour.
        if (alpha == 0) {
            return color;
        }
        // Each channel is scaled by 1 - alpha/255 and rounded: red 200 with alpha 51 gives factor
        // 0.8, and 200 * 0.8 + 0.5 = 160.5, cast to 160.
        float a = 1 - alpha / 255f;
        int red = (int) (Color.red(color) * a + 0.5);
        int green = (int) (Color.green(color) * a + 0.5);
        int blue = (int) (Color.blue(color) * a + 0.5);
        // The top byte is forced to 0xff, which drops any alpha the input colour had.
        return 0xff << 24 | red << 16 | green << 8 | blue;
    }

    /** Dark status-bar icons when dark is true (light background), light icons otherwise. */
    public static void statusBarLightMode(Activity activity, boolean dark) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from Marshmallow on. The current visibility flags
        // are read and kept, and only this one bit is set or cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            if (dark) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }

    /** Offers the help desk by mail or phone. */
    public static void feedBack(final Activity activity, DialogManager dialogManager) {
        List<String> items = new ArrayList<>();
        items.add(activity.getString(R.string.send_mail_to_6000));
        items.add(activity.getString(R.string.tel_to_6000));
        dialogManager.showBottomSheetDialog(items, new DialogManager.OnDialogItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Position 0 is the mail item, added first; any other position dials.
                if (position == 0) {
                    sendMail(activity);
                } else {
                    tel(activity);
                }
            }
        });
    }

    public static void sendMail(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + FEEDBACK_MAIL));
        try {
            // startActivity throws when no app handles mailto; the exception is logged and the
            // screen stays as it is.
            activity.startActivity(intent);
        } catch (Exception e) {
            logi(TAG, "no mail app: " + e);
        }
    }

    public static void tel(Activity activity) {
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + FEEDBACK_TEL));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            logi(TAG, "no dialer: " + e);
        }
    }

    public static RiskRuleLoginContext getRiskRuleLoginContext(Context context) {
        // Each call returns a new RiskRuleLoginContext built by its no-argument constructor.
        return new RiskRuleLoginContext();
    }
}

package com.dianping.horai.localconnect;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dianping.horai.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** What a user does on the LAN screens: find a text on the screen, tap it, follow the screen it opens. */
public final class UserTaps {
    private UserTaps() {
    }

    public static void idle() {
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
    }

    /** The first shown view whose text is {@code text}, in this tree; null when none. */
    public static TextView find(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static StringBuilder texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append('|').append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** UserTaps the text on this screen (the view itself or the row holding it that takes taps). */
    public static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on screen: " + texts(root, new StringBuilder()));
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    public static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Waits (up to 10 s) for the text to show on this screen, as a message bar or a view; whether it did. */
    public static boolean shows(Activity activity, String text) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            if (find(activity.getWindow().getDecorView(), text) != null) {
                return true;
            }
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return false;
    }

    /**
     * Lays out the lists under this view at the window's size. The queue screen's layout gives
     * its order list no height under Robolectric (the take-number view above it takes it all), so
     * its rows are laid out here before a user's tap on one.
     */
    public static void layOutLists(View view, int width, int height) {
        if (view instanceof android.support.v7.widget.RecyclerView && (view.getHeight() == 0 || view.isLayoutRequested())) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                layOutLists(((ViewGroup) view).getChildAt(i), width, height);
            }
        }
    }

    /** On the login screen: types the account and the start's password, ticks the privacy box and taps "登录". */
    public static void logIn(Activity login, String account) {
        ((TextView) login.findViewById(R.id.username)).setText(account);
        ((TextView) login.findViewById(R.id.password)).setText("queue-pass");
        CheckBox agree = login.findViewById(R.id.userAgreementCheckBox);
        if (!agree.isChecked()) {
            agree.performClick();
        }
        login.findViewById(R.id.account_controller_btn).performClick();
    }

    /** UserTaps the text in the pop-up menu on screen. */
    public static void tapInPopup(String text) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(popup.getContentView(), text);
    }

    /** The screen the last tap opened. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no screen opened from " + from.getClass().getSimpleName());
        }
        String name;
        if (intent.getComponent() != null) {
            name = intent.getComponent().getClassName();
        } else {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            name = info.activityInfo.name;
        }
        Activity opened = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup().get();
        idle();
        return opened;
    }
}

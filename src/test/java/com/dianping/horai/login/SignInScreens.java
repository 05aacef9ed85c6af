package com.dianping.horai.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.horai.HoraiApplication;
import com.dianping.horai.R;
import com.dianping.horai.base.initapplication.AppContext;
import com.meituan.epassport.base.login.EPassportLoginActivity;
import com.meituan.epassport.base.ui.PrivacyView;
import com.meituan.epassport.base.widgets.EPassportFormEditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** What the sign-in tests do as a user: reach the login screen, follow started screens, wait for answers, read what shows. */
final class SignInScreens {

    private SignInScreens() {
    }

    /** The first start up to the login screen: the privacy agreement accepted (the app's init runs), then login. */
    static LoginActivity openLogin() {
        startApp();
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** The app's start once the privacy agreement is accepted (as the splash screen runs it). */
    static void startApp() {
        AppContext.hasAgreePrivate = true;
        AppContext.setPrivateAgreeStatus(true);
        ((HoraiApplication) RuntimeEnvironment.getApplication()).applicationInitNormal();
    }

    /** The sign-in SDK's own login page, as a host app opens it after the start, with the account, password and agreement filled in. */
    static EPassportLoginActivity openSdkLoginPage(String login, String password) {
        startApp();
        EPassportLoginActivity page = Robolectric.buildActivity(EPassportLoginActivity.class).setup().get();
        idle();
        ((EPassportFormEditText) page.findViewById(R.id.pfet_input_account)).setText(login);
        ((EPassportFormEditText) page.findViewById(R.id.pfet_input_password)).setText(password);
        ((PrivacyView) page.findViewById(R.id.privacy_view)).getCheckBox().setChecked(true);
        return page;
    }

    /** Opens the activity that the app (a non-activity context) started last. */
    static <T extends Activity> T followFromApp() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("nothing started");
        }
        return open(intent);
    }

    /** A user's next tap on a button that takes one tap a second (the SDK's screens throttle clicks). */
    static void pause() {
        try {
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Opens the activity that the given one started last. */
    static <T extends Activity> T follow(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("nothing started from " + from.getClass().getSimpleName() + "; shows: " + texts(from));
        }
        return open(intent);
    }

    /** Opens the activity an intent names or (an implicit one) resolves to. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) throws Exception {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        T activity = Robolectric.buildActivity((Class<T>) Class.forName(name), intent).setup().get();
        idle();
        return activity;
    }

    /** Runs what the main thread has due within the next 100 ms (short, so that a toast or snackbar is still up). */
    static void idle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Lets the requests (on worker threads) answer until the condition holds; false when it never does. */
    static boolean await(BooleanSupplier condition) {
        for (int i = 0; i < 100; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        idle();
        return condition.getAsBoolean();
    }

    /** Waits until the screen (with its dialogs and toast) shows the text. */
    static boolean awaitText(Activity activity, String text) {
        return await(() -> texts(activity).contains(text));
    }

    /** Every text the user sees now: the window's, the open dialog's and the last toast's. */
    static String texts(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            texts.append(ShadowToast.getTextOfLatestToast()).append('\n');
        } else if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null) {
            collect(ShadowToast.getLatestToast().getView(), texts);
        }
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The visible view under the root whose text is the given one. */
    static View withText(View root, String text) {
        if (root.getVisibility() == View.VISIBLE && root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }
}

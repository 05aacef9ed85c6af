package com.dianping.horai;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, as the host does it: Robolectric builds HoraiApplication from the manifest,
 * starts the launcher activity, lets its handlers run, follows each activity it starts and
 * prints the screens it reaches with their texts. Where a screen waits for the user, it acts
 * as a user would: accepts the privacy agreement by its button, pages the new-feature tour to
 * its last page and presses its button. Then it starts the launcher again (a second start).
 * Not a test: run it with {@code mvn -q test -Dtest=StartApp} (tablet and phone) or
 * {@code -Dtest=StartApp#phone}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void tablet() throws Exception {
        start("tablet");
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port")
    public void phone() throws Exception {
        start("phone");
    }

    private void start(String size) throws Exception {
        System.out.println("== start (" + size + "): " + RuntimeEnvironment.getApplication().getClass().getName());
        walk();
        System.out.println("== second start (" + size + ")");
        walk();
    }

    /** For tests: the start as a user runs it, signing in as {@code account}; returns the screen it stays on. */
    public static Activity walk(String account) throws Exception {
        StartApp.account = account;
        try {
            return walk();
        } finally {
            StartApp.account = ACCOUNT;
        }
    }

    /**
     * For tests: goes on as the user (signing in as {@code account} where asked) from the screen that {@code screen}
     * started; returns the screen it stays on.
     */
    public static Activity walkOn(Activity screen, String account) throws Exception {
        StartApp.account = account;
        try {
            // The last screen it asked for (signing out asks for the login screen twice).
            Intent next = null;
            for (Intent more = shadowOf(screen).getNextStartedActivity(); more != null; more = shadowOf(screen).getNextStartedActivity()) {
                next = more;
            }
            return walk(next, screen);
        } finally {
            StartApp.account = ACCOUNT;
        }
    }

    private static Activity walk() throws Exception {
        return walk(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()), null);
    }

    private static Activity walk(Intent intent, Activity activity) throws Exception {
        for (int step = 0; intent != null && step < 10; step++) {
            activity = launch(intent);
            print(activity);
            act(activity);
            intent = shadowOf(activity).getNextStartedActivity();
            while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                // The system's permission dialog: the user allows what the screen asks for.
                String[] permissions = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                System.out.println("== allow: " + java.util.Arrays.toString(permissions));
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
                intent = shadowOf(activity).getNextStartedActivity();
            }
            if (intent == null) {
                System.out.println("== stays on: " + activity.getClass().getName());
            }
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws Exception {
        String name;
        if (intent.getComponent() != null) {
            name = intent.getComponent().getClassName();
        } else {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                throw new IllegalStateException("no activity for " + intent);
            }
            name = info.activityInfo.name;
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
    }

    /** The account the start signs in with (its first sign-in opens the account with that password at the sign-in stand-in). */
    private static final String ACCOUNT = "horai01";
    private static final String PASSWORD = "queue-pass";
    private static String account = ACCOUNT;

    /** What a user does on the screens that wait for one. */
    private static void act(Activity activity) {
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        FragmentActivity fragmentActivity = (FragmentActivity) activity;
        Fragment agreement = fragmentActivity.getSupportFragmentManager().findFragmentByTag("permission_dialog");
        if (agreement != null && agreement.getView() != null) {
            System.out.println("== dialog: privacy agreement");
            print(agreement.getView());
            System.out.println("== click: " + label(agreement.getView().findViewById(R.id.permission_agree_btn)));
            agreement.getView().findViewById(R.id.permission_agree_btn).performClick();
            idle();
        }
        View accountButton = activity.findViewById(R.id.account_controller_btn);
        if (accountButton != null && activity.findViewById(R.id.userAgreementCheckBox) != null) {
            ((TextView) activity.findViewById(R.id.username)).setText(account);
            ((TextView) activity.findViewById(R.id.password)).setText(PASSWORD);
            System.out.println("== type: account " + account + ", password");
            android.widget.CheckBox agree = activity.findViewById(R.id.userAgreementCheckBox);
            if (!agree.isChecked()) {
                System.out.println("== tick: privacy policy box");
                agree.performClick();
            }
            System.out.println("== click: " + label(accountButton));
            accountButton.performClick();
            awaitNextScreen(activity);
            // The shop is held by another device: the user continues, which signs that device out.
            View go = button(ShadowDialog.getLatestDialog(), activity.getString(R.string.collision_continue));
            if (go != null) {
                System.out.println("== dialog: " + activity.getString(R.string.collision_text) + ", click: " + label(go));
                go.performClick();
                awaitNextScreen(activity);
            }
            android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
            if (toast != null) {
                System.out.println("== toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
        }
        // The setup guide of a shop opened for queueing at this login: its start, then each step's button.
        View startStep = activity.findViewById(R.id.startStep);
        if (startStep != null) {
            System.out.println("== guide, click: start");
            startStep.performClick();
            idle();
        }
        for (int step = 0; activity instanceof com.dianping.horai.activity.GuideStepActivity && step < 5
                && shadowOf(activity).peekNextStartedActivity() == null; step++) {
            View finish = activity.findViewById(R.id.finishSettingBtn);
            View next = finish != null ? finish : activity.findViewById(R.id.nextStepBtn);
            System.out.println("== guide step " + (step + 1) + ", click: " + label(next));
            next.performClick();
            idle();
        }
        // The first queue screen of a newly opened shop tells so: the user reads both pages.
        Dialog tip = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof com.dianping.horai.view.OpenTipDialog && shown.isShowing()) {
                tip = shown;
            }
        }
        for (int page = 0; tip != null && tip.isShowing() && page < 2; page++) {
            View ok = tip.findViewById(R.id.submitButton);
            System.out.println("== dialog: " + ((TextView) tip.findViewById(R.id.content)).getText() + ", click: " + label(ok));
            ok.performClick();
            idle();
        }
        ViewPager tour = activity.findViewById(R.id.imageViewPage);
        if (tour != null && tour.getAdapter() != null) {
            int last = tour.getAdapter().getCount() - 1;
            for (int page = 1; page <= last; page++) {
                tour.setCurrentItem(page, false);
                idle();
            }
            View entry = null;
            for (Fragment page : fragmentActivity.getSupportFragmentManager().getFragments()) {
                View button = page.getView() == null ? null : page.getView().findViewById(R.id.entryBtn);
                if (button != null && button.getVisibility() == View.VISIBLE) {
                    entry = button;
                }
            }
            if (entry != null) {
                System.out.println("== tour page " + (last + 1) + "/" + (last + 1) + ", click: " + label(entry));
                entry.performClick();
                idle();
            }
        }
    }

    /** Waits (the sign-in and shop steps run on worker threads) until the screen starts another or shows a dialog. */
    private static void awaitNextScreen(Activity activity) {
        Dialog shown = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 20 && shadowOf(activity).peekNextStartedActivity() == null
                && ShadowDialog.getLatestDialog() == shown; i++) {
            idle();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        idle();
    }

    /** The dialog's button with this text, if the dialog shows one. */
    private static View button(Dialog dialog, String text) {
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    private static String label(View view) {
        return view instanceof TextView ? "\"" + ((TextView) view).getText() + "\"" : view.getClass().getSimpleName();
    }

    private static void print(Activity activity) {
        System.out.println("== screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View root) {
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.print(texts);
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("   ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

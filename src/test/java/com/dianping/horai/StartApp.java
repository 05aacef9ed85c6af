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

    private static Activity walk() throws Exception {
        Activity activity = null;
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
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

    /** The account the start signs in with (any non-empty pair passes the sign-in stand-in). */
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
            for (int i = 0; i < 20 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
                idle();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            idle();
            android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
            if (toast != null) {
                System.out.println("== toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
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

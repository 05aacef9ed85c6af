package com.dianping.horai;

import android.app.Activity;
import android.content.Intent;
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

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, as the host does it: Robolectric builds HoraiApplication from the manifest,
 * starts the launcher activity, lets its handlers run, follows each activity it starts and
 * prints the screens it reaches with their texts. Not a test: run it with
 * {@code mvn -q test -Dtest=StartApp} (tablet and phone) or {@code -Dtest=StartApp#phone}.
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
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        System.out.println("== start (" + size + "): " + RuntimeEnvironment.getApplication().getClass().getName());
        for (int step = 0; intent != null && step < 10; step++) {
            Activity activity = launch(intent);
            print(activity);
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        return controller.get();
    }

    private static void print(Activity activity) {
        System.out.println("== screen: " + activity.getClass().getName());
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println(texts);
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

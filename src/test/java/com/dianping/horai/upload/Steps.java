package com.dianping.horai.upload;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.horai.common.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the upload tests do on the screens: open the screen the app starts, pick a file, hand a result back, tap, wait,
 * read a QR code.
 */
final class Steps {
    /** The screens {@link #follow} opened: the one under a new one is stopped, as the system does. */
    private static final Map<Activity, ActivityController<? extends Activity>> SCREENS = new HashMap<>();

    private Steps() {
    }

    /** The settings page the last tap on {@code from} opened in its own screen (a phone's SubSettingActivity). */
    @SuppressWarnings("unchecked")
    static <F extends Fragment> F follow(Activity from) throws Exception {
        if (SCREENS.containsKey(from)) {
            SCREENS.get(from).pause().stop();
        }
        FragmentActivity next = (FragmentActivity) open(shadowOf(from).getNextStartedActivity());
        return (F) next.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** The screen for an intent the app started, opened as the system resolves it. */
    @SuppressWarnings("unchecked")
    static Activity open(Intent intent) throws Exception {
        assertNotNull("no screen started", intent);
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(name), intent).setup();
        SCREENS.put(screen.get(), screen);
        idle();
        return screen.get();
    }

    /** The user picks {@code file} in the file picker the page opened. */
    static void pick(Activity screen, File file) {
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    /** The page's screen hands its result (what the page saved) back to the screen that opened it, which comes back. */
    static void back(Activity page, Activity opener) {
        assertTrue(page.isFinishing());
        Intent opened = shadowOf(opener).getNextStartedActivityForResult().intent;
        SCREENS.get(opener).restart();
        shadowOf(opener).receiveResult(opened, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        SCREENS.get(opener).resume();
        idle();
    }

    /** Taps the shown text {@code text} under {@code root}: the view that answers a tap there (it or a parent). */
    static void tap(View root, String text) {
        com.dianping.horai.voice.Steps.tap(root, text);
    }

    /** The row of a list that shows a text ending in {@code text}, bound as the list binds it. */
    static View row(RecyclerView list, String text) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (shows(holder.itemView, text)) {
                return holder.itemView;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().endsWith(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    static void idle() {
        com.dianping.horai.voice.Steps.idle();
    }

    /** Lets the main thread and the app's workers run until the condition holds (at most 10 s). */
    static void until(String what, BooleanSupplier condition) throws InterruptedException {
        com.dianping.horai.voice.Steps.until(what, condition);
    }

    /** The text of the QR code in a picture. */
    static String qrText(Bitmap picture) throws Exception {
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels)))).getText();
    }
}

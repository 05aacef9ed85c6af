package com.dianping.horai.voice;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.horai.base.model.QueueInfo;
import com.dianping.horai.base.sound.broadcastplayer.BroadcastPlayer;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.localservice.QueueDataService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a user's taps lead to, for the voice tests: the screen an activity starts, texts on a screen, waiting. */
public final class Steps {
    private Steps() {
    }

    /** Starts the activity that {@code from} asked for, as the system resolves its intent. */
    static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        return open(intent);
    }

    @SuppressWarnings("unchecked")
    static Activity open(Intent intent) throws Exception {
        String name;
        if (intent.getComponent() != null) {
            name = intent.getComponent().getClassName();
        } else {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            assertNotNull("no activity for " + intent, info);
            name = info.activityInfo.name;
        }
        Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup().get();
        idle();
        return activity;
    }

    /**
     * The app's player, database and queue outlive a test in this process (the class's other tests follow in it): the
     * broadcasts stop, numbers are reset as the queue menu's reset does, the broadcasts the start stored are taken out.
     */
    static void clearShop() {
        BroadcastPlayer.getInstance().stopAll();
        QueueDataService.getInstance().resetQueue();
        CommonUtilsKt.broadcastInfoDao().deleteAll();
        idle();
    }

    /** Waits until the queue screen has the shop's settings: their default broadcasts are stored with them. */
    static void shopLoaded() throws InterruptedException {
        until("the shop's settings are loaded", () -> CommonUtilsKt.broadcastInfoDao().count() >= 2);
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Lets the main thread and the app's worker threads run until the condition holds (at most 10 s). */
    public static void until(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /**
     * Lets the main thread's clock run on a second a step (and the worker threads run) until the condition holds, at
     * most {@code seconds} s: for what the app does on its timers.
     */
    static void untilTimers(String what, int seconds, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < seconds && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(50);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** The texts the user sees under {@code root}, in screen order. */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && view.getHeight() > 0 && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Taps the shown text {@code text} under {@code root}: the view that answers a tap there (it or a parent). */
    public static void tap(View root, String text) {
        View view = withText(root, text);
        assertNotNull("no \"" + text + "\" on the screen", view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    private static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view with this id under {@code root}, shown or not. */
    static View find(View root, int id) {
        if (root.getId() == id) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The media the app hands the device's player from now on, in order. The device decodes each as a clip of
     * {@code millis} ms.
     */
    static List<DataSource> recordPlayedMedia(int millis) {
        final List<DataSource> handed = new CopyOnWriteArrayList<>();
        DataSource.setFileDescriptorTransform((fd, offset) -> "offset " + offset);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            handed.add(source);
            return new ShadowMediaPlayer.MediaInfo(millis, 0);
        });
        return handed;
    }

    /** The app's sound clips that the handed media are, by their place in the app's package. */
    static List<String> clipNames(List<DataSource> handed) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Map<DataSource, String> clips = new HashMap<>();
        for (String name : app.getAssets().list("video_res")) {
            AssetFileDescriptor clip = app.getAssets().openFd("video_res/" + name);
            clips.put(DataSource.toDataSource(clip.getFileDescriptor(), clip.getStartOffset(), clip.getLength()), name);
        }
        List<String> names = new ArrayList<>();
        for (DataSource source : handed) {
            names.add(clips.containsKey(source) ? clips.get(source) : source.toString());
        }
        return names;
    }

    /** The clips of one call of a number: the ding, the table sign, each digit, the end. */
    static List<String> callClips(QueueInfo info) {
        List<String> clips = new ArrayList<>();
        clips.add("pre.mp3");
        clips.add(info.flag + ".mp3");
        for (char digit : CommonUtilsKt.numberFormat(info.num).toCharArray()) {
            clips.add(digit + ".mp3");
        }
        clips.add("end.mp3");
        return clips;
    }
}

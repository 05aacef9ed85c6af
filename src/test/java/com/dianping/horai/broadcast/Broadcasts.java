package com.dianping.horai.broadcast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.horai.R;
import com.dianping.horai.StartApp;
import com.dianping.horai.base.HoraiInitApp;
import com.dianping.horai.base.initapplication.iTTsInfo;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.model.BroadcastInfo;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.fragment.BroadcastListFragment;
import com.dianping.horai.localservice.QueueDataService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The broadcast screens as a user reaches them, behind the speech engine's licence: each test registers its own
 * credentials (none ship with the app) through the embedding app's call, HoraiInitApp.addTTsInfo, before the start.
 */
final class Broadcasts {
    private Broadcasts() {
    }

    /** A library broadcast: the app lists it itself, with a clip of its own. */
    static final String LIBRARY = "提前点餐语音提醒(默认)";

    /** From the start to the queue screen, signed in as {@code account}, then its broadcast hotspot: the list. */
    static BroadcastListFragment openList(String account) throws Exception {
        HoraiInitApp.getInstance().addTTsInfo(new iTTsInfo() {
            @Override
            public String getAppKey() {
                return "broadcast-test-key";
            }

            @Override
            public String getSecretKey() {
                return "broadcast-test-secret";
            }
        });
        // A second start in this JVM: what the first left in memory is dropped, as a restart drops it.
        QueueDataService.getInstance().onLogout();
        ShopConfigManager.getInstance().loginType = -1;
        FragmentActivity queue = (FragmentActivity) StartApp.walk(account);
        until("the shop's broadcasts are loaded", () -> CommonUtilsKt.broadcastInfoDao().count() >= 2);
        queue.findViewById(R.id.broadcastHotspot).performClick();
        idle();
        if (CommonUtilsKt.isBigScreen()) {
            Fragment side = queue.getSupportFragmentManager().findFragmentByTag("BroadcastListSideFragment");
            return (BroadcastListFragment) side.getChildFragmentManager().findFragmentByTag("BroadcastListFragment");
        }
        return (BroadcastListFragment) follow(queue).getSupportFragmentManager().findFragmentById(R.id.broadcastListFragment);
    }

    /** + 新增广播 → 文字广播, title and content typed in: the editor. */
    static Activity newText(BroadcastListFragment list, String title, String content) throws Exception {
        tap(list.getView(), "+ 新增广播");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "文字广播");
        Activity editor = follow(list.getActivity());
        ((EditText) editor.findViewById(R.id.titleInput)).setText(title);
        ((EditText) editor.findViewById(R.id.contentInput)).setText(content);
        return editor;
    }

    /** The editor's save; then the list shows {@code title} as the server has it (with the id the server gave it). */
    static void save(Activity editor, BroadcastListFragment list, String title) throws InterruptedException {
        ((AppCompatActivity) editor).getSupportActionBar().getCustomView().findViewById(R.id.saveBtn).performClick();
        until("the list shows " + title + " from the server", () -> shown(list, title) && find(list.getView(), title) != null);
    }

    /** Whether the list's rows hold {@code title} with the id the server gave it. */
    private static boolean shown(BroadcastListFragment list, String title) {
        for (Object row : list.getBroadcastAllAdapter().getData()) {
            if (title.equals(((BroadcastInfo) row).title) && ((BroadcastInfo) row).broadcastId > 0) {
                return true;
            }
        }
        return false;
    }

    static BroadcastInfo stored(String title) {
        for (BroadcastInfo info : CommonUtilsKt.broadcastInfoDao().loadAll()) {
            if (title.equals(info.title)) {
                return info;
            }
        }
        return null;
    }

    /** The … of the list's row {@code title}: its menu (编辑, 删除). */
    static View menu(BroadcastListFragment list, String title) {
        RecyclerView rows = list.getView().findViewById(R.id.voiceListView);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (title.contentEquals(((TextView) row.findViewById(R.id.titleTextView)).getText())) {
                row.findViewById(R.id.moreBtn).performClick();
                idle();
                return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            }
        }
        throw new AssertionError("no row " + title + " in " + texts(rows));
    }

    /** What the speech engine has spoken (through Android's TextToSpeech), in order. */
    static List<String> spoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        return tts == null ? Collections.emptyList() : shadowOf(tts).getSpokenTextList();
    }

    /** The screen the last tap on {@code from} started, opened as the system would. */
    @SuppressWarnings("unchecked")
    static FragmentActivity follow(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            assertNotNull("no screen for " + intent, info);
            name = info.activityInfo.name;
        }
        Activity next = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup().get();
        idle();
        return (FragmentActivity) next;
    }

    /** Taps the laid-out view showing {@code text} under {@code root} (or the row holding it). */
    static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull("no \"" + text + "\" on screen: " + texts(root), view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && view.getHeight() > 0 && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The laid-out texts under {@code root}, in screen order. */
    static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && view.getHeight() > 0 && ((TextView) view).getText().length() > 0) {
                texts.append('[').append(((TextView) view).getText()).append(']');
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    static void idle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Lets the main thread's clock and the app's worker threads run until the condition holds (at most 20 s). */
    static void until(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }
}

package com.dianping.horai;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.horai.base.HoraiInitApp;
import com.dianping.horai.base.constants.HDSettingsShowFragmentEvent;
import com.dianping.horai.base.printer.IHoraiPrintConnectCallback;
import com.dianping.horai.common.R;
import com.dianping.horai.common.recycler.BaseAdapter;
import com.dianping.horai.common.settings.SettingsAdapter;
import com.dianping.horai.common.settings.SettingsItem;
import com.dianping.znct.holy.printer.core.PrinterDevice;
import com.dianping.znct.holy.printer.core.PrinterManager;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** What tests do on the app's screens after the start: open a screen by its scheme, wait for answers, read messages. */
public final class UserScreens {
    private UserScreens() {
    }

    /** Lets the main thread run what is queued, and the workers answer (about 0.3 s). */
    public static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(30);
        }
    }

    /** Opens the screen that handles horai://{scheme}, as the app's startActivity(scheme) does. */
    public static <T extends Activity> T open(Class<T> screen, String scheme, Bundle extras) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("horai://" + scheme));
        if (extras != null) {
            intent.putExtras(extras);
        }
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Opens "设置" and taps a row of one of its tabs (on a tablet its page shows in the right pane). The rows are read
     * from the list's adapter: the list itself gets no height yet (the settings layout, another part).
     */
    public static FragmentActivity tapSettingsRow(String tab, String row) throws Exception {
        FragmentActivity settings = open(com.dianping.horai.activity.SettingsActivity.class, "settings", null);
        TabLayout tabs = settings.findViewById(R.id.switcher);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (tab.equals(String.valueOf(tabs.getTabAt(i).getText()))) {
                tabs.getTabAt(i).select();
            }
        }
        RecyclerView list = settings.findViewById(R.id.settings_base_recycler);
        Field items = BaseAdapter.class.getDeclaredField("dataList");
        items.setAccessible(true);
        for (Object item : (List<?>) items.get(list.getAdapter())) {
            if (item instanceof SettingsItem && row.equals(((SettingsItem) item).getName())) {
                ((SettingsItem) item).onClick(SettingsAdapter.TYPE_COMMON);
                idle();
                return settings;
            }
        }
        throw new AssertionError("no row " + row + " in " + tab);
    }

    /** On a tablet, a settings page opens another page (or goes back) in the right pane, as startSettingFragment does. */
    public static void showSettingsPage(Class<? extends Fragment> page, Bundle arguments) throws Exception {
        EventBus.getDefault().post(new HDSettingsShowFragmentEvent(page, arguments));
        idle();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
            T child = fragment.isAdded() ? find(fragment.getChildFragmentManager(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** The texts of the snackbars (the app's short messages) on a screen. */
    public static String snackbars(Activity screen) {
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getId() == android.support.design.R.id.snackbar_text) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Picks the built-in (Sunmi) printer, as the printer screen does; it keeps its jobs in files/printer/sunmi.txt. */
    public static void connectBuiltInPrinter() throws InterruptedException {
        PrinterManager.hasConnectedPrinter("3");
        idle();
        HoraiInitApp.getInstance().getPrinterService().connectPrinter(new PrinterDevice("3", "商米"), new IHoraiPrintConnectCallback() {
            public void onConnectSuccess(String type, String macAddr) { }
            public void onConnectFailed(String type, String macAddr) { }
            public void onDisConnectSuccess(String type, String macAddr) { }
            public void onDisConnectFailed(String type, String macAddr) { }
        });
    }

    /** What the built-in printer printed so far, once it holds {@code expected} (or after about 15 s). */
    public static String printed(String expected) throws Exception {
        File jobs = new File(RuntimeEnvironment.getApplication().getFilesDir(), "printer/sunmi.txt");
        String text = "";
        for (int i = 0; i < 50 && !text.contains(expected); i++) {
            idle();
            text = jobs.exists() ? new String(Files.readAllBytes(jobs.toPath()), StandardCharsets.UTF_8) : "";
        }
        return text;
    }
}

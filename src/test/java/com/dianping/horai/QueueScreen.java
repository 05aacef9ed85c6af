package com.dianping.horai;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.dataservice.mapi.impl.QueueOrderStore;
import com.dianping.horai.base.mapimodel.OQWQueueOrder;
import com.dianping.horai.base.initapplication.AppContext;
import com.dianping.horai.base.manager.AppLifeManager;
import com.dianping.horai.localservice.QueueDataService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the queue-server tests do on the queue screen, as a user would, and how they wait for the app's syncs. */
final class QueueScreen {
    private QueueScreen() {
    }

    /**
     * The start as a user runs it (StartApp.walk), signing in as this account. The tests share one process, so a
     * session an earlier test left in the app's memory is ended first, as leaving the queue screen (its services
     * stop) and the app's logout end it.
     */
    static Activity start(String account) throws Exception {
        AppLifeManager.getInstance().shutdownService();
        AppLifeManager.getInstance().logout(null);
        ShadowLooper.idleMainLooper();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return StartApp.walk(account);
    }

    /**
     * Ends the test's session, and drops the app's open database (AppContext keeps it for the process), so that a
     * later test's app opens its own, as a new process would.
     */
    static void finish() throws Exception {
        AppLifeManager.getInstance().shutdownService();
        AppLifeManager.getInstance().logout(null);
        ShadowLooper.idleMainLooper();
        java.lang.reflect.Field session = AppContext.class.getDeclaredField("daoSession");
        session.setAccessible(true);
        session.set(AppContext.getInstance(), null);
    }

    /** Lets the main looper run (its clock 200 ms a step, so the sync's beats come) and the workers answer, until done. */
    static boolean await(BooleanSupplier done, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 5 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(200); // as much real time for the workers, on a slow machine too
        }
        return done.getAsBoolean();
    }

    /** The views with this id under root, shown ones only when shown is set. */
    static List<View> views(View root, int id, boolean shown) {
        List<View> found = new ArrayList<>();
        if (shown && root.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (root.getId() == id) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), id, shown));
            }
        }
        return found;
    }

    /** The shown texts under root, each followed by '|'. */
    static String texts(View root) {
        StringBuilder text = new StringBuilder();
        if (root.getVisibility() == View.VISIBLE) {
            if (root instanceof TextView) {
                text.append(((TextView) root).getText()).append('|');
            }
            if (root instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    text.append(texts(((ViewGroup) root).getChildAt(i)));
                }
            }
        }
        return text.toString();
    }

    /**
     * The queue list with rows, laid out at a size: on the tablet, activity_queue_layout gives the take-number view
     * above it all the height, so the list itself has none and lays out no rows.
     */
    static View queueList(Activity queue) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        for (View list : views(queue.getWindow().getDecorView(), R.id.queueList, false)) {
            RecyclerView.Adapter<?> adapter = ((RecyclerView) list).getAdapter();
            if (adapter != null && adapter.getItemCount() > 0) {
                list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1280, 20000);
                return list;
            }
        }
        return queue.findViewById(R.id.queueList);
    }

    /** The queue row showing this number (A01 ...), or null. */
    static View row(Activity queue, String number) {
        for (View num : views(queueList(queue), R.id.num, true)) {
            if (number.contentEquals(((TextView) num).getText())) {
                View row = num;
                while (!(row.getParent() instanceof RecyclerView)) {
                    row = (View) row.getParent();
                }
                return row;
            }
        }
        return null;
    }

    /** Taps a button of the row showing this number, and confirms the check dialog if one asks. */
    static void tapRow(Activity queue, String number, int button) {
        View row = row(queue, number);
        assertTrue("no row " + number + " in " + texts(queueList(queue)), row != null);
        row.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.cancelButton) != null) {
            dialog.findViewById(R.id.cancelButton).performClick();
            ShadowLooper.idleMainLooper();
        }
    }

    /** Takes numbers at one table type of the quick mode, a second apart as the screen asks. */
    static void takeNumbers(Activity queue, int table, int count) throws InterruptedException {
        if (views(queue.getWindow().getDecorView(), R.id.callNumRecyclerView, true).isEmpty()) {
            queue.findViewById(R.id.showKeyboard).performClick();
            ShadowLooper.idleMainLooper();
        }
        RecyclerView tables = queue.findViewById(R.id.callNumRecyclerView);
        for (int i = 1; i <= count; i++) {
            int taken = QueueDataService.getInstance().getAllAvailableList().size() + 1;
            tables.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            tables.layout(0, 0, 400, 800);
            tables.getChildAt(table).performClick();
            assertTrue(await(() -> QueueDataService.getInstance().getAllAvailableList().size() == taken, 5));
            Thread.sleep(1100);
        }
    }

    /** Opens the queue screen's menu and taps the item with this label. */
    static void menu(Activity queue, String label) throws InterruptedException {
        queue.findViewById(R.id.menuView).performClick();
        View item = find(shadowOf(queue.getApplication()).getLatestPopupWindow().getContentView(), label);
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        await(() -> false, 1);
    }

    /** The view showing exactly this text under root, or null. */
    static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The order with this number as the queue server holds it, or null. */
    static OQWQueueOrder stored(String account, String flag, int no) {
        for (OQWQueueOrder order : QueueOrderStore.orders(account)) {
            if (order.no == no && flag.equals(order.flag)) {
                return order;
            }
        }
        return null;
    }

    /** The dialog on screen (the latest shown), or null. */
    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }
}

package com.dianping.horai.screens;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dianping.dataservice.Request;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.horai.R;
import com.dianping.horai.StartApp;
import com.dianping.horai.base.manager.HoraiServiceManager;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.localservice.QueueDataService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What a user does on the screens these tests walk: find a word, tap it, follow the screen it opens. */
final class Screens {
    private Screens() {
    }

    /** The requests the app sent since {@link #recordRequests()}. */
    static final List<MApiRequest<?>> SENT = new ArrayList<>();

    static void idle() {
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /**
     * From the launcher to the queue screen, signed in as {@code account}, in a fresh process: the
     * queue and the account type an earlier test left in this JVM's memory are dropped, as a restart
     * drops them (the account type is read again from the preferences).
     */
    static FragmentActivity queueScreen(String account) throws Exception {
        QueueDataService.getInstance().onLogout();
        ShopConfigManager.getInstance().loginType = -1;
        return (FragmentActivity) StartApp.walk(account);
    }

    /** Opens the queue screen's menu and taps {@code item}. */
    static void menu(Activity queue, String item) {
        queue.findViewById(R.id.menuView).performClick();
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(popup.getContentView(), item);
    }

    /** Taps the visible view showing {@code text} (or the row holding it), under {@code root}. */
    static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull("no \"" + text + "\" on screen", view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    static View find(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts a user sees under {@code root}. */
    static String texts(View root) {
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append('[').append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The screen the last tap on {@code from} started, opened as the system would. */
    @SuppressWarnings("unchecked")
    static FragmentActivity follow(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        String name;
        if (intent.getComponent() != null) {
            name = intent.getComponent().getClassName();
        } else {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            assertNotNull("no screen for " + intent, info);
            name = info.activityInfo.name;
        }
        Activity next = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup().get();
        idle();
        return (FragmentActivity) next;
    }

    /** The dialog on top, if a screen showed one. */
    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The dialog fragment shown under {@code tag}. */
    static View dialogFragment(FragmentActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, fragment);
        return ((DialogFragment) fragment).getDialog().getWindow().getDecorView();
    }

    /** From now on, keeps each request the screens send (they still go to the app's service). */
    static void recordRequests() {
        SENT.clear();
        final MApiService service = HoraiServiceManager.INSTANCE.mapiService();
        if (service instanceof Recorder) {
            return;
        }
        HoraiServiceManager.INSTANCE.initMapiService(new Recorder(service));
    }

    /** The value sent for {@code key} by the last request to {@code api}, or null. */
    static String sent(String api, String key) {
        for (int i = SENT.size() - 1; i >= 0; i--) {
            MApiRequest<?> request = SENT.get(i);
            if (request.url().contains(api)) {
                List<String> params = request.params();
                for (int p = 0; params != null && p + 1 < params.size(); p += 2) {
                    if (key.equals(params.get(p))) {
                        return params.get(p + 1);
                    }
                }
                return null;
            }
        }
        return null;
    }

    private static final class Recorder implements MApiService {
        private final MApiService service;

        Recorder(MApiService service) {
            this.service = service;
        }

        @Override
        public <T> void exec(MApiRequest<T> request, RequestHandler<MApiRequest<T>, MApiResponse> handler) {
            SENT.add(request);
            service.exec(request, handler);
        }

        @Override
        public void exec(Request<?> request, RequestHandler<?, ?> handler) {
            SENT.add((MApiRequest<?>) request);
            service.exec(request, handler);
        }

        @Override
        public MApiResponse execSync(MApiRequest<?> request) {
            SENT.add(request);
            return service.execSync(request);
        }

        @Override
        public void abort(Request<?> request, RequestHandler<?, ?> handler, boolean mayInterruptIfRunning) {
            service.abort(request, handler, mayInterruptIfRunning);
        }
    }
}

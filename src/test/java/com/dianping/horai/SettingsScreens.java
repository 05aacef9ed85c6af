package com.dianping.horai;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.app.Dialog;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.horai.activity.SubSettingActivity;
import com.dianping.horai.base.constants.EventManager;
import com.dianping.horai.base.dataservice.TableDataService;
import com.dianping.horai.base.manager.HoraiServiceManager;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.mapimodel.OQWShopInfoAllResponse;
import com.dianping.horai.base.utils.PreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the settings tests share: open a settings page as the settings list does on a phone, wait for an answer of
 * the server (the app's requests are answered on worker threads), read the shop's config as the server gives it, and
 * restart the app.
 */
public final class SettingsScreens {
    private SettingsScreens() {
    }

    /** The settings page in its own screen (SubSettingActivity), as the settings list opens it on a phone. */
    public static <F extends Fragment> F open(Class<F> page) {
        return open(page, new android.os.Bundle());
    }

    /** The same, with the page's arguments (as the list of table types passes a type to edit). */
    public static <F extends Fragment> F open(Class<F> page, android.os.Bundle arguments) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubSettingActivity.class);
        intent.putExtras(arguments);
        intent.putExtra("targetFragment", page.getName());
        FragmentActivity screen = Robolectric.buildActivity(SubSettingActivity.class, intent).setup().get();
        idle();
        return page.cast(screen.getSupportFragmentManager().findFragmentByTag(page.getName()));
    }

    /** Lets the main thread run (with its clock) and waits for the worker threads until done holds (5 s at most). */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 50 && !done.call(); i++) {
            idle();
            Thread.sleep(100);
        }
        idle();
    }

    public static void idle() {
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    /** Sets a switch as the user leaves it and runs what its tap runs. */
    public static void tap(View switchView, boolean on) {
        View tapped = switchView;
        if (switchView instanceof com.dianping.horai.view.TitleSwitchCellView) {
            // A switch row hands its clicks to its switch.
            ((com.dianping.horai.view.TitleSwitchCellView) switchView).setOpened(on);
            tapped = switchView.findViewById(R.id.switchView);
        } else {
            ((com.dianping.horai.view.SwitchView) switchView).setOpened(on);
        }
        shadowOf(tapped).getOnClickListener().onClick(tapped);
        idle();
    }

    /** Picks a row of the single-choice dialog the page shows, as the user taps it. */
    public static void pick(int row) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView rows = dialog instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) dialog).getListView() : ((android.app.AlertDialog) dialog).getListView();
        rows.getAdapter().getView(row, null, rows).performClick();
        idle();
    }

    /** The save button of a page's operator action bar. */
    public static void save(Fragment page) {
        page.getView().findViewById(R.id.saveBtn).performClick();
        idle();
    }

    /** Whether the page's screen shows this text (the pages tell the user in a snackbar). */
    public static boolean shows(Fragment page, String text) {
        return holds(page.getActivity().getWindow().getDecorView(), text);
    }

    /** A snackbar stays invisible until its screen is laid out again: every view counts. */
    private static boolean holds(View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            if (holds(((android.view.ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The shop's info and config as the server gives them now (getshopinfoall, through the app's MApi service). */
    public static OQWShopInfoAllResponse server() throws Exception {
        MApiResponse response = HoraiServiceManager.INSTANCE.mapiService().execSync(BasicMApiRequest.mapiGet(
                "http://api.example/mapi/queue/getshopinfoall.oqw", CacheType.DISABLED, OQWShopInfoAllResponse.DECODER));
        assertEquals(200, response.statusCode());
        return ((DPObject) response.result()).decodeToObject(OQWShopInfoAllResponse.DECODER);
    }

    /**
     * The app restarted: its cached shop config and table types are gone (as after a reinstall) and the launcher runs
     * again; returns the queue screen once it has loaded the shop's config from the server.
     */
    public static Activity restart(String account) throws Exception {
        // A real restart ends every request still in flight: answers taken in before are stored before the clear.
        settle();
        ShopConfigManager config = ShopConfigManager.getInstance();
        PreferencesUtils.remove(RuntimeEnvironment.getApplication(), "sp_shop_config" + config.getShopIdSuffix());
        config.clearShopConfig();
        TableDataService.getInstance().clear();
        TableDataService.getInstance().updateCustomTableList((com.dianping.horai.base.mapimodel.OQWTableType[]) null);
        ShopConfigLoaded loaded = new ShopConfigLoaded();
        EventBus.getDefault().register(loaded);
        try {
            Activity queue = StartApp.walk(account);
            // The queue screen posts EVENT_GET_SHOP_CONFIG_SUCCESS once the answer it asked for is stored.
            await(() -> loaded.done);
            return queue;
        } finally {
            EventBus.getDefault().unregister(loaded);
        }
    }

    /** Lets the main thread hand on what it holds and waits until both background threads of the app have run it. */
    private static void settle() throws Exception {
        idle();
        CountDownLatch ran = new CountDownLatch(2);
        com.dianping.horai.base.manager.SingleBackService.getInstance().handleEvent(ran::countDown);
        com.dianping.horai.manager.SingleBackService.getInstance().handleEvent(ran::countDown);
        await(() -> ran.getCount() == 0);
    }

    /** Hears the queue screen's event that the shop config from the server is stored. */
    public static final class ShopConfigLoaded {
        volatile boolean done;

        @Subscribe
        public void onEvent(String event) {
            done |= EventManager.EVENT_GET_SHOP_CONFIG_SUCCESS.equals(event);
        }
    }
}

package com.dianping.horai.fragment;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.dataservice.mapi.impl.ShopContentStore;
import com.dianping.horai.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.dianping.horai.UserScreens.idle;
import static com.dianping.horai.UserScreens.snackbars;
import static com.dianping.horai.UserScreens.tapSettingsRow;
import static org.junit.Assert.assertTrue;

/** "软件更新": no newer version until one is published; then the published one is offered. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SoftwareUpdateTest {

    static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    /** Taps "软件更新": the texts of the dialog it leaves on screen, then of its messages. */
    private static String checkForUpdate() throws Exception {
        FragmentActivity settings = tapSettingsRow("设备与帮助", "软件更新");
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String shown = dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "";
        return "dialog: " + shown + "messages: " + snackbars(settings);
    }

    private static boolean offers(String answer) {
        String dialog = answer.substring(0, answer.indexOf("messages: "));
        return dialog.contains("版本更新") || dialog.contains("发现新版本");
    }

    private static void publish(int versionCode, String versionName, String note) {
        for (String app : new String[]{"queue", "pos"}) {
            ShopContentStore.publishRelease(app, versionCode, versionName, note, "http://localhost/horai-" + versionName + ".apk", "", false);
        }
    }

    @Test
    public void noNewerVersionUntilOneIsPublished() throws Exception {
        try {
            offersOnlyANewerPublishedRelease();
        } finally {
            // The server outlives the test: later tests start with no release.
            ShopContentStore.withdrawRelease("queue");
            ShopContentStore.withdrawRelease("pos");
        }
    }

    private static void offersOnlyANewerPublishedRelease() throws Exception {
        StartApp.walk("update01");
        String answer = checkForUpdate();
        assertTrue(answer, answer.contains("最新版") && !offers(answer));

        // A release of the installed version (1) is no newer one. Releases go out for both builds: the standard app
        // asks queueversion, a POS device (a built-in printer) posqueueversion.
        publish(1, "1.0", "首个版本");
        answer = checkForUpdate();
        assertTrue(answer, answer.contains("最新版") && !offers(answer));

        publish(2, "1.1", "修复已知问题");
        answer = checkForUpdate();
        assertTrue(answer, offers(answer) && answer.contains("修复已知问题"));
    }
}

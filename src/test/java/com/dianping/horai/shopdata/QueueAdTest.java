/*
 * Publishes an ad for the account's shop between two starts, so only the second start can show it.
 * It waits for an AdPopupView over the queue screen, taps its image, and checks that the web
 * screen's intent carries the ad's link under url.
 */
package com.dianping.horai.shopdata;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;

import com.dianping.dataservice.mapi.impl.QueueServerStore;
import com.dianping.dataservice.mapi.impl.ShopSettingsAnswers;
import com.dianping.horai.R;
import com.dianping.horai.SettingsScreens;
import com.dianping.horai.StartApp;
import com.dianping.horai.base.web.HoraiWebActivity;
import com.dianping.horai.view.AdPopupView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The back office publishes the queue screen's ad: the next start shows it over the queue screen, and a tap opens its link in the app's web screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class QueueAdTest {

    @Test
    public void thePublishedAdShowsAndItsTapOpensTheLink() throws Exception {
        String account = "queue-ad";
        StartApp.walk(account);
        // The first URL is the image, the second the link that the tap must open.
        ShopSettingsAnswers.publishQueueAd(QueueServerStore.idOf(account), "http://127.0.0.1/ad/spring.png", "https://ads.example/spring");

        Activity queue = StartApp.walk(account);
        // The popup may come after the start, so this waits until the latest popup window is the
        // ad.
        SettingsScreens.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof AdPopupView);
        PopupWindow ad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(String.valueOf(ad), ad instanceof AdPopupView && ad.isShowing());

        // The tap goes on the ad's image view, not on the popup as a whole.
        ad.getContentView().findViewById(R.id.image_ad).performClick();
        // The web screen is started from the queue activity, so its shadow holds the intent.
        Intent web = shadowOf(queue).getNextStartedActivity();
        assertEquals(HoraiWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://ads.example/spring", web.getStringExtra("url"));
    }
}

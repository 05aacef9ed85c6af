package com.dianping.horai.activity;

import android.view.View;

import com.dianping.dataservice.mapi.impl.ShopContentStore;
import com.dianping.horai.R;
import com.dianping.horai.StartApp;
import com.dianping.horai.base.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.dianping.horai.UserScreens.idle;
import static org.junit.Assert.assertEquals;

/** The splash shows the published ad once a day, with its countdown; without one it shows none. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SplashAdTest {

    /** A later start of the app: the visibility of its splash's ad (answered within the splash's first 1.5 s). */
    private static int adOnNextStart(boolean lastAdYesterday) throws Exception {
        if (lastAdYesterday) {
            PreferencesUtils.putLong(RuntimeEnvironment.getApplication(), "sp_last_advert", System.currentTimeMillis() - 86400000L);
        }
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).create().start().resume().get();
        idle();
        int shown = splash.findViewById(R.id.advLayout).getVisibility();
        splash.finish();
        idle();
        return shown;
    }

    @Test
    public void thePublishedAdShowsOnceADay() throws Exception {
        StartApp.walk("ad01");
        assertEquals(View.GONE, adOnNextStart(true));

        ShopContentStore.publishSplashAd("http://localhost/ad/spring.png", "春季新品", "http://localhost/ad/spring");
        assertEquals(View.VISIBLE, adOnNextStart(true));
        // Shown today already.
        assertEquals(View.GONE, adOnNextStart(false));
    }
}

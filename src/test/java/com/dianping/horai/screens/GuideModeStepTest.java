package com.dianping.horai.screens;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.dianping.horai.R;
import com.dianping.horai.base.constants.CommonConstants;
import com.dianping.horai.base.manager.LocalConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The setup guide, as the login opens it for a shop not yet open: its mode step shows both modes, keeps the one chosen and goes on. */
@RunWith(RobolectricTestRunner.class)
public class GuideModeStepTest {

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void theModeStepKeepsTheModeChosenAndGoesOn() throws Exception {
        // This drops the previous test's queue and account type and signs in as guide. The queue
        // screen it returns is left unused, because the guide is opened separately below.
        Screens.queueScreen("guide");
        // The intent names no component, so Screens.follow resolves it through the package manager
        // to whichever activity declares this link.
        Intent login = new Intent(Intent.ACTION_VIEW, Uri.parse("horai://guide"))
                .putExtra("first_open", true).putExtra("is_sync_order", true);
        // A plain activity serves as the opener, so its shadow records the launch for
        // Screens.follow to read.
        Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
        opener.startActivity(login);
        FragmentActivity guide = Screens.follow(opener);
        Screens.tap(guide.getWindow().getDecorView(), "开始设置");
        FragmentActivity steps = Screens.follow(guide);

        String texts = Screens.texts(steps.getWindow().getDecorView());
        assertTrue(texts, texts.contains("[手机模式]") && texts.contains("[平板模式]") && texts.contains("[下一步]"));
        Screens.tap(steps.getWindow().getDecorView(), "手机模式");
        assertEquals(android.view.View.VISIBLE, steps.findViewById(R.id.phoneSelectedIcon).getVisibility());
        assertEquals(android.view.View.GONE, steps.findViewById(R.id.tableSelectedIcon).getVisibility());
        // Choosing 平板模式 hides the phone icon again, so a second choice replaces the first rather
        // than adding to it.
        Screens.tap(steps.getWindow().getDecorView(), "平板模式");
        assertEquals(android.view.View.GONE, steps.findViewById(R.id.phoneSelectedIcon).getVisibility());
        Screens.tap(steps.getWindow().getDecorView(), "下一步");
        assertEquals(CommonConstants.Companion.getTABLET_MODE(), LocalConfigManager.INSTANCE.getScreenConfig());
        Fragment next = steps.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertEquals("GuideDeskSettingFragment", next.getClass().getSimpleName());
    }
}

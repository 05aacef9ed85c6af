/*
 * Signs in on a tablet layout and opens 叫号语音 from the 排位等号 settings section. It switches to the
 * voice behind useYYTextView, then back through useTextView. After each click it checks the stored
 * voice package id and which in-use and use labels show, and the first switch must also show 切换成功.
 */
package com.dianping.horai.fragment;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dianping.horai.StartApp;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.dianping.horai.UserScreens.find;
import static com.dianping.horai.UserScreens.idle;
import static com.dianping.horai.UserScreens.snackbars;
import static com.dianping.horai.UserScreens.tapSettingsRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** "叫号语音": the calling voice is switched, the server takes the choice and the screen marks the voice in use. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class CallVoiceSwitchTest {

    @Test
    public void theCallingVoiceIsSwitchedToCantoneseAndBack() throws Exception {
        StartApp.walk("voice01");
        FragmentActivity settings = tapSettingsRow("排位等号", "叫号语音");
        View page = find(settings.getSupportFragmentManager(), CustomAudioFragment.class).getView();
        // Before any switch, the in-use label of the useTextView voice is shown.
        assertEquals(View.VISIBLE, page.findViewById(R.id.usingextView).getVisibility());

        page.findViewById(R.id.useYYTextView).performClick();
        idle();
        assertTrue(snackbars(settings), snackbars(settings).contains("切换成功"));
        // Switching to the useYYTextView voice stores package id -1; switching back stores 0.
        assertEquals(-1L, ShopConfigManager.getInstance().getCustomVoicePackageId());
        assertEquals(View.VISIBLE, page.findViewById(R.id.usingYYTextView).getVisibility());
        // The first voice's use button shows again, so it can be chosen back.
        assertEquals(View.VISIBLE, page.findViewById(R.id.useTextView).getVisibility());

        page.findViewById(R.id.useTextView).performClick();
        idle();
        assertEquals(0L, ShopConfigManager.getInstance().getCustomVoicePackageId());
        assertEquals(View.VISIBLE, page.findViewById(R.id.usingextView).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.usingYYTextView).getVisibility());
    }
}

/*
 * Signs in, opens the debug panel and checks its buttons, then its speed slider. Every Button in
 * the window must have non-blank text, twelve are expected, and one must read 正式环境. The slider is
 * moved to 130 and released, after which the shop's call speed must be 1.3 and a newly opened
 * panel must show 1.3.
 */
package com.dianping.horai.debug;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dianping.horai.R;
import com.dianping.horai.StartApp;
import com.dianping.horai.UserScreens;
import com.dianping.horai.base.manager.config.ShopConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The debug panel (horai://debug): its buttons say what they do, and its speed slider sets the speed calls are played at. */
@RunWith(RobolectricTestRunner.class)
public class DebugPanelActivityTest {

    @Test
    public void theButtonsHaveWordsAndTheSliderSetsTheCallSpeed() throws Exception {
        StartApp.walk("debug-panel");
        DebugPanelActivity panel = UserScreens.open(DebugPanelActivity.class, "debug", null);
        List<Button> buttons = new ArrayList<>();
        collect(panel.getWindow().getDecorView(), buttons);
        // collect walks the whole window, so a Button added anywhere on the panel changes this
        // count.
        assertEquals(12, buttons.size());
        for (Button button : buttons) {
            assertFalse(panel.getResources().getResourceEntryName(button.getId()) + " has no words", button.getText().toString().trim().isEmpty());
        }
        assertEquals("正式环境", ((Button) panel.findViewById(R.id.go_dianping)).getText().toString());

        SeekBar speed = panel.findViewById(R.id.seekPlayerSpeed);
        speed.setProgress(130);
        // setProgress only moves the slider; the release callback is where the speed is expected
        // to be stored, with progress 130 becoming speed 1.3.
        shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
        assertEquals(1.3f, ShopConfigManager.getInstance().getCallSpeedMode(), 0.001f);
        // Opened again, the panel shows the speed the shop's calls are played at.
        DebugPanelActivity again = UserScreens.open(DebugPanelActivity.class, "debug", null);
        assertEquals("1.3", ((TextView) again.findViewById(R.id.speedText)).getText().toString());
    }

    /**
     * Works depth first: keeps the view if it is a Button, then descends into its children when it
     * is a ViewGroup.
     */
    private static void collect(View view, List<Button> buttons) {
        if (view instanceof Button) {
            buttons.add((Button) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), buttons);
        }
    }
}

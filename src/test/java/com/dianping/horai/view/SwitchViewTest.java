package com.dianping.horai.view;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * A tap on the switch: without a state listener it flips before the click listeners read it; with
 * one, the listener is asked to turn it on or off and decides; while inactive or disabled it stays.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchViewTest {

    @Test
    public void aTapFlipsOrAsksAndAnInactiveSwitchStays() {
        SwitchView view = new SwitchView(RuntimeEnvironment.getApplication());
        List<String> heard = new ArrayList<>();
        view.setOnClickListener(v -> heard.add("click sees " + view.isOpened()));
        view.performClick();
        view.performClick();
        assertEquals("[click sees true, click sees false]", heard.toString());

        view.setActivate(false);
        view.performClick();
        assertFalse(view.isOpened());
        view.setActivate(true);
        view.setEnabled(false);
        view.performClick();
        assertFalse(view.isOpened());
        view.setEnabled(true);

        heard.clear();
        view.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView v) {
                heard.add("asked on");
            }

            @Override
            public void toggleToOff(SwitchView v) {
                heard.add("asked off");
                v.setOpened(false);
            }
        });
        view.performClick();
        assertFalse("the listener keeps it off", view.isOpened());
        view.setOpened(true);
        view.performClick();
        assertFalse(view.isOpened());
        assertEquals("[click sees false, asked on, click sees true, asked off]", heard.toString());
    }
}

/*
 * Feeds synthetic touch events straight into a Yoda TouchView to check that a tap does not carry
 * its point into the next stroke. A tap here is a down then an up at one spot. After a new down,
 * the recorded motion list must hold only that down's point.
 */
package com.dianping.horai.login;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.meituan.android.yoda.widget.view.TouchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The trace pad of the nine-diagram verification: each stroke starts a new recorded trace. */
@RunWith(RobolectricTestRunner.class)
public class NineDiagramTraceTest {

    /**
     * Builds a single-pointer event whose down time and event time are both now, with no meta
     * state. Delivers it directly to onTouchEvent, then recycles it back to the pool that obtain
     * took it from.
     */
    private static void touch(TouchView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aTapLeavesNoPointsInTheNextStroke() {
        TouchView view = new TouchView(RuntimeEnvironment.getApplication());
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_UP, 10, 10);

        touch(view, MotionEvent.ACTION_DOWN, 50, 60);
        // Exactly one point, at x 50: a leftover (10, 10) from the tap would make the size 2 or
        // the first x 10.
        assertEquals(1, view.getMotionList().size());
        assertEquals(50f, view.getMotionList().get(0).getX(), 0f);
    }
}

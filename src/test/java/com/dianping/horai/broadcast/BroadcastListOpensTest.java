/*
 * Opens the broadcast list from the queue screen in a tablet layout and in a phone layout. On
 * each, it checks that the list's header and the library broadcast appear there, in that order.
 */
package com.dianping.horai.broadcast;

import com.dianping.horai.fragment.BroadcastListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/** The queue screen's broadcast hotspot opens the list: the loop's header (循环播放, 编辑), then every broadcast. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastListOpensTest {

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void opensBesideTheQueueOnATablet() throws Exception {
        opens("bc-list-tablet");
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port")
    public void opensAsAScreenOnAPhone() throws Exception {
        opens("bc-list-phone");
    }

    private static void opens(String account) throws Exception {
        BroadcastListFragment list = Broadcasts.openList(account);
        // texts wraps each laid-out visible text in brackets, in screen order. So the single
        // contains check proves both presence and order, and the whole string is also the failure
        // message.
        String shown = Broadcasts.texts(list.getView());
        assertTrue(shown, shown.contains("[前厅宣传广播][+ 新增广播][循环播放][编辑][" + Broadcasts.LIBRARY + "]"));
    }
}

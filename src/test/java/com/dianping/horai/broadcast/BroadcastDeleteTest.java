/*
 * Uses the Broadcasts helpers to open the list, save a new text broadcast, and delete it through
 * its row menu and the confirm dialog, then waits for its row to disappear. It then opens the
 * library row's menu and checks that its texts are exactly "[编辑]" and that it has no 删除 item.
 */
package com.dianping.horai.broadcast;

import android.view.View;

import com.dianping.horai.fragment.BroadcastListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** A shop's own broadcast is deleted from its row's menu; a library broadcast's menu offers only 编辑, and it stays. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class BroadcastDeleteTest {

    @Test
    public void deleteOwnKeepLibrary() throws Exception {
        BroadcastListFragment list = Broadcasts.openList("bc-delete");
        Broadcasts.save(Broadcasts.newText(list, "临时通知", "今晚八点打烊"), list, "临时通知");

        Broadcasts.tap(Broadcasts.menu(list, "临时通知"), "删除");
        Broadcasts.tap(Broadcasts.dialog().getWindow().getDecorView(), "确定");
        // The row can disappear after the tap returns, so this waits on a condition instead of
        // asserting at once.
        Broadcasts.until("the row is gone", () -> Broadcasts.find(list.getView(), "临时通知") == null);

        View menu = Broadcasts.menu(list, Broadcasts.LIBRARY);
        assertEquals("[编辑]", Broadcasts.texts(menu));
        assertNull(Broadcasts.find(menu, "删除"));
    }
}

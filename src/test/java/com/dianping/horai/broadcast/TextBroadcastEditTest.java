/*
 * Writes a text broadcast, hears its preview through the speech engine, saves it, then reopens it
 * from its row menu, changes the content and saves again. Each save waits until the list shows the
 * title with a server-given id, and the last wait reads the stored broadcast by title.
 */
package com.dianping.horai.broadcast;

import android.app.Activity;
import android.widget.EditText;

import com.dianping.horai.R;
import com.dianping.horai.fragment.BroadcastListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** A text broadcast: written, previewed (spoken), saved; then opened from its row, changed and saved again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port")
public class TextBroadcastEditTest {

    @Test
    public void createPreviewAndEdit() throws Exception {
        BroadcastListFragment list = Broadcasts.openList("bc-edit");
        Activity editor = Broadcasts.newText(list, "午市提醒", "午市十一点开始");
        editor.findViewById(R.id.playBtn).performClick();
        // The message is built once, before the wait, so on timeout it shows what had been spoken
        // when waiting began.
        Broadcasts.until("the preview is spoken: " + Broadcasts.spoken(), () -> Broadcasts.spoken().contains("午市十一点开始"));
        Broadcasts.save(editor, list, "午市提醒");

        Broadcasts.tap(Broadcasts.menu(list, "午市提醒"), "编辑");
        editor = Broadcasts.follow(list.getActivity());
        // The reopened editor must be filled from the saved broadcast.
        assertEquals("午市十一点开始", ((EditText) editor.findViewById(R.id.contentInput)).getText().toString());
        ((EditText) editor.findViewById(R.id.contentInput)).setText("午市十一点半开始");
        Broadcasts.save(editor, list, "午市提醒");
        // The list is loaded again from the server's answer.
        Broadcasts.until("the server keeps the change", () -> "午市十一点半开始".equals(Broadcasts.stored("午市提醒").content));
    }
}

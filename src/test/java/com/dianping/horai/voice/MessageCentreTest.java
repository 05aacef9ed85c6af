/*
 * Walks the message centre end to end. It opens the centre from the queue menu's popup and waits
 * for the list, posts a message to the shop's content store, checks the server counts one unread,
 * opens the message and follows the chain of started activities to the web screen. openCentre does
 * the menu tap and the wait, unread polls the server's count through a callback, and find picks
 * out the WebView in a view tree.
 */
package com.dianping.horai.voice;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.dianping.dataservice.mapi.impl.ShopContentStore;
import com.dianping.horai.R;
import com.dianping.horai.StartApp;
import com.dianping.horai.activity.MessageListActivity;
import com.dianping.horai.base.constants.CommonConstants;
import com.dianping.horai.base.web.HoraiWebActivity;
import com.dianping.horai.common.BusinessUtilKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message centre from the queue menu on a phone: empty at first; a message posted to the shop is listed, and
 * opening it marks it read and, as it carries a link, shows the link in the app's web screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port")
public class MessageCentreTest {

    @Test
    public void aPostedMessageWithALinkIsListedReadAndOpensInTheAppsWebScreen() throws Exception {
        Activity queue = StartApp.walk("voice-messages");
        // This first open comes before any post, so the list must settle in its empty state.
        List<String> empty = Steps.texts(openCentre(queue).getWindow().getDecorView());
        assertTrue(empty.toString(), empty.contains("暂无消息"));

        // The post comes after the first open, so the second openCentre call fetches a fresh list
        // that includes it.
        ShopContentStore.postMessage("voice-messages", 1, "新功能上线", "叫号设置新增连续叫号",
                "https://help.example/queue/news.html");
        assertEquals(1, unread());
        Activity messages = openCentre(queue);
        View screen = messages.getWindow().getDecorView();
        List<String> texts = Steps.texts(screen);
        assertTrue(texts.toString(), texts.contains("新功能上线"));
        assertFalse(texts.toString(), texts.contains("暂无消息"));

        Steps.tap(screen, "新功能上线");
        // The detail activity finishes at once and has already started the web screen, which is
        // why the next activity is taken from detail rather than from messages.
        Activity detail = Steps.next(messages);
        assertTrue(detail.isFinishing());
        // Marking read goes through the server, so the count is polled until it reaches zero
        // rather than read once.
        Steps.until("the message is read", () -> unread() == 0);

        Activity web = Steps.next(detail);
        assertEquals(HoraiWebActivity.class, web.getClass());
        WebView page = (WebView) find(web.getWindow().getDecorView());
        // The shadow WebView records the last URL given to it, so the link is checked without
        // loading a page.
        assertEquals("https://help.example/queue/news.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(Steps.texts(web.getWindow().getDecorView()).contains("消息详情"));
    }

    /** The queue menu's "通知中心", once it shows the list it asks the server for (on a worker thread): messages, or none. */
    private static Activity openCentre(Activity queue) throws Exception {
        // The menu opens a popup window, not an activity, so the popup is taken from the
        // application's shadow after the main looper has run.
        queue.findViewById(R.id.menuView).performClick();
        Steps.idle();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Steps.tap(menu.getContentView(), "通知中心");
        Activity messages = Steps.next(queue);
        assertEquals(MessageListActivity.class, messages.getClass());
        View screen = messages.getWindow().getDecorView();
        RecyclerView list = (RecyclerView) Steps.find(screen, R.id.messageListView);
        // Either a row in the list or the empty-state text ends the wait; Steps.until fails the
        // test after about 10 s.
        Steps.until("the message centre shows the server's list", () -> list.getChildCount() > 0 || Steps.texts(screen).contains("暂无消息"));
        return messages;
    }

    /** The shop's unread messages, as the server counts them. */
    private static long unread() {
        // -1 marks that no answer has come yet; the one-element array lets the callback lambda
        // write it.
        final long[] total = {-1};
        // Asks for page 1 of 20 unread messages; only the result's total is kept, so the page size
        // does not cap the count.
        BusinessUtilKt.getMessageList(1, 20, CommonConstants.Companion.getMESSAGE_DEFAULT(),
                CommonConstants.Companion.getMESSAGE_UNREAD(), result -> {
                    total[0] = result.total;
                    // The callback is a Kotlin function type returning Unit, so the Java lambda
                    // has to return null.
                    return null;
                });
        // At most 100 rounds of 20 ms, about 2 s, idling the main looper each round so a callback
        // posted there can run; with no answer the -1 comes back and the caller's check fails.
        for (int i = 0; i < 100 && total[0] < 0; i++) {
            Steps.idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return total[0];
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null when the tree
     * holds none.
     */
    private static View find(View view) {
        if (view instanceof WebView) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

package com.dianping.horai.voice;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.dianping.horai.R;
import com.dianping.horai.StartApp;
import com.dianping.horai.activity.MessageListActivity;
import com.dianping.horai.base.model.MessageInfo;
import com.dianping.horai.base.web.HoraiWebActivity;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.fragment.MessageListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message centre from the queue menu, and a message with a link, which opens in the app's web screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port")
public class MessageCentreTest {

    @After
    public void clearShop() {
        Steps.clearShop();
    }

    @Test
    public void theQueueMenuOpensTheMessageCentre() throws Exception {
        Activity queue = StartApp.walk("voice-messages");
        queue.findViewById(R.id.menuView).performClick();
        Steps.idle();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Steps.tap(menu.getContentView(), "通知中心");
        Activity messages = Steps.next(queue);

        assertEquals(MessageListActivity.class, messages.getClass());
        MessageListFragment list = (MessageListFragment) ((FragmentActivity) messages).getSupportFragmentManager()
                .findFragmentById(R.id.messageListFragment);
        assertTrue(list.isResumed());
        assertNotNull(Steps.find(list.getView(), R.id.messageListView));
    }

    @Test
    public void aMessageWithALinkOpensInTheAppsWebScreen() throws Exception {
        Activity queue = StartApp.walk("voice-message-link");
        MessageInfo message = new MessageInfo(31, "新功能上线", "", System.currentTimeMillis(),
                "https://help.example/queue/news.html", 0, 0, 0);
        // As a row of the message list opens its message.
        Intent intent = new Intent();
        intent.putExtra("messageInfo", message);
        CommonUtilsKt.startActivity(queue, intent, "messagedetail");
        Activity detail = Steps.next(queue);
        assertTrue(detail.isFinishing());

        Activity web = Steps.next(detail);
        assertEquals(HoraiWebActivity.class, web.getClass());
        WebView page = (WebView) find(web.getWindow().getDecorView());
        assertEquals("https://help.example/queue/news.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(Steps.texts(web.getWindow().getDecorView()).contains("消息详情"));
    }

    private static android.view.View find(android.view.View view) {
        if (view instanceof WebView) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

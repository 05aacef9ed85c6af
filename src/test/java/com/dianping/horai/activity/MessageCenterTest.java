package com.dianping.horai.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.PopupWindow;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dianping.dataservice.mapi.impl.ShopContentStore;
import com.dianping.horai.StartApp;
import com.dianping.horai.base.constants.CommonConstants;
import com.dianping.horai.base.model.MessageInfo;
import com.dianping.horai.common.BusinessUtilKt;
import com.dianping.horai.common.R;
import com.dianping.horai.fragment.QueueMainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.dianping.horai.UserScreens.find;
import static com.dianping.horai.UserScreens.idle;
import static com.dianping.horai.UserScreens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "通知中心": a message posted to the shop is listed, opened, and marked read on the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class MessageCenterTest {

    /** The shop's unread messages, as the queue screen asks for them at its start. */
    static long unread() throws Exception {
        // -1 means "no answer yet"; the callback overwrites it with the server's total.
        final long[] total = {-1};
        BusinessUtilKt.getMessageList(1, 20, CommonConstants.Companion.getMESSAGE_DEFAULT(),
                CommonConstants.Companion.getMESSAGE_UNREAD(), result -> {
                    total[0] = result.total;
                    return null;
                });
        // Each idle() lasts about 0.3 s, so this waits up to about 15 s; if no answer comes, -1 is
        // returned and the caller's assertEquals fails.
        for (int i = 0; i < 50 && total[0] < 0; i++) {
            idle();
        }
        // The total, not the page's size, is returned, so 24 unread messages still count 24 while
        // the list shows a page of 20.
        return total[0];
    }

    @Test
    public void aPostedMessageIsListedAndMarkedReadWhenOpened() throws Exception {
        StartApp.walk("msg01");
        // The account must exist first, so the message is posted after the walk has signed in as
        // msg01.
        ShopContentStore.postMessage("msg01", 1, "系统升级通知", "今晚22点系统升级，请提前保存数据", "");
        assertEquals(1, unread());

        // The queue menu's "通知中心".
        MessageListActivity list = open(MessageListActivity.class, "messagelist", null);
        RecyclerView messages = list.findViewById(R.id.messageListView);
        assertEquals(1, messages.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = messages.findViewHolderForAdapterPosition(0);
        assertEquals("系统升级通知", ((TextView) row.itemView.findViewById(R.id.titleTV)).getText().toString());

        row.itemView.performClick();
        // The click only records the intent for the detail screen; the test builds that screen
        // itself from the same intent.
        Intent detail = shadowOf(list).getNextStartedActivity();
        MessageDetailActivity page = Robolectric.buildActivity(MessageDetailActivity.class, detail).setup().get();
        // Lets the detail screen load and mark the message read before unread() is asked again.
        idle();
        assertEquals("今晚22点系统升级，请提前保存数据", ((TextView) page.findViewById(R.id.contentTV)).getText().toString());
        assertEquals(MessageInfo.class, detail.getSerializableExtra("messageInfo").getClass());
        assertEquals(0, unread());
    }

    @Test
    public void theQueueScreenShowsUnreadTipsAndDialogsAndTheCentrePagesMessages() throws Exception {
        // All 24 messages are posted before the walk, so the queue screen finds them when it loads
        // at its start.
        for (int i = 1; i <= 22; i++) {
            ShopContentStore.postMessage("msg02", 1, "营业日报 " + i, "第" + i + "天的营业数据", "");
        }
        ShopContentStore.postMessage("msg02", 2, "打印机缺纸提醒", "请及时更换打印纸", "");
        ShopContentStore.postMessage("msg02", 3, "服务协议更新", "新的服务协议已生效", "");

        // At the start the queue screen shows the newest yellow tip in its top bar and the newest dialog message.
        Activity queue = StartApp.walk("msg02");
        // The test expects the type-2 message in the top bar and the type-3 message in the popup.
        assertEquals("打印机缺纸提醒", ((TextView) queue.findViewById(R.id.messageView)).getText().toString());
        PopupWindow popup = find(((FragmentActivity) queue).getSupportFragmentManager(), QueueMainFragment.class).getMessagePopup();
        assertTrue(popup.isShowing());
        assertEquals("服务协议更新", ((TextView) popup.getContentView().findViewById(R.id.titleTV)).getText().toString());

        // The centre lists the newest 20 of 24, and the next 4 when scrolled to the end.
        MessageListActivity list = open(MessageListActivity.class, "messagelist", null);
        RecyclerView messages = list.findViewById(R.id.messageListView);
        assertEquals(20, messages.getAdapter().getItemCount());
        // Scrolls far past the end of the list to make it ask for the next page; idle() lets that
        // answer arrive.
        messages.scrollBy(0, 100000);
        idle();
        assertEquals(24, messages.getAdapter().getItemCount());
        // Only listing messages, without opening any, leaves all 24 unread.
        assertEquals(24, unread());
    }
}

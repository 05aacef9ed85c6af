package com.dianping.horai.voice;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.dianping.horai.R;
import com.dianping.horai.StartApp;
import com.dianping.horai.activity.BroadcastListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The queue screen's broadcast entry opens the shop's broadcasts: a screen of its own on a phone, a side panel on a tablet. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastListScreenTest {

    @After
    public void clearShop() {
        Steps.clearShop();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port")
    public void onAPhoneTheBroadcastEntryOpensTheBroadcastList() throws Exception {
        Activity queue = StartApp.walk("voice-list-phone");
        Steps.shopLoaded();
        queue.findViewById(R.id.broadcastHotspot).performClick();
        Activity list = Steps.next(queue);

        assertEquals(BroadcastListActivity.class, list.getClass());
        RecyclerView broadcasts = (RecyclerView) Steps.find(list.getWindow().getDecorView(), R.id.voiceListView);
        Steps.until("the default broadcasts are listed", () -> broadcasts.getChildCount() == 2);
        List<String> texts = Steps.texts(broadcasts);
        assertTrue(texts.toString(), texts.contains("提前点餐语音提醒(默认)"));
        assertTrue(texts.toString(), texts.contains("扫码查看进程语音提醒(默认)"));
        assertTrue(Steps.texts(list.getWindow().getDecorView()).contains("+ 新增广播"));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void onATabletTheBroadcastEntryOpensTheSidePanel() throws Exception {
        FragmentActivity queue = (FragmentActivity) StartApp.walk("voice-list-tablet");
        Steps.shopLoaded();
        queue.findViewById(R.id.broadcastHotspot).performClick();
        Steps.idle();

        DialogFragment side = (DialogFragment) queue.getSupportFragmentManager().findFragmentByTag("BroadcastListSideFragment");
        assertTrue(side.getDialog().isShowing());
        RecyclerView broadcasts = (RecyclerView) Steps.find(side.getDialog().getWindow().getDecorView(), R.id.voiceListView);
        Steps.until("the default broadcasts are listed", () -> broadcasts.getChildCount() == 2);
        List<String> texts = Steps.texts(side.getDialog().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("提前点餐语音提醒(默认)"));
        assertTrue(texts.toString(), texts.contains("扫码查看进程语音提醒(默认)"));
    }
}

package com.dianping.horai.voice;

import android.app.Dialog;
import android.view.View;

import com.dianping.horai.R;
import com.dianping.horai.StartApp;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.view.AudioConnectTipDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * At the queue screen's start, with no speaker connected, the app says so; "don't remind me" turns the tip off. The
 * first queue screen of a newly opened shop shows its opening tip instead, so the tip comes at the next start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port")
public class AudioConnectTipDialogTest {

    @Test
    public void theSpeakerTipCanBeTurnedOff() throws Exception {
        StartApp.walk("voice-speaker-tip");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof AudioConnectTipDialog);
        }
        StartApp.walk("voice-speaker-tip");
        Dialog tip = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AudioConnectTipDialog && dialog.isShowing()) {
                tip = dialog;
            }
        }
        assertNotNull(tip);
        View content = tip.getWindow().getDecorView();
        List<String> texts = Steps.texts(content);
        assertTrue(texts.toString(), texts.contains("未连接音箱"));
        assertTrue(texts.toString(), texts.contains("去设置"));
        assertTrue(ShopConfigManager.getInstance().getAudioTipOpen());

        tip.findViewById(R.id.checkBox).performClick();
        assertFalse(ShopConfigManager.getInstance().getAudioTipOpen());
        Steps.tap(content, "取消");
        assertFalse(tip.isShowing());
    }
}

/*
 * Checks that values the shop's server refuses are not applied. One test saves a refused prompt
 * and a refused start number, then checks that neither the app's config nor a restart shows them.
 * The other test lowers the shop's right for the user limit through ShopSettingsAnswers and
 * reloads the rights with getShopAuthority. It then sends the limit change directly and expects
 * the server's refusal reason. AuthorityLeaveManager is shared by every test in the process, so
 * the right is set back in a finally block and the test waits until the operate check passes
 * again.
 */
package com.dianping.horai.fragment;

import android.widget.EditText;

import com.dianping.dataservice.mapi.impl.QueueServerStore;
import com.dianping.dataservice.mapi.impl.ShopSettingsAnswers;
import com.dianping.horai.R;
import com.dianping.horai.StartApp;
import com.dianping.horai.base.manager.authority.AuthorityLeaveManager;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.common.BusinessUtilKt;
import com.dianping.horai.view.SwitchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import kotlin.Unit;

import static com.dianping.horai.SettingsScreens.await;
import static com.dianping.horai.SettingsScreens.open;
import static com.dianping.horai.SettingsScreens.restart;
import static com.dianping.horai.SettingsScreens.save;
import static com.dianping.horai.SettingsScreens.server;
import static com.dianping.horai.SettingsScreens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Settings the shop's server refuses: the page tells why, and neither the app nor a restart keeps them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port")
public class ShopSettingsRulesTest {

    @Test
    public void refusedValuesAreNeitherShownAsSavedNorKept() throws Exception {
        String account = "rules-values";
        StartApp.walk(account);
        // A prompt past 500 characters, with the prompt switched off (the page checks the length only while it is
        // on): the page shows the server's reason.
        CustomPromptFragment prompt = open(CustomPromptFragment.class);
        ((SwitchView) prompt.getView().findViewById(R.id.switchButton)).setOpened(false);
        // 501 characters is one more than the 500 the server allows.
        char[] longText = new char[501];
        Arrays.fill(longText, '号');
        ((EditText) prompt.getView().findViewById(R.id.promptInput)).setText(new String(longText));
        save(prompt);
        await(() -> shows(prompt, "提示语不能超过500字"));
        // await returns even when its condition never holds, as the await(() -> false) below
        // relies on, so this assertion is what fails the test when the reason is not shown.
        assertTrue(shows(prompt, "提示语不能超过500字"));
        // The refused text is not applied: the app's copy keeps its empty prompt.
        assertEquals("", ShopConfigManager.getInstance().getInfoDetail().tipsContent);

        // A start number of 0.
        TableNumSettingFragment numbers = open(TableNumSettingFragment.class);
        ((EditText) numbers.getView().findViewById(R.id.numEditText)).setText("0");
        save(numbers);
        // No word comes back for it: give the answer time to arrive.
        await(() -> false);
        // The refused 0 is not applied: the start number stays 1.
        assertEquals(1, ShopConfigManager.getInstance().getConfigDetail().queueStartNum);

        restart(account);
        assertEquals(0, ShopConfigManager.getInstance().getInfoDetail().tipsOpen);
        assertEquals("", ShopConfigManager.getInstance().getInfoDetail().tipsContent);
        // The restart reloads from the server, which shows the refused prompt and start number
        // were not kept there either.
        assertEquals(1, ShopConfigManager.getInstance().getConfigDetail().queueStartNum);
    }

    @Test
    public void aRoleWithoutTheRightMayReadButNotChangeTheLimit() throws Exception {
        String account = "rules-rights";
        // The shop id is derived from the account, so the rights change below applies only to this
        // test's shop.
        int shop = QueueServerStore.idOf(account);
        StartApp.walk(account);
        // Right level 1 gives read but not operate, as the assertions below show; level 2, set
        // back in the finally block, gives operate.
        ShopSettingsAnswers.setRight(shop, "user_queue_limit", 1);
        try {
            BusinessUtilKt.getShopAuthority();
            // getShopAuthority reloads the rights without blocking, so the test polls until the
            // operate check turns false.
            await(() -> !AuthorityLeaveManager.getInstance().checkOperate("user_queue_limit"));
            assertTrue(AuthorityLeaveManager.getInstance().checkRead("user_queue_limit"));
            assertFalse(AuthorityLeaveManager.getInstance().checkOperate("user_queue_limit"));

            // What the limit page's save sends, had it offered a save: refused, with the reason its toast shows.
            String[] failure = {null};
            // These are the same parameters the limit page's save sends, here asking for
            // userlimitstatus 2.
            BusinessUtilKt.updateShopConfig(new ArrayList<>(Arrays.asList("operatetype", "1240", "userlimitstatus", "2")),
                    reason -> {
                        failure[0] = reason;
                        return Unit.INSTANCE;
                    }, () -> Unit.INSTANCE);
            await(() -> failure[0] != null);
            assertEquals("暂无修改权限，请联系管理员", failure[0]);
            // The server's record keeps its starting 0, so the refused change left nothing behind.
            assertEquals(0, server().oQWShopConfigDetail.userLimitStatus);
        } finally {
            ShopSettingsAnswers.setRight(shop, "user_queue_limit", 2);
            BusinessUtilKt.getShopAuthority();
            // Later tests in the process rely on this right, so the test waits until operate is
            // allowed again before it returns.
            await(() -> AuthorityLeaveManager.getInstance().checkOperate("user_queue_limit"));
        }
    }
}

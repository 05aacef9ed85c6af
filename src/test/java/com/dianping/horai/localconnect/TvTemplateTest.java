/*
 * Checks that a display template added to the shop's content store reaches a LAN TV once the user
 * picks and casts it, and that the template screen then shows it as the current one. The TV's
 * address is kept in preferences before the start so the start links to it. The test waits for the
 * shop message (code 1001) before opening settings, then walks settings, the template list, the
 * pick and 开始投放. It ends by waiting for a message with code 3007 that names the template.
 */
package com.dianping.horai.localconnect;

import android.app.Activity;

import com.dianping.dataservice.mapi.impl.ShopContentStore;
import com.dianping.horai.R;
import com.dianping.horai.StartApp;
import com.dianping.horai.activity.SubSettingActivity;
import com.dianping.horai.base.manager.AppLifeManager;
import com.dianping.horai.base.utils.PreferencesUtils;
import com.dianping.horai.fragment.TVSettingFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** 电视连接与播放设置 → 展示方案: the template the user picks and casts (开始投放) goes to the TV and shows as the current one. */
@RunWith(RobolectricTestRunner.class)
public class TvTemplateTest {

    @Test
    public void aPickedTemplateIsCastToTheTvAndShownAsCurrent() throws Exception {
        String account = "lan-tv-template";
        // The template is added for this account before the app starts, so the template list can
        // offer it.
        ShopContentStore.addTvTemplate(account, "门口方案", 4, 0, "{\"name\":\"Stack\"}", "{\"backgroundUrl\":\"\",\"contentList\":[]}");
        LanPeer tv = LanPeer.tv("tv-template", "大厅电视");
        try {
            // The TV's address is kept from an earlier link: the start connects it.
            AppLifeManager.getInstance().shutdownService();
            PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "tv_ip", "127.0.0.1");
            Activity queue = StartApp.walk(account);
            // Opening settings only after the TV has the shop message means the link already
            // exists when the template is cast.
            tv.await(1001, "shopName");
            SubSettingActivity.startSubSettingActivity(queue, TVSettingFragment.class);
            Activity settings = UserTaps.follow(queue);
            UserTaps.tap(settings, "请选择展示方案");
            Activity templates = UserTaps.follow(settings);
            // The lists are laid out at a 720×1280 window so the template rows exist as views the
            // next tap can find.
            UserTaps.layOutLists(templates.getWindow().getDecorView(), 720, 1280);
            UserTaps.tap(templates, "门口方案");
            UserTaps.tap(templates, "开始投放");

            // The TV's 3007 message carries the cast template as JSON, and its name must match the
            // pick.
            assertEquals("门口方案", new JSONObject(tv.await(3007, "门口方案")).getString("name"));
            assertNotNull(UserTaps.texts(templates.getWindow().getDecorView(), new StringBuilder()).toString(),
                    UserTaps.find(templates.findViewById(R.id.currentTemplateWrap), "门口方案"));
        } finally {
            // Services end first, then the kept address is blanked so the next start in this JVM
            // does not link, and only then does the TV close.
            AppLifeManager.getInstance().shutdownService();
            PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "tv_ip", "");
            UserTaps.idle();
            tv.close();
        }
    }
}

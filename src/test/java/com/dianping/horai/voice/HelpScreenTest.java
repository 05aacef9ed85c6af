/*
 * Drives the help screen from the launcher walk. The phone test opens it from the queue screen by
 * route name, checks that the questions show and the answers start collapsed, then opens one
 * answer and closes it again with a second tap on the same question. The tablet test reaches the
 * same help as a fragment inside the settings activity and opens one answer there.
 */
package com.dianping.horai.voice;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dianping.horai.R;
import com.dianping.horai.StartApp;
import com.dianping.horai.UserScreens;
import com.dianping.horai.activity.mobile.UserHelpActivity;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.fragment.UserHelpFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The help (a phone's screen, a tablet's settings pane): questions that open to their answer when tapped and close again on a second tap. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port")
public class HelpScreenTest {

    /**
     * Needed because the queue, player and database singletons carry over into the next test run
     * in this process.
     */
    @After
    public void clearShop() {
        Steps.clearShop();
    }

    @Test
    public void aQuestionOpensToItsAnswerAndClosesAgain() throws Exception {
        Activity queue = StartApp.walk("voice-help");
        CommonUtilsKt.startActivity(queue, "userhelp");
        // Steps.next builds whatever activity the started intent resolves to, so the class check
        // below is what proves the route leads to the help screen.
        Activity help = Steps.next(queue);
        assertEquals(UserHelpActivity.class, help.getClass());
        View screen = help.getWindow().getDecorView();
        List<String> texts = Steps.texts(screen);
        assertTrue(texts.toString(), texts.contains("叫号没有声音怎么办？"));
        assertTrue(texts.toString(), texts.contains("搜索不到蓝牙打印机怎么办？"));
        // Steps.texts gathers only visible views with a nonzero height, so a collapsed answer is
        // missing from the list altogether.
        assertFalse("answers start closed", texts.contains(help.getString(R.string.s6voice_help_voice_tip)));

        // Steps.tap climbs from the matching text view to the first parent with a click listener,
        // so the click lands on the question's row.
        Steps.tap(screen, "叫号没有声音怎么办？");
        assertEquals(View.VISIBLE, Steps.find(screen, R.id.voiceBoxTip).getVisibility());
        assertTrue(Steps.texts(screen).contains(help.getString(R.string.s6voice_help_voice_tip)));
        // The order-icon answer is the text the screen builds from the order sources.
        Steps.tap(screen, "排队单上的图标是什么意思？");
        android.widget.TextView icons = (android.widget.TextView) Steps.find(screen, R.id.iconTv);
        assertTrue(icons.isShown());
        assertTrue(icons.getText().toString(), icons.getText().toString().endsWith("扫码取号。"));

        // A second tap on the same question toggles its answer back to GONE.
        Steps.tap(screen, "叫号没有声音怎么办？");
        assertEquals(View.GONE, Steps.find(screen, R.id.voiceBoxTip).getVisibility());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void onATabletTheHelpShowsInTheSettingsPane() throws Exception {
        StartApp.walk("voice-help-tablet");
        // With the landscape tablet qualifier the help lives in the settings activity, so the page
        // is found by its fragment class, not by a started activity.
        FragmentActivity settings = UserScreens.tapSettingsRow("设备与帮助", "常见问题与帮助");
        View page = UserScreens.find(settings.getSupportFragmentManager(), UserHelpFragment.class).getView();
        assertTrue(page.isShown());
        List<String> texts = Steps.texts(page);
        assertTrue(texts.toString(), texts.contains("搜索不到蓝牙打印机怎么办？"));
        Steps.tap(page, "叫号没有声音怎么办？");
        assertTrue(Steps.texts(page).contains(settings.getString(R.string.s6voice_help_voice_tip)));
    }
}

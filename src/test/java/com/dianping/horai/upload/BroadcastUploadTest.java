/*
 * An audio broadcast is added through the screens and then played in the loop. The test first
 * gives the speech engine a key and makes Robolectric's media player record every source it is
 * handed. It writes a small file, then walks from the queue screen to the broadcast list, the
 * recording option and the editor. There it picks the file, waits for the upload, names and saves
 * the broadcast, and waits until the saved row has a server id. Last, it selects that broadcast
 * for looped play and checks that the player was handed the local path derived from the saved URL.
 */
package com.dianping.horai.upload;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.horai.R;
import com.dianping.horai.StartApp;
import com.dianping.horai.base.HoraiInitApp;
import com.dianping.horai.base.initapplication.iTTsInfo;
import com.dianping.horai.base.manager.OfflineResourceManger;
import com.dianping.horai.base.model.BroadcastInfo;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.fragment.BroadcastListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "+ 新增广播 → 录音广播": an audio file picked, uploaded and saved as a broadcast; chosen for the loop, it is what plays. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port")
public class BroadcastUploadTest {

    @Test
    public void anUploadedAudioBroadcastPlaysInTheLoop() throws Exception {
        // The speech engine's licence: this test's own credentials, as an embedding app supplies them.
        HoraiInitApp.getInstance().addTTsInfo(new iTTsInfo() {
            public String getAppKey() {
                return "upload-test-key";
            }

            public String getSecretKey() {
                return "upload-test-secret";
            }
        });
        // A copy-on-write list can be read by the polling condition while the player adds to it.
        List<DataSource> played = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // Each source reports a 1000 ms duration and no preparation delay, so playback moves
            // on without real audio.
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        File audio = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "welcome.mp3");
        // The bytes are text, not sound; the shadow player never decodes them.
        Files.write(audio.toPath(), "欢迎光临本店".getBytes("UTF-8"));

        FragmentActivity queue = (FragmentActivity) StartApp.walk("upload-broadcast");
        // At least two broadcasts must be in the local table before the hotspot is tapped, so the
        // list opens on loaded data.
        Steps.until("the shop's broadcasts are loaded", () -> CommonUtilsKt.broadcastInfoDao().count() >= 2);
        queue.findViewById(R.id.broadcastHotspot).performClick();
        Steps.idle();
        FragmentActivity screen = next(queue);
        BroadcastListFragment list = (BroadcastListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.broadcastListFragment);
        list.getView().findViewById(R.id.addNewVoice).performClick();
        // Picks the recording option in the dialog that the add button just opened.
        Steps.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "录音广播");
        FragmentActivity editor = next(screen);
        editor.findViewById(R.id.uploadVoice).performClick();
        Steps.pick(editor, audio);
        // The upload is done once the editor shows the picked file's name.
        Steps.until("uploaded", () -> ((TextView) editor.findViewById(R.id.fileNameView)).getText().toString().contains("welcome.mp3"));
        ((EditText) editor.findViewById(R.id.titleInput)).setText("欢迎光临");
        ((AppCompatActivity) editor).getSupportActionBar().getCustomView().findViewById(R.id.saveBtn).performClick();
        // A broadcastId above zero marks a row the server has given an id; saved is called twice
        // because the first call may return null.
        Steps.until("saved on the server", () -> saved("欢迎光临") != null && saved("欢迎光临").broadcastId > 0);
        String url = saved("欢迎光临").voiceUrl;

        // The order matters: open the loop editor, select the broadcast, start it, then switch the
        // list to looped play.
        Steps.tap(list.getView(), "编辑");
        FragmentActivity loop = next(screen);
        Steps.tap(loop.getWindow().getDecorView(), "欢迎光临");
        Steps.tap(loop.getWindow().getDecorView(), "开始播放");
        Steps.tap(list.getView(), "循环播放");
        // The expected source is the path OfflineResourceManger maps the saved URL to, so the
        // check passes only if the player was handed that local path.
        DataSource clip = DataSource.toDataSource(OfflineResourceManger.INSTANCE.generateLocalFilePathWithUrl(url));
        Steps.until("the uploaded audio plays", () -> played.contains(clip));
        // The URL must point at the loopback address, so the upload went to a server on this
        // machine.
        assertTrue(url, url.startsWith("http://127.0.0.1:"));
    }

    /**
     * A linear scan of the saved broadcasts; returns the first with an equal title, or null if
     * there is none.
     */
    private static BroadcastInfo saved(String title) {
        for (BroadcastInfo info : CommonUtilsKt.broadcastInfoDao().loadAll()) {
            if (title.equals(info.title)) {
                return info;
            }
        }
        return null;
    }

    /** The screen the last tap on {@code from} started, opened as the system would. */
    private static FragmentActivity next(Activity from) throws Exception {
        // Builds the activity that the last tap on from started, through Steps.open, and returns
        // it as a FragmentActivity.
        return (FragmentActivity) Steps.open(shadowOf(from).getNextStartedActivity());
    }
}

/*
 * Drives the custom voice package screens end to end with Robolectric. The first test uploads a
 * guide clip and one table's sign clip, saves and chooses the package, then wipes the local rows
 * and files. It reloads the list, downloads the package and calls a number, checking which files
 * the player is handed. The second test edits a saved package, swapping its guide after a visit to
 * the table page, and checks that the new guide is what is stored. Both tests rely on Steps to
 * open each started screen and to answer file pickers, and on clip to write the picked files.
 */
package com.dianping.horai.upload;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.horai.StartApp;
import com.dianping.horai.UserScreens;
import com.dianping.horai.base.dataservice.TableDataService;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.model.CustomVoiceInfo;
import com.dianping.horai.base.model.QueueInfo;
import com.dianping.horai.base.model.TableTypeInfo;
import com.dianping.horai.base.sound.QueueVoicePlayerManager;
import com.dianping.horai.base.sound.QueueVoiceUtils;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.base.utils.FileUtils;
import com.dianping.horai.common.BusinessUtilKt;
import com.dianping.horai.common.R;
import com.dianping.horai.fragment.CustomAudioFragment;
import com.dianping.horai.fragment.UploadAudioGuideFragment;
import com.dianping.horai.fragment.UploadAudioTableFragment;
import com.dianping.horai.localservice.QueueServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * "叫号语音 → + 新建自定义语音包": a guide clip and a table-sign clip are recorded, uploaded and saved; the package is
 * listed and chosen; on a fresh install of the shop's device it is downloaded from the file storage; a call of a
 * number then plays the recorded clips.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port")
public class CustomVoicePackageTest {

    @Test
    public void aRecordedPackageIsSavedChosenDownloadedAndCalledWith() throws Exception {
        // Each test walks with its own account name.
        StartApp.walk("upload-voice");
        // The first available table; its flag names the sign file checked at the end.
        TableTypeInfo table = TableDataService.getInstance().getAvailableTableList().get(0);
        // The guide's text is read back from the downloaded file at the end.
        File guide = clip("guide.mp3", "请到前台就餐");
        File sign = clip("sign.mp3", "桌型 " + table.flag);

        // The page comes back with its picker already requested, so the pick below answers it.
        UploadAudioGuideFragment page = newPackagePage("本店录音");
        Steps.pick(page.getActivity(), guide);
        Steps.until("the guide is uploaded", () -> page.getView().findViewById(R.id.uploadCompleted).getVisibility() == View.VISIBLE);

        page.getView().findViewById(R.id.audioTableLayout).performClick();
        // follow stops the guide screen and opens the table page the tap started.
        UploadAudioTableFragment tables = Steps.follow(page.getActivity());
        tables.getView().findViewById(R.id.customLayout).performClick();
        RecyclerView rows = tables.getView().findViewById(R.id.recyclerView);
        // Rows match on text ending in the quoted flag; for a flag A that is text ending in "A" in
        // quotes.
        Steps.row(rows, "\"" + table.flag + "\"").findViewById(R.id.uploadBtn).performClick();
        Steps.pick(tables.getActivity(), sign);
        // The row is found and bound again, because Steps.row binds a fresh view on each call and
        // the earlier view does not update.
        Steps.until("the sign is uploaded", () -> Steps.row(rows, "\"" + table.flag + "\"")
                .findViewById(R.id.uploadCompleted).getVisibility() == View.VISIBLE);
        // The tables are saved first; back then hands their result to the guide page, and only
        // after that is the package saved.
        tables.getActivity().findViewById(R.id.saveBtn).performClick();
        Steps.back(tables.getActivity(), page.getActivity());
        page.getActivity().findViewById(R.id.saveBtn).performClick();
        Steps.until("saved", () -> page.getActivity().isFinishing());

        CustomAudioFragment list = Steps.follow(UserScreens.tapSettingsRow("排位等号", "叫号语音"));
        Steps.row(list.getView().findViewById(R.id.customAudioListView), "本店录音").findViewById(R.id.selectedTextView).performClick();
        // Only one package exists in this test, so the first row is the one just saved.
        CustomVoiceInfo saved = CommonUtilsKt.customVoiceInfoDao().loadAll().get(0);
        // The package counts as chosen once the shop config holds its id.
        Steps.until("chosen", () -> ShopConfigManager.getInstance().getCustomVoicePackageId() == saved.voicePacketId);

        // A fresh install of the shop's device: the app's start loads the shop's packages, their files are not here.
        CommonUtilsKt.customVoiceInfoDao().deleteAll();
        // Deletes both the rows and the package's directory, so the package's files are not on the
        // device.
        FileUtils.deleteDirectory(QueueVoiceUtils.getVoiceFileDirectory(saved.voicePacketId));
        // Both callbacks do nothing; the wait below polls the table instead.
        BusinessUtilKt.getCustomVoiceInfo(() -> Unit.INSTANCE, () -> Unit.INSTANCE);
        Steps.until("listed again", () -> CommonUtilsKt.customVoiceInfoDao().count() == 1);
        list = Steps.follow(UserScreens.tapSettingsRow("排位等号", "叫号语音"));
        Steps.row(list.getView().findViewById(R.id.customAudioListView), "本店录音").findViewById(R.id.downloadTextView).performClick();
        // Passes once the package's files are all back in its directory.
        Steps.until("downloaded", () -> QueueVoiceUtils.checkoutVoiceFilesComplete(saved.voicePacketId));

        // Recording starts only now, so no sound from the steps above is counted.
        List<DataSource> played = recordPlayed();
        QueueInfo number = QueueServiceManager.getInstance().createQueue(table, 2, null, null);
        // Lets the new number settle before it is called.
        Steps.idle();
        QueueServiceManager.getInstance().callQueue(number);
        // The call is over once more than three sources have been played and the player no longer
        // reports calling.
        Steps.until("the call ends", () -> played.size() > 3 && !QueueVoicePlayerManager.getInstance().isCalling());
        String dir = QueueVoiceUtils.getVoiceFileDirectory(saved.voicePacketId);
        // The sign clip is stored as the flag, a dollar sign and the uploaded name; for flag A
        // that is A$sign.mp3 in the package directory.
        assertTrue(played.contains(recording(dir + "/" + table.flag + "$sign.mp3")));
        // The guide is stored as Z$ plus its uploaded name, and it is the last sound of the call.
        assertEquals(recording(dir + "/Z$guide.mp3"), played.get(played.size() - 1));
        // The stored bytes equal the uploaded text, so the download brought back the guide that
        // was uploaded.
        assertEquals("请到前台就餐", new String(Files.readAllBytes(new File(dir, "Z$guide.mp3").toPath()), "UTF-8"));
    }

    /**
     * An edit must keep a changed guide even when the table voices page is opened and saved before
     * the package.
     */
    @Test
    public void aGuideChangedBeforeALookAtTheTableVoicesIsSavedWithThePackage() throws Exception {
        StartApp.walk("upload-voice-edit");
        UploadAudioGuideFragment page = newPackagePage("迎宾录音");
        Steps.pick(page.getActivity(), clip("welcome.mp3", "欢迎光临"));
        // The file name is checked as well as the done mark; on the edit page the mark alone could
        // still be showing from the earlier guide.
        Steps.until("the guide is uploaded", () -> guideUploaded(page, "welcome.mp3"));
        page.getActivity().findViewById(R.id.saveBtn).performClick();
        Steps.until("saved", () -> page.getActivity().isFinishing());

        // 编辑 from the package's menu: another guide, a look at the table voices page, back, and save.
        CustomAudioFragment list = Steps.follow(UserScreens.tapSettingsRow("排位等号", "叫号语音"));
        // The more button opens a popup window; its edit entry opens the guide page for this
        // package.
        Steps.row(list.getView().findViewById(R.id.customAudioListView), "迎宾录音").findViewById(R.id.moreBtn).performClick();
        Steps.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "编辑");
        UploadAudioGuideFragment edit = Steps.follow(list.getActivity());
        // Asks for a new guide, so the pick below answers that picker.
        edit.getView().findViewById(R.id.changeGuideAudio).performClick();
        Steps.pick(edit.getActivity(), clip("greeting.mp3", "欢迎再次光临"));
        Steps.until("the new guide is uploaded", () -> guideUploaded(edit, "greeting.mp3"));
        edit.getView().findViewById(R.id.audioTableLayout).performClick();
        UploadAudioTableFragment tables = Steps.follow(edit.getActivity());
        // The table page is saved unchanged, and its result goes back before the package is saved.
        tables.getActivity().findViewById(R.id.saveBtn).performClick();
        Steps.back(tables.getActivity(), edit.getActivity());
        edit.getActivity().findViewById(R.id.saveBtn).performClick();
        Steps.until("saved again", () -> edit.getActivity().isFinishing());
        // The new guide is stored as Z$ plus the uploaded name, in the directory of the one saved
        // package.
        File guide = new File(QueueVoiceUtils.getVoiceFileDirectory(CommonUtilsKt.customVoiceInfoDao().loadAll().get(0).voicePacketId), "Z$greeting.mp3");
        assertEquals("欢迎再次光临", new String(Files.readAllBytes(guide.toPath()), "UTF-8"));
    }

    /** "+ 新建自定义语音包" from the voice settings, past its tips, to the upload page, named {@code name}, with its file picker asked for. */
    private static UploadAudioGuideFragment newPackagePage(String name) throws Exception {
        // Opens the voice list from the queue settings, then the create row, then the tips page,
        // then the upload page.
        CustomAudioFragment list = Steps.follow(UserScreens.tapSettingsRow("排位等号", "叫号语音"));
        Steps.row(list.getView().findViewById(R.id.customAudioListView), "+ 新建自定义语音包").performClick();
        Fragment tips = Steps.follow(list.getActivity());
        tips.getView().findViewById(R.id.startUploadBtn).performClick();
        UploadAudioGuideFragment page = Steps.follow(tips.getActivity());
        ((EditText) page.getView().findViewById(R.id.audioPkgNameEt)).setText(name);
        // The upload button starts the file picker that the caller answers with Steps.pick.
        page.getView().findViewById(R.id.uploadBtn).performClick();
        return page;
    }

    /** The page shows the guide {@code name} uploaded. */
    private static boolean guideUploaded(UploadAudioGuideFragment page, String name) {
        // Both conditions must hold: the done mark is visible and the shown name equals name.
        return page.getView().findViewById(R.id.uploadCompleted).getVisibility() == View.VISIBLE
                && name.contentEquals(((TextView) page.getView().findViewById(R.id.fileNameTv)).getText());
    }

    /** A recording the user picks (its bytes stand for the sound). */
    private static File clip(String name, String sound) throws Exception {
        // The file goes in the app's external cache, where the picker result's file URI points.
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
        Files.write(file.toPath(), sound.getBytes("UTF-8"));
        return file;
    }

    /** The sounds the device's player is handed from now on (each plays 0.1 s). */
    private static List<DataSource> recordPlayed() {
        List<DataSource> played = new CopyOnWriteArrayList<>();
        // Sources given by file descriptor become the text "clip at" plus their offset, so they
        // can be compared in the list.
        DataSource.setFileDescriptorTransform((fd, offset) -> "clip at " + offset);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // A 100 ms duration keeps a call of several clips short.
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        return played;
    }

    /** A recorded file as the player is handed it. */
    private static DataSource recording(String path) {
        // Built through a URI, as the player would be handed it, so equals matches the recorded
        // sources.
        return DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(path));
    }
}

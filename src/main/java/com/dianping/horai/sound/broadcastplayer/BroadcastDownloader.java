/*
 * Checks whether broadcasts still need offline resources before playback. One check asks only
 * whether the offline TTS data file is complete. The other scans type 2 entries for a voice URL
 * whose local file does not exist yet.
 */
package com.dianping.horai.sound.broadcastplayer;

import android.text.TextUtils;

import com.dianping.horai.manager.OfflineResourceManger;
import com.dianping.horai.model.BroadcastInfo;

import java.io.File;
import java.util.List;

public class BroadcastDownloader {

    public static boolean needDownloadTTSFile(List<BroadcastInfo> broadcastInfos) {
        return !OfflineResourceManger.INSTANCE.isTTSDatFileComplete();
    }

    public static boolean needDownloadMp3(List<BroadcastInfo> broadcastInfos) {
        boolean needDownload = false;
        for (BroadcastInfo b : broadcastInfos) {
            if (b.getType() == 2) {
                if (!TextUtils.isEmpty(b.getVoiceUrl())) {
                    String voicePath = OfflineResourceManger.INSTANCE.generateLocalFilePathWithUrl(b.getVoiceUrl());
                    File file = new File(voicePath);
                    // The first missing file is enough to report true. Entries with an empty URL
                    // never trigger a download.
                    if (!file.exists()) {
                        needDownload = true;
                        break;
                    }
                }

            }
        }

        return needDownload;
    }
}

/*
 * Reports whether a broadcast list still needs local resources before it can play. One check looks
 * at the TTS data, and the other scans for type 2 items whose voice URL has no cached file.
 */
package com.dianping.horai.base.sound.broadcastplayer;

import android.text.TextUtils;

import com.dianping.horai.base.manager.OfflineResourceManger;
import com.dianping.horai.base.model.BroadcastInfo;

import java.io.File;
import java.util.List;

public class BroadcastDownloader {

    /**
     * The list argument is not read. The answer depends only on whether the offline TTS data is
     * complete.
     */
    public static boolean needDownloadTTSFile(List<BroadcastInfo> broadcastInfos) {
        // 是否需要下载TTS合成库
        if (!OfflineResourceManger.INSTANCE.isTTSDatFileComplete()) {
            return true;
        }
        return false;
    }


    /**
     * 是否需要下载Mp3文件
     *
     * @param broadcastInfos
     */
    public static boolean needDownloadMp3(List<BroadcastInfo> broadcastInfos) {
        boolean needDownload = false;
        //获取用户所有的播放列表，循环遍历是否存在是否有未下载的MP3文件
        for (BroadcastInfo broadcastInfo : broadcastInfos) {
            // Items of other types, or with an empty voice URL, never require a download. The scan
            // stops at the first missing file.
            if (broadcastInfo.getType() == 2
                    && !TextUtils.isEmpty(broadcastInfo.getVoiceUrl())) {
                final String localPath = OfflineResourceManger.INSTANCE.generateLocalFilePathWithUrl
                        (broadcastInfo.getVoiceUrl());
                File cacheFile = new File(localPath);
                if (!cacheFile.exists()) {
                    needDownload = true;
                    break;
                }
            }
        }

        return needDownload;
    }
}

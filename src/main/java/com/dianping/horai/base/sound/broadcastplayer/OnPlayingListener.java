/*
 * Callbacks from an IPlayer for the current item, error text, and items whose files need
 * downloading.
 */
package com.dianping.horai.base.sound.broadcastplayer;

import java.util.List;

public interface OnPlayingListener<T> {

    void onPlaying(T item);

    void onErrorWithMsg(String msg);

    void onNeedDownloadTTSFile(List<T> needDownloadList, boolean needReDownload);
}

package com.dianping.horai.base.utils.download;

/**
 * Progress is a bare int; the other callbacks carry no detail.
 */
public interface DownloadListener {
    /**
     * 进度
     *
     * @param progress
     */
    void onProgress(int progress);

    /**
     * 成功
     */
    void onSuccess();

    /**
     * 失败
     */
    void onFailed();

    /**
     * 暂停
     */
    void onPaused();

    /**
     * 取消
     */
    void onCanceled();
}

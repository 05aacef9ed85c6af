package com.dianping.edmobile.base.mtupdate;

import android.content.Context;

/**
 * Progress view for an update download. DefaultUpdateDialogView reads process as a percentage from
 * 0 to 100 and the bar width in pixels.
 */
public interface IUpdateDialogView {
    /**
     * 初始化
     *
     * @param context 上下文
     */
    void init(Context context);

    /**
     * 下载通知
     *
     * @param process          进度
     * @param progressBarWidth 进度条宽度
     */
    void setProcess(int process, int progressBarWidth);

    /**
     * 下载完成时候取消动画
     */
    void cancelFootTimer();

    /**
     * 下载消息销毁
     */
    void onDestroy();

}

/*
 * Countdown helper around Android's CountDownTimer with one-second ticks, adding pause, resume,
 * cancel and time formatting. remainingMillis is shared state: each tick stores the latest value,
 * so pause keeps it and resume builds a fresh CountDownTimer from it. The listener receives every
 * tick, and receives the finish event unless cancel was called.
 */
package com.dianping.horai.utils;

import android.os.CountDownTimer;
import android.util.Log;

public class CountdownTimerUtil {
    private static final String TAG = "CountdownTimerUtil";

    private long totalMillis;        // 总倒计时时长（毫秒）
    private long remainingMillis;    // 剩余时间（毫秒）
    private CountDownTimer countDownTimer;
    private OnCountdownListener listener;
    private boolean isRunning = false;
    private boolean isCancelled = false;  // 是否已取消

    // 回调接口
    public interface OnCountdownListener {
        void onTick(long millisRemaining);  // 每秒回调
        void onFinish();                    // 倒计时结束
    }

    /**
     * 构造函数
     * @param totalMinutes 总分钟数
     */
    public CountdownTimerUtil(long totalMinutes) {
        // Minutes become milliseconds, for example 5 becomes 300000.
        this.totalMillis = totalMinutes * 60 * 1000;
        this.remainingMillis = totalMillis;
    }

    /**
     * 使用毫秒数初始化
     */
    public static CountdownTimerUtil fromMillis(long millis) {
        // Built with zero minutes, then both totals are overwritten so the millisecond value is
        // kept exactly.
        CountdownTimerUtil timer = new CountdownTimerUtil(0);
        timer.totalMillis = millis;
        timer.remainingMillis = millis;
        return timer;
    }

    /**
     * 设置监听器
     */
    public void setOnCountdownListener(OnCountdownListener listener) {
        this.listener = listener;
    }

    /**
     * 开始倒计时
     */
    public void start() {
        // 如果已有计时器，先取消
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        isRunning = true;
        // Counts from the current remainingMillis rather than totalMillis, so after a pause the
        // countdown continues instead of restarting.
        countDownTimer = new CountDownTimer(remainingMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingMillis = millisUntilFinished;
                if (listener != null) {
                    listener.onTick(millisUntilFinished);
                }
                // 日志输出
                Log.d(TAG, "Remaining: " + formatTime(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                isRunning = false;
                remainingMillis = 0;
                // Inside this anonymous class cancel() resolves to CountDownTimer's own method,
                // not this helper's, so isCancelled is left unchanged.
                cancel(); // 强制取消，防止后续回调

                if (listener != null && !isCancelled) {  // 只有未取消才回调
                    listener.onFinish();
                }
                Log.d(TAG, "Countdown finished and cancelled");
            }
        };

        countDownTimer.start();
    }

    /**
     * 暂停倒计时
     */
    public void pause() {
        // Only the value from the last tick is kept, and resume restarts from that value.
        if (countDownTimer != null && isRunning) {
            countDownTimer.cancel();
            isRunning = false;
        }
    }

    /**
     * 继续倒计时
     */
    public void resume() {
        if (remainingMillis > 0 && !isRunning) {
            start();
        }
    }

    /**
     * 取消倒计时
     */
    public void cancel() {
        // isCancelled stays true afterwards, and onFinish checks it before notifying the listener.
        isCancelled = true;  // 标记为已取消
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            isRunning = false;
        }
    }

    /**
     * 检查是否已取消
     */
    public boolean isCancelled() {
        return isCancelled;
    }

    /**
     * 获取剩余时间（毫秒）
     */
    public long getRemainingMillis() {
        return remainingMillis;
    }

    /**
     * 获取剩余时间（分钟）
     */
    public long getRemainingMinutes() {
        // Integer division truncates, for example 119999 ms gives 1.
        return remainingMillis / (60 * 1000);
    }

    /**
     * 是否正在运行
     */
    public boolean isRunning() {
        return isRunning;
    }

    /**
     * 格式化时间：00:05:30
     */
    public static String formatTime(long millis) {
        // For example 330000 ms is 330 s, which is 0 hours, 5 minutes and 30 seconds, shown as
        // 00:05:30.
        long totalSeconds = millis / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;

        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * 格式化时间：5分钟
     */
    public static String formatMinutes(long minutes) {
        // For example 45 gives minutes only, 120 gives 2 hours with no minute part, and 90 gives 1
        // hour and 30 minutes.
        if (minutes < 60) {
            return minutes + "分钟";
        }
        long hours = minutes / 60;
        long remainingMinutes = minutes % 60;
        if (remainingMinutes == 0) {
            return hours + "小时";
        }
        return hours + "小时" + remainingMinutes + "分钟";
    }
}

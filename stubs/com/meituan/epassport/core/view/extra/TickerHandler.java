// Stand-in for the EPassport SDK's countdown ticker: counts 60 seconds down on the main thread, once a second, for the resend-code button.
package com.meituan.epassport.core.view.extra;

import android.os.Handler;
import android.os.Looper;

public class TickerHandler {
    private static final long SECONDS = 60;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TickerHandlerListener listener;
    private long last;
    private boolean stopped = true;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            last--;
            if (last <= 0) {
                stopped = true;
                listener.onComplete();
                return;
            }
            listener.onNext(last);
            handler.postDelayed(this, 1000);
        }
    };

    public TickerHandler(TickerHandlerListener listener) {
        this.listener = listener;
    }

    public void startTicker() {
        handler.removeCallbacks(tick);
        last = SECONDS;
        stopped = false;
        listener.onBefore(last);
        handler.postDelayed(tick, 1000);
    }

    public void stopTicker() {
        handler.removeCallbacks(tick);
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }

    public interface TickerHandlerListener {
        void onBefore(long last);

        void onNext(long last);

        void onComplete();
    }
}

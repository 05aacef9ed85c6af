// Stand-in for Megrez's sensor error source: keeps listeners; no sensor runs, so no error is ever raised.
package com.meituan.android.common.locate.megrez.library.sensor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ErrorProvider {
    private static final List<ErrorHappenListener> LISTENERS = new CopyOnWriteArrayList<>();

    public interface ErrorHappenListener {
        void onNewErrorHappended(int errCode);
    }

    public static void addListener(ErrorHappenListener listener) {
        if (listener != null && !LISTENERS.contains(listener)) LISTENERS.add(listener);
    }

    public static void removeListener(ErrorHappenListener listener) {
        LISTENERS.remove(listener);
    }
}

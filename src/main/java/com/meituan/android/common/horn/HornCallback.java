package com.meituan.android.common.horn;

/** Told the config text of a registered key: ok is false when no config could be had. */
public interface HornCallback {
    void onChanged(boolean ok, String result);
}

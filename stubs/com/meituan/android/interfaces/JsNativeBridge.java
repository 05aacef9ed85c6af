// Stand-in for the MTNB JS bridge: the page host a command runs in.
package com.meituan.android.interfaces;

import android.app.Activity;

public interface JsNativeBridge {
    Activity getActivity();
}

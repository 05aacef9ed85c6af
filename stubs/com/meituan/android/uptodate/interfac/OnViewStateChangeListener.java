// Stand-in for the app-update download/installation view listener.
package com.meituan.android.uptodate.interfac;

import com.meituan.android.uptodate.model.VersionInfo;

public interface OnViewStateChangeListener {
    void onViewStateChange(int state, VersionInfo info, Exception e);

    boolean checkSign();

    void onProgressUpdate(long currentSize, long totalSize);
}

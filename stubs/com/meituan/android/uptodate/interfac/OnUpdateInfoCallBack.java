// Stand-in for the app-update check callback.
package com.meituan.android.uptodate.interfac;

import com.meituan.android.uptodate.model.VersionInfo;

public interface OnUpdateInfoCallBack {
    void onUpdateInfoBack(VersionInfo info);
}

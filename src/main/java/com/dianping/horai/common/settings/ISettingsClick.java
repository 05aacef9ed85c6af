package com.dianping.horai.common.settings;

import android.support.v4.app.Fragment;

/**
 * Receives taps on settings rows, and says whether a row's fragment is the one shown now.
 */
public interface ISettingsClick {
    void onClickedItem(Class<? extends Fragment> fragmentClass, boolean isBigScreen, SettingsItem.ISettings item);

    boolean showClickState(Class<? extends Fragment> clazz);
}

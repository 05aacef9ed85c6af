/*
 * Names and codes shared by the update flow: the preferences file and keys that persist download
 * state, numeric update-type codes, and a list of host strings.
 */
package com.dianping.edmobile.base.update.core;

import com.dianping.edmobile.base.update.Constants;

public interface UpDataConstans extends Constants {

    String PRE_NAME_UPDATE = "app_update";
    String UPDATE_DOWNLOAD_ID = "download_id";
    /**
     * Stores an UpdateStatus ordinal, so reordering that enum changes what saved values mean.
     */
    String UPDATE_STATUS = "update_status";
    String UPDATE_PRO = "update_process";

    String KEY_AUTOWIFI = "autowifi";
    String KEY_EXTRA = "isExter";
    String KEY_VERSION = "versionCode";
    String KEY_INSTALLPATH = "installPath";
    int UPDATE_TYPE_USER = 0;
    int UPDATE_TYPE_SILENCE = 1;
    int DOWNLOAD_TYPE_SILENCE = 2;
    String[] TARGET_HOST = {"cdn-files.example/sc",
            "storage-east.example",
            "storage.example",
            "storage-internal.example"};
}

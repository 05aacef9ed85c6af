/*
 * Shared constants for the update dialogs: the dialog-type codes that the dialog factory chooses
 * between, a preferences key, and button titles.
 */
package com.dianping.edmobile.base.update.wigdet;

import com.dianping.edmobile.base.update.Constants;

public interface UIConstants extends Constants {

    int UPDATE_INFO_MAX_HEIGHT = 100;
    String LOCAL_BETA_UPDATE_VERSION_CODE = "local_beta_update_version_code";
    int DLG_NONE = -1;
    /**
     * The codes derive from 244, giving install 243, update 242 and expired 252, all distinct from
     * DLG_NONE.
     */
    int DLG_BETAUPDATE = 244;
    int DLG_INSTALL = DLG_BETAUPDATE - 1;
    int DLG_UPDATE = DLG_INSTALL - 1;
    int DLG_EXPIRED = DLG_UPDATE + 10;
    String UPDATE_CONFIRM_GA_TITLE = "更新";
    String UPDATE_CANCEL_GA_TITLE = "取消";
}

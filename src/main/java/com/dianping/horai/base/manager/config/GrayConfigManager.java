/*
 * Decides whether the logged-in merchant falls in the master POS gray release and caches the
 * answer. The result is held as an int in memory and in preferences: -1 unknown, 0 out, 1 in. It
 * is recomputed from the merchant number and the gray list when a new list has been set or the
 * cache is unknown, provided account info exists. Logout resets it to unknown.
 */
package com.dianping.horai.base.manager.config;

import android.text.TextUtils;

import java.util.regex.Pattern;

import com.dianping.horai.base.manager.AppLifeManager;
import com.dianping.horai.base.manager.HoraiAccountManager;
import com.dianping.horai.base.manager.IAccountLife;
import com.dianping.horai.base.model.AccountInfo;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.base.utils.PreferencesUtils;

/**
 * 灰度设置统一管理
 */
public class GrayConfigManager  implements IAccountLife {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile GrayConfigManager instance;

    public GrayConfigManager() {
        AppLifeManager.getInstance().registerAccount(this);
    }

    public static GrayConfigManager getInstance() {
        if (instance == null) {
            synchronized (GrayConfigManager.class) {
                if (instance == null) {
                    instance = new GrayConfigManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void onLogin(AccountInfo accountInfo) {
    }

    @Override
    public void onLogout() {
        // Persisting -1 forces the next check after login to recompute from the list.
        isInMasterPosGray = -1;
        PreferencesUtils.putInt(CommonUtilsKt.app(), "sp_master_pos_gray", isInMasterPosGray);
    }

    private String masterPosGrayList;
    public void setMasterPosGrayList(String masterPosGrayList) {
        // Marks the cached answer stale so the next isInMasterPosGray call recomputes it.
        this.masterPosGrayList = masterPosGrayList;
        isUpdate = true;
    }

    /**
     * Tri-state cache: -1 unknown, 0 not in gray, 1 in gray.
     */
    private int isInMasterPosGray = -1;
    private boolean isUpdate = false;
    /**
     * 判断是否在mpos灰度中
     */
    public boolean isInMasterPosGray() {
        boolean isInMasterPosGray;
        // A null or empty list puts everyone in gray; this value is kept in memory only and not
        // written to preferences.
        if (TextUtils.isEmpty(masterPosGrayList)) {
            this.isInMasterPosGray = 1;
            return true;
        }
        if (this.isInMasterPosGray == -1) {
            this.isInMasterPosGray = PreferencesUtils.getInt(CommonUtilsKt.app(), "sp_master_pos_gray", -1);
        }
        // Without account info the cached value is returned as is, so an unknown (-1) cache reads
        // as false.
        if (((isUpdate) || this.isInMasterPosGray == -1) && HoraiAccountManager.getInstance().getAccountInfo() != null) {
            String merchantNo = HoraiAccountManager.getInstance().getAccountInfo().getMerchantNo();
            // These early false returns do not write the cache; isUpdate stays set so the list is checked again.
            if (!HoraiAccountManager.getInstance().isRmsLogin()) {
                return false;
            }
            if (TextUtils.isEmpty(merchantNo)) {
                return false;
            }
            isUpdate = false;
            // Matches the merchant number as a whole token: with list "A12,B34", merchant "B34"
            // matches, but "B3" does not because '4' follows it; Pattern.quote keeps regex
            // characters in the number literal.
            isInMasterPosGray = !TextUtils.isEmpty(masterPosGrayList)
                    ? (Pattern.compile("(?<![A-Za-z0-9])" + Pattern.quote(merchantNo) + "(?![A-Za-z0-9])")
                            .matcher(masterPosGrayList).find()) : false;
            this.isInMasterPosGray = isInMasterPosGray ? 1 : 0;
            PreferencesUtils.putInt(CommonUtilsKt.app(), "sp_master_pos_gray", this.isInMasterPosGray);
        }
        return this.isInMasterPosGray == 1;
    }

}

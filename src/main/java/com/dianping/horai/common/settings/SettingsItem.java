/*
 * Regular settings row whose text and flags come from an ISettings provider and whose clicks go to
 * an ISettingsClick handler together with a target Fragment class and the free-use flag. The
 * provider-backed getters fall back to defaults when no provider is set, and SettingsHolder reads
 * these getters on every bind.
 */
package com.dianping.horai.common.settings;

import android.support.v4.app.Fragment;
import android.view.View;

import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.common.R;
import com.dianping.horai.common.recycler.BaseRecyclerItem;
import com.dianping.horai.common.recycler.BaseViewHolder;

public class SettingsItem extends BaseRecyclerItem {
    private Class<? extends Fragment> targetFragment;
    private ISettings iSettings;
    private ISettingsClick iSettingsClick;
    private boolean canFreeUse;

    /**
     * Shared opaque ARGB colors read by SettingsHolder; they are mutable statics, so a change
     * affects every row bound afterwards.
     */
    public static int nameColorNormal       = 0xFF464646;
    public static int valueColorNormal      = 0xFF999999;
    public static int blueColor       = 0xFF00BBBC;
    public static int whiteColor      = 0xFFFFFFFF;

    public SettingsItem(int type, Class<? extends Fragment> className, boolean isCanFreeUse, ISettings settings, ISettingsClick settingsClick) {
        super(type);
        this.iSettings = settings;
        this.targetFragment = className;
        this.iSettingsClick = settingsClick;
        this.canFreeUse = isCanFreeUse;
    }

    @Override
    public int getLayoutID() {
        return R.layout.settings_item;
    }

    @Override
    public BaseViewHolder getViewHolder(View view) {
        return new SettingsHolder(view);
    }

    @Override
    public void onClick(int viewType) {
        if (iSettingsClick != null) {
            iSettingsClick.onClickedItem(targetFragment, canFreeUse, iSettings);
        }
    }

    public boolean isCanFreeUse() {
        return this.canFreeUse;
    }

    public String getName() {
        if (iSettings != null) {
            return iSettings.getName();
        }
        return "";
    }

    public String getValue() {
        if (iSettings != null) {
            return iSettings.getValue();
        }
        return "";
    }

    /**
     * True only when the provider's color differs from the 0xFF999999 default, which is also the
     * initial valueColorNormal; a provider returning 0xFF999999 therefore gets the normal or
     * highlight color instead.
     */
    public boolean isValueColorFource() {
        if (iSettings != null) {
            return iSettings.getValueColor() != 0xFF999999;
        }
        return false;
    }

    public int getValueColor() {
        if (iSettings != null) {
            return iSettings.getValueColor();
        }
        return 0xFF999999;
    }

    /**
     * Highlight needs both a big screen and a click handler whose showClickState returns true for
     * the target fragment class.
     */
    public boolean showClickState() {
        return CommonUtilsKt.isBigScreen() && (iSettingsClick != null && iSettingsClick.showClickState(targetFragment));
    }

    public boolean showRedIcon() {
        return iSettings != null && iSettings.showIcon();
    }

    public boolean showArrow() {
        // Without a provider the arrow is shown and the red icon hidden.
        return iSettings == null || iSettings.showArrow();
    }

    /**
     * Provider for a row's contents; only getName must be overridden, and the other methods supply
     * the same defaults the getters above fall back to.
     */
    public static abstract class ISettings {
        public abstract String getName();

        public String getValue() {
            return "";
        }

        public int getValueColor() {
            return 0xFF999999;
        }

        public boolean showIcon() {
            return false;
        }

        public boolean showArrow() {
            return true;
        }

        public boolean onClick(int type) {
            return false;
        }

        public String getLx() {
            return "";
        }
    }
}

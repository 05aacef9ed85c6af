/*
 * Holds the state for one TV keyed by `uuid`: its `TVDeviceConfig`, the link-level `DeviceInfo`
 * and the data provider. The config is loaded from preferences under a key built from the uuid and
 * the current shop id. `getTVDeviceConfig` reloads it or falls back to an empty one.
 * `setDeviceDataProvider` hands the provider that same object, so changes the provider makes are
 * saved by `restoreConfig`.
 */
package com.dianping.horai.provider;

import com.dianping.horai.base.model.IDeviceDataProvider;
import com.dianping.horai.base.model.TVDeviceConfig;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.base.utils.PreferencesUtils;
import com.dianping.horai.localconnect.core.DeviceInfo;

public class TVDeviceInfo {
    private String uuid;

    private TVDeviceConfig tvDeviceConfig;

    private DeviceInfo deviceInfo;

    private IDeviceDataProvider deviceDataProvider;

    public TVDeviceInfo(String uuid) {
        this.uuid = uuid;
        // This is null when nothing has been stored yet under this uuid and shop.
        tvDeviceConfig = PreferencesUtils.getObject(CommonUtilsKt.app(), getNewKey(), TVDeviceConfig.class);
    }

    public TVDeviceConfig getTVDeviceConfig() {
        if (tvDeviceConfig == null) {
            tvDeviceConfig = PreferencesUtils.getObject(CommonUtilsKt.app(), getNewKey(), TVDeviceConfig.class);
        }
        if (tvDeviceConfig == null)
            tvDeviceConfig = new TVDeviceConfig();
        return tvDeviceConfig;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        // Changing the uuid changes the preferences key. The config already loaded stays, and an
        // attached provider keeps the old uuid.
        this.uuid = uuid;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setTVDeviceConfig(TVDeviceConfig tvDeviceConfig) {
        this.tvDeviceConfig = tvDeviceConfig;
    }

    public IDeviceDataProvider getDeviceDataProvider() {
        return deviceDataProvider;
    }

    public void setDeviceDataProvider(IDeviceDataProvider deviceDataProvider) {
        this.deviceDataProvider = deviceDataProvider;
        // The provider must be non-null, and it receives the same config instance held here.
        deviceDataProvider.setDeviceConfig(uuid, getTVDeviceConfig());
    }

    public void restoreConfig() {
        PreferencesUtils.putObject(CommonUtilsKt.app(),getNewKey(), tvDeviceConfig);
    }

    private String getNewKey(){
        // For example, uuid `abc` with shop id 42 gives `SP_TV_CONFIGabc42`. Switching shops
        // therefore reads a separate config.
        return "SP_TV_CONFIG" + uuid + CommonUtilsKt.getShopId();
    }
}

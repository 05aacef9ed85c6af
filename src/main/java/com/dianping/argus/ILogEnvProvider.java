/*
 * Supplies the environment values attached to logs: app and user identifiers, optional JSON data,
 * scheme history, location and network type. CodeArgus falls back to DEFAULT_EXTRAINFO when init
 * receives no provider.
 */
package com.dianping.argus;

import com.dianping.argus.model.GPSCoordinate;

import org.json.JSONObject;

public interface ILogEnvProvider {

    String getAppId();

    String getUnionId();

    JSONObject getOptionalData();

    String getDpId();

    String getSchemeHistory();

    GPSCoordinate getLatAndLng();

    String getNetworkType();

    /**
     * Returns empty strings and null optional data, and hands out the same GPSCoordinate object,
     * created once, on every call.
     */
    public static ILogEnvProvider DEFAULT_EXTRAINFO= new ILogEnvProvider() {
        GPSCoordinate gpsCoordinate = new GPSCoordinate();

        @Override
        public String getAppId() {
            return "";
        }

        @Override
        public String getUnionId() {
            return "";
        }

        @Override
        public JSONObject getOptionalData() {
            return null;
        }

        @Override
        public String getDpId() {
            return "";
        }

        @Override
        public String getSchemeHistory() {
            return "";
        }

        @Override
        public GPSCoordinate getLatAndLng() {
            return gpsCoordinate;
        }

        @Override
        public String getNetworkType() {
            return "";
        }
    };
}

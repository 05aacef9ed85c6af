/*
 * The upgrade switches come from the Horn config "upgrade_config". Constructing the class
 * registers a change callback and then applies any cached JSON right away, so both sources go
 * through parseConfig. The two static flags start true and are overwritten on each successful
 * parse.
 */
package com.meituan.android.upgrade;

import android.text.TextUtils;

import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;

import org.json.JSONObject;

public class UpgradeHornConfig {

    private static final String HORN_TYPE = "upgrade_config";
    private static final String KEY_ENABLE_ADD_MONITOR = "enable_add_monitor";
    private static final String LEY_SWITCH_MARKET = "switch_market";
    public static boolean enable_add_monitor = true;
    public static boolean switchMarket = true;

    public UpgradeHornConfig () {
        Horn.register(HORN_TYPE, new HornCallback() {
            @Override
            public void onChanged(boolean success, String result) {
                // A failed or empty push returns early and leaves both flags unchanged.
                if (!success || TextUtils.isEmpty(result)) {
                    return;
                }

                parseConfig(result);
            }
        });
        String result = Horn.accessCache(HORN_TYPE);
        if (TextUtils.isEmpty(result)){
            return;
        }
        parseConfig(result);
    }

    private synchronized void parseConfig(String result) {
        try {
            // A JSON parse failure is caught below, before either flag is written.
            JSONObject jsonObject = new JSONObject(result);
            // A key missing from the JSON sets its flag to false. For example,
            // {"switch_market":true} gives enable_add_monitor false and switchMarket true.
            enable_add_monitor = jsonObject.optBoolean(KEY_ENABLE_ADD_MONITOR,false);
            switchMarket = jsonObject.optBoolean(LEY_SWITCH_MARKET,false);
        } catch (Throwable e) {
        }
    }

    public static void loadHornConfig(){
        // Each call builds a new instance, so it registers one more callback.
        new UpgradeHornConfig();
    }
}

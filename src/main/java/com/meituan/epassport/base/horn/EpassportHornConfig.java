/*
 * Tracks two boolean switches read from a remote JSON config, mirrored under a storage key so they
 * can be applied before the remote answer arrives. init reads the stored string and applies it,
 * then registers a Horn listener whose updates are stored and applied the same way.
 * getSwithcForgetPasswordMRN reports true only when both the overall switch and the
 * forgot-password switch are on.
 */
package com.meituan.epassport.base.horn;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.common.horn.Horn;

import org.json.JSONObject;

public class EpassportHornConfig {
    public static final String CIP_DEFAULT_CHANNEL = "epassport_mrn_default";

    private static final String CIP_KEY_EPASSPORTMRN = "CIP_KEY_EPASSPORTMRN";
    /**
     * Reset to false by a disabled or empty update, while switchForgetPasswordMRN then keeps its
     * last value; the getter checks both, so the reset also turns the combined answer off.
     */
    private static boolean epassportMRNEnable;
    private static boolean switchForgetPasswordMRN;

    public static CIPStorageCenter getCIPStorageCenter(Context context) {
        return CIPStorageCenter.instance(context, CIP_DEFAULT_CHANNEL);
    }

    public static void setString(Context context, String key, String value) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        getCIPStorageCenter(context).setString(key, value);
    }

    public static String getString(Context context, String key, String defaultValue) {
        if (context == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        return getCIPStorageCenter(context).getString(key, defaultValue);
    }

    public static void init(Context context) {
        try {
            getEPMRNHornFromCIP(context);
            Horn.register("epassport_imerchant_mrn_android", (hornEnabled, content) -> updateByEPMRNHorn(hornEnabled, content, context, false));
        } catch (Exception ignore) {
        }
    }

    private static void getEPMRNHornFromCIP(Context context) {
        String cipString = getString(context, CIP_KEY_EPASSPORTMRN, "");
        updateByEPMRNHorn(true, cipString, context, true);
    }

    private static void updateByEPMRNHorn(boolean hornEnabled, String content, Context context, boolean isCIP) {
        try {
            if (!hornEnabled || TextUtils.isEmpty(content)) {
                epassportMRNEnable = false;
                return;
            }
            if (!isCIP) {
                // Content is stored before it is parsed, so the stored copy is what the next init
                // reads back.
                setString(context, CIP_KEY_EPASSPORTMRN, content);
            }
            JSONObject object = new JSONObject(content);
            // optBoolean yields false for a missing key, e.g. {"mrnEnable":true} leaves the
            // forget-password switch false.
            epassportMRNEnable = object.optBoolean("mrnEnable");
            switchForgetPasswordMRN = object.optBoolean("switchForgetPasswordMRN");
        } catch (Exception ignored) {
        }
    }

    public static boolean getSwithcForgetPasswordMRN() {
        return epassportMRNEnable && switchForgetPasswordMRN;
    }

}

/*
 * Chooses a printer type string by matching Android Build fields against a JSON array of rules.
 * Rules are read from preferences under "AutoDetectRules" or, when none are saved, from the
 * bundled asset AutoDetectRules.json. Rules are tried in order, and the first one whose non-empty
 * fields all match wins; with no match the result is "1". updateAutoDetectRule saves new rules and
 * reports whether detection would now give a different type.
 */
package com.dianping.znct.holy.printer.core;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dianping.znct.holy.printer.core.model.PrinterAutoDetect;
import com.dianping.znct.holy.printer.core.utils.CLog;
import com.dianping.znct.holy.printer.core.utils.PrinterPreferencesUtils;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class PrinterAutoDetectUtils {
    /**
     * 获取设备类型匹配打印机类型
     *
     * @param context
     * @return
     */
    public static String getAutoDetectPrinterType(Context context) {
        log("getAutoDetectPrinterType", getDeviceInfo());
        PrinterAutoDetect[] rules = getAutoDetectRules(context);
        // Order matters: a rule that sets only brand matches every device of that brand, so it
        // hides any more specific rule listed after it.
        for (PrinterAutoDetect rule : rules) {
            if (isSatisfiedRule(rule)) {
                log("getAutoDetectPrinterType", "rule.printerType = " + rule.printerType);
                return rule.printerType;
            }
        }
        log("getAutoDetectPrinterType", "PrinterConstants.PRINTER_TYPE_COMMON");
        return "1";
    }

    /**
     * 更新设备类型匹配规则
     *
     * @param context
     * @param jsonStr
     * @return 是否需要更新设配类型
     */
    public static boolean updateAutoDetectRule(Context context, String jsonStr) {
        String autoDetectPrinterType = PrinterManager.getPrinterType();
        // Parsing before saving makes malformed JSON throw, so it never reaches preferences; the
        // parsed array itself is discarded.
        new Gson().fromJson(jsonStr, PrinterAutoDetect[].class);
        PrinterPreferencesUtils.putString(context, "AutoDetectRules", jsonStr);
        // Compares the type currently in use with a fresh detection using the new rules; true
        // tells the caller that the current configuration differs from the new result.
        return !autoDetectPrinterType.equals(getAutoDetectPrinterType(context));
    }

    private static boolean isSatisfiedRule(PrinterAutoDetect rule) {
        String manufacturer = Build.MANUFACTURER;
        String brand = Build.BRAND;
        String device = Build.DEVICE;
        String model = Build.MODEL;
        String product = Build.PRODUCT;
        return isSatisfied(rule.manufacturer, manufacturer)
                && isSatisfied(rule.brand, brand)
                && isSatisfied(rule.device, device)
                && isSatisfied(rule.model, model)
                && isSatisfied(rule.product, product);
    }

    /**
     * An empty or null rule field acts as a wildcard; otherwise the comparison ignores case, so
     * "abc" matches "ABC".
     */
    private static boolean isSatisfied(String ruleValue, String value) {
        if (TextUtils.isEmpty(ruleValue)) {
            return true;
        }
        return ruleValue.equalsIgnoreCase(value);
    }

    public static PrinterAutoDetect[] getAutoDetectRules(Context context) {
        String autoDetectRuleStr = getAutoDetectRule(context);
        // With no saved rules and a missing or unreadable asset, the text is empty, no rules apply
        // and detection returns "1".
        if (TextUtils.isEmpty(autoDetectRuleStr)) {
            return new PrinterAutoDetect[0];
        } else {
            return new Gson().fromJson(autoDetectRuleStr, PrinterAutoDetect[].class);
        }
    }

    private static String getAutoDetectRule(Context context) {
        // Rules saved by updateAutoDetectRule take precedence over the bundled asset.
        String savedAutoDetectRuleStr = PrinterPreferencesUtils.getString(context, "AutoDetectRules");
        if (!TextUtils.isEmpty(savedAutoDetectRuleStr)) {
            return savedAutoDetectRuleStr;
        }
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open("AutoDetectRules.json")));
            String line;
            // Lines are joined without newlines, which JSON does not need between tokens.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
        return sb.toString();
    }

    public static String getDeviceInfo() {
        return String.format("manufacturer = %s, brand = %s, device = %s, model = %s, product = %s",
                Build.MANUFACTURER, Build.BRAND, Build.DEVICE, Build.MODEL, Build.PRODUCT);
    }

    /**
     * Fixed check of one manufacturer and one model string, both compared ignoring case,
     * independent of the configurable rules.
     */
    public static boolean isT1HostPACM() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        return manufacturer.equalsIgnoreCase("SUNMI")
                && model.equalsIgnoreCase("T1Host-P-A-CM");
    }

    /**
     * Log helpers that prefix the bracketed tag under the fixed tag "PrinterAutoDetectUtils".
     */
    private static void log(String tag, String message) {
        CLog.i("PrinterAutoDetectUtils", "[" + tag + "] " + message);
    }

    private static void loge(String tag, String message) {
        CLog.e("PrinterAutoDetectUtils", "[" + tag + "] " + message);
    }
}

/*
 * Turns a JSON array string into a list of printable items and reads identify data back out of
 * such a list. decodeJson reads each element's "type" number, picks the matching BasePrintInfo
 * subclass, and lets Gson fill that class's fields from the same element, so JSON keys must match
 * field names such as leftText. The two getters scan for the first IdentifyIDPrintInfo and return
 * its value or a default.
 */
package com.dianping.znct.holy.printer.core.model;

import com.dianping.znct.holy.printer.core.utils.PrinterConstants;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrintInfoUtils {



    /**
     * 解析 json 生成打印List
     *
     * @param json 打印内容,为json数组字符串
     */
    public static List<BasePrintInfo> decodeJson(String json) {
        List<BasePrintInfo> printInfos = new ArrayList<>();

        // A JSONException, such as malformed text or a missing "type" key, stops parsing but still
        // returns the items decoded before it; input that does not parse as an array gives an
        // empty list.
        try {
            JSONArray itemJsonArray = new JSONArray(json);
            for (int i = 0; i < itemJsonArray.length(); i++) {
                JSONObject obj = (JSONObject) itemJsonArray.get(i);
                String printInfoJson = obj.toString();
                // The cast unboxes the stored value, so it needs "type" held as an Integer.
                int type = (int) obj.get("type");
                // Codes without a case, PRINT_INFO_ERROR included, are skipped with nothing added.
                switch (type) {
                    case PrinterConstants.PRINT_INFO_TEXT:
                        printInfos.add(new Gson().fromJson(printInfoJson, TextPrintInfo.class));
                        break;
                    case PrinterConstants.PRINT_INFO_QRCODE:
                        printInfos.add(new Gson().fromJson(printInfoJson, QrcodePrintInfo.class));
                        break;
                    case PrinterConstants.PRINT_INFO_WRAP_TEXT:
                        printInfos.add(new Gson().fromJson(printInfoJson, WrapTextPrintInfo.class));
                        break;
                    case PrinterConstants.PRINT_INFO_COMPLEX_TEXT:
                        printInfos.add(new Gson().fromJson(printInfoJson, ComplexTextPrintInfo.class));
                        break;
                    case PrinterConstants.PRINT_INFO_EMPTY_LINE:
                        printInfos.add(new Gson().fromJson(printInfoJson, EmptyLinePrintInfo.class));
                        break;
                    case PrinterConstants.PRINT_INFO_IDENTIFY_ID:
                        printInfos.add(new Gson().fromJson(printInfoJson, IdentifyIDPrintInfo.class));
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return printInfos;
    }

    /**
     * The first identify item wins; "" is returned when the list has none.
     */
    public static String getIdentifyID(List<BasePrintInfo> printInfoList) {
        for (BasePrintInfo basePrintInfo : printInfoList) {
            if (basePrintInfo.getType() == PrinterConstants.PRINT_INFO_IDENTIFY_ID) {
                return ((IdentifyIDPrintInfo)basePrintInfo).getIdentifyId();
            }
        }
        return "";
    }

    /**
     * Returns 0 when the list has no identify item.
     */
    public static int getOrderType(List<BasePrintInfo> printInfoList) {
        for (BasePrintInfo basePrintInfo : printInfoList) {
            if (basePrintInfo.getType() == PrinterConstants.PRINT_INFO_IDENTIFY_ID) {
                return ((IdentifyIDPrintInfo)basePrintInfo).getOrderType();
            }
        }
        return 0;
    }
}

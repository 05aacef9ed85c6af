/*
 * Keeps parsed FreeMarker print templates in static fields so they are parsed on update, not on
 * every print. updateTemplate replaces both entries and the version. getTemplate and
 * isTemplateNoparse then pick an entry by printPaperWidth: 0 selects the 58 fields and any other
 * value selects the 80 fields.
 */
package com.dianping.horai.utils.printer;

import android.text.TextUtils;

import com.dianping.horai.initapplication.HoraiInitApp;
import com.dianping.horai.model.PrintTemplateData;
import com.dianping.horai.printdecoder.PrintDecoder;
import com.dianping.horai.utils.CommonUtilsKt;

import freemarker.template.Template;

/**
 * 缓存打印模板
 */
public class PrintTemplateCache {

    public static String templateVersion = "";

    private static Template template58;
    private static Template template80;
    private static boolean isTemplateNoparse58;
    private static boolean isTemplateNoparse80;

    private static String NOPARSE_VALUE = "<#noparse>";

    /**
     * For each width, an empty or null string clears the entry to null. Text containing <#noparse>
     * is parsed and rendered once against serverStr with an empty client part via temPrintDecode.
     * That output is parsed again as the cached template, and the flag is set to true.
     */
    public static void updateTemplate(String version, String templateStr58, String templateStr80, String serverStr) {
        try {
            if (!TextUtils.isEmpty(templateStr58)) {
                if (templateStr58.contains(NOPARSE_VALUE)) {
                    Template temResult = PrintDecoder.getTemplate(templateStr58);
                    String fixedData58 = HoraiInitApp.getInstance().temPrintDecode(temResult, new PrintTemplateData(serverStr, ""));
                    template58 = PrintDecoder.getTemplate(fixedData58);
                    isTemplateNoparse58 = true;
                } else {
                    template58 = PrintDecoder.getTemplate(templateStr58);
                    isTemplateNoparse58 = false;
                }
            } else {
                template58 = null;
                isTemplateNoparse58 = false;
            }
            if (!TextUtils.isEmpty(templateStr80)) {
                if (templateStr80.contains(NOPARSE_VALUE)) {
                    Template temResult = PrintDecoder.getTemplate(templateStr80);
                    String fixedData80 = HoraiInitApp.getInstance().temPrintDecode(temResult, new PrintTemplateData(serverStr, ""));
                    template80 = PrintDecoder.getTemplate(fixedData80);
                    isTemplateNoparse80 = true;
                } else {
                    template80 = PrintDecoder.getTemplate(templateStr80);
                    isTemplateNoparse80 = false;
                }
            } else {
                template80 = null;
                isTemplateNoparse80 = false;
            }
            // Reached only when both branches finish, so an exception leaves templateVersion at
            // its old value even if template58 was already replaced.
            templateVersion = version;
        } catch (Exception e) {
            // Logs serverStr rather than the template text, and does not rethrow.
            CommonUtilsKt.sendNovaCodeLog(PrintTemplateCache.class, "打印模板初始化解析失败", "content = " + serverStr);
        }
    }

    public static Template getTemplate(int printPaperWidth) {
        if (printPaperWidth == 0) {
            return template58;
        } else {
            return template80;
        }
    }

    public static boolean isTemplateNoparse(int printPaperWidth) {
        if (printPaperWidth == 0) {
            return isTemplateNoparse58;
        } else {
            return isTemplateNoparse80;
        }
    }
}

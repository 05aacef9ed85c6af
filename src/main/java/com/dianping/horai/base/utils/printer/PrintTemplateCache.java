/*
 * Caches the parsed FreeMarker receipt templates for two paper widths in static fields that
 * `updateTemplate` rebuilds and the two getters read. A width code of 0 selects the 58 slot. Any
 * other code selects the 80 slot, falling back to the 58 slot when the 80 slot is null.
 */
package com.dianping.horai.base.utils.printer;

import android.text.TextUtils;

import com.dianping.horai.base.initapplication.AppContext;
import com.dianping.horai.base.model.PrintTemplateData;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.printdecoder.PrintDecoder;

import freemarker.template.Template;

public class PrintTemplateCache {
    /**
     * Set only after both templates are built without an exception. If building the 80 template
     * throws, the 58 slot has already been replaced but the version stays old.
     */
    public static String templateVersion = "";
    private static Template template58;
    private static Template template80;
    private static boolean isTemplateNoparse58;
    private static boolean isTemplateNoparse80;
    private static String NOPARSE_VALUE = "<#noparse>";

    public static Template getTemplate(int printPaperWidth) {
        if (printPaperWidth == 0) {
            return template58;
        } else {
            return template80 == null ? template58 : template80;
        }
    }

    public static void updateTemplate(String templateVersion, String template58Content, String template80Content, String tableClientStr) {
        try {
            // Templates with a noparse section are rendered once by the app service before being parsed
            if (!TextUtils.isEmpty(template58Content)) {
                if (template58Content.contains(NOPARSE_VALUE)) {
                    // Parses the raw text and renders it through `temPrintDecode` with the table
                    // client string. The rendered output is parsed again, and that result becomes
                    // the cached template.
                    template58 = PrintDecoder.getTemplate(AppContext.getInstance().getAppService().temPrintDecode(PrintDecoder.getTemplate(template58Content), new PrintTemplateData(tableClientStr, "")));
                    isTemplateNoparse58 = true;
                } else {
                    template58 = PrintDecoder.getTemplate(template58Content);
                    isTemplateNoparse58 = false;
                }
            } else {
                // Empty content clears the slot, so `getTemplate(0)` returns null until new
                // content arrives.
                template58 = null;
                isTemplateNoparse58 = false;
            }

            if (!TextUtils.isEmpty(template80Content)) {
                if (template80Content.contains(NOPARSE_VALUE)) {
                    template80 = PrintDecoder.getTemplate(AppContext.getInstance().getAppService().temPrintDecode(PrintDecoder.getTemplate(template80Content), new PrintTemplateData(tableClientStr, "")));
                    isTemplateNoparse80 = true;
                } else {
                    template80 = PrintDecoder.getTemplate(template80Content);
                    isTemplateNoparse80 = false;
                }
            } else {
                template80 = null;
                isTemplateNoparse80 = false;
            }

            PrintTemplateCache.templateVersion = templateVersion;

        } catch (Exception e) {
            CommonUtilsKt.sendNovaCodeLog(PrintTemplateCache.class, "打印模板初始化解析失败", e);
        }
    }

    public static boolean isTemplateNoparse(int printPaperWidth) {
        if (printPaperWidth == 0) {
            return isTemplateNoparse58;
        } else {
            // Uses the same fallback test as `getTemplate`, so the flag always describes the
            // template that call returns.
            return template80 == null ? isTemplateNoparse58 : isTemplateNoparse80;
        }
    }
}

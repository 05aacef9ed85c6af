/*
 * Maps a print content object to the previewer that draws it, one previewer class per content
 * type, so callers can lay out and render mixed content without checking types themselves.
 */
package com.sankuai.zcm.posprinter.previewer;

import android.content.Context;
import android.graphics.Canvas;

import com.sankuai.zcm.posprinter.content.IPrinterContent;
import com.sankuai.zcm.posprinter.content.PrinterBarcode;
import com.sankuai.zcm.posprinter.content.PrinterFeedLine;
import com.sankuai.zcm.posprinter.content.PrinterImage;
import com.sankuai.zcm.posprinter.content.PrinterQrCode;
import com.sankuai.zcm.posprinter.content.PrinterText;
import com.sankuai.zcm.posprinter.util.LogUtil;

public class PreviewerFactory {

    /**
     * Null or unrecognized content falls through to a previewer that draws nothing and takes no
     * height.
     */
    public static IPreviewer create(IPrinterContent printerContent) {
        if (printerContent instanceof PrinterFeedLine) {
            return new PreviewerFeedLine((PrinterFeedLine) printerContent);
        } else if (printerContent instanceof PrinterText) {
            return new PreviewerText((PrinterText) printerContent);
        } else if (printerContent instanceof PrinterImage) {
            return new PreviewerImage((PrinterImage) printerContent);
        } else if (printerContent instanceof PrinterBarcode) {
            return new PreviewerBarcode((PrinterBarcode) printerContent);
        } else if (printerContent instanceof PrinterQrCode) {
            return new PreviewerQRCode((PrinterQrCode) printerContent);
        } else {
            return defaultPreviewer();
        }

    }

    /**
     * The fallback logs an error on output and reports zero height, so an unsupported item is
     * skipped in the layout instead of breaking it.
     */
    private static IPreviewer defaultPreviewer() {
        return new AbstractPreviewer() {
            @Override
            public void output(Context context, Canvas canvas, int y) {
                LogUtil.e("PREVIEW_TAG", "不支持的预览内容");
            }

            @Override
            public int getHeight() {
                return 0;
            }
        };
    }
}

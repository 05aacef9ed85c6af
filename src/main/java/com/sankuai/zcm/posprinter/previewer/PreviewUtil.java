/*
 * Renders printer contents into one white bitmap of width WIDTH. It asks PreviewerFactory for a
 * previewer for each item and skips items that have none. The heights are summed and rounded up to
 * a multiple of 8, and each previewer then draws at the running total of the heights before it. It
 * returns null for a null or empty list, or when the total height is 0.
 */
package com.sankuai.zcm.posprinter.previewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.sankuai.zcm.posprinter.content.IPrinterContent;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 预览工具类
 */
public class PreviewUtil {
    private static final int WIDTH = 383;

    public static Bitmap createBitmap(Context context, List<IPrinterContent> contents) {
        if (contents != null && !contents.isEmpty()) {
            int offset = 0;
            int previewerHeight = 0;
            List<IPreviewer> previewerList = new ArrayList<>();
            for (IPrinterContent content : contents) {
                IPreviewer previewer = PreviewerFactory.create(content);
                if (previewer != null) {
                    previewerHeight += previewer.getHeight();
                    previewerList.add(previewer);
                }
            }
            // For example, heights of 30 and 45 sum to 75, and the bitmap is made (75 + 7) / 8 * 8
            // = 80 pixels tall.
            if (previewerHeight % 8 != 0) {
                // 保证图片高度为 8 的倍数
                previewerHeight = (previewerHeight + 7) / 8 * 8;
            }
            if (previewerHeight == 0) {
                return null;
            }
            Bitmap bitmap = Bitmap.createBitmap(WIDTH, previewerHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            for (IPreviewer previewer : previewerList) {
                // getHeight is called again here, so it must return the same value it gave when
                // the total height was summed.
                previewer.output(context, canvas, offset);
                offset += previewer.getHeight();
            }
            return bitmap;
        }
        return null;
    }
}

/*
 * Previews a text element by wrapping its content into lines that fit the print width and drawing
 * them one line height apart in a font loaded from the app's assets. Font type and scale choose a
 * text size and a horizontal stretch, and each line is at least the standard line height. Line
 * height, per-line capacity and the wrapped lines are computed lazily and cached. As a result,
 * getHeight and output can be called in either order and both use the same layout.
 */
package com.sankuai.zcm.posprinter.previewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.sankuai.zcm.posprinter.constant.DefaultValue;
import com.sankuai.zcm.posprinter.constant.FontScale;
import com.sankuai.zcm.posprinter.constant.FontType;
import com.sankuai.zcm.posprinter.content.PrinterText;
import com.sankuai.zcm.posprinter.formatter.PrintTextUtil;
import com.sankuai.zcm.posprinter.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class PreviewerText extends AbstractPreviewer {

    private PrinterText mPrinterText;
    /**
     * These are cached layout values, where -1 and null mean not yet computed. They are never
     * reset, so changing the content after the first layout does not rewrap it.
     */
    private int singleLineHeight = -1;
    private int dbcMaxLength = -1;
    private List<String> mLines = null;

    public PreviewerText(PrinterText printerText) {
        mPrinterText = printerText;
    }

    @Override
    public int getHeight() {
        if (singleLineHeight == -1) {
            singleLineHeight = getSingleLineHeight();
        }
        if (dbcMaxLength == -1) {
            dbcMaxLength = getMaxDbcCharInSingleLine(mPrinterText.offset, mPrinterText.fontType, mPrinterText.fontScale);
        }
        if (mLines == null) {
            // Empty or null content is treated as a single space so the element still takes one
            // line.
            String srcStr = !TextUtils.isEmpty(mPrinterText.content) ? mPrinterText.content : " ";
            mLines = getLines(srcStr, dbcMaxLength);
        }
        return singleLineHeight * mLines.size();
    }

    @Override
    public void output(Context context, Canvas canvas, int y) {
        String content = mPrinterText.content;
        if (TextUtils.isEmpty(content)) {
            content = " ";
        }

        // The lines are usually filled in by an earlier getHeight call and are computed here only
        // if output runs first.
        if (mLines == null) {
            if (dbcMaxLength == -1) {
                dbcMaxLength = getMaxDbcCharInSingleLine(mPrinterText.offset, mPrinterText.fontType, mPrinterText.fontScale);
            }
            mLines = getLines(content, dbcMaxLength);
        }

        Paint paint = getTextPaint(context);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // With a 30 px line, top -28, bottom 8 and descent 6, the baseline sits (30 + 8 + 28) / 2
        // - 6 = 27 px below y.
        if (singleLineHeight == -1) {
            singleLineHeight = getSingleLineHeight();
        }
        // baseline offset that centers the text vertically within one line
        float textHeightDelta = (singleLineHeight + fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.descent;

        // Each wrapped line moves down by the same fixed height, which matches the total returned
        // by getHeight.
        for (String line : mLines) {
            canvas.drawText(line, mPrinterText.offset, y + textHeightDelta, paint);
            y += singleLineHeight;
        }
        LogUtil.d("PREVIEW_TAG", "printText(" + mPrinterText.offset + ", " + mPrinterText.fontType + ", " + mPrinterText.fontScale + ", \"" + content + "\");");
    }

    private Paint getTextPaint(Context context) {
        TextSize textSize = getTextSize();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        // The typeface is loaded from the app's assets on every call, so output needs a Context
        // whose assets contain this font.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/iosevka-light.ttf");
        paint.setTypeface(typeface);
        paint.setTextSize(textSize.size);
        paint.setTextScaleX(textSize.scaleX);
        paint.setColor(Color.BLACK);
        return paint;
    }

    /**
     * A scale named WxH multiplies the size by H and stretches it horizontally by W / H, so glyphs
     * grow W times in width and H times in height. For example, 3X2 doubles the size and uses
     * scaleX 1.5. Scales not listed keep the base size with no stretch.
     */
    private TextSize getTextSize() {
        int size = DefaultValue.FONT_TYPE_1_TEXT_SIZE;
        if (mPrinterText.fontType == FontType.FONT_TYPE_2) {
            size = DefaultValue.FONT_TYPE_2_TEXT_SIZE;
        }
        float scaleX = 1.0f;

        switch (mPrinterText.fontScale) {
            case FontScale.FONT_SCALE_WIDTH_HEIGHT_1X2:
                size = size * 2;
                scaleX = 0.5f;
                break;

            case FontScale.FONT_SCALE_WIDTH_HEIGHT_1X3:
                size = size * 3;
                scaleX = 1.0f / 3;
                break;

            case FontScale.FONT_SCALE_WIDTH_HEIGHT_2X1:
                scaleX = 2.0f;
                break;

            case FontScale.FONT_SCALE_WIDTH_HEIGHT_2X2:
                size = size * 2;
                break;

            case FontScale.FONT_SCALE_WIDTH_HEIGHT_2X3:
                size = size * 3;
                scaleX = 2.0f / 3;
                break;

            case FontScale.FONT_SCALE_WIDTH_HEIGHT_3X1:
                scaleX = 3.0f;
                break;

            case FontScale.FONT_SCALE_WIDTH_HEIGHT_3X2:
                size = size * 2;
                scaleX = 1.5f;
                break;

            case FontScale.FONT_SCALE_WIDTH_HEIGHT_3X3:
                size = size * 3;
                break;

            default:
                break;
        }
        TextSize textSize = new TextSize();
        textSize.size = size;
        textSize.scaleX = scaleX;
        return textSize;
    }

    /**
     * Text larger than the standard line uses its own size as the line height, while smaller text
     * still takes the standard line height.
     */
    private int getSingleLineHeight() {
        int size = getTextSize().size;
        return size < DefaultValue.LINE_HEIGHT ? DefaultValue.LINE_HEIGHT : size;
    }

    /**
     * Splits the text recursively. If its dbc length fits, it becomes the last line; otherwise
     * getNextLineText supplies a head that fits, and the remainder is wrapped the same way.
     * Progress relies on that head being non-empty.
     */
    private List<String> getLines(String content, int dbcMaxLength) {
        List<String> list = new ArrayList<>();
        int dbcLength = PrintTextUtil.getDbcLength(content);
        if (dbcLength <= dbcMaxLength) {
            list.add(content);
        } else {
            String firstText = PrintTextUtil.getNextLineText(content, dbcMaxLength);
            list.add(firstText);
            list.addAll(getLines(content.substring(firstText.length()), dbcMaxLength));
        }
        return list;
    }

    /**
     * Gets the capacity in dbc units from the offset, font type and scale.
     */
    private int getMaxDbcCharInSingleLine(int offset, int fontType, int fontScale) {
        return PrintTextUtil.getDbcMaxLength(offset, fontType, fontScale);
    }

    /**
     * Pairs a font size with its horizontal stretch factor for the paint.
     */
    private static class TextSize {

        private int size;

        private float scaleX;
    }
}

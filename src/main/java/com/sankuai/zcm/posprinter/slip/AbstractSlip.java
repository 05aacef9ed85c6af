/*
 * Turns a JSON print template plus a data map, both supplied by a subclass, into a list of
 * printable content items. toPrinterContentList first calls render, which decodes the template
 * into SlipTemplate rows, disables rows whose belongs or condition key is not true in the data
 * map, and substitutes $-prefixed keys into each row's value, optionally through a format pattern.
 * Each rendered row is then passed to addContent, which maps its type and alignment to the
 * matching PrintFormatter call. Disabled rows are dropped only at this second stage.
 */
package com.sankuai.zcm.posprinter.slip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.sankuai.zcm.posprinter.content.IPrinterContent;
import com.sankuai.zcm.posprinter.formatter.PrintFormatter;
import com.sankuai.zcm.posprinter.util.ConvertUtil;
import com.sankuai.zcm.posprinter.util.FileUtil;
import com.sankuai.zcm.posprinter.util.JsonUtil;
import com.sankuai.zcm.posprinter.util.LogUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 对于一类票据进行抽象
 * 创建一个Slip对象需要模板和数据
 */
public abstract class AbstractSlip {

    private static final String CLASS_TAG = AbstractSlip.class.getSimpleName();

    /**
     * Marks a value token as a data-map key, so "$total" is replaced by whatever is stored under
     * "total".
     */
    private static final String PLACE_HOLDER = "$";
    private Context mContext;

    /**
     * 由子类进行get方法实现
     * @return 模板或数据
     */
    protected abstract String getTemplate();
    /**
     * Supplies values for the names used after $ and for belongs/condition keys; render calls this
     * and getTemplate more than once, so both should return the same content on each call.
     */
    protected abstract Map<String, Object> getDataMap();

    public AbstractSlip(Context context) {
        mContext = context;
    }

    protected Context getContext() {
        return mContext;
    }

    /**
     * 根据模板和数据渲染出打印内容
     * @return 打印内容
     */
    public List<IPrinterContent> toPrinterContentList() {
        // A null render result (missing or empty template or data) and a result where every row
        // was skipped both end as null, so callers never receive an empty list.
        List<SlipTemplate> slip = render();
        if (slip != null) {
            List<IPrinterContent> contentList = new ArrayList<>();
            for (SlipTemplate line : slip) {
                addContent(contentList, line);
            }
            return !contentList.isEmpty() ? contentList : null;
        }
        return null;
    }

    /**
     * 根据模板参数添加打印内容
     *
     * @param contentList 打印内容
     * @param line 模板行
     */
    private void addContent(List<IPrinterContent> contentList, SlipTemplate line) {
        final String TAG = CLASS_TAG + "-addContent";

        //未启用的模板跳过
        if (!line.isEnabled()) {
            return;
        }
        // Type names are matched exactly; an unknown type matches no case and adds nothing.
        switch (line.getType()) {
            case "TEXT"://文本
                String text = line.getValue();
                if (!TextUtils.isEmpty(text)) {
                    // The default label shares the LEFT branch, so any unrecognised alignment
                    // prints left-aligned; images, barcodes and QR codes below follow the same
                    // rule.
                    switch (line.getAlign()) {
                        case "LEFT"://左对齐
                        default:
                            contentList.addAll(PrintFormatter.getLeftAlignText(text, line.getFontType(), line.getFontScale()));
                            break;
                        case "CENTER"://居中对齐
                            contentList.addAll(PrintFormatter.getCenterText(text, line.getFontType(), line.getFontScale()));
                            break;
                        case "RIGHT"://右对齐
                            contentList.addAll(PrintFormatter.getRightAlignText(text, line.getFontType(), line.getFontScale()));
                            break;
                    }
                }
                break;
            case "LINE_FEED"://空行
                String count = line.getValue();
                if (!TextUtils.isEmpty(count)) {
                    // For example, "3" feeds three lines, a parsed 0 is raised to 1, and an empty
                    // value also feeds one line, so a LINE_FEED row always produces a feed.
                    int feedCount = ConvertUtil.str2Int(count);
                    if (feedCount == 0) {
                        feedCount = 1;
                    }
                    contentList.add(PrintFormatter.getSpaceLine(feedCount));
                }
                else
                    contentList.add(PrintFormatter.getSpaceLine(1));
                break;
            case "DIVIDER"://分割线
                contentList.add(PrintFormatter.getDivider());
                break;
            case "IMAGE"://图片(对齐)
                String imageUri = line.getValue();
                if (!TextUtils.isEmpty(imageUri)) {
                    Bitmap bitmap = null;
                    if (imageUri.startsWith("assets://")) {
                        bitmap = FileUtil.loadBitmapFromAssets(mContext, imageUri.substring(9));
                    } else if (imageUri.startsWith("sd://")) {
                        //内置SD卡
                        File sdCardDir = Environment.getExternalStorageDirectory();
                        if (sdCardDir != null) {
                            bitmap = BitmapFactory.decodeFile(sdCardDir.getAbsolutePath() + File.separator + imageUri.substring(5));
                        }
                    }
                    if (bitmap != null) {
                        switch (line.getAlign()) {
                            case "LEFT"://左对齐
                            default:
                                contentList.add(PrintFormatter.getLeftAlignImage(bitmap));
                                break;
                            case "CENTER"://居中对齐
                                contentList.add(PrintFormatter.getCenterImage(bitmap));
                                break;
                            case "RIGHT"://右对齐
                                contentList.add(PrintFormatter.getRightAlignImage(bitmap));
                                break;
                        }
                    }
                }
                break;
            case "BARCODE"://条形码(对齐)
                if (!TextUtils.isEmpty(line.getBarcodeType())) {
                    // A height of 0 means unset and falls back to the barcode default; the type
                    // and HRI position strings are converted to printer constants before
                    // formatting.
                    int height = line.getBarcodeHeight() != 0 ? line.getBarcodeHeight() : SlipTemplateConst.BARCODE_HEIGHT_DEFAULT;
                    int barcodeType = SlipTemplateConst.convertBarcodeType(line.getBarcodeType());
                    int barcodeHri = SlipTemplateConst.convertBarcodeHriPosition(line.getBarcodeHriPosition());
                    switch (line.getAlign()) {
                        case "LEFT"://左对齐
                        default:
                            contentList.add(PrintFormatter.getLeftAlignBarcode(height, line.getValue(), barcodeType, barcodeHri));
                            break;
                        case "CENTER"://居中对齐
                            contentList.add(PrintFormatter.getCenterBarcode(height, line.getValue(), barcodeType, barcodeHri));
                            break;
                        case "RIGHT"://右对齐
                            contentList.add(PrintFormatter.getRightAlignBarcode(height, line.getValue(), barcodeType, barcodeHri));
                            break;
                    }
                }
                else
                {
                    //未配置条形码类型
                    LogUtil.e(TAG, "未指定条码类型");
                }
                break;
            case "QR_CODE"://二维码(对齐)
                // QR codes reuse the barcodeHeight field as their size, with 0 selecting the
                // QR-specific default; unlike barcodes they need no type.
                int height = line.getBarcodeHeight() != 0 ? line.getBarcodeHeight() : SlipTemplateConst.QR_CODE_HEIGHT_DEFAULT;
                switch (line.getAlign()) {
                    case "LEFT"://左对齐
                    default:
                        contentList.add(PrintFormatter.getLeftAlignQRCode(height, line.getValue()));
                        break;
                    case "CENTER"://居中对齐
                        contentList.add(PrintFormatter.getCenterQRCode(height, line.getValue()));
                        break;
                    case "RIGHT"://右对齐
                        contentList.add(PrintFormatter.getRightAlignQRCode(height, line.getValue()));
                        break;
                }
                break;
        }
    }

    /**
     * 根据生成的数据填充模板
     *
     * @return 填充的模板
     */
    private List<SlipTemplate> render() {
        final String TAG = CLASS_TAG + "-render";

        // A missing template or data map yields null; an empty decoded list or an empty map also
        // yields null below.
        if (getTemplate() == null || getDataMap() == null) {
            return null;
        }
        // TypeToken keeps the generic element type, so the decoder receives the full
        // List<SlipTemplate> type rather than a raw List.
        Type listObjectType = new TypeToken<List<SlipTemplate>>(){}.getType();

        List<SlipTemplate> templates = (List<SlipTemplate>) JsonUtil.decode(getTemplate(), listObjectType);
        if (templates == null || templates.isEmpty()) {
            return null;
        }
        Map<String, Object> dataMap = getDataMap();
        if (dataMap == null || dataMap.isEmpty()) {
            return null;
        }
        for (SlipTemplate template : templates) {

            //首先process外层的存在性渲染
            if (template.isEnabled() && !TextUtils.isEmpty(template.getBelongs())) {
                LogUtil.d(TAG, "[belongs] " + template.getBelongs() + " = " + dataMap.get(template.getBelongs()));
                // A belongs key disables the row unless the data map holds true under it; an
                // absent key also disables it, and a non-Boolean value fails the cast with
                // ClassCastException.
                if (dataMap.get(template.getBelongs()) == null || !(boolean)dataMap.get(template.getBelongs())) {
                    template.setEnabled(false);
                }
            }
            //再process可能是子内容的条件渲染
            if (template.isEnabled() && !TextUtils.isEmpty(template.getCondition())) {
                LogUtil.d(TAG, "[condition] " + template.getCondition() + " = " + dataMap.get(template.getCondition()));
                // The condition is checked only if the row survived the belongs check, and it uses
                // the same rule, so a row prints only when every key that is set maps to true.
                if (dataMap.get(template.getCondition()) == null || !(boolean)dataMap.get(template.getCondition())) {
                    template.setEnabled(false);
                }
            }

            //提前检测一下Value为不为空
            if (template.getValue() == null) {
                // Rows without a value, such as dividers, skip substitution; rows disabled above
                // are still substituted here and are dropped later by addContent.
                continue;
            }

            //数据格式化填充
            String format = template.getFormat();
            String value = template.getValue();
            if (!TextUtils.isEmpty(format)) {
                // The value is a comma-separated list of $keys that supply the format arguments in
                // order, and tokens without $ are dropped: format "%s x %s" with value "$name,
                // $qty" and data {name: Tea, qty: 2} gives "Tea x 2", while a missing key
                // contributes an empty string.
                String[] propertyArray = value.split(",");
                List<String> argList = new ArrayList<>();
                for (String property : propertyArray) {
                    property = property.trim();
                    if (property.startsWith(PLACE_HOLDER)) {
                        Object data = dataMap.get(property.substring(1));
                        argList.add(data != null ? data.toString() : "");
                    }
                }
                // Formatting uses the device's default locale, and a pattern that needs more
                // arguments than were collected makes String.format throw.
                template.setValue(String.format(Locale.getDefault(), format, argList.toArray()));
            } else {//无需格式化
                // Without a format, "$total" is replaced by the stored value but left literally as
                // "$total" if the key is absent; a leading backslash before $ is stripped, so \$5
                // prints as $5; any other text is kept.
                if (value.startsWith(PLACE_HOLDER)) {
                    Object data = dataMap.get(value.substring(1));
                    if (data != null) {
                        template.setValue(data.toString());
                    }
                } else if (value.startsWith("\\" + PLACE_HOLDER)) {
                    template.setValue(value.substring(1));
                }
            }
            LogUtil.d(TAG, "[format + value] " + format + " + " + value + " = " + template.getValue());
        }
        // Returns the freshly decoded rows, with their values and enabled flags already rewritten.
        return templates;
    }
}

/*
 * Carries a flat, serialization-friendly description of one print item and builds the matching
 * content object when asked. The type string decides which fields matter: text uses offset,
 * fontType, fontScale and content; qrcode uses offset, height and content; feedline uses only
 * lineNumber.
 */
package com.sankuai.zcm.posprinter.content;

/**
 * ProjectName:  projectname <br>
 * Package:      com.sankuai.zcm.posprinter.content <br>
 * ClassName:    PrinterContentWrapper <br>
 * Description:  统一的打印内容，用于序列化，参数同对应的打印内容 <br>
 * <P>
 */
public class PrinterContentWrapper implements IPrinterContent {

    public final static String TYPE_TEXT = "text";

    public final static String TYPE_QRCODE = "qrcode";

    public final static String TYPE_FEED_LINE = "feedline";

    /**
     * 内容类型，text/qrcode/feedline
     */
    public String type = "text";

    public int offset = 0;

    /**
     * 文本内容/二维码存放内容
     */
    public String content;

    /**
     * text专用项目开始
     */
    public int fontType = 2;

    /**
     * The default 1 equals FontScale.FONT_SCALE_WIDTH_HEIGHT_1X1, and the fontType default of 2
     * equals FontType.FONT_TYPE_2, so a text item with no settings uses font 2 at its original
     * size.
     */
    public int fontScale = 1;

    /**
     * 二维码的高度
     */
    public int height = 280;

    /**
     * 换行的行数
     */
    public int lineNumber = 0;

    /**
     * 转换为对应的打印内容
     *
     * @return 对应的打印内容
     */
    public IPrinterContent toPrinterContent() {
        IPrinterContent content;
        // A switch on a String throws NullPointerException if type is null, while an unknown type
        // string returns null, so callers must check the result.
        switch (type) {
            case TYPE_TEXT:
                content = new PrinterText(offset, fontType, fontScale, this.content);
                break;
            case TYPE_QRCODE:
                content = new PrinterQrCode(offset, height, this.content);
                break;
            case TYPE_FEED_LINE:
                content = new PrinterFeedLine(lineNumber);
                break;
            default:
                content = null;
        }
        return content;
    }
}

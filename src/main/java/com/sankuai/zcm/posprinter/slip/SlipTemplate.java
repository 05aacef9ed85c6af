/*
 * Holds one row of a print template as decoded from JSON, and carries its state through rendering.
 * Field initializers supply defaults: TEXT type, LEFT alignment, font type 2, scale 1, barcode
 * height 0 and HRI position NONE. AbstractSlip.render rewrites value and enabled in place, and
 * addContent then reads the remaining fields to choose how the row prints.
 */
package com.sankuai.zcm.posprinter.slip;

/**
 * ESC模板定义,每行对应一个模板元素
 */
public class SlipTemplate {

    //打印数据格式化模板
    private String format;

    //打印数据
    private String value;
    //打印类型
    private String type = "TEXT";
    //对齐方式
    private String align = "LEFT";
    //字体类型
    private int fontType = 2;
    //文字大小
    private int fontScale = 1;

    //条形码高度
    private int barcodeHeight = 0;
    //条形码类型
    private String barcodeType;
    //条形码文字位置
    private String barcodeHriPosition = "NONE";

    //元素存在条件
    private String condition;
    //元素所属
    private String belongs;

    /**
     * 只能在客户端处理，不能影响破坏数据环境，服务侧同学不要进行配置
     */
    private boolean enabled = true;

    /**
     * A String.format pattern; when set, the value is read as a comma-separated list of $keys that
     * supply its arguments.
     */
    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    /**
     * Before rendering this is literal text, a $key or a list of $keys; after rendering it is the
     * text, count or image location to print.
     */
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAlign() {
        return align;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public int getFontType() {
        return fontType;
    }

    public void setFontType(int fontType) {
        this.fontType = fontType;
    }

    public int getFontScale() {
        return fontScale;
    }

    public void setFontScale(int fontScale) {
        this.fontScale = fontScale;
    }

    /**
     * 0 means unset and selects a default height; QR_CODE rows read this field as their size.
     */
    public int getBarcodeHeight() {
        return barcodeHeight;
    }

    public void setBarcodeHeight(int barcodeHeight) {
        this.barcodeHeight = barcodeHeight;
    }

    public String getBarcodeType() {
        return barcodeType;
    }

    public void setBarcodeType(String barcodeType) {
        this.barcodeType = barcodeType;
    }

    public String getBarcodeHriPosition() {
        return barcodeHriPosition;
    }

    public void setBarcodeHriPosition(String barcodeHriPosition) {
        this.barcodeHriPosition = barcodeHriPosition;
    }

    /**
     * Names a data-map key whose value must be Boolean true for the row to print; it is evaluated
     * only after belongs passes.
     */
    public String getCondition() {
    	return condition;
    }
    
    public void setCondition(String condition) {
    	this.condition = condition;
    }
    
    /**
     * A data-map key checked before condition; if it is absent or false, the row is disabled.
     */
    public String getBelongs() {
    	return belongs;
    }
    
    public void setBelongs(String belongs) {
    	this.belongs = belongs;
    }
    
    /**
     * True by default; render clears it when belongs or condition fails, and addContent skips rows
     * where it is false.
     */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}

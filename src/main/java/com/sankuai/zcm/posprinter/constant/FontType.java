package com.sankuai.zcm.posprinter.constant;

/**
 * projectName：projectname <br>
 * package：com.sankuai.zcm.posprinter.constant <br>
 * className：FontType <br>
 * description：打印的字体类型 <br>
 * <p>
 */
public class FontType {

    /**
     * 字体1（Ascii码）
     */
    public static final int FONT_TYPE_1 = 1;

    /**
     * 字体2（汉字）
     */
    public static final int FONT_TYPE_2 = 2;
}

package com.sankuai.zcm.posprinter.constant;

/**
 * projectName：projectname <br>
 * package：com.sankuai.zcm.posprinter.constant <br>
 * className：DefaultValue <br>
 * description：默认配置值 <br>
 * <P>
 */
public class DefaultValue {

    /**
     * 打印区域的宽度（点数）
     */
    public static final int PRINT_AREA_WIDTH = 384;

    /**
     * 字体类型1的高度，即ascii字体
     */
    public final static int FONT_TYPE_1_TEXT_SIZE = 16;

    /**
     * 字体类型2的高度，即汉字字体
     */
    public final static int FONT_TYPE_2_TEXT_SIZE = 24;

    /**
     * 行间距的高度
     */
    public final static int LINE_HEIGHT = 33;
}

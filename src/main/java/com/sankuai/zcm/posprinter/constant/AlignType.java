package com.sankuai.zcm.posprinter.constant;

/**
 * projectName：projectname <br>
 * package：com.sankuai.zcm.posprinter.constant <br>
 * className：AlignType <br>
 * description：打印的对齐方式 <br>
 * <P>
 */
public class AlignType {
    /**
     * 左对齐
     */
    public static final int LEFT = 1;
    /**
     * 居中对齐
     */
    public static final int CENTER = 2;
    /**
     * 右对齐
     */
    public static final int RIGHT = 3;
}

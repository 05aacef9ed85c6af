package com.sankuai.zcm.posprinter.previewer;

import android.content.Context;
import android.graphics.Canvas;

/**
 * @description: 预览类接口
 */
public interface IPreviewer {

    /**
     * 获取绘制内容的高度（像素）
     */
    int getHeight();

    /**
     * 绘制内容到画布
     *
     * @param canvas     画布
     * @param lineOffset 向下偏移的高度（像素）
     */
    void output(Context context, Canvas canvas, int lineOffset);

}

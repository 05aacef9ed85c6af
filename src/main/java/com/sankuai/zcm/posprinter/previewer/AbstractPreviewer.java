/*
 * Base for previewers, giving them a shared log tag constant.
 */
package com.sankuai.zcm.posprinter.previewer;

/**
 * @description: 预览类抽象类
 */
public abstract class AbstractPreviewer implements IPreviewer {
    protected static final String TAG = "PREVIEW_TAG";
}

/*
 * Mutable holder for a TV display's settings, including orientation, template, recommendation
 * data, font sizes and a shop URL.
 */
package com.dianping.horai.provider;

import com.dianping.horai.base.mapimodel.QueueShopRecommandInfo;
import com.dianping.horai.base.model.TVTemplateInfo;

public class TVConfig {

    public int orientation;
    public boolean isTVCall;
    public QueueShopRecommandInfo recommend;
    public TVTemplateInfo templateInfo;
    public int tipFontSize;
    public int tableFontSize;
    public String shopUrl;
}

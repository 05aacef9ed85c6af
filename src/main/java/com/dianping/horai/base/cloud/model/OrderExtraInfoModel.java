/*
 * Serializable holder of extra order data: a label type, a location string and a list of warning
 * label texts.
 */
package com.dianping.horai.base.cloud.model;

import java.io.Serializable;
import java.util.List;

public class OrderExtraInfoModel implements Serializable {
    //当前需要标识的类型
    public int labelType;
    public String locationInfo;
    //警告信息
    public List<String> labels;
}

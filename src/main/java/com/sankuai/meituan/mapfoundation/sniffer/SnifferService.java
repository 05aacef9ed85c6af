package com.sankuai.meituan.mapfoundation.sniffer;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * 地图Log采集系统
 */
@Deprecated
public class SnifferService {

    /**
     * 全局初始化
     */
    public static void init(@NonNull final Context context, @NonNull final ISnifferCallback callback) {

    }

    /**
     * 采集地图关键链路
     */
    public static void common(@NonNull final String type, @NonNull SnifferServiceModel model) {

    }

    /**
     * 采集地图三级打印
     */
    public static void smell(@NonNull final String type, @NonNull SnifferServiceModel model) {

    }
}

/*
 * Holds reporting settings: a report delay, per-page categories, a switch between merged and
 * one-by-one uploads, and two string lists. Category groups a category name, a path and its types.
 */
package com.meituan.android.common.kitefly;

import java.util.List;

/**
 * 配置类
 */
public class ConfigBean {
    /**
     * 多长时间开始进行数据上报
     */
    int delay;
    /**
     * page页上报属性配置
     */
    List<Category> category_list;

    /**
     * 日志合并上传开关。true：使用合并上报；false：使用逐条上报
     */
    boolean merge_log;

    /**
     * host_level_4 分类列表
     */
    List<String> host_level_4_category_list;

    /**
     * 黑名单列表
     */
    List<String> black_list;

    static class Category {
        public String category;
        public String path;
        public List<String> type;
    }
}

package com.sankuai.meituan.ipredownload;

import java.util.List;

/** One entry of a pre-download list: its channel, whether it holds DDD bundles, and their names. */
public class ResEntity {
    public String channel;
    public boolean isDDD;
    public List<String> bundleNameList;
}

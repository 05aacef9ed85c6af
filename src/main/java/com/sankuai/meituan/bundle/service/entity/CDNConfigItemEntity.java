/*
 * Gson model pairing a name with its cdn string.
 */
package com.sankuai.meituan.bundle.service.entity;

import com.google.gson.annotations.Expose;

public class CDNConfigItemEntity {
    @Expose
    public String name;
    @Expose
    public String cdn;
}

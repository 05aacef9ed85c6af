/*
 * Gson model holding the h5 and mrn lists of name-to-CDN entries.
 */
package com.sankuai.meituan.bundle.service.entity;

import com.google.gson.annotations.Expose;

import java.util.List;

public class CDNConfigEntity {
    @Expose
    public List<CDNConfigItemEntity> h5;
    @Expose
    public List<CDNConfigItemEntity> mrn;
}

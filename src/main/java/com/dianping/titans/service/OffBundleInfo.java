package com.dianping.titans.service;

/**
 * The offline bundle a scope holds now: its group, hash and size.
 */
public final class OffBundleInfo {
    public final String scope;
    public final String group;
    public final String hash;
    public final long size;

    public OffBundleInfo(String scope, String group, String hash, long size) {
        this.scope = scope;
        this.group = group;
        this.hash = hash;
        this.size = size;
    }
}

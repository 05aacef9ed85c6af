package com.sankuai.meituan.mapfoundation.babel;

/** The host's reporter of foundation events, set through MapFoundation.setIFoundationReport. */
public interface IFoundationReport {
}

package com.meituan.epassport.base.mcsupport;

/**
 * Receiver of the WeChat account information a host asked for.
 */
public interface WxInfoCallback {
}

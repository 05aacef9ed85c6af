package com.meituan.diancan.nbconnect.core.type;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 连接状态
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ConnectStatus {
}

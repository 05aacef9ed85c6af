package com.meituan.diancan.nbconnect.core.type;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 错误类型
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ErrorType {
}

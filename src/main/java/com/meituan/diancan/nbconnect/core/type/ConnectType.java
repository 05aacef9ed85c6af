/*
 * Source-only annotation for connect-type values; it declares no members.
 */
package com.meituan.diancan.nbconnect.core.type;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ConnectType {
}

/*
 * Minimal Gson-mapped push payload holding only a numeric code. @Keep keeps it intact through
 * shrinking.
 */
package com.dianping.horai.base.service.push;

import androidx.annotation.Keep;

@Keep
public class CloudPushModel {
  public int code;
}

/*
 * Gson-mapped response envelope that wraps a typed data payload with a status code and message.
 * @Keep stops shrinking from renaming or removing the fields, so they keep matching the JSON keys.
 */
package com.dianping.horai.base.net.model;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

@Keep
public class BaseResModel<T> {

  public boolean success;
  public int code;
  @Nullable public String msg;
  @Nullable public T data;
}

/*
 * Two-outcome callback contract: either success with possibly null data, or failure with a code
 * and a possibly null message.
 */
package com.dianping.horai.base.net;

import androidx.annotation.Nullable;

public interface Result<T> {

  void onSuccess(@Nullable T data);

  void onError(int code, @Nullable String errorMsg);
}

/*
 * Receives a cloud push as a raw response string that is never null, and leaves all parsing to the
 * implementer.
 */
package com.dianping.horai.base.service.push;

import androidx.annotation.NonNull;

public interface OnCloudPushListener {
  void onReceive(@NonNull String rsp);
}

/*
 * Gson-mapped order-status push with a numeric code, a type string and the order detail. Its
 * predicates compare type against the PushConstant values, so callers can decide how the pushed
 * order affects a list.
 */
package com.dianping.horai.base.service.push;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.dianping.horai.base.cloud.model.QueueOrderDetailModel;

@Keep
public class OrderStatusChangePushModel {

  public int code;
  public String type;
  public QueueOrderDetailModel data;

  /**
   * TextUtils.equals accepts null, so a push with no type answers false to every predicate.
   */
  public boolean isCall() {
    return TextUtils.equals(type, PushConstant.CALL);
  }

  /**
   * Both revoke kinds, revokeMeal and revokePass, count as a revoke.
   */
  public boolean isRevoke() {
    return TextUtils.equals(type, PushConstant.REVOKE_MEAL)
        || TextUtils.equals(type, PushConstant.REVOKE_PASS);
  }

  public boolean isPass() {
    return TextUtils.equals(type, PushConstant.PASS);
  }

  public boolean isMeal() {
    return TextUtils.equals(type, PushConstant.MEAL);
  }

  /**
   * True for revoke, pass and meal pushes. Call and create pushes give false.
   */
  public boolean isRemoveInList() {
    return isRevoke() || isPass() || isMeal();
  }

  public boolean isCreate() {
    return TextUtils.equals(type, PushConstant.CREATE);
  }
}

/*
 * Type strings that order-status pushes carry and that OrderStatusChangePushModel compares
 * against, plus one numeric code named for order-status pushes.
 */
package com.dianping.horai.base.service.push;

public class PushConstant {

  public static final String CALL = "call";
  public static final String CREATE = "create";
  public static final String MEAL = "meal";
  public static final String REVOKE_MEAL = "revokeMeal";
  public static final String REVOKE_PASS = "revokePass";
  public static final String PASS = "pass";
  public static final String CANCEL = "cancel";
  public static final int ORDER_STATUS_CODE = 1001;
}

/*
 * Declares the queue-order status values 1 to 9 as ints, grouped under an IntDef annotation so
 * lint can check that annotated ints hold one of them.
 */
package com.dianping.horai.base.utils;

import androidx.annotation.IntDef;

import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.Retention;

public class QOrderConstant {

  /**
   * SOURCE retention means the annotation is used only for lint checks and is gone after
   * compilation.
   */
  @Retention(AnnotationRetention.SOURCE)
  @IntDef({
      OrderStatus.IN_TAKE_NUM,
      OrderStatus.TAKE_NUM_FAILURE,
      OrderStatus.IN_QUEUE,
      OrderStatus.IN_CALL,
      OrderStatus.REPAST,
      OrderStatus.SKIP_NUM,
      OrderStatus.IN_CANCEL,
      OrderStatus.CANCEL,
      OrderStatus.FAILURE,
  })
  public @interface OrderStatus {

    int IN_TAKE_NUM = 1;
    int TAKE_NUM_FAILURE = 2;
    int IN_QUEUE = 3;
    int IN_CALL = 4;
    int REPAST = 5;
    int SKIP_NUM = 6;
    int IN_CANCEL = 7;
    int CANCEL = 8;
    int FAILURE = 9;
  }
}

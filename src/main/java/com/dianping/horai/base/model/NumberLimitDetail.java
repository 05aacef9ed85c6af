package com.dianping.horai.base.model;

/**
 * One entry of the online-queue number limits held by {@link OnlineQueueOrderConfig}
 * (the plain-model side of mapimodel.NumberLimitDetailDTO).
 */
public class NumberLimitDetail {
}

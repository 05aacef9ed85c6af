/*
 * Empty class with no fields or methods; an instance carries nothing but its type.
 */
package com.dianping.horai.base.model;

public class EventMakeZeroRetry {
}

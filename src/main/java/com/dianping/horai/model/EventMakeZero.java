/*
 * Has no fields or methods, so an instance carries nothing beyond its own type.
 */
package com.dianping.horai.model;

public class EventMakeZero {
}

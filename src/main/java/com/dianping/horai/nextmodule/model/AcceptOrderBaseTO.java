/*
 * Innermost part of an accept-order reply, carrying the order id as text.
 */
package com.dianping.horai.nextmodule.model;

public class AcceptOrderBaseTO {
    public String orderId;
}

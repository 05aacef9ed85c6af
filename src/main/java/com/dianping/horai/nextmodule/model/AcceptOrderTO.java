/*
 * Accepted order details, holding the base part with its order id.
 */
package com.dianping.horai.nextmodule.model;

public class AcceptOrderTO {
    public AcceptOrderBaseTO base;
}

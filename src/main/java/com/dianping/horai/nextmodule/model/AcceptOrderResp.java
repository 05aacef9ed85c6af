/*
 * Reply to accepting an order, wrapping the accepted order details.
 */
package com.dianping.horai.nextmodule.model;

import java.io.Serializable;

public class AcceptOrderResp implements Serializable {

    public AcceptOrderTO order;

}

/*
 * Empty reply to an order rejection; it carries no fields.
 */
package com.dianping.horai.nextmodule.model;

public class RejectOrderResp  {
}

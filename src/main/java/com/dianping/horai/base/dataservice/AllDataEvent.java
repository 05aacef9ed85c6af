/*
 * An empty marker class with no fields, so only its type carries meaning.
 */
package com.dianping.horai.base.dataservice;

public class AllDataEvent {
}

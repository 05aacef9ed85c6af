/*
 * Empty marker event that QueueDataService.resetQueue posts after writing every entry as
 * unavailable.
 */
package com.dianping.horai.dataservice;

public class QueueDataEvent {
}

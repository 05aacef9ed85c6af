package com.dianping.imagemanager.base;

/** The monitor the image library reports to, supplied by the host. */
public interface IMMonitorService {
}

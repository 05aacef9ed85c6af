package com.dianping.imagemanager.base;

/** The code log the image library writes to, supplied by the host. */
public interface IMCodeLog {
}

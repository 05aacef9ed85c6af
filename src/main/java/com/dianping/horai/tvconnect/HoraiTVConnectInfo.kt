/*
 * Declares HoraiTVConnectInfo, a class with no constructor parameters or members.
 */
package com.dianping.horai.tvconnect

class HoraiTVConnectInfo

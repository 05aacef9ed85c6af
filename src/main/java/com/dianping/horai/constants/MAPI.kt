package com.dianping.horai.constants

/** The MApi addresses, kept once in com.dianping.horai.base.constants. */
typealias MAPI = com.dianping.horai.base.constants.MAPI

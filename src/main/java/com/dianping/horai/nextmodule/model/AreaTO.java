package com.dianping.horai.nextmodule.model;

/**
 * A dining area of the master POS, as listed with its tables in AreaTables.
 */
public class AreaTO {
}

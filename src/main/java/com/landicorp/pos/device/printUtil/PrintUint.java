/*
 * Contract for queued print units, where getType's TEXT or FEED tells which getters matter.
 */
package com.landicorp.pos.device.printUtil;

public interface PrintUint
{
    public static final int TEXT=0;
    public static final int FEED=1;
    public  String getText();
    public PrintFormat getFormat();
    public int getFeed();
    public int getType();
}

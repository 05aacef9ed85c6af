/*
 * Print unit that stands for a paper feed of some lines and carries no text.
 */
package com.landicorp.pos.device.printUtil;

class FeedUint implements PrintUint
{
    private int line=0;
    public FeedUint(int line)
    {
        // Zero or negative counts become 1, so feed(0) still feeds one line.
        this.line=line>0?line:1;
    }
    public int getFeed()
    {
        return line;
    }
    public PrintFormat getFormat()
    {
        return PrintFormat.SCALE_NLL;
    }
    public  String getText()
    {
        return "";
    }
    public int getType()
    {
        return PrintUint.FEED;
    }


}

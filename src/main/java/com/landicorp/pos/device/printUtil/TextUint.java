/*
 * Print unit holding one text string and the scale it should print at, tagged TEXT.
 */
package com.landicorp.pos.device.printUtil;

class TextUint implements PrintUint
{
    private String text;
    private PrintFormat format;

    public TextUint(String text)
    {
        // Without a format, the text prints at 1x1 scale.
        this(text,PrintFormat.SCALE_1X1);
    }
    public TextUint(String text,PrintFormat format)
    {
        this.text=text;
        this.format=format;
    }

    public String getText() {
        return text;
    }

    public PrintFormat getFormat()
    {
        return format;
    }

    /**
     * Text units feed nothing, so the count is 0.
     */
    public int getFeed() {
        return 0;
    }

    public int getType()
    {
        return PrintUint.TEXT;
    }
}

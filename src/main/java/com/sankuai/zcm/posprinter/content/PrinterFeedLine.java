package com.sankuai.zcm.posprinter.content;

/**
 * ProjectName:  <br>
 * Package:      com.sankuai.zcm.posprinter.content <br>
 * ClassName:    PrinterFeedLine <br>
 * Description:  换行内容（空行打印） <br>
 * <P>
 */
public class PrinterFeedLine implements IPrinterContent {

    /**
     * Fixed at construction with no range check, so zero or negative counts pass through
     * unchanged.
     */
    private final int lineNumber;

    public PrinterFeedLine(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    public int getLineNumber() {
        return lineNumber;
    }
}

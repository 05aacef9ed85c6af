// Stand-in for the WangPOS (weipass) SDK's cn.weipass.pos.sdk.LatticePrinter (the built-in dot-matrix printer).
package cn.weipass.pos.sdk;

public interface LatticePrinter extends IPrint {
    enum FontFamily {
        SONG
    }

    enum FontSize {
        SMALL, MEDIUM, LARGE, EXTRALARGE
    }

    enum FontStyle {
        NORMAL, BOLD
    }

    void setLineSpacing(float spacing);

    void printText(String text, FontFamily fontFamily, FontSize fontSize, FontStyle fontStyle);

    void printImage(byte[] image, Gravity gravity);

    void feed(int lines);

    void cutting();

    void submitPrint();
}

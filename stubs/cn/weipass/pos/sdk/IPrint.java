// Stand-in for the WangPOS (weipass) SDK's cn.weipass.pos.sdk.IPrint (print events and image placement).
package cn.weipass.pos.sdk;

public interface IPrint {
    enum Gravity {
        LEFT, CENTER, RIGHT
    }

    interface OnEventListener {
        void onEvent(int what, String info);
    }

    void setOnEventListener(OnEventListener listener);
}

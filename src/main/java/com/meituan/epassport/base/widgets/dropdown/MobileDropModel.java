package com.meituan.epassport.base.widgets.dropdown;

/**
 * A country calling code in the drop-down: the list text ("+86 China"), the short text shown once
 * chosen ("+86") and the code itself (86).
 */
public class MobileDropModel implements DropModelInterface {

    private final String showName;
    private final String nickName;
    private final int value;

    public MobileDropModel(String showName, String nickName, int value) {
        this.showName = showName;
        this.nickName = nickName;
        this.value = value;
    }

    @Override
    public String getShowName() {
        return showName;
    }

    public String getNickName() {
        return nickName;
    }

    public int getValue() {
        return value;
    }
}

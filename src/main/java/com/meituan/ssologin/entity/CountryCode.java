package com.meituan.ssologin.entity;

/**
 * A row of the country-code list: English and Chinese names, dialling code without "+", and the
 * upper-case first pinyin letter used as the list index.
 */
public class CountryCode {
    private final String en;
    private final String zh;
    private final String code;
    private final String pyFirst;

    public CountryCode(String en, String zh, String code, String pyFirst) {
        this.en = en;
        this.zh = zh;
        this.code = code;
        this.pyFirst = pyFirst;
    }

    public String getZh() {
        return zh;
    }

    public String getCode() {
        return code;
    }

    public String getPyFirst() {
        return pyFirst;
    }
}

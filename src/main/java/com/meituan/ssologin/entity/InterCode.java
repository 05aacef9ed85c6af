/*
 * Fixed list of accepted regions, each with an English name, a Chinese name and a dialling code.
 * The constants are built once by the enum, and the getters only read them.
 */
package com.meituan.ssologin.entity;

/**
 * Countries and regions whose phone numbers the login accepts, with their dialling codes.
 */
public enum InterCode {
    CHINA("China", "中国", "86"),
    HONG_KONG("Hong Kong", "中国香港", "852"),
    MACAO("Macao", "中国澳门", "853"),
    TAIWAN("Taiwan", "中国台湾", "886"),
    SINGAPORE("Singapore", "新加坡", "65"),
    MALAYSIA("Malaysia", "马来西亚", "60"),
    THAILAND("Thailand", "泰国", "66"),
    JAPAN("Japan", "日本", "81"),
    KOREA("Korea", "韩国", "82"),
    /**
     * UNITED_STATES and CANADA share code "1", so a dialling code alone does not single out one
     * constant.
     */
    UNITED_STATES("United States", "美国", "1"),
    CANADA("Canada", "加拿大", "1"),
    UNITED_KINGDOM("United Kingdom", "英国", "44"),
    GERMANY("Germany", "德国", "49"),
    FRANCE("France", "法国", "33"),
    AUSTRALIA("Australia", "澳大利亚", "61");

    private final String en_name;
    private final String ch_name;
    /**
     * Digits only, with no leading "+".
     */
    private final String code;

    InterCode(String enName, String chName, String code) {
        this.en_name = enName;
        this.ch_name = chName;
        this.code = code;
    }

    public String getEn_name() {
        return en_name;
    }

    public String getCh_name() {
        return ch_name;
    }

    public String getCode() {
        return code;
    }
}

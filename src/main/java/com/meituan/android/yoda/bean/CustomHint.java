package com.meituan.android.yoda.bean;

/** Texts a business gives for a verification page. */
public class CustomHint {
    public String pageTitle;
    public String operationHint;
    public String infoHint;
}

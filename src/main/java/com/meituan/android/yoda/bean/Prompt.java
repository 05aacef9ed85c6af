package com.meituan.android.yoda.bean;

/** The "prompt" part of a verification's page data. */
public class Prompt {
    public String orgId;
    public String appId;
    public CustomHint customHint;
}

package com.sankuai.zcm.posprinter.eventreport;

/**
 * Package:     com.sankuai.zcm.posprinter.eventreport <br>
 * ClassName:   ConstEventId <br>
 * Description: 静态事件id常量 <br>
 * <P>
 */
public class ConstEventId {
    /**
     * 动态处理事件Id
     */
    public static final int ON_SUCCESS = 1;
    /**
     * Event id paired with ON_SUCCESS, used for the failure case.
     */
    public static final int ON_FAILURE = 2;
}

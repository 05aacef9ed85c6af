package com.dianping.horai.base.model;

/*************************************************
 ** 功能描述：等号归零
 **************************************************/
public class EventMakeZero {
}

/*
 * Holds int codes for handler messages; INIT_SUCCESS and UI_CHANGE_SYNTHES_TEXT_SELECTION share
 * the value 2.
 */
package com.dianping.horai.base.utils.baidutts.control;

/**
 * 类描述: handler消息使用的常量
 */
public interface MainHandlerConstant {
    int PRINT = 0;
    int UI_CHANGE_INPUT_TEXT_SELECTION = 1;
    int UI_CHANGE_SYNTHES_TEXT_SELECTION = 2;
    int INIT_SUCCESS = 2;
    int SPEAK_FINISH = 3;
    int SPEAK_FAIL = 4;
}

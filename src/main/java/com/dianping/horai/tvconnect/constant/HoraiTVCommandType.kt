package com.dianping.horai.tvconnect.constant

/**
 * Integer codes run from 1 to 7. No two commands may share a type value.
 */
enum class HoraiTVCommandType(val type: Int) {
    CREATE_NUM(1),//创建取票号
    CANCEL_NUM(2),//取消取票号
    CALL_NUM(3),//call 号
    MEAL(4),//空桌
    PASS_NUM(5),//过号
    REVOKE_MEAL(6),//撤销空桌
    REVOKE_PASS(7),//撤销过号

}

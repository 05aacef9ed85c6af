package com.dianping.horai.tvconnect.log

/**
 * Steps of connecting a cloud TV by pairing code, in the order a user goes through them; the
 * number is the tag sent with each step.
 */
enum class CLOUD_TV_CONNECT_STEP(val step: Int) {
    STEP_CLICK_INSTRUCT(1),
    STEP_CLICK_CONNECT(2),
    STEP_REQUEST_CONNECT(3)
}

/**
 * Outcome recorded with a connect step; the number is the tag sent with it.
 */
enum class CLOUD_TV_CONNECT_STATUS(val status: Int) {
    DEFAULT(0),
    STATUS_CLICK_CONNECT(1),
    STATUS_CONNECT_SUCCESS(2),
    STATUS_CONNECT_FAIL(3)
}

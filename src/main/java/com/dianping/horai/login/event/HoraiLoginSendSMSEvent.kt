/*
 * Holds an immutable interCode and phoneNumber pair that describes a request to send a login SMS.
 */
package com.dianping.horai.login.event

class HoraiLoginSendSMSEvent(
    val interCode: Int,
    val phoneNumber: String

)

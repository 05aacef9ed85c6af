package com.dianping.horai.constants

/** The calling voice package in use changed to the one with this id. */
data class CheckoutCallPackageEvent(
    val id: Long
)

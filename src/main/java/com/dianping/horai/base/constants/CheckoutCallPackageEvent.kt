/*
 * Data class event holding a single Long id; equality compares that id.
 */
package com.dianping.horai.base.constants

data class CheckoutCallPackageEvent(
    val id:Long
)

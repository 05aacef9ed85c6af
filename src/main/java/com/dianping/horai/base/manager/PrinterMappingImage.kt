/*
 * Gson-parsed value in the printer image map: an image URL and its scale.
 */
package com.dianping.horai.base.manager

data class PrinterMappingImage(
	val url: String = "",
	val scale: Float = 0f
)

/*
 * Declares the schema names a screen variant must supply; BigScreenConfig and SmallScreenConfig
 * implement it with constant returns.
 */
package com.dianping.horai.base.manager.config

interface IGlobalConfig {
    fun LoginSchema(): String
    fun QueueClientSchema(): String
    fun QueueSchema(): String
    fun QueueSettingSchema(): String
    fun guideSchema(): String
    fun guideStepSchema(): String
    fun messageListSchema(): String
    fun shopListSchema(): String
    fun statisticsSchema(): String
}

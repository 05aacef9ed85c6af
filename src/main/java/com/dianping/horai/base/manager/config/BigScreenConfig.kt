/*
 * Supplies the fixed schema names for the big-screen variant through IGlobalConfig, with each
 * method returning a constant string so a caller holding the interface gets the right names for
 * this layout.
 */
package com.dianping.horai.base.manager.config

class BigScreenConfig : IGlobalConfig {
    override fun LoginSchema(): String {
        return "login"
    }

    override fun QueueClientSchema(): String {
        return "queueclient"
    }

    /**
     * This is the only value that differs from SmallScreenConfig, which returns "queue"; every
     * other name is identical.
     */
    override fun QueueSchema(): String {
        return "queuehd"
    }

    override fun QueueSettingSchema(): String {
        return "settings"
    }

    override fun guideSchema(): String {
        return "guide"
    }

    override fun guideStepSchema(): String {
        return "guidestep"
    }

    override fun messageListSchema(): String {
        return "messagelist"
    }

    override fun shopListSchema(): String {
        return "shoplist"
    }

    override fun statisticsSchema(): String {
        return "statistics"
    }
}

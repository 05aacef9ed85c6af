/*
 * Supplies the fixed schema names for the small-screen variant through IGlobalConfig, with each
 * method returning a constant string that callers obtain through the interface.
 */
package com.dianping.horai.base.manager.config

class SmallScreenConfig : IGlobalConfig {
    override fun LoginSchema(): String {
        return "login"
    }

    override fun QueueClientSchema(): String {
        return "queueclient"
    }

    /**
     * Differs from BigScreenConfig, which returns "queuehd"; every other name is identical.
     */
    override fun QueueSchema(): String {
        return "queue"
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

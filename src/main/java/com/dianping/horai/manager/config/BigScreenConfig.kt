/*
 * Supplies screen schema names for the big-screen layout through IGlobalConfig. Every value
 * matches SmallScreenConfig except QueueSchema.
 */
package com.dianping.horai.manager.config

import com.dianping.horai.base.manager.config.IGlobalConfig

class BigScreenConfig : IGlobalConfig {
    override fun LoginSchema(): String {
        return "login"
    }

    override fun QueueClientSchema(): String {
        return "queueclient"
    }

    /**
     * The only value that differs from SmallScreenConfig, which returns "queue".
     */
    override fun QueueSchema(): String {
        return "queuehd"
    }

    override fun QueueSettingSchema(): String {
        return "settings"
    }

    override fun shopListSchema(): String {
        return "shoplist"
    }

    override fun statisticsSchema(): String {
        return "statistics"
    }

    override fun messageListSchema(): String {
        return "messagelist"
    }

    override fun guideSchema(): String {
        return "guide"
    }
    override fun guideStepSchema(): String {
        return "guidestep"
    }
}

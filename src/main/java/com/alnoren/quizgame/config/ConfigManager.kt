/*
 * Singleton cache of config beans by id; each bean is built on its first request and reused after
 * that.
 */
package com.alnoren.quizgame.config

import com.alnoren.quizgame.common.AppContext
import com.alnoren.quizgame.config.bean.WifiAdConfigBean
import com.szry.larkwifiassistant.R

/**
 * The app's configurations by id; 1136 is the ad switch.
 */
class ConfigManager private constructor() {

    private val beans = HashMap<Int, Any>()

    /**
     * Only WifiAdConfigBean.CONFIG_ID is known, and its bean is built from a boolean resource. Any
     * other id throws inside getOrPut, so nothing is cached for it.
     */
    fun getConfigBean(configId: Int): Any = beans.getOrPut(configId) {
        when (configId) {
            WifiAdConfigBean.CONFIG_ID ->
                WifiAdConfigBean(AppContext.getContext().resources.getBoolean(R.bool.config_ad_enabled))
            else -> throw IllegalArgumentException("unknown config $configId")
        }
    }

    companion object {
        private val instance = ConfigManager()

        fun getInstance(): ConfigManager = instance
    }
}

/*
 * Holds the ad switch as a flag that code in the same module can rewrite.
 */
package com.alnoren.quizgame.config.bean

class WifiAdConfigBean(internal var adEnabled: Boolean) {

    fun isAdEnabled(): Boolean = adEnabled

    companion object {
        const val CONFIG_ID = 1136
    }
}

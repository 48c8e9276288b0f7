/*
 * Stand-in for the ad SDK's listener of a splash ad's small window.
 */
package com.bytedance.msdk.api.splash

interface TTSplashMinWindowListener {
    fun onMinWindowStart()

    fun onMinWindowPlayFinish()
}

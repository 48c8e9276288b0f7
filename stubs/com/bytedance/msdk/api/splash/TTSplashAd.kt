/*
 * Plain stand-in for the ad SDK's splash ad (the ad network is not rebuilt): it shows nothing and
 * reports its small window started at once and its play finished a few seconds later.
 */
package com.bytedance.msdk.api.splash

import android.os.Handler
import android.os.Looper

class TTSplashAd {

    fun setMinWindowListener(listener: TTSplashMinWindowListener) {
        // Fires both callbacks itself on a fixed timer, whereas the SDK fires them as its window
        // plays.
        listener.onMinWindowStart()
        Handler(Looper.getMainLooper()).postDelayed({ listener.onMinWindowPlayFinish() }, PLAY_MILLIS)
    }

    companion object {
        const val PLAY_MILLIS = 5000L
    }
}

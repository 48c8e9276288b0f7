/*
 * At process start, the application is stored in AppContext for the utilities that read it. Then
 * the wake-up components are enabled and Wi-Fi broadcast listening starts.
 */
package com.alnoren.quizgame

import android.app.Application
import com.alnoren.quizgame.common.AppContext
import com.alnoren.quizgame.function.wifi.WifiStateManager

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        AppContext.context = this
        WakeUpComponentManager.initPush(this)
        WakeUpComponentManager.setWakeUpComponentsEnabled(true)
        WifiStateManager.startListening(this)
    }
}

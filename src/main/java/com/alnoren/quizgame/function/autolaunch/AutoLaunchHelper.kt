/*
 * Handles a wake-up launch. The entrance is recorded before the event is posted, so subscribers to
 * ShowSplashDialogEvent already find lastEntrance set to "5".
 */
package com.alnoren.quizgame.function.autolaunch

import com.alnoren.quizgame.entrance.record.EntranceRecorder
import com.alnoren.quizgame.event.ShowSplashDialogEvent
import org.greenrobot.eventbus.EventBus

object AutoLaunchHelper {

    /**
     * The app was launched by a wake-up (entrance 5): recorded, and the splash is shown.
     */
    fun handleAutoLaunch() {
        EntranceRecorder.record("5")
        EventBus.getDefault().post(ShowSplashDialogEvent())
    }
}

/*
 * Checks the push wake-up setup. App start must initialise JPushInterface with debug off and
 * enable the five wake-up activities plus DActivity, which WakeUpComponentManager switches off and
 * on together. Each wake-up activity must start MainActivity as entrance 5 and finish.
 */
package com.alnoren.quizgame

import android.content.ComponentName
import android.content.pm.PackageManager
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.service.DActivity
import com.alnoren.quizgame.push.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WakeUpTest : RobolectricHost() {

    private val wakeUps = listOf(WakeUpFirstActivity::class.java, WakeUpSecondActivity::class.java,
        WakeUpThirdActivity::class.java, WakeUpFourthActivity::class.java, WakeUpFifthActivity::class.java)

    /**
     * distinct() folds the six settings, so a single-element list means all six share that one
     * state.
     */
    private fun states() = (wakeUps + DActivity::class.java).map {
        app.packageManager.getComponentEnabledSetting(ComponentName(app, it))
    }.distinct()

    @Test
    fun appStartInitialisesPushAndEnablesTheSixComponentsWhichTurnOffAndOn() {
        assertTrue(JPushInterface.initialized && !JPushInterface.debugMode)
        assertEquals(listOf(PackageManager.COMPONENT_ENABLED_STATE_ENABLED), states())
        WakeUpComponentManager.setWakeUpComponentsEnabled(false)
        assertEquals(listOf(PackageManager.COMPONENT_ENABLED_STATE_DISABLED), states())
        WakeUpComponentManager.setWakeUpComponentsEnabled(true)
        assertEquals(listOf(PackageManager.COMPONENT_ENABLED_STATE_ENABLED), states())
    }

    @Test
    fun eachWakeUpActivityOpensMainAsEntranceFive() {
        wakeUps.forEach {
            val activity = launch(it)
            val next = shadowOf(activity).nextStartedActivity
            assertEquals(MainActivity::class.java.name, next.component?.className)
            // 1 is only the fallback for a missing extra; the extra must be present and hold 5.
            assertEquals(5, next.getIntExtra("key_from_entrance", 1))
            assertTrue(activity.isFinishing)
        }
    }
}

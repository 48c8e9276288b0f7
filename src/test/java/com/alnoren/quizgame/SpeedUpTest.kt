/*
 * Opens the speed-up screen from MainActivity and steps time forward. Every 2 s a step must turn
 * Done and a new Running step appear, and after three steps a result between 15 and 39 must show.
 * Closing must return to the main destination and stay there.
 */
package com.alnoren.quizgame

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.szry.larkwifiassistant.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SpeedUpTest : RobolectricHost() {

    @Test
    fun addsAStepEveryTwoSecondsThenShowsTheResult() {
        val activity = launchMain("speed_up")
        idle(300)
        assertEquals("Home-WiFi", text(activity, R.id.tv_wifi_name))
        val steps = activity.findViewById<RecyclerView>(R.id.rv_speed_up_process)
        assertEquals(listOf("Running"), rows(steps, R.id.tv_step_state))
        idle(2000)
        assertEquals(listOf("Done", "Running"), rows(steps, R.id.tv_step_state))
        idle(2000)
        assertEquals(listOf("Done", "Done", "Running"), rows(steps, R.id.tv_step_state))
        idle(2000)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.cl_result_container).visibility)
        assertTrue(text(activity, R.id.tv_speed_result).toInt() in 15..39)
    }

    @Test
    fun closeLeavesTheScreenAndItsTicksStop() {
        val activity = launchMain("speed_up")
        idle(100)
        click(activity, R.id.iv_close)
        // The 8 s after close give any pending step ticks time to fire; the destination must still
        // be main afterwards.
        idle(8000)
        assertEquals(R.id.main, destination(activity))
    }
}

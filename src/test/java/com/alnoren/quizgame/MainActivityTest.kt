/*
 * Checks how MainActivity picks its screen: the start destination, a function named at launch or
 * in a later intent, restoring after recreation, and the home key closing an activity opened with
 * entrance 5. Intents carry key_from_entrance and key_to_function. Each step idles the main looper
 * so navigation can settle before the destination is read.
 */
package com.alnoren.quizgame

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import com.alnoren.quizgame.entrance.record.EntranceRecorder
import com.alnoren.quizgame.function.user.UserViewModel
import com.alnoren.quizgame.function.wifi.main.WifiFragment
import com.szry.larkwifiassistant.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : RobolectricHost() {

    /**
     * Sends the intent to the most recently launched activity, then gives navigation 100 ms.
     */
    private fun newIntent(entrance: Int, function: String?) {
        controllers.last().newIntent(Intent().putExtra("key_from_entrance", entrance).putExtra("key_to_function", function))
        idle(100)
    }

    @Test
    fun launchShowsTheMainWifiScreenOnWhite() {
        val activity = launchMain()
        assertEquals(R.id.main, destination(activity))
        // The window background itself is white, not just the screen's views.
        assertEquals(Color.WHITE, (activity.window.decorView.background as ColorDrawable).color)
    }

    @Test
    fun deepLinkAtLaunchOpensTheFunctionOnce() {
        // The function named at launch opens over the main screen; going back returns to main and
        // does not open it again.
        val activity = launchMain("speed_up")
        idle(100)
        assertEquals(R.id.speed_up, destination(activity))
        activity.onBackPressed()
        idle(100)
        assertEquals(R.id.main, destination(activity))
    }

    @Test
    fun newIntentOpensTheFunctionByEntrance() {
        val activity = launchMain()
        val users = AppViewModelProvider.getProvider().get(UserViewModel::class.java)
        // Logs out through the main WifiFragment, found as the first child of the first fragment,
        // before the intents below.
        users.logoutDirectly(activity.supportFragmentManager.fragments.first().childFragmentManager.fragments.first() as WifiFragment)
        // Entrance 3 leaves the app on main, while entrance 2 opens the function.
        newIntent(3, "speed_test")
        assertEquals(R.id.main, destination(activity))
        newIntent(2, "speed_test")
        assertEquals(R.id.speed_test, destination(activity))
        // Not on main: the function waits while the stack pops back to main, which opens it.
        newIntent(2, "speed_up")
        assertEquals(R.id.speed_up, destination(activity))
        activity.onBackPressed()
        idle(100)
        assertEquals(R.id.main, destination(activity))
        // An intent naming no function still records its entrance, as text.
        newIntent(5, null)
        assertEquals("5", EntranceRecorder.lastEntrance)
    }

    @Test
    fun recreatedWithoutReadyStatusRestartsElseCarriesOn() {
        launchMain()
        // Saved state taken from a normal launch is used for both recreations below.
        val saved = Bundle().also { controllers.last().saveInstanceState(it) }
        // With the user store intact, the recreated activity carries on.
        assertFalse(launch(MainActivity::class.java, saved = saved).isFinishing)
        // As after the process died: the user is not loaded yet.
        AppViewModelProvider.store.clear()
        assertTrue(launch(MainActivity::class.java, saved = saved).isFinishing)
        // The finishing activity has started a fresh MainActivity in its place.
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun homeKeyFinishesOnlyAnAutoLaunchedActivity() {
        val normal = launchMain()
        val autoLaunched = launchMain(entrance = 5)
        // Android sends this broadcast with reason homekey when home is pressed.
        app.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"))
        idle(50)
        // Only the activity launched with entrance 5 finishes.
        assertTrue(autoLaunched.isFinishing)
        assertFalse(normal.isFinishing)
    }
}

package com.alnoren.quizgame

import android.graphics.drawable.ColorDrawable
import androidx.navigation.Navigation
import com.alnoren.quizgame.function.wifi.main.WifiFragment
import com.szry.larkwifiassistant.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : RobolectricHost() {

    private fun destination(activity: MainActivity) =
        Navigation.findNavController(activity, R.id.test_nav_host_fragment).currentDestination?.id

    @Test
    fun launchShowsTheMainWifiScreenOnWhite() {
        val activity = launchMain()
        assertEquals(R.id.main, destination(activity))
        val host = activity.supportFragmentManager.fragments.first()
        assertTrue(host.childFragmentManager.fragments.first() is WifiFragment)
        assertEquals(android.graphics.Color.WHITE, (activity.window.decorView.background as ColorDrawable).color)
    }

    @Test
    fun deepLinkAtLaunchOpensTheFunctionOnce() {
        val activity = launchMain("speed_up")
        idle(100)
        assertEquals(R.id.speed_up, destination(activity))
    }
}

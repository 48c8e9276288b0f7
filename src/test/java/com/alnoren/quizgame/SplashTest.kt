/*
 * Checks SplashDialog over MainActivity. It must show at launch and not be doubled by a
 * ShowSplashDialogEvent posted on EventBus. It must go after SPLASH_MILLIS or a skip click and
 * appear anew after a stop and restart. runAfterSplash must hold callbacks back until the splash
 * ends. The splash ad must move to a small window on the next launched screen and leave after
 * TTSplashAd.PLAY_MILLIS.
 */
package com.alnoren.quizgame

import android.view.ViewGroup
import android.widget.TextView
import com.bytedance.msdk.api.splash.TTSplashAd
import com.alnoren.quizgame.dialog.SplashDialog
import com.alnoren.quizgame.event.ShowSplashDialogEvent
import com.alnoren.quizgame.function.splash.SplashFragment
import com.alnoren.quizgame.function.splash.minwindow.SplashMinWindowManager
import com.szry.larkwifiassistant.R
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SplashTest : RobolectricHost() {

    /**
     * Picks the newest SplashDialog among all dialogs shown so far, so an earlier one is still
     * compared by identity.
     */
    private fun splash() = ShadowDialog.getShownDialogs().filterIsInstance<SplashDialog>().last()

    @Test
    fun splashShowsAtStartGoesAfterAWhileAndAgainAfterAStop() {
        SplashFragment.onActivityStop()
        launchMain()
        val first = splash()
        assertTrue(first.isShowing)
        EventBus.getDefault().post(ShowSplashDialogEvent())
        assertSame(first, splash())
        idle(SplashDialog.SPLASH_MILLIS)
        assertFalse(first.isShowing)
        // Cycling the last controller through pause, stop, start and resume must bring a new
        // SplashDialog.
        controllers.last().pause().stop().start().resume()
        val second = splash()
        assertNotSame(first, second)
        second.findViewById<TextView>(R.id.tv_skip).performClick()
        assertFalse(second.isShowing)
    }

    @Test
    fun runAfterSplashWaitsAndRunsTheLastCallbackOnce() {
        SplashFragment.onActivityStop()
        val activity = launchMain()
        var runs = ""
        // Only the last callback queued before the splash ends runs, and it runs once, so "a" is
        // dropped; after the splash, a callback runs at once.
        activity.runAfterSplash { runs += "a" }
        activity.runAfterSplash { runs += "b" }
        assertEquals("", runs)
        splash().findViewById<TextView>(R.id.tv_skip).performClick()
        idle(50)
        assertEquals("b", runs)
        activity.runAfterSplash { runs += "c" }
        assertEquals("bc", runs)
    }

    @Test
    fun showSplashEventShowsTheSplashWhenNoneShows() {
        launchMain()
        SplashFragment.onActivityStop()
        EventBus.getDefault().post(ShowSplashDialogEvent())
        assertTrue(splash().isShowing)
    }

    @Test
    fun theSplashAdPlaysInASmallWindowOnTheNextScreenThenGoes() {
        SplashFragment.onActivityStop()
        launchMain()
        // The second launch must get the ad as its decor view's last child; after PLAY_MILLIS that
        // view must be detached and the manager must hold no ad.
        val decor = launchMain().window.decorView as ViewGroup
        val adView = decor.getChildAt(decor.childCount - 1) as TextView
        assertEquals("Ad", adView.text.toString())
        idle(TTSplashAd.PLAY_MILLIS)
        assertNull(adView.parent)
        assertNull(SplashMinWindowManager.getInstance().getSplashAd())
    }
}

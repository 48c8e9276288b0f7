/*
 * Checks the new-user sign-in reward dialog that follows the splash on the main screen. The tests
 * cover its spanned title, day labels and ad slot, and what its receive, close, extra-reward and
 * back actions do to the user's coins, to whether the dialog shows and to the StatisticUploader
 * log. They also cover how it copes with ads switched off, no network or incomplete sign-in data.
 * The in-process RewardServer supplies the user and sign-in info the dialog is built from, and its
 * coin count shows whether a sign-in reached it.
 */
package com.alnoren.quizgame

import android.text.Spanned
import android.text.style.TextAppearanceSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alnoren.quizgame.config.ConfigManager
import com.alnoren.quizgame.config.bean.WifiAdConfigBean
import com.alnoren.quizgame.dialog.SplashDialog
import com.alnoren.quizgame.entrance.record.EntranceRecorder
import com.alnoren.quizgame.function.newuser.sign.NewUserSignRewardDialog
import com.alnoren.quizgame.function.splash.SplashFragment
import com.alnoren.quizgame.function.user.UserViewModel
import com.alnoren.quizgame.net.bean.SignInInfoResponseBean
import com.szry.larkwifiassistant.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.*
import rewardserver.RewardServer

@RunWith(RobolectricTestRunner::class)
class SignRewardTest : RobolectricHost() {

    private fun showReward(): NewUserSignRewardDialog {
        // The dialog is looked for only once the splash time plus 100 ms has passed; the cast
        // fails if the latest dialog is of any other kind.
        SplashFragment.onActivityStop()
        launchMain()
        idle(SplashDialog.SPLASH_MILLIS + 100)
        return ShadowDialog.getLatestDialog() as NewUserSignRewardDialog
    }

    private fun visible(dialog: NewUserSignRewardDialog, id: Int) = dialog.findViewById<View>(id).visibility == View.VISIBLE

    private fun NewUserSignRewardDialog.click(id: Int) = findViewById<View>(id).performClick()

    private fun uploads() = ShadowLog.getLogsForTag("StatisticUploader").map { it.msg }

    @Test
    fun aNewUserGetsTheDialogAfterTheSplash() {
        val dialog = showReward()
        val title = dialog.findViewById<TextView>(R.id.text_view_sign_reward_title).text as Spanned
        assertEquals("Sign in today and get 3000 coins", title.toString())
        // The single TextAppearanceSpan must start at index 22, where "3000 coins" begins in the
        // 32-character title; 99 just reaches past the end.
        assertEquals(22, title.getSpanStart(title.getSpans(0, 99, TextAppearanceSpan::class.java).single()))
        // The 5000 matches the last of RewardServer's seven day amounts.
        assertEquals("Day 7\n+5000", dialog.findViewById<TextView>(R.id.sign_day_7).text.toString())
        assertTrue(visible(dialog, R.id.container_sign_reward_ad) && dialog.findViewById<ViewGroup>(R.id.container_sign_reward_ad).childCount == 1)
        assertTrue("dialog show" in uploads())
    }

    @Test
    fun receiveSignsInAddsTheCoinsAndDismisses() {
        val dialog = showReward()
        dialog.click(R.id.button_sign_reward_receive)
        assertFalse(dialog.isShowing)
        // The coins must reach the shared UserViewModel, and 3000 is day one in RewardServer's
        // list for a user who has not signed yet.
        val user = AppViewModelProvider.getProvider().get(UserViewModel::class.java).getUserData().value!!
        assertEquals(3000, user.coinInfoData!!.value!!.existingCoin)
        assertTrue("button click 1" in uploads())
    }

    @Test
    fun receiveWithAdsDisabledOrWithoutNetworkSignsNothing() {
        val dialog = showReward()
        // Ads are off only around the first click and back on before the network case, so the
        // second toast can come only from the missing network.
        val config = ConfigManager.getInstance().getConfigBean(1136) as WifiAdConfigBean
        config.adEnabled = false
        dialog.click(R.id.button_sign_reward_receive)
        config.adEnabled = true
        assertEquals("No ad is available now, please try later", ShadowToast.getTextOfLatestToast())
        setWifi(connected = false)
        dialog.click(R.id.button_sign_reward_receive)
        assertEquals("Network error, the reward could not be received", ShadowToast.getTextOfLatestToast())
        assertTrue(visible(dialog, R.id.image_view_activity_close) && dialog.isShowing)
        // Neither failed receive may reach RewardServer, so its user keeps 0 coins.
        assertEquals(0, RewardServer.getUser().coins)
        assertTrue("close show 6" in uploads())
    }

    @Test
    fun closeAndExtraRewardDismissAndRunTheCallbackWhileBackDoesNothing() {
        val activity = launchMain()
        val userId = RewardServer.getUser().id
        val info = RewardServer.getSignInInfo(userId)
        var calls = 0
        // Each call builds a fresh dialog on the same user and info, and its callback only counts:
        // close and extra reward make calls 2, while back leaves the third dialog showing without
        // a call.
        fun dialog() = NewUserSignRewardDialog(activity, "test", userId, 3000, info) { calls++ }.apply { showDialog() }
        val closed = dialog()
        closed.click(R.id.image_view_activity_close)
        val extra = dialog()
        extra.click(R.id.button_sign_reward_extra_reward)
        assertEquals(listOf(false, false, 2), listOf(closed.isShowing, extra.isShowing, calls))
        // The clicks must record entrance "6", the same number the close events carry in the
        // upload log.
        assertEquals("6", EntranceRecorder.lastEntrance)
        val kept = dialog()
        kept.onBackPressed()
        assertTrue(kept.isShowing)
        assertTrue("close click 6" in uploads())
        // Sign-in info without its seven days: the error and the close button.
        val broken = SignInInfoResponseBean.SignInInfoData(listOf(100), listOf(false), 0)
        val failed = NewUserSignRewardDialog(activity, "other", userId, 100, broken, null).apply { showDialog() }
        assertEquals("Network error, the reward could not be received", ShadowToast.getTextOfLatestToast())
        assertTrue(visible(failed, R.id.image_view_activity_close))
    }
}

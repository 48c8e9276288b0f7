/*
 * Checks that the coin balance, its yuan estimate and the cash-out label follow the user's coins.
 * It also checks that amounts posted to CoinPolymericView.coinAnimData are added to the user's
 * coinAnim and start a short bounce in both coin views.
 */
package com.alnoren.quizgame

import android.widget.*
import com.alnoren.quizgame.function.quiz.view.TotalCoinCashOutView
import com.alnoren.quizgame.function.quiz.view.TotalCoinLayout
import com.alnoren.quizgame.function.user.UserViewModel
import com.alnoren.quizgame.function.wifi.security.WifiSecurityActivity
import com.alnoren.quizgame.view.CoinPolymericView
import com.szry.larkwifiassistant.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoinsTest : RobolectricHost() {

    /**
     * Read through the provider each time, since resetApp clears the store before every test.
     */
    private val users get() = AppViewModelProvider.getProvider().get(UserViewModel::class.java)

    @Test
    fun balanceAndCashOutFollowTheCoins() {
        val activity = launchMain()
        fun shown() = listOf(text(activity, R.id.tv_coin), text(activity, R.id.tv_coin_approximate), text(activity, R.id.tv_cash_out))
        // With no coins the estimate is ¥0 and the label still reads Cash out.
        assertEquals(listOf("0", "≈ ¥0", "Cash out"), shown())
        users.addCoins(2999)
        // 2999 coins is 0.2999 yuan, rounded to ¥0.3, and it is one coin short of the 3000 at
        // which the label changes.
        assertEquals(listOf("2999", "≈ ¥0.3", "Cash out"), shown())
        users.addCoins(1)
        assertEquals(listOf("3000", "≈ ¥0.3", "Can withdraw"), shown())
        // One more coin, then 150 ms of frames, leaves the label rotated by its wobble, which is
        // made of two animations.
        users.addCoins(1)
        idle(150)
        assertTrue(activity.findViewById<TextView>(R.id.tv_cash_out).rotation != 0f)
        val wobble = activity.findViewById<TotalCoinCashOutView>(R.id.coin_view).animatorSet
        assertEquals(2, wobble.childAnimations.size)
        // Leaving the main screen stops the wobble.
        click(activity, R.id.entry_speed_up)
        assertFalse(wobble.isStarted)
    }

    @Test
    fun coinsFlyingInCountAndBounceOnceAtATime() {
        val view = launchMain().findViewById<TotalCoinCashOutView>(R.id.coin_view)
        val user = users.getUserData().value!!
        // Setting the value on the main thread delivers it at once, so the bounce has begun before
        // the next line.
        CoinPolymericView.coinAnimData.value = 5
        assertTrue(view.coinAnimating)
        CoinPolymericView.coinAnimData.value = 3
        // The amounts 5, 3 and 0 sum to 8; the 0 adds nothing.
        CoinPolymericView.coinAnimData.value = 0
        assertEquals(8, user.coinAnim)
        // After 300 ms the bounce has ended and the view is back at rest.
        idle(300)
        assertFalse(view.coinAnimating)
        assertEquals(0f, view.translationY)
    }

    @Test
    fun totalCoinLayoutCountsAndBouncesThroughItsObserver() {
        val activity = launch(WifiSecurityActivity::class.java)
        // The layout gets an img_coin child and is put into another activity's content, so it
        // attaches to a window and starts observing.
        val layout = TotalCoinLayout(activity).apply { addView(ImageView(activity).apply { id = R.id.img_coin }) }
        activity.findViewById<FrameLayout>(android.R.id.content).addView(layout)
        // Reads the user data once before coins arrive, and 50 ms of idling then lets the new
        // layout attach.
        users.getUserData()
        idle(50)
        CoinPolymericView.coinAnimData.value = 7
        assertEquals(7, users.getUserData().value!!.coinAnim)
        assertTrue(layout.coinAnimating)
        idle(300)
        assertFalse(layout.coinAnimating)
    }
}

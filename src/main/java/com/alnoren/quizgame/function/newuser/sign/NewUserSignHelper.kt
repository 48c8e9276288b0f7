/*
 * Helpers for the new-user sign-in dialog. bindSignDays fills the seven day cells from the
 * server's sign-in info. requestSignIn claims the reward and credits it to the shared
 * UserViewModel. It also pushes the same count to the coin animation data.
 */
package com.alnoren.quizgame.function.newuser.sign

import android.app.Activity
import android.graphics.Color
import android.widget.TextView
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.common.utils.NetworkUtils
import com.alnoren.quizgame.function.user.UserViewModel
import com.alnoren.quizgame.net.bean.SignInInfoResponseBean
import com.alnoren.quizgame.view.CoinPolymericView
import com.szry.larkwifiassistant.R
import rewardserver.RewardServer

object NewUserSignHelper {

    private const val SIGN_DAYS = 7

    /**
     * Shows each day's coins, signed days marked and today highlighted; false when the info lacks
     * its seven days.
     */
    fun bindSignDays(signInfo: SignInInfoResponseBean.SignInInfoData, views: Array<TextView>): Boolean {
        // Each cell reads coins[day] and signed[day], so both lists need seven entries. With only
        // six coin entries it returns false before any cell changes.
        if (signInfo.coins.size < SIGN_DAYS || signInfo.signed.size < SIGN_DAYS) {
            return false
        }
        views.forEachIndexed { day, view ->
            view.text = if (signInfo.signed[day]) {
                // day is zero-based and the label one-based: the first cell, day 0, reads day 1.
                view.context.getString(R.string.new_user_sign_day_signed, day + 1)
            } else {
                view.context.getString(R.string.new_user_sign_day, day + 1, signInfo.coins[day])
            }
            // Today's color wins over the signed color, so a day already signed today still stands
            // out as today.
            view.setBackgroundColor(Color.parseColor(when {
                day == signInfo.today -> "#FF8A00"
                signInfo.signed[day] -> "#B0BEC5"
                else -> "#E3F6FD"
            }))
        }
        return true
    }

    fun setupExtraRewardButton(button: TextView) {
        button.setText(R.string.new_user_sign_extra_reward)
    }

    /**
     * False without network. Else signs in at the reward server, adds the coins to the user (they
     * fly into the coin views), then runs onSuccess and callback.
     */
    fun requestSignIn(activity: Activity, tag: String, userId: String, type: Int,
                      onSuccess: () -> Unit, callback: (() -> Unit)?): Boolean {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            return false
        }
        // The returned count drives both the balance and the animation. For 50 coins, existingCoin
        // rises by 50 and 50 is posted to coinAnimData.
        val coins = RewardServer.signIn(userId, type)
        AppViewModelProvider.getProvider().get(UserViewModel::class.java).addCoins(coins)
        CoinPolymericView.coinAnimData.value = coins
        // onSuccess runs before callback, and both run only after the coins were added.
        onSuccess()
        callback?.invoke()
        return true
    }
}

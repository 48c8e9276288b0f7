/*
 * Resets a TotalCoinCashOutView when its bounce ends, putting its vertical offset back to zero and
 * clearing coinAnimating so another bounce may start.
 */
package com.alnoren.quizgame.function.quiz.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

internal class CashOutAnimatorListener(private val totalCoinCashOutView: TotalCoinCashOutView)
    : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator?) {
        totalCoinCashOutView.translationY = 0F
        totalCoinCashOutView.coinAnimating = false
    }
}

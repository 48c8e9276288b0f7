/*
 * At the end of a bounce, puts the layout back at its resting offset. It then clears the flag, so
 * CoinAnimObserver may start the next bounce.
 */
package com.alnoren.quizgame.function.quiz.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

internal class CoinAnimListener(private val totalCoinLayout: TotalCoinLayout) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        totalCoinLayout.translationY = 0F
        totalCoinLayout.coinAnimating = false
    }
}

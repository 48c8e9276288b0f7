/*
 * Every positive value adds to the user's coinAnim count, even while a bounce runs. Only one
 * bounce starts at a time, and CoinAnimListener ends it. Zero or negative values are ignored
 * entirely.
 */
package com.alnoren.quizgame.function.quiz.view

import android.view.animation.CycleInterpolator
import androidx.lifecycle.Observer
import com.alnoren.quizgame.common.utils.DimenUtils

/**
 * Counts the coins that fly into a TotalCoinLayout and bounces it, one bounce at a time.
 */
internal class CoinAnimObserver(private val totalCoinLayout: TotalCoinLayout) : Observer<Int> {

    override fun onChanged(animNum: Int) {
        if (animNum <= 0) {
            return
        }
        totalCoinLayout.userModel.getUserData().value?.let { userBean ->
            userBean.coinAnim += animNum
        }
        if (totalCoinLayout.coinAnimating) {
            return
        }
        totalCoinLayout.coinAnimating = true
        // CycleInterpolator(1) swings the layout 3 dp one way and then the other within 200 ms,
        // ending where it began.
        totalCoinLayout.animate().translationYBy(DimenUtils.dpToPx(3f))
            .setInterpolator(CycleInterpolator(1f))
            .setDuration(200)
            .setListener(totalCoinLayout.coinAnimListener)
            .start()
    }
}

/*
 * Lazy initializer that fetches the shared WithdrawViewModel from AppViewModelProvider for
 * TotalCoinCashOutView's lazy delegate.
 */
package com.alnoren.quizgame.function.quiz.view

import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.function.withdraw.WithdrawViewModel

internal val WithdrawViewModelInitializer: () -> WithdrawViewModel = {
    AppViewModelProvider
        .getProvider()[WithdrawViewModel::class.java]
}

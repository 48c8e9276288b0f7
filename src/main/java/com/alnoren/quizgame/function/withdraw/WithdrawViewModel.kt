/*
 * Builds the withdraw options once, when the model is created, from RewardServer's coin amounts,
 * and turns coin counts into yuan text.
 */
package com.alnoren.quizgame.function.withdraw

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import rewardserver.RewardServer
import java.text.DecimalFormat

class WithdrawItem(private val needCoin: Int) {
    fun getNeedCoin(): Int = needCoin
}

class WithdrawViewModel : ViewModel() {

    private val withdrawItems = MutableLiveData(RewardServer.getWithdrawOptions().map { WithdrawItem(it) })

    fun getWithdrawItems(): LiveData<List<WithdrawItem>> = withdrawItems

    /**
     * 10,000 coins make one yuan, shown with at most two decimals.
     */
    fun coinToMoney(coins: Int): String = DecimalFormat("0.##").format(coins / COINS_PER_YUAN)

    companion object {
        // Example: 2999 coins is 0.2999 yuan, shown as 0.3; 25,000 coins shows as 2.5.
        private const val COINS_PER_YUAN = 10000.0
    }
}

/*
 * Holds the user's state. The view model fetches the user once at creation and exposes it and the
 * app status as LiveData. Coin changes go into the user's own nested coin LiveData instead of
 * replacing the user.
 */
package com.alnoren.quizgame.function.user

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.alnoren.quizgame.common.AppStatus
import com.alnoren.quizgame.common.BaseFragment
import com.alnoren.quizgame.common.Event
import rewardserver.RewardServer

class CoinInfo(val existingCoin: Int)

class UserBean(val serverUserId: String, val isNewUser: Boolean, coins: Int) {
    /** Coins that flew in and were counted by a coin view. */
    var coinAnim: Int = 0
    val coinInfoData: MutableLiveData<CoinInfo>? = MutableLiveData(CoinInfo(coins))
}

class UserViewModel : ViewModel() {

    private val appStatusData = MutableLiveData<Event<AppStatus>>()
    private val userData = MutableLiveData<UserBean>()

    /**
     * The user is asked of the reward server and handed over through the main looper: until then
     * the status is not Ready.
     */
    init {
        val user = RewardServer.getUser()
        // Until this posted value arrives, userData.value is null and addCoins drops its coins.
        userData.postValue(UserBean(user.id, user.isNew, user.coins))
        appStatusData.postValue(Event(AppStatus.Ready))
    }

    fun getAppStatusData(): LiveData<Event<AppStatus>> = appStatusData

    fun getUserData(): LiveData<UserBean> = userData

    fun addCoins(coins: Int) {
        val coinInfoData = userData.value?.coinInfoData ?: return
        // Adds to the current balance, e.g. 120 existing and 30 new give 150. A missing CoinInfo
        // counts as 0. As a LiveData value set, it must run on the main thread.
        coinInfoData.value = CoinInfo((coinInfoData.value?.existingCoin ?: 0) + coins)
    }

    /**
     * Clears the signed-in user.
     */
    fun logoutDirectly(fragment: BaseFragment) {
        userData.value = null
    }
}

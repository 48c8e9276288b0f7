/*
 * Stand-in for the reward server, which cannot be had here: it runs in process and keeps its
 * state in memory: the user (id, coins, new or not), the seven-day sign-in and the withdraw
 * options.
 */
package rewardserver

import com.alnoren.quizgame.net.bean.SignInInfoResponseBean
import java.time.LocalDate
import java.util.UUID

object RewardServer {

    class User(val id: String, var coins: Int, var isNew: Boolean)

    private val dayCoins = listOf(3000, 500, 800, 1000, 1200, 1500, 5000)
    private val withdrawCoins = listOf(3000, 10000, 50000)

    private var user = User(UUID.randomUUID().toString(), 0, true)
    private var signedDays = 0
    private var lastSignDate: LocalDate? = null

    /** Forgets everything: a new user, nothing signed. */
    @Synchronized
    fun reset() {
        user = User(UUID.randomUUID().toString(), 0, true)
        signedDays = 0
        lastSignDate = null
    }

    @Synchronized
    fun getUser(): User = user

    private fun signedToday() = lastSignDate == LocalDate.now()

    @Synchronized
    fun getSignInInfo(userId: String): SignInInfoResponseBean.SignInInfoData {
        check(userId == user.id) { "unknown user" }
        val today = if (signedToday()) signedDays - 1 else minOf(signedDays, dayCoins.size - 1)
        val signed = dayCoins.indices.map { it < signedDays }
        return SignInInfoResponseBean.SignInInfoData(dayCoins, signed, today)
    }

    /**
     * Signs today in and answers the coins added, 0 when today is already signed.
     */
    @Synchronized
    fun signIn(userId: String, type: Int): Int {
        val info = getSignInInfo(userId)
        if (info.signed[info.today]) {
            return 0
        }
        val coins = info.coins[info.today]
        signedDays++
        lastSignDate = LocalDate.now()
        user.coins += coins
        user.isNew = signedDays < dayCoins.size
        return coins
    }

    fun getWithdrawOptions(): List<Int> = withdrawCoins
}

/*
 * A fixed list of five tip string ids in display order, the same list instance on every call.
 */
package com.alnoren.quizgame.function.wifi

import com.szry.larkwifiassistant.R

object TipsProvider {

    private val tips = listOf(
        R.string.network_security_tip1,
        R.string.network_security_tip2,
        R.string.network_security_tip3,
        R.string.network_security_tip4,
        R.string.network_security_tip5
    )

    fun getTips(): List<Int> = tips
}

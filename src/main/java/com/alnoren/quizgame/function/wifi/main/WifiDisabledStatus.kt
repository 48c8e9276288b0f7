/*
 * Status for Wi-Fi turned off: not connected, with an action to take. Its hint is empty, which
 * WifiFragment takes as the sign to hide the hint line. The other texts are resolved once, on
 * first use.
 */
package com.alnoren.quizgame.function.wifi.main

import com.alnoren.quizgame.common.AppContext
import com.szry.larkwifiassistant.R

object WifiDisabledStatus: WifiStatus {

    override val connected: Boolean = false
    override val title: String = AppContext.getContext().getString(R.string.wifi_status_disabled)
    override val active: Boolean = false
    override val icon: Int = R.drawable.icon_status_wifi_disabled
    override val needsAction: Boolean = true
    override val info: String = AppContext.getContext().getString(R.string.wifi_info_disabled)
    override val actionText: String = AppContext.getContext().getString(R.string.turn_on_wifi)
    override val hint: String = ""

}

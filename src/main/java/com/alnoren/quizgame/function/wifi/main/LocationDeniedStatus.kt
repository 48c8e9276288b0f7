/*
 * Wi-Fi status for denied location: not connected, needs an action, and shows a hint. Its texts
 * are read through AppContext the first time the object is touched. From then on they keep the
 * language of that moment.
 */
package com.alnoren.quizgame.function.wifi.main

import com.alnoren.quizgame.common.AppContext
import com.szry.larkwifiassistant.R

object LocationDeniedStatus: WifiStatus {

    override val connected: Boolean = false
    override val title: String = AppContext.getContext().getString(R.string.wifi_status_location_denied)
    override val active: Boolean = false
    override val icon: Int = R.drawable.icon_status_location_denied
    override val needsAction: Boolean = true
    override val info: String = AppContext.getContext().getString(R.string.wifi_info_location_denied)
    override val actionText: String = AppContext.getContext().getString(R.string.grant_location)
    override val hint: String = AppContext.getContext().getString(R.string.wifi_hint_location_denied)

}

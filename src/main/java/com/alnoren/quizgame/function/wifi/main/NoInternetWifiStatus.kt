/*
 * Status for connected Wi-Fi without internet: connected is true, yet an action is still offered.
 * Its texts are read from resources the first time the object is touched, through AppContext, and
 * are not read again.
 */
package com.alnoren.quizgame.function.wifi.main

import com.alnoren.quizgame.common.AppContext
import com.szry.larkwifiassistant.R

object NoInternetWifiStatus: WifiStatus {

    override val connected: Boolean = true
    override val title: String = AppContext.getContext().getString(R.string.wifi_status_no_internet)
    override val active: Boolean = false
    override val icon: Int = R.drawable.icon_status_no_internet
    override val needsAction: Boolean = true
    override val info: String = AppContext.getContext().getString(R.string.wifi_info_no_internet)
    override val actionText: String = AppContext.getContext().getString(R.string.check_network)
    override val hint: String = AppContext.getContext().getString(R.string.wifi_hint_no_internet)

}

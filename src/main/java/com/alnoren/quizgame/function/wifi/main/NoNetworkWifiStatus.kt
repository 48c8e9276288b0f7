/*
 * Fixed status for when no network is joined: inactive, with an action offered under the connect
 * label.
 */
package com.alnoren.quizgame.function.wifi.main

import com.alnoren.quizgame.common.AppContext
import com.szry.larkwifiassistant.R

object NoNetworkWifiStatus: WifiStatus {

    override val connected: Boolean = false
    /**
     * All texts here are resolved once from resources when the object is first used, not on each
     * read.
     */
    override val title: String = AppContext.getContext().getString(R.string.wifi_status_no_network)
    override val active: Boolean = false
    override val icon: Int = R.drawable.icon_status_no_network
    override val needsAction: Boolean = true
    override val info: String = AppContext.getContext().getString(R.string.wifi_info_no_network)
    override val actionText: String = AppContext.getContext().getString(R.string.go_connect)
    override val hint: String = ""

}

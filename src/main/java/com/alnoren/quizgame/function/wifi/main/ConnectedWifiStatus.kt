/*
 * Fixed status reported while Wi-Fi is connected, with no action offered; only info is a getter,
 * so each read asks WifiUtil for the current SSID.
 */
package com.alnoren.quizgame.function.wifi.main

import com.alnoren.quizgame.common.AppContext
import com.alnoren.quizgame.utils.WifiUtil
import com.szry.larkwifiassistant.R

object ConnectedWifiStatus: WifiStatus {

    override val connected: Boolean = true
    /**
     * Resolved once from resources when the object is first used.
     */
    override val title: String = AppContext.getContext().getString(R.string.wifi_status_connected)
    override val active: Boolean = true
    override val icon: Int = R.drawable.icon_status_wifi
    override val hint: String = ""
    override val needsAction: Boolean = false
    override val actionText: String = ""
    override val info: String
        get() = WifiUtil.getConnectedSsid()

}

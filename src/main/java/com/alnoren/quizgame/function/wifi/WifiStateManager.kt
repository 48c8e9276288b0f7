/*
 * Turns four system broadcasts into calls on a static list of listeners. App registers the single
 * receiver once with the application context. The receiver maps each action to listener methods on
 * the main thread, and ListenerRegistry calls every listener in turn.
 */
package com.alnoren.quizgame.function.wifi

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import com.alnoren.quizgame.utils.WifiUtil
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Listens for the system's Wi-Fi state, network state, scan results and location-mode broadcasts
 * and tells the registered listeners.
 */
object WifiStateManager {

    /**
     * Every method has an empty default, so a listener overrides only the events it needs.
     */
    interface WifiStateListener {
        fun onWifiChanged() {}

        fun onWifiEnabled() {}

        fun onWifiDisabled() {}

        fun onLocationDenied() {}

        fun onScanResultsChanged() {}

        fun onConnectionStateChanged(state: NetworkInfo.State) {}
    }

    object ListenerRegistry {
        private val listeners = CopyOnWriteArrayList<WifiStateListener>()

        fun add(listener: WifiStateListener) {
            // addIfAbsent keeps a listener from being added twice, so it is told once per event.
            listeners.addIfAbsent(listener)
        }

        fun remove(listener: WifiStateListener) {
            listeners.remove(listener)
        }

        internal fun notify(event: WifiStateListener.() -> Unit) {
            // Iterates a snapshot, so a listener may add or remove listeners during a callback
            // without changing this round.
            listeners.forEach(event)
        }
    }

    private val receiver = object : BroadcastReceiver() {
        @Suppress("DEPRECATION")
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                WifiManager.WIFI_STATE_CHANGED_ACTION ->
                    when (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)) {
                        WifiManager.WIFI_STATE_ENABLED -> ListenerRegistry.notify { onWifiEnabled() }
                        WifiManager.WIFI_STATE_DISABLED -> ListenerRegistry.notify { onWifiDisabled() }
                    }
                WifiManager.NETWORK_STATE_CHANGED_ACTION -> {
                    val info = intent.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO)
                    ListenerRegistry.notify {
                        onWifiChanged()
                        // Each listener gets onWifiChanged first, then the connection state when
                        // the broadcast carried network info.
                        info?.let { onConnectionStateChanged(it.state) }
                    }
                }
                WifiManager.SCAN_RESULTS_AVAILABLE_ACTION -> ListenerRegistry.notify { onScanResultsChanged() }
                LocationManager.MODE_CHANGED_ACTION -> ListenerRegistry.notify {
                    // WifiUtil is asked again for each listener, so each one gets either the
                    // denied case or a plain Wi-Fi change.
                    if (WifiUtil.isLocationDenied()) onLocationDenied() else onWifiChanged()
                }
            }
        }
    }

    fun startListening(context: Context) {
        val filter = IntentFilter().apply {
            addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
            addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
            addAction(LocationManager.MODE_CHANGED_ACTION)
        }
        context.registerReceiver(receiver, filter)
    }
}

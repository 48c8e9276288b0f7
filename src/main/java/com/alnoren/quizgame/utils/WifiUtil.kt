/*
 * Answers questions about the device's Wi-Fi from the system services, which are looked up afresh
 * on every call through the app context. Scan results are copied out, filtered in place by the
 * caller, and a copy can be kept so that hasCachedResults tells whether any were recorded. Signal
 * levels scale linearly with integer division: -62 dBm gives 38 * 100 / 45 = 84, and -50 dBm gives
 * 111, which is capped to 100.
 */
package com.alnoren.quizgame.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import androidx.core.content.ContextCompat
import com.alnoren.quizgame.common.AppContext

/**
 * Silences warnings for the older connectionInfo, activeNetworkInfo and scanResults calls this
 * object relies on.
 */
@Suppress("DEPRECATION")
object WifiUtil {

    private var cachedResults: List<ScanResult> = emptyList()

    private val wifiManager: WifiManager
        get() = AppContext.getContext().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    private val connectivityManager: ConnectivityManager
        get() = AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /** The SSID of the connected Wi-Fi without quotes, or "" when none is known. */
    fun getConnectedSsid(): String {
        if (!isWifiConnected()) {
            return ""
        }
        // Quotes are removed only when they are present at both ends; a missing connection info or
        // SSID also gives an empty string.
        val ssid = wifiManager.connectionInfo?.ssid?.removeSurrounding("\"") ?: return ""
        // The platform's placeholder for an unknown SSID counts as no SSID.
        return if (ssid == WifiManager.UNKNOWN_SSID) "" else ssid
    }

    fun isWifiConnected(): Boolean {
        val info = connectivityManager.activeNetworkInfo
        return info != null && info.type == ConnectivityManager.TYPE_WIFI && info.isConnected
    }

    fun isWifiDisabled(): Boolean = !wifiManager.isWifiEnabled

    fun isLocationDenied(): Boolean = ContextCompat.checkSelfPermission(AppContext.getContext(),
        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED

    /**
     * A fresh list, so filtering it leaves the manager's results as they were; a null result
     * becomes an empty list.
     */
    fun fetchScanResults(): MutableList<ScanResult> = ArrayList(wifiManager.scanResults ?: emptyList())

    /** Drops results with an empty SSID and every repeat of an SSID after its first. */
    fun filterScanResults(list: MutableList<ScanResult>) {
        val seen = HashSet<String>()
        // seen.add answers false for an SSID already kept, so only its first result stays, and the
        // empty check runs first so blank SSIDs never enter seen. Example: Home-WiFi, Cafe,
        // Office-5G, Cafe and an empty SSID leave the first three.
        list.retainAll { !it.SSID.isNullOrEmpty() && seen.add(it.SSID) }
    }

    fun recordScanResults(list: List<ScanResult>) {
        // Stores a copy, so later changes to the caller's list do not alter the cache.
        cachedResults = ArrayList(list)
    }

    fun hasCachedResults(): Boolean = cachedResults.isNotEmpty()

    /** The signal level from 0 (-100 dBm or less) to 100 (-55 dBm or more). */
    fun getSignalLevel(scanResult: ScanResult): Int = ((scanResult.level + 100) * 100 / 45).coerceIn(0, 100)
}

/*
 * Checks the Wi-Fi part of MainActivity on an 800dp-tall screen. It covers the status card for
 * each mix of Wi-Fi, connection and location permission, with its action button. It covers the
 * scan list's filtering, order, colours, strength icons and info dialog, updates from system
 * broadcasts including after the activity is gone, and the entries that open other screens. State
 * is changed with the host's setters and Wi-Fi broadcasts sent through the application, each
 * followed by a short idle so the receivers run.
 */
package com.alnoren.quizgame

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.provider.Settings
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alnoren.quizgame.function.wifi.main.WifiDisabledStatus
import com.alnoren.quizgame.function.wifi.main.WifiModel
import com.alnoren.quizgame.function.wifi.security.WifiSecurityActivity
import com.szry.larkwifiassistant.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h800dp")
class WifiScreenTest : RobolectricHost() {

    @Suppress("DEPRECATION")
    private fun networkChanged() {
        // The info always says connected, yet the expected titles follow the setters, so this
        // broadcast only prompts the screen to refresh.
        val info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        app.sendBroadcast(Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info))
        idle(50)
    }

    private fun wifiState(state: Int) {
        app.sendBroadcast(Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state))
        idle(50)
    }

    @Test
    fun statusCardShowsEachStatus() {
        val activity = launchMain()
        assertEquals("Wi-Fi connected", text(activity, R.id.tv_status_title))
        assertEquals("Home-WiFi", text(activity, R.id.tv_status_info))
        // The changes build on each other in order: location denied while connected, then
        // disconnected, then location granted, then Wi-Fi off. Reordering them changes the
        // expected titles.
        val expected = listOf(
            { setLocation(granted = false) } to "Wi-Fi connected, network unknown",
            { setWifi(connected = false) } to "Location permission needed",
            { setLocation(granted = true) } to "No network",
            { setWifi(connected = false, enabled = false) } to "Wi-Fi is off")
        expected.forEach { (change, title) ->
            change()
            networkChanged()
            assertEquals(title, text(activity, R.id.tv_status_title))
        }
        // With Wi-Fi off, the action opens Wi-Fi settings; once disconnected with location denied,
        // the same button must request coarse location.
        assertEquals("Turn on", text(activity, R.id.tv_status_action))
        click(activity, R.id.tv_status_action)
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        setWifi(connected = false)
        setLocation(granted = false)
        networkChanged()
        click(activity, R.id.tv_status_action)
        assertTrue(Manifest.permission.ACCESS_COARSE_LOCATION in shadowOf(activity).lastRequestedPermission.requestedPermissions)
    }

    @Test
    fun scanListIsFilteredWithTheConnectedNetworkFirst() {
        // Duplicates keep their first entry, Cafe at -90, and the empty SSID is dropped.
        // Home-WiFi, the connected network, moves to the top while the rest keep scan order, not
        // signal order.
        setScanResults("Cafe" to -90, "Home-WiFi" to -50, "Cafe" to -60, "" to -40, "Office" to -70, "Attic" to -80)
        val activity = launchMain()
        idle(50)
        val list = activity.findViewById<RecyclerView>(R.id.rv_wifi_list)
        assertEquals(listOf("Home-WiFi", "Cafe", "Office", "Attic"), rows(list, R.id.tv_wifi_ssid))
        // Reads laid-out children by index, so all four rows must fit at the 800dp height.
        val row = { i: Int -> list.getChildAt(i) }
        assertEquals(Color.parseColor("#02C3FF"), row(0).findViewById<TextView>(R.id.tv_wifi_ssid).currentTextColor)
        assertEquals(Color.parseColor("#002733"), row(1).findViewById<TextView>(R.id.tv_wifi_ssid).currentTextColor)
        // The icons follow each kept level: -50 gives 100, -70 gives 75, -80 gives 50 and Cafe's
        // -90 gives 25, which the info dialog reads as 22%.
        val icons = (0 until 4).map { shadowOf(row(it).findViewById<ImageView>(R.id.iv_wifi_strength).drawable).createdFromResId }
        assertEquals(listOf(R.drawable.icon_wifi_strength_100, R.drawable.icon_wifi_strength_25,
            R.drawable.icon_wifi_strength_75, R.drawable.icon_wifi_strength_50), icons)
        // Clicking a row opens Wi-Fi settings, while its info icon opens an AlertDialog instead.
        row(1).performClick()
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        row(1).findViewById<ImageView>(R.id.iv_wifi_info).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Signal: 22%\nSecurity: WPA2", shadowOf(dialog).message.toString())
    }

    @Test
    fun broadcastsUpdateTheScreenUntilItIsGone() {
        val activity = launchMain()
        // Results set after launch must reach the list only through the scan-results broadcast.
        setScanResults("Library" to -60)
        app.sendBroadcast(Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
        idle(200)
        assertEquals(listOf("Library"), rows(activity.findViewById(R.id.rv_wifi_list), R.id.tv_wifi_ssid))
        wifiState(WifiManager.WIFI_STATE_DISABLED)
        assertEquals("Wi-Fi is off", text(activity, R.id.tv_status_title))
        // After the activities close, the enabled broadcast must leave the shared WifiModel at
        // WifiDisabledStatus, so nothing still listening updates it.
        closeActivities()
        wifiState(WifiManager.WIFI_STATE_ENABLED)
        assertEquals(WifiDisabledStatus, AppViewModelProvider.getProvider().get(WifiModel::class.java).status.value)
    }

    @Test
    fun functionEntriesOpenTheirScreens() {
        val activity = launchMain()
        // Each entry must navigate to its destination, and back must return before the next click;
        // the security entry instead starts WifiSecurityActivity.
        mapOf(R.id.entry_speed_up to R.id.speed_up, R.id.entry_speed_test to R.id.speed_test).forEach { (entry, screen) ->
            click(activity, entry)
            assertEquals(screen, destination(activity))
            activity.onBackPressed()
            idle(50)
        }
        click(activity, R.id.entry_security)
        assertEquals(WifiSecurityActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}

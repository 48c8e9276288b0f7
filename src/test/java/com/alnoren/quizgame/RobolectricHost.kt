package com.alnoren.quizgame

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alnoren.quizgame.function.splash.minwindow.SplashMinWindowManager
import com.alnoren.quizgame.utils.WifiUtil
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowScanResult
import org.robolectric.shadows.ShadowWifiInfo
import rewardserver.RewardServer
import java.time.Duration

/**
 * The host's part for the start and the tests: the device's Wi-Fi and location, launching
 * activities and letting time pass.
 */
abstract class RobolectricHost {

    val app: Application get() = RuntimeEnvironment.getApplication()
    private val controllers = ArrayList<ActivityController<out Activity>>()

    @Before
    fun resetApp() {
        AppViewModelProvider.store.clear()
        RewardServer.reset()
        WifiUtil.recordScanResults(emptyList())
        SplashMinWindowManager.getInstance().release()
        setWifi(connected = true)
        setLocation(granted = true)
    }

    @After
    fun closeActivities() {
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
    }

    fun <T : Activity> launch(type: Class<T>, function: String? = null, entrance: Int = 1): T {
        val intent = Intent(app, type).putExtra("key_from_entrance", entrance).putExtra("key_to_function", function)
        return Robolectric.buildActivity(type, intent).also { controllers.add(it) }.setup().get()
    }

    fun launchMain(function: String? = null, entrance: Int = 1) = launch(MainActivity::class.java, function, entrance)

    @Suppress("DEPRECATION")
    fun setWifi(connected: Boolean, enabled: Boolean = true, ssid: String = "Home-WiFi") {
        val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        wifi.isWifiEnabled = enabled
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setSSID(ssid)
        shadowOf(wifi).setConnectionInfo(info)
        val state = if (connected) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED
        val detailed = if (connected) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED
        val network = ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state)
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(if (connected) network else null)
    }

    fun setScanResults(vararg results: Pair<String, Int>) {
        val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        shadowOf(wifi).setScanResults(results.mapIndexed { i, (ssid, level) ->
            ShadowScanResult.newInstance(ssid, "00:00:00:00:00:0$i", "[WPA2-PSK-CCMP][ESS]", level, 2412)
        })
    }

    fun scanResult(ssid: String, level: Int): ScanResult =
        ShadowScanResult.newInstance(ssid, "00:00:00:00:00:01", "[ESS]", level, 2412)

    fun setLocation(granted: Boolean, enabled: Boolean = true) {
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        }
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled)
    }

    /** Lets the given time pass on the main looper, while other threads run in real time. */
    fun idle(millis: Long) {
        repeat((millis / 50).toInt().coerceAtLeast(1)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(2)
        }
    }

    /** Idles until the condition holds, up to the given time; answers the condition. */
    fun idleUntil(millis: Long, condition: () -> Boolean): Boolean {
        repeat((millis / 50).toInt()) {
            if (condition()) return true
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        return condition()
    }

    /** The texts that show in a view tree. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()
}

/*
 * Base for the Robolectric tests. Before each test it resets the app's shared singletons and sets
 * a connected Wi-Fi with location granted; after each test it closes every dialog and activity.
 * Launches go through launch, which records each controller so teardown can destroy them newest
 * first. Time moves only through idle and idleUntil, which advance the paused main looper in 50 ms
 * steps, so animations and delayed posts run only when a test lets them.
 */
package com.alnoren.quizgame

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.alnoren.quizgame.function.splash.minwindow.SplashMinWindowManager
import com.alnoren.quizgame.utils.WifiUtil
import com.szry.larkwifiassistant.R
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.*
import rewardserver.RewardServer
import java.time.Duration

/** The host's part: the device's Wi-Fi and location, launching activities, letting time pass. */
abstract class RobolectricHost {

    /**
     * Looked up on each access from Robolectric's current environment.
     */
    val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Every controller created by launch, in launch order.
     */
    val controllers = ArrayList<ActivityController<out Activity>>()

    @Before
    fun resetApp() {
        // Animation frames wait for the clock, so that endless animations do not run it on.
        ShadowChoreographer.setPaused(true)
        // These objects live across tests in one process, so each is reset to keep one test's
        // state out of the next.
        AppViewModelProvider.store.clear()
        RewardServer.reset()
        WifiUtil.recordScanResults(emptyList())
        SplashMinWindowManager.getInstance().release()
        // Defaults that tests may change: Wi-Fi connected and enabled, and location granted.
        setWifi(connected = true)
        setLocation(granted = true)
    }

    @After
    fun closeActivities() {
        // Dismisses every shown dialog, then destroys activities newest first; runCatching lets
        // teardown go on if one controller throws.
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
    }

    fun <T : Activity> launch(type: Class<T>, function: String? = null, entrance: Int = 1, saved: Bundle? = null): T {
        // The extras use the keys the app reads; a null function is put as a null extra.
        val intent = Intent(app, type).putExtra("key_from_entrance", entrance).putExtra("key_to_function", function)
        // With saved state, the activity is set up from it, as after a recreation.
        val controller = Robolectric.buildActivity(type, intent).also { controllers.add(it) }
        (if (saved == null) controller.setup() else controller.setup(saved))
        // The first frame attaches the views to the window.
        idle(50)
        return controller.get()
    }

    fun launchMain(function: String? = null, entrance: Int = 1) = launch(MainActivity::class.java, function, entrance)

    /**
     * The current destination of the NavController under test_nav_host_fragment, or null if there
     * is none.
     */
    fun destination(activity: MainActivity) =
        Navigation.findNavController(activity, R.id.test_nav_host_fragment).currentDestination?.id

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        idle(50)
    }

    /**
     * Every row must have a view holder, so all rows must be laid out on screen; otherwise !!
     * throws.
     */
    fun rows(list: RecyclerView, id: Int): List<String> = (0 until list.adapter!!.itemCount).map {
        list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(id).text.toString()
    }

    @Suppress("DEPRECATION")
    fun setWifi(connected: Boolean, enabled: Boolean = true) {
        // The SSID is always Home-WiFi. connected only decides whether an active Wi-Fi network is
        // reported, and enabled is set separately from it.
        val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        wifi.isWifiEnabled = enabled
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID("Home-WiFi") })
        val network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(network.takeIf { connected })
    }

    fun setScanResults(vararg results: Pair<String, Int>) {
        val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Each result gets a BSSID ending in its index, WPA2 security and a frequency of 2412 MHz.
        shadowOf(wifi).setScanResults(results.mapIndexed { i, (ssid, level) ->
            ShadowScanResult.newInstance(ssid, "00:00:00:00:00:0$i", "[WPA2-PSK-CCMP][ESS]", level, 2412)
        })
    }

    fun setLocation(granted: Boolean) {
        val permission = Manifest.permission.ACCESS_COARSE_LOCATION
        if (granted) shadowOf(app).grantPermissions(permission) else shadowOf(app).denyPermissions(permission)
        // The GPS provider is always enabled, whatever the permission.
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    fun idle(millis: Long) {
        // The condition never holds, so the full time passes, with 2 ms real pauses between steps.
        idleUntil(millis, 2) { false }
    }

    /** Lets time pass on the main looper, up to millis, until the condition holds. */
    fun idleUntil(millis: Long, pause: Long = 20, condition: () -> Boolean): Boolean {
        // At least one step runs. Example: idle(150) runs three 50 ms steps, and idle(20) still
        // advances 50 ms.
        repeat((millis / 50).toInt().coerceAtLeast(1)) {
            if (condition()) return true
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // The real sleep between steps lets other threads run and post to the main looper.
            Thread.sleep(pause)
        }
        // A last check after the final step, which answers whether the condition held.
        return condition()
    }

    /** The texts that show in a view tree. */
    fun texts(view: View): List<String> = when {
        // Invisible and gone subtrees add nothing.
        view.visibility != View.VISIBLE -> emptyList()
        // Blank texts are dropped, and children are visited in order, depth first.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()
}

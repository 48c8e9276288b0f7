/*
 * Runs MainActivity's speed-test screen against SpeedTestServer on loopback. It checks the delay,
 * download and upload readings, and stop and restart. It also checks the toasts for no Wi-Fi, for
 * a server that is down and for a disconnect mid-test, that a stopped WifiSpeedTestModel posts
 * nothing, and which speed unit is chosen. Tests that need the server start it themselves, and
 * stopServer shuts it after every test.
 */
package com.alnoren.quizgame

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.view.View
import com.alnoren.quizgame.function.wifi.speedtest.WifiSpeedTestModel
import com.szry.larkwifiassistant.R
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.*
import speedtestserver.SpeedTestServer
import java.net.*

@RunWith(RobolectricTestRunner::class)
class SpeedTest : RobolectricHost() {

    // Stays null in tests that never start a server, and stopServer then does nothing.
    private var server: SpeedTestServer? = null

    private fun startServer() {
        // Only the port comes from the speed_test_server URL; the server always listens on
        // 127.0.0.1.
        server = SpeedTestServer("127.0.0.1", URL(app.getString(R.string.speed_test_server)).port).start()
    }

    @After
    fun stopServer() {
        server?.stop()
    }

    private fun visible(activity: MainActivity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun measuresDelayDownloadAndUploadThenStopResetsAndStartRunsAnew() {
        startServer()
        val activity = launchMain("speed_test")
        // idleUntil has up to 20 s to show the result panel, and its result is asserted so that a
        // timeout fails here.
        assertTrue(idleUntil(20000) { visible(activity, R.id.cl_result_container) })
        // The delay must be digits only, and the download unit must end in B/s, as both KB/s and
        // MB/s do.
        assertTrue(text(activity, R.id.tv_network_daley).matches(Regex("\\d+")))
        assertTrue(text(activity, R.id.tv_speed_result).isNotEmpty() && text(activity, R.id.tv_speed_result_unit).endsWith("B/s"))
        assertTrue(text(activity, R.id.tv_speed_upload).isNotEmpty())
        click(activity, R.id.tv_btn_stop)
        // Stop must clear the delay and bring the start button back; start must then produce a new
        // delay.
        assertEquals("", text(activity, R.id.tv_network_daley))
        assertTrue(visible(activity, R.id.tv_btn_start))
        click(activity, R.id.tv_btn_start)
        assertTrue(idleUntil(20000) { text(activity, R.id.tv_network_daley).isNotEmpty() })
    }

    @Test
    fun withoutWifiOnlyTheConnectToastShowsAndAServerThatIsDownGivesTheErrorAndAReset() {
        setWifi(connected = false)
        val activity = launchMain("speed_test")
        assertEquals("Please connect to Wi-Fi first", ShadowToast.getTextOfLatestToast())
        assertTrue(visible(activity, R.id.tv_btn_start))
        setWifi(connected = true)
        // With Wi-Fi back but no server started, start must end in the network error toast within
        // 10 s, with the start button showing again.
        click(activity, R.id.tv_btn_start)
        assertTrue(idleUntil(10000) { ShadowToast.getTextOfLatestToast() == "Network error, please retry" })
        assertTrue(visible(activity, R.id.tv_btn_start))
    }

    @Suppress("DEPRECATION")
    @Test
    fun aDisconnectDuringTheTestResets() {
        // A server that takes the connection and never answers keeps the test in its delay stage.
        val silent = ServerSocket(URL(app.getString(R.string.speed_test_server)).port, 5, InetAddress.getLoopbackAddress())
        val activity = launchMain("speed_test")
        // A network-state broadcast carrying a disconnected Wi-Fi NetworkInfo must end the stalled
        // test with the error toast and show start again.
        val info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED)
        val disconnect = Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info)
        app.sendBroadcast(disconnect)
        idle(50)
        assertEquals("Network error, please retry", ShadowToast.getTextOfLatestToast())
        assertTrue(visible(activity, R.id.tv_btn_start))
        // Starting again, leaving with back, then a second disconnect: nothing is asserted, so
        // this only must not throw.
        click(activity, R.id.tv_btn_start)
        activity.onBackPressed()
        app.sendBroadcast(disconnect)
        idle(50)
        // The listener is closed last so the fixed port is free for the next test's server.
        silent.close()
    }

    @Test
    fun aStoppedMeasurementPostsNothing() {
        startServer()
        val model = WifiSpeedTestModel()
        model.start()
        model.stop()
        // The real sleep gives work off the main thread time to finish, and idle then runs
        // whatever it posted; both LiveData values must still be null.
        Thread.sleep(500)
        idle(50)
        assertNull(model.getDelayLiveData().value)
        assertNull(model.getDownloadLiveData().value)
    }

    @Test
    fun speedsAreGivenInTheUnitThatFits() {
        // 1023×1024 bytes/s stays in KB/s as 1023.0, while 1024×1024 switches to 1.0 MB/s.
        val speeds = listOf(1023 * 1024.0, 1024 * 1024.0).map { WifiSpeedTestModel.SpeedResult(it, true) }
        assertEquals(listOf("1023.0KB/s", "1.0MB/s"), speeds.map { "${it.getSpeed()}${it.getUnit()}" })
    }
}

/*
 * Launches the app against a local speed test server and a fake device state chosen by system
 * properties, lets it run, then prints the texts on screen and saves a screenshot. The properties
 * are wifi (connected, off, or any other value for enabled but disconnected), location,
 * key_to_function, key_from_entrance and seconds. Half the time passes before, and half after,
 * following any activity the app started, so the screen printed is the one reached last.
 */
package com.alnoren.quizgame

import android.app.Activity
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Canvas
import com.szry.larkwifiassistant.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import speedtestserver.SpeedTestServer
import java.io.File
import java.net.URL

/** The app's start under Robolectric, its host: see the README. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class AppStart : RobolectricHost() {

    @Suppress("UNCHECKED_CAST")
    @Test
    fun start() {
        // The server listens on the port named in the app's own speed test URL, so the app's
        // requests reach it.
        val server = SpeedTestServer("127.0.0.1", URL(app.getString(R.string.speed_test_server)).port).start()
        val wifi = System.getProperty("wifi", "connected")
        // Example: wifi=off gives disconnected and disabled; the default gives connected and
        // enabled.
        setWifi(connected = wifi == "connected", enabled = wifi != "off")
        // The repeated Cafe and the empty SSID give the scan filter something to drop.
        setScanResults("Home-WiFi" to -50, "Cafe" to -70, "Office-5G" to -62, "Cafe" to -80, "" to -40)
        setLocation(granted = System.getProperty("location", "granted") == "granted")
        var activity: Activity = launchMain(System.getProperty("key_to_function"),
            System.getProperty("key_from_entrance", "1").toInt())
        // The default of 6 seconds becomes 6000 ms, idled as two 3000 ms halves.
        val millis = System.getProperty("seconds", "6").toLong() * 1000
        idle(millis / 2)
        // The host starts the activity that the app asked for, as Android would.
        shadowOf(activity).nextStartedActivity?.let { intent ->
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            // The started activity replaces the one printed and drawn below.
            activity = Robolectric.buildActivity(type, intent).setup().get()
        }
        idle(millis / 2)
        // Keeps only the showing dialogs whose context leads to the current activity when followed
        // through ContextWrapper base contexts.
        val dialogs = ShadowDialog.getShownDialogs().filter { d ->
            d.isShowing && generateSequence(d.context) { (it as? ContextWrapper)?.baseContext }.any { it === activity }
        }.map { it.window!!.decorView }
        val decor = activity.window.decorView
        println("Screen of ${activity.javaClass.simpleName}:")
        (listOf(decor) + dialogs).forEach { println(texts(it).joinToString("\n") { t -> "  " + t.replace("\n", " ") }) }
        // Only the latest toast is reported, if there is one.
        ShadowToast.getTextOfLatestToast()?.let { println("Toast: $it") }
        // The bitmap matches the decor's laid-out size, and native graphics mode lets draw produce
        // real pixels.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Wrote target/screen.png")
        server.stop()
    }
}

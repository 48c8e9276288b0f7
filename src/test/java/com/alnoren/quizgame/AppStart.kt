package com.alnoren.quizgame

import android.app.Activity
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import com.szry.larkwifiassistant.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import speedtestserver.SpeedTestServer
import java.io.File
import java.net.URL

/**
 * The app's start under Robolectric, its host (README): starts the speed-test server stand-in,
 * launches MainActivity with the extras given as system properties (key_to_function,
 * key_from_entrance), lets the given seconds pass, prints the texts on the screen and writes
 * target/screen.png. Wi-Fi: -Dwifi=connected|disconnected|off, -Dlocation=granted|denied.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class AppStart : RobolectricHost() {

    @Test
    fun start() {
        val server = SpeedTestServer("127.0.0.1", URL(app.getString(R.string.speed_test_server)).port).start()
        val wifi = System.getProperty("wifi", "connected")
        setWifi(connected = wifi == "connected", enabled = wifi != "off")
        setScanResults("Home-WiFi" to -50, "Cafe" to -70, "Office-5G" to -62, "Cafe" to -80, "" to -40)
        setLocation(granted = System.getProperty("location", "granted") == "granted")
        var activity: Activity = launchMain(System.getProperty("key_to_function"),
            System.getProperty("key_from_entrance", "1").toInt())
        val seconds = System.getProperty("seconds", "6").toLong()
        idle(seconds * 1000 / 2)
        // The host starts what the app asked for, as Android would.
        shadowOf(activity).nextStartedActivity?.takeIf { it.component != null }?.let {
            activity = Robolectric.buildActivity(Class.forName(it.component!!.className) as Class<Activity>, it).setup().get()
        }
        idle(seconds * 1000 / 2)
        val dialogs = ShadowDialog.getShownDialogs().filter { d -> d.isShowing && generateSequence(d.context) { (it as? ContextWrapper)?.baseContext }.any { it === activity } }.map { it.window!!.decorView }
        println("Screen of ${activity.javaClass.simpleName}:")
        (listOf(activity.window.decorView) + dialogs).forEach { println(texts(it).joinToString("\n  ", "  ") { t -> t.replace("\n", " ") }) }
        screenshot(activity.window.decorView, dialogs, File("target/screen.png"))
        println("Wrote target/screen.png")
        server.stop()
    }

    private fun screenshot(decor: View, dialogs: List<View>, file: File) {
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        decor.draw(canvas)
        dialogs.forEach {
            // A dialog's content is drawn centred over the dimmed screen.
            val content = it.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
            val at = IntArray(2).also { xy -> content.getLocationInWindow(xy) }
            canvas.drawColor(0x99000000.toInt())
            canvas.save()
            canvas.translate((decor.width - content.width) / 2f - at[0], (decor.height - content.height) / 2f - at[1])
            canvas.clipRect(at[0], at[1], at[0] + content.width, at[1] + content.height)
            it.draw(canvas)
            canvas.restore()
        }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

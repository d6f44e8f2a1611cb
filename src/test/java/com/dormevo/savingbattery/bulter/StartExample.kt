/*
 * Launches MainActivity against a local stub backend and a faked sticky battery state. It prints
 * the tab titles, the battery percentage and the time text, then saves a screenshot of the whole
 * window. Idling the main looper after each broadcast lets queued work reach the views before they
 * are read.
 */
package com.dormevo.savingbattery.bulter

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.BatteryManager
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.dormevo.savingbattery.backend.CRBackendServer
import com.dormevo.savingbattery.bulter.ui.MainActivity
import com.dormevo.savingbattery.bulter.util.RelaxMmkvUtil
import com.google.android.material.tabs.TabLayout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.nio.file.Paths

/** The start: the app launched as the launcher would, on Robolectric. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartExample {

    @Test
    fun start() {
        // Port 0 lets the system pick a free port, which server.port() then reports.
        val server = CRBackendServer.start(0, Paths.get("stubs/backend/configs.json"))
        try {
            // Points the api_host setting at that local server for the rest of the run.
            RelaxMmkvUtil.set("api_host", "http://127.0.0.1:${server.port()}/")
            val app = RuntimeEnvironment.getApplication()
            // The battery state a device would hold as a sticky broadcast.
            val battery = Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 76).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0)
            // The broadcast is sticky, so receivers that the screen registers later still get this
            // state on registration.
            app.sendStickyBroadcast(battery)
            val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            // setup() takes the activity through create, start, resume and visible, so its views
            // are measured and laid out.
            val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
            ShadowLooper.idleMainLooper()
            // A device repeats the battery broadcast; the next one fills in the time estimate.
            app.sendStickyBroadcast(battery)
            ShadowLooper.idleMainLooper()

            val tabs = activity.findViewById<TabLayout>(R.id.tab_mode)
            println("Tabs: " + (0 until tabs.tabCount).joinToString(" / ") { tabs.getTabAt(it)!!.text.toString() })
            println("Battery: " + activity.findViewById<TextView>(R.id.tv_electricity_top).text + "%, "
                    + activity.findViewById<TextView>(R.id.tv_time).text)

            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            // This needs a laid-out window, because a zero width or height makes createBitmap
            // throw. Native graphics mode makes the draw produce real pixels.
            root.draw(Canvas(bitmap))
            File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: target/start.png")
        } finally {
            // Stops the server even when something above fails.
            server.stop()
        }
    }
}

/*
 * Checks the phone cooling flow. That covers the full scan run, the short run within 30 minutes of
 * the last one, the finish screen's temperature drop, and the fragment that starts the run.
 * battery() sets the temperature through a sticky ACTION_BATTERY_CHANGED broadcast before a screen
 * is launched, and idle() advances the main looper's clock to step through timed stages. The value
 * stored under start_cooling_time carries the last run's time between screens and tests and
 * decides which path CRPhoneCoolingActivity takes. Finish screens are built by hand from the
 * Intent the run started.
 */
package com.dormevo.savingbattery.bulter.phonecool

import android.app.Activity
import android.content.Intent
import android.content.pm.*
import android.os.BatteryManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.dormevo.savingbattery.bulter.AppTestRunner
import com.dormevo.savingbattery.bulter.R
import com.dormevo.savingbattery.bulter.config.CRACConfig
import com.dormevo.savingbattery.bulter.ui.phonecool.*
import com.dormevo.savingbattery.bulter.util.RelaxMmkvUtil
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

/** The cooling run and the cooling page; the finish screen's figures. */
@RunWith(AppTestRunner::class)
class PhoneCoolingTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * One minute in milliseconds, used around the 30-minute threshold.
     */
    private val minute = 60_000L

    /**
     * Temperature is in tenths of a degree, so 350 is 35.0 °C; the level is always 50.
     */
    private fun battery(tenths: Int) = app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
        .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_TEMPERATURE, tenths))

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Builds and resumes the activity, then drains the work it posted.
     */
    private fun <T : Activity> launch(c: Class<T>, intent: Intent = Intent(app, c)): T =
        Robolectric.buildActivity(c, intent).setup().get().also { ShadowLooper.idleMainLooper() }

    private fun Activity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun fullRunScansAppsAndCpuThenReportsTheDrop() {
        // One user app and one system app are installed; only apps without FLAG_SYSTEM are
        // expected in the list.
        listOf("com.example.game" to 0, "com.example.system" to ApplicationInfo.FLAG_SYSTEM).forEach { (name, flags) ->
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = name
                applicationInfo = ApplicationInfo().apply { packageName = name; this.flags = flags }
            })
        }
        // The expected count comes from the package manager, so any package already present is
        // counted the same way the screen counts it.
        val userApps = app.packageManager.getInstalledPackages(0)
            .count { it.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM == 0 }
        battery(350)
        val a = launch(CRPhoneCoolingActivity::class.java)
        assertTrue(a.visible(R.id.al_scan) && !a.visible(R.id.lav_cooling))
        assertEquals(userApps, a.findViewById<RecyclerView>(R.id.ry_app).adapter!!.itemCount)
        assertEquals("正在清理运行程序", a.text(R.id.tv_scan_tip))
        // The progress starts at 20% before any time passes.
        assertEquals("20%", a.text(R.id.tV_scan_progress))

        // After 2 s the app stage gives way to the CPU stage, which has 14 rows.
        idle(2000)
        assertEquals("手机CPU硬件降温", a.text(R.id.tv_scan_tip))
        assertTrue(a.visible(R.id.ry_phone_cpu) && !a.visible(R.id.ry_app))
        val cpu = a.findViewById<RecyclerView>(R.id.ry_phone_cpu).adapter as RelaxPhohoCpuAdapter
        assertEquals(14, cpu.itemCount)

        // A further 7 s completes every CPU row and the run. The activity then sets result 301,
        // finishes, and starts the finish screen with type 1.
        idle(7000)
        assertTrue(cpu.data.all(RelaxPhoneCpuScanBean::isComplate))
        assertEquals("100%", a.text(R.id.tV_scan_progress))
        assertEquals(301, shadowOf(a).resultCode)
        assertTrue(a.isFinishing)
        val next = shadowOf(a).nextStartedActivity
        assertEquals(CRPhoneColingFinshActivity::class.java.name, next.component!!.className)
        assertEquals(1, next.getIntExtra("type", -1))
        val finish = launch(CRPhoneColingFinshActivity::class.java, next)
        // At 35.0 °C the drop is 1 or 2 degrees; the exact value is not fixed.
        assertTrue(finish.text(R.id.tv_tem).matches(Regex("成功降温[12]°C")))
        assertTrue(finish.visible(R.id.tv_tip))

        // The time of the run is kept: the next visit takes the short path.
        assertTrue(System.currentTimeMillis() - RelaxMmkvUtil.getLong("start_cooling_time") < minute)
        // The run stored its time, so a second launch right away skips the scan.
        assertTrue(!launch(CRPhoneCoolingActivity::class.java).visible(R.id.al_scan))
    }

    @Test
    fun withinThirtyMinutesOnlyTheAnimationRuns() {
        // 29 minutes ago is inside the window. Only the animation shows, and after 3 s the finish
        // screen starts with type 0. The stored time is left unchanged.
        val started = System.currentTimeMillis() - 29 * minute
        RelaxMmkvUtil.set("start_cooling_time", started)
        val a = launch(CRPhoneCoolingActivity::class.java)
        assertTrue(!a.visible(R.id.al_scan) && a.visible(R.id.lav_cooling))
        assertTrue(a.visible(R.id.tv_cooling_one) && a.visible(R.id.tv_cooling_two))
        idle(3000)
        val next = shadowOf(a).nextStartedActivity
        assertEquals(0, next.getIntExtra("type", -1))
        assertEquals(started, RelaxMmkvUtil.getLong("start_cooling_time"))
        val finish = launch(CRPhoneColingFinshActivity::class.java, next)
        assertEquals("无可优化项目，稍后再来吧～", finish.text(R.id.tv_tem))
        assertTrue(!finish.visible(R.id.tv_tip))

        // At 30 minutes the full scan runs again.
        RelaxMmkvUtil.set("start_cooling_time", System.currentTimeMillis() - 30 * minute)
        val again = launch(CRPhoneCoolingActivity::class.java)
        assertTrue(again.visible(R.id.al_scan) && !again.visible(R.id.lav_cooling))
    }

    @Test
    fun dropFollowsTheTemperatureBands() {
        // The bands as the assertions read them: 29.9 °C drops 0, 30.0 to 40.5 °C drops 1 or 2,
        // and 41.0 and 52.0 °C drop 4 or 5. Values between 40.5 and 41.0 are not tried.
        val bands = mapOf(299 to "0", 300 to "[12]", 405 to "[12]", 410 to "[45]", 520 to "[45]")
        for ((tenths, drop) in bands) {
            battery(tenths)
            // Type 1 is passed directly, so the finish screen works from the broadcast just sent.
            val finish = launch(CRPhoneColingFinshActivity::class.java,
                Intent(app, CRPhoneColingFinshActivity::class.java).putExtra("type", 1))
            val shown = finish.text(R.id.tv_tem)
            // If a band fails, the message names the input and the shown text.
            assertTrue("$tenths: $shown", shown.matches(Regex("成功降温$drop°C")))
        }
    }

    @Test
    fun coolingPageShowsTheTemperatureAndOpensTheRun() {
        // 36.6 is expected to show as 36, so the fraction is dropped rather than rounded.
        CRACConfig.getInstance().temperature = 36.6
        val host = launch(FragmentActivity::class.java)
        val page = CRPhoneCoolingFragment()
        // A plain FragmentActivity hosts the page, and commitNow attaches it at once.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        ShadowLooper.idleMainLooper()
        val view = page.requireView()
        assertEquals("36", view.findViewById<TextView>(R.id.tv_temp_one).text.toString())
        assertEquals("当前手机温度36°，降温可缓解手机发热", view.findViewById<TextView>(R.id.tv_tem_tip).text.toString())

        view.findViewById<View>(R.id.tv_to_cooling).performClick()
        // The start is recorded on the host activity, which fragment starts go through.
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(CRPhoneCoolingActivity::class.java.name, started.intent.component!!.className)
        // The fragment's own request code, kept by its FragmentManager until the result returns.
        val launched = FragmentManager::class.java.getDeclaredField("mLaunchedFragments")
            .apply { isAccessible = true }.get(host.supportFragmentManager) as java.util.ArrayDeque<*>
        // The record is read by reflection through private AndroidX fields. single() fails unless
        // exactly one launch is waiting for its result, and that launch's code must be 300.
        val info = launched.single()!!
        assertEquals(300, info.javaClass.getDeclaredField("mRequestCode").apply { isAccessible = true }.get(info))
    }
}

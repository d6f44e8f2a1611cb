/*
 * Drives real screens on Robolectric. Battery state is fed as sticky battery-changed broadcasts,
 * and settings access is controlled through the write-settings app op. Results are read from
 * views, MMKV keys, Settings.System values and started intents. Time moves only when the test
 * idles the main looper, and in the optimisation test also through an RxJava TestScheduler
 * installed as the computation scheduler.
 */
package com.dormevo.savingbattery.bulter.home

import android.app.Activity
import android.app.AppOpsManager
import android.content.Intent
import android.location.LocationManager
import android.os.BatteryManager.*
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dormevo.savingbattery.bulter.AppTestRunner
import com.dormevo.savingbattery.bulter.R
import com.dormevo.savingbattery.bulter.adapter.CRChargingHistoryAdapter
import com.dormevo.savingbattery.bulter.ui.MainActivity
import com.dormevo.savingbattery.bulter.ui.home.*
import com.dormevo.savingbattery.bulter.util.RelaxChargingHistoryUtils
import com.dormevo.savingbattery.bulter.util.RelaxMmkvUtil
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.time.LocalDate
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.concurrent.TimeUnit

/** Battery dashboard, toggles, modes, optimisation, health, charging and history. */
@RunWith(AppTestRunner::class)
class BatteryTest {
    /**
     * A getter, so each use reaches the application of the running test rather than one captured
     * earlier.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val cr get() = app.contentResolver

    /**
     * idleFor advances the main looper's clock by ms and runs every task due by then; with 0 it
     * runs only what is already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The system's sticky battery state; registered receivers get it too. */
    private fun battery(level: Int, plugged: Int, health: Int = BATTERY_HEALTH_GOOD) {
        // The broadcast is sticky, so a receiver registered later gets this state at once. Voltage
        // 4200 and temperature 315 show up as "4.2V" and "31.5°C" on the health screen.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(EXTRA_LEVEL, level)
            .putExtra(EXTRA_SCALE, 100).putExtra(EXTRA_PLUGGED, plugged).putExtra(EXTRA_HEALTH, health)
            .putExtra(EXTRA_VOLTAGE, 4200).putExtra(EXTRA_TEMPERATURE, 315).putExtra(EXTRA_TECHNOLOGY, "Li-ion"))
        idle()
    }

    private fun canWrite(on: Boolean) = shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
        AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName,
        if (on) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED)

    /**
     * setup() runs create, start, resume and visible, and the idle then runs the tasks they
     * posted.
     */
    private fun <T : Activity> launch(c: Class<T>): T = Robolectric.buildActivity(c).setup().get().also { idle() }

    private fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!
    private fun Activity.text(id: Int) = v<TextView>(id).text.toString()
    /**
     * Returns the resource id the ImageView's drawable was created from, so icons compare as
     * R.mipmap ids.
     */
    private fun Activity.icon(id: Int) = shadowOf(v<ImageView>(id).drawable).createdFromResId
    /**
     * Each click is followed by 1.1 s of looper time, so delayed work it posted runs and the next
     * tap comes more than a second later.
     */
    private fun Activity.tap(id: Int) = v<View>(id).performClick().also { idle(1100) }
    /**
     * Consumes the next started activity and returns its class name when it names a component,
     * otherwise its action, or null when none was started.
     */
    private fun Activity.started() = shadowOf(this).nextStartedActivity?.let { it.component?.className ?: it.action }
    private fun sys(name: String) = Settings.System.getInt(cr, name)
    private fun confirmDialog() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure)!!.performClick()

    @Test
    fun homeDashboardShowsBatteryAndOpensChargingOnLaterPlugIn() {
        battery(70, BATTERY_PLUGGED_AC)
        val a = launch(MainActivity::class.java)
        assertEquals("70", a.text(R.id.tv_electricity_top))
        assertEquals(R.mipmap.ic_battery_three, a.icon(R.id.iv_electricity))
        // The time texts are asserted only after a second broadcast. 70% needs 5 h to full, and
        // 85% in the charging test needs 2 h 30 min, so both are 10 minutes per missing percent.
        battery(70, BATTERY_PLUGGED_AC)
        assertEquals("预计需要5小时0分钟充满", a.text(R.id.tv_time))
        assertEquals("5小时0分钟", a.text(R.id.tv_time1))
        assertNull("the first plug-in only arms", a.started())
        // Unplugging and then plugging in again, here over USB, is what opens the charging screen.
        battery(70, 0)
        battery(70, BATTERY_PLUGGED_USB)
        assertEquals(CRChargingPowerActivity::class.java.name, a.started())
    }

    @Test
    fun homeIconBandsAndTimeText() {
        battery(45, 0)
        val a = launch(MainActivity::class.java)
        battery(45, 0)
        // 45% unplugged reads 7 h 30 min, again 10 minutes per percent.
        assertEquals("预计可用7小时30分钟", a.text(R.id.tv_time))
        assertEquals("7小时30分钟", a.text(R.id.tv_time1))
        // each reading lands in another band than the one before, so a stale icon shows
        val bands = listOf(4 to R.mipmap.ic_battery, 21 to R.mipmap.ic_battery_two, 5 to R.mipmap.ic_battery_one,
            51 to R.mipmap.ic_battery_three, 20 to R.mipmap.ic_battery_one, 96 to R.mipmap.ic_battery_four,
            50 to R.mipmap.ic_battery_two, 95 to R.mipmap.ic_battery_three, 0 to R.mipmap.ic_battery)
        // The readings mark these bands: 0–4, 5–20, 21–50, 51–95 and 96 up, each with its own
        // icon. The 70 and 85 used elsewhere fall in the same band as 51.
        for ((level, icon) in bands) {
            battery(level, 0)
            assertEquals("icon at $level %", icon, a.icon(R.id.iv_electricity))
        }
        // A full battery on the charger shows the same full text in both time fields instead of an
        // estimate.
        battery(100, BATTERY_PLUGGED_AC)
        assertEquals("已充满", a.text(R.id.tv_time))
        assertEquals("已充满", a.text(R.id.tv_time1))
    }

    @Test
    fun homeQuickTogglesStoreTheirKeys() {
        // Write access is refused first, so the brightness toggle has to ask for it.
        canWrite(false)
        battery(50, 0)
        val a = launch(MainActivity::class.java)
        a.tap(R.id.image_1)
        // Confirming the prompt opens the system write-settings screen for a result.
        confirmDialog()
        val ask = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.action)
        canWrite(true)
        // The grant is in place when the result arrives, and afterwards light_level is 1, shown as
        // the drawable level.
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK, null)
        assertEquals(1, RelaxMmkvUtil.getInt("light_level"))
        assertEquals(1, a.v<ImageView>(R.id.image_1).drawable.level)
        // Each toggle stores true under its key and selects its view, and the rotation toggle also
        // turns ACCELEROMETER_ROTATION on.
        for ((id, key) in listOf(R.id.image_2 to "shock", R.id.image_3 to "synchro", R.id.image_4 to "bluetooth",
                R.id.image_5 to "screen_rotation")) {
            a.tap(id)
            assertTrue(key, RelaxMmkvUtil.getBoolean(key))
            assertTrue(key, a.v<View>(id).isSelected)
        }
        assertEquals(1, sys(Settings.System.ACCELEROMETER_ROTATION))
        a.tap(R.id.image_6)
        val gps = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, gps.action)
        // The provider is switched on before the result is delivered, and the toggle reads as
        // selected afterwards.
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(a).receiveResult(gps, Activity.RESULT_OK, null)
        assertTrue(a.v<View>(R.id.image_6).isSelected)
    }

    @Test
    fun brightnessCycleWrapsFromAutoToLowest() {
        // Stored level 3 is the one before auto, so two taps show the wrap: 3 to 4 in auto mode,
        // then 4 to 0 in manual mode at brightness 63.
        RelaxMmkvUtil.set("light_level", 3)
        RelaxMmkvUtil.set("synchro", true)
        val a = launch(MainActivity::class.java)
        a.tap(R.id.image_1)
        assertEquals(4, RelaxMmkvUtil.getInt("light_level"))
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, sys(Settings.System.SCREEN_BRIGHTNESS_MODE))
        a.tap(R.id.image_1)
        assertEquals(0, RelaxMmkvUtil.getInt("light_level"))
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, sys(Settings.System.SCREEN_BRIGHTNESS_MODE))
        assertEquals(63, sys(Settings.System.SCREEN_BRIGHTNESS))
        // The stored level is mirrored in the icon's drawable level.
        assertEquals(0, a.v<ImageView>(R.id.image_1).drawable.level)
    }

    @Test
    fun refusedWriteSettingsPromptIsNotShownAgain() {
        canWrite(false)
        val a = launch(MainActivity::class.java)
        a.tap(R.id.image_1)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.tv_cancel)!!.performClick()
        assertTrue(RelaxMmkvUtil.getBoolean("isRefuse"))
        assertFalse(dialog.isShowing)
        // After a refusal, a second tap shows no new dialog, only a toast, and leaves light_level
        // at 0.
        a.tap(R.id.image_1)
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        assertEquals("请到设置-应用-权限管理中开启修改系统设置权限", ShadowToast.getTextOfLatestToast())
        assertEquals(0, RelaxMmkvUtil.getInt("light_level"))
    }

    @Test
    fun powerModesApplyAndCustomModeOpens() {
        val m = launch(CRModeActivity::class.java)
        // Mode 2 after confirmation gives auto brightness, rotation off, shock on, light_level 4
        // and mode_type 2, with only its own mark selected.
        m.tap(R.id.ll_mode2)
        confirmDialog()
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, sys(Settings.System.SCREEN_BRIGHTNESS_MODE))
        assertEquals(0, sys(Settings.System.ACCELEROMETER_ROTATION))
        assertEquals(listOf(4, 2), listOf(RelaxMmkvUtil.getInt("light_level"), RelaxMmkvUtil.getInt("mode_type")))
        assertTrue(RelaxMmkvUtil.getBoolean("shock"))
        assertEquals(listOf(false, true, false, false),
            listOf(R.id.image_mode1, R.id.image_mode2, R.id.image_mode3, R.id.image_mode4).map { m.v<View>(it).isSelected })
        m.tap(R.id.ll_mode1)
        assertEquals(CRModeCustomActivity::class.java.name, m.started())

        val c = launch(CRModeCustomActivity::class.java)
        // Moving the seek bar writes its value as the brightness at once, and 100 is stored as
        // level 1.
        c.v<SeekBar>(R.id.seekbar).progress = 100
        assertEquals(100, sys(Settings.System.SCREEN_BRIGHTNESS))
        assertEquals(1, RelaxMmkvUtil.getInt("light_level"))
        c.tap(R.id.iv_check_5)
        assertEquals(1, sys(Settings.System.ACCELEROMETER_ROTATION))
        assertTrue(c.v<View>(R.id.iv_check_5).isSelected)
        c.tap(R.id.iv_check_6)
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, c.started())

        // A manual level in the top band reopens at the top of that band, short of auto (255).
        c.v<SeekBar>(R.id.seekbar).progress = 230
        val again = launch(CRModeCustomActivity::class.java)
        assertEquals(254, again.v<SeekBar>(R.id.seekbar).progress)
        assertEquals(3, RelaxMmkvUtil.getInt("light_level"))
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, sys(Settings.System.SCREEN_BRIGHTNESS_MODE))
    }

    @Test
    fun sleepModeWritesBrightness63() {
        val m = launch(CRModeActivity::class.java)
        // Mode 4 after confirmation gives manual brightness 63, light_level 0 and mode_type 4.
        m.tap(R.id.ll_mode4)
        confirmDialog()
        assertEquals(63, sys(Settings.System.SCREEN_BRIGHTNESS))
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, sys(Settings.System.SCREEN_BRIGHTNESS_MODE))
        assertEquals(listOf(0, 4), listOf(RelaxMmkvUtil.getInt("light_level"), RelaxMmkvUtil.getInt("mode_type")))
        assertTrue(m.v<View>(R.id.image_mode4).isSelected)
        assertFalse(m.v<View>(R.id.image_mode2).isSelected)
    }

    @Test
    fun optimisationStepsThenFinishLinks() {
        // All four keys start true so the test can see each step switch its setting off.
        val keys = listOf("screen_rotation", "synchro", "shock", "bluetooth")
        keys.forEach { RelaxMmkvUtil.set(it, true) }
        val clock = TestScheduler()
        // Rx timers on the computation scheduler now fire only when the test advances this clock.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try {
            val o = launch(CROptimizeBatteryActivity::class.java)
            // Runs the actions due at time zero: the first step shows its text and sets a 15 s
            // screen-off timeout.
            clock.triggerActions(); idle()
            assertEquals("调节息屏时间中…", o.text(R.id.tv_content))
            assertEquals(15000, sys(Settings.System.SCREEN_OFF_TIMEOUT))
            // After 4 s the later steps have run: brightness 63, rotation off and the four keys
            // false, but no screen has been started yet.
            clock.advanceTimeBy(4000, TimeUnit.MILLISECONDS); idle()
            assertEquals("关闭蓝牙中…", o.text(R.id.tv_content))
            assertEquals(63, sys(Settings.System.SCREEN_BRIGHTNESS))
            assertEquals(0, sys(Settings.System.ACCELEROMETER_ROTATION))
            assertEquals(listOf(false, false, false, false), keys.map { RelaxMmkvUtil.getBoolean(it) })
            assertNull(o.started())
            // 800 ms more reaches the finish screen, and the optimisation screen finishes itself.
            clock.advanceTimeBy(800, TimeUnit.MILLISECONDS); idle()
            assertEquals(CROptFinishActivity::class.java.name, o.started())
            assertTrue(o.isFinishing)
        } finally {
            // Restores the default schedulers so later tests do not run on the test clock.
            RxJavaPlugins.reset()
        }
        val f = launch(CROptFinishActivity::class.java)
        f.tap(R.id.tv_history)
        assertEquals(CRChargingHistoryActivity::class.java.name, f.started())
        f.tap(R.id.tv_detail)
        assertEquals(CRPhoneDetailActivity::class.java.name, f.started())
    }

    @Test
    fun lifeWarningOpensHealthScreen() {
        val w = launch(CRBatteryLifeWarnActivity::class.java)
        // The warning screen forwards to the health screen and closes.
        w.tap(R.id.tv_jiance)
        assertEquals(BatteryHealthyActivity::class.java.name, w.started())
        assertTrue(w.isFinishing)

        RelaxMmkvUtil.set("open_power_charging_count", 3)
        // -450000 is read back as "450mA", with the sign dropped and the value divided by 1000.
        // The stored charge count of 3 shows as the count text.
        shadowOf(app.getSystemService(android.os.BatteryManager::class.java)).setLongProperty(BATTERY_PROPERTY_CURRENT_NOW, -450000)
        battery(60, BATTERY_PLUGGED_AC)
        val h = launch(BatteryHealthyActivity::class.java)
        assertEquals("正在充电：60%", h.text(R.id.tv_percent))
        assertEquals(listOf("优秀", "优秀", "4.2V", "31.5°C", "450mA", "3次"),
            listOf(R.id.tv_health, R.id.tv_healthy_state, R.id.tv_voltage, R.id.tv_temp, R.id.tv_electricity,
                R.id.tv_charging_count).map { h.text(it) })
        assertEquals(R.mipmap.iv_battery_healthy_zan, h.icon(R.id.iv_healthy))
        // Overheat changes the health text and switches to the red icon, and cold gives a third
        // text. The percent follows each new reading.
        battery(59, BATTERY_PLUGGED_AC, BATTERY_HEALTH_OVERHEAT)
        assertEquals("较差", h.text(R.id.tv_health))
        assertEquals(R.mipmap.iv_battery_healthy_zan_red, h.icon(R.id.iv_healthy))
        assertEquals("正在充电：59%", h.text(R.id.tv_percent))
        battery(58, BATTERY_PLUGGED_AC, BATTERY_HEALTH_COLD)
        assertEquals("良好", h.text(R.id.tv_health))
    }

    @Test
    fun chargingScreenShowsEstimateCountsVisitAndRecordsHistory() {
        battery(85, BATTERY_PLUGGED_AC)
        // Opening the charging screen counts the visit and records one history entry; at 85% it
        // estimates 150 minutes, shown as 2 h 30 min.
        val c = launch(CRChargingPowerActivity::class.java)
        assertEquals("85%", c.text(R.id.tv_electricity))
        assertEquals(R.mipmap.ic_battery_three, c.icon(R.id.iv_electricity))
        assertEquals("2小时30分钟", c.text(R.id.tv_available_time))
        assertEquals("充电预估", c.text(R.id.tv_tip))
        assertEquals(1, RelaxMmkvUtil.getInt("open_power_charging_count"))
        assertEquals(1, RelaxChargingHistoryUtils.getHistorys().size)
        // Back closes the screen with result code 401, the same code an unplug gives in the next
        // test.
        c.onBackPressed()
        assertEquals(401, shadowOf(c).resultCode)
        assertTrue(c.isFinishing)
    }

    @Test
    fun chargingScreenClosesWith401OnUnplug() {
        battery(60, BATTERY_PLUGGED_AC)
        val c = launch(CRChargingPowerActivity::class.java)
        assertFalse(c.isFinishing)
        battery(60, 0)
        assertTrue(c.isFinishing)
        assertEquals(401, shadowOf(c).resultCode)
    }

    @Test
    fun chargingHistoryShowsMonthAndChargedDays() {
        // Adds an entry for now at 90%, which meets the 80% the history needs.
        RelaxChargingHistoryUtils.updateHistory(System.currentTimeMillis(), 90)
        battery(70, BATTERY_PLUGGED_AC)
        val h = launch(CRChargingHistoryActivity::class.java)
        val today = LocalDate.now()
        assertEquals("${today.monthValue}月健康充电1天", h.text(R.id.tv_month))
        assertEquals("70%", h.text(R.id.tv_percent))
        assertEquals("预计需要5小时0分钟充满", h.text(R.id.tv_time))
        val rv = h.v<RecyclerView>(R.id.recycle_view)
        val adapter = rv.adapter as CRChargingHistoryAdapter
        val holder = adapter.createViewHolder(rv, 0)
        // Binds today's cell by its position in the adapter data; a charged day is drawn in white.
        adapter.bindViewHolder(holder, adapter.data.indexOf(today.dayOfMonth))
        val day = holder.itemView as TextView
        assertEquals(today.dayOfMonth.toString(), day.text.toString())
        assertEquals(0xFFFFFFFF.toInt(), day.currentTextColor)
    }

    @Test
    fun historyGridHasLeadingBlanksForTheFirstWeekday() {
        val h = launch(CRChargingHistoryActivity::class.java)
        val first = LocalDate.now().withDayOfMonth(1)
        // dayOfWeek runs from Monday 1 to Sunday 7, so % 7 gives one blank per day after Sunday. A
        // month starting on a Wednesday has 3 leading -1 entries.
        val blanks = first.dayOfWeek.value % 7
        val data = (h.v<RecyclerView>(R.id.recycle_view).adapter as CRChargingHistoryAdapter).data
        assertEquals(List(blanks) { -1 } + (1..first.lengthOfMonth()).toList(), data)
    }

    @Test
    fun historyKeepsOneEntryADayFrom80AndRestartsInANewMonth() {
        // Calendar months count from 0, so the named constants are used.
        fun at(month: Int, day: Int, hour: Int) = GregorianCalendar(2026, month, day, hour, 0).timeInMillis
        // 79% is below the 80% threshold and adds nothing.
        RelaxChargingHistoryUtils.updateHistory(at(Calendar.MARCH, 30, 9), 79)
        assertEquals(0, RelaxChargingHistoryUtils.getHistorys().size)
        RelaxChargingHistoryUtils.updateHistory(at(Calendar.MARCH, 30, 10), 80)
        // A second reading on the same day is dropped, so that day keeps its first entry at 10:00,
        // and the next morning adds one.
        RelaxChargingHistoryUtils.updateHistory(at(Calendar.MARCH, 30, 22), 100)
        RelaxChargingHistoryUtils.updateHistory(at(Calendar.MARCH, 31, 8), 95)
        assertEquals(listOf(at(Calendar.MARCH, 30, 10), at(Calendar.MARCH, 31, 8)), RelaxChargingHistoryUtils.getHistorys())
        // A reading in a new month replaces the old month's entries.
        RelaxChargingHistoryUtils.updateHistory(at(Calendar.APRIL, 1, 7), 85)
        assertEquals(listOf(at(Calendar.APRIL, 1, 7)), RelaxChargingHistoryUtils.getHistorys())
    }
}

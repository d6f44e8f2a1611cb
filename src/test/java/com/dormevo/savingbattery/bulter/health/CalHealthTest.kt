/*
 * Before each test, opens the health tab of MainActivity and keeps the child fragment's root view.
 * The tests fill the inputs, pick rows in the sex and exercise-level sheets, tap calculate, and
 * read the result texts, toasts and dialogs. The checks run in this order: fields filled, numeric
 * and in range, then an exercise level chosen, then a sex chosen.
 */
package com.dormevo.savingbattery.bulter.health

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dormevo.savingbattery.bulter.AppTestRunner
import com.dormevo.savingbattery.bulter.R
import com.dormevo.savingbattery.bulter.ui.MainActivity
import com.dormevo.savingbattery.bulter.ui.health.*
import com.dormevo.savingbattery.bulter.ui.home.BatteryHomeFragment
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.time.Duration

/** The health page (page 2 of the home pager) computes body fat, BMR and daily calories. */
@RunWith(AppTestRunner::class)
class CalHealthTest {
    private lateinit var root: View

    @Before
    fun openHealthTab() {
        // The activity is launched with a plain ACTION_MAIN intent, and tab index 2 holds the
        // health page.
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        ShadowLooper.idleMainLooper()
        activity.findViewById<TabLayout>(R.id.tab_mode).getTabAt(2)!!.select()
        ShadowLooper.idleMainLooper()
        // The health page is a child of BatteryHomeFragment, so it is looked up in that fragment's
        // child manager.
        val home = activity.supportFragmentManager.fragments.filterIsInstance<BatteryHomeFragment>().single()
        root = home.childFragmentManager.fragments.filterIsInstance<BLCalHealthFragment>().single().requireView()
    }

    private fun tap(id: Int) {
        // Advances the main-looper clock 1.1 s before every click, so taps in a row are more than
        // a second apart.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        root.findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun fill(height: String, weight: String, age: String, waist: String) =
        listOf(R.id.et_height to height, R.id.et_weight to weight, R.id.et_old to age, R.id.et_yw to waist)
            .forEach { (id, v) -> root.findViewById<EditText>(id).setText(v) }

    /** Opens a sheet and taps its row [row] of rcv_cly. */
    private fun choose(sheet: Int, row: Int) {
        tap(sheet)
        val dialog = ShadowDialog.getLatestDialog() as BLUnitDialog
        val list = dialog.findViewById<RecyclerView>(R.id.rcv_cly)
        // The dialog's contents are not laid out in this test, and RecyclerView creates no view
        // holders before layout, so the list is measured and laid out by hand.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        ShadowLooper.idleMainLooper()
        // Picking a row also closes the sheet.
        assertTrue(!dialog.isShowing)
    }

    private fun text(id: Int) = root.findViewById<TextView>(id).text.toString()

    private fun calcToast(): String? {
        // Cleared first, so a tap that shows no toast returns null instead of an older text.
        ShadowToast.reset()
        tap(R.id.bt_js)
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun maleModerateGivesBodyFatBmrAndCalories() {
        fill("175", "70", "30", "90")
        choose(R.id.rl_select_sex, 0)
        choose(R.id.rl_select_dj, 2)
        assertEquals("男", text(R.id.tv_select_sex))
        assertEquals("中度运动者/每周3至5天运动", text(R.id.tv_select_dj))
        tap(R.id.bt_js)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.ll_result).visibility)
        assertEquals("23.00%", text(R.id.tv_ber_value))
        // 1648.75 equals 10×70 + 6.25×175 − 5×30 + 5 for these inputs, and 2555.56 is 1648.75 ×
        // 1.55 rounded to two places.
        assertEquals("1648.75大卡", text(R.id.tv_bmr_value))
        assertEquals("2555.56大卡", text(R.id.tv_kll_value))

        // Reset clears inputs, selections and the result: the next run stops at the first check.
        tap(R.id.tv_reset)
        assertEquals(View.GONE, root.findViewById<View>(R.id.ll_result).visibility)
        listOf(R.id.et_height, R.id.et_weight, R.id.et_old, R.id.et_yw, R.id.tv_select_sex, R.id.tv_select_dj)
            .forEach { assertEquals("", text(it)) }
        assertEquals("条件不足！", calcToast())
        fill("175", "70", "30", "90")
        // The refilled inputs pass, and the next check is the exercise level, which comes before
        // sex.
        assertEquals("请选择运动等级！", calcToast())
    }

    @Test
    fun inputsOutsideTheRulesAreRefused() {
        fill("175", "70", "30", "")
        assertEquals("条件不足！", calcToast())
        // The letter o in the weight makes it non-numeric, which has its own message.
        fill("175", "7o", "30", "90")
        assertEquals("输入的数字不合法！", calcToast())
        // Each case lies just outside an accepted range: height 49.9 and 300.1, weight 0 and
        // 300.1, age -1 and 151, waist 0 and 100.1.
        val refused = listOf(
            arrayOf("49.9", "70", "30", "90", "请输入正常的身高！"), arrayOf("300.1", "70", "30", "90", "请输入正常的身高！"),
            arrayOf("175", "0", "30", "90", "请输入正常的体重！"), arrayOf("175", "300.1", "30", "90", "请输入正常的体重！"),
            arrayOf("175", "70", "-1", "90", "请输入正常的年龄！"), arrayOf("175", "70", "151", "90", "请输入正常的年龄！"),
            arrayOf("175", "70", "30", "0", "请输入正常的腰围！"), arrayOf("175", "70", "30", "100.1", "请输入正常的腰围！"))
        for (r in refused) {
            fill(r[0], r[1], r[2], r[3])
            // The joined case is the assertion message, so a failure names its inputs.
            assertEquals(r.joinToString(), r[4], calcToast())
        }
        fill("175", "70", "30", "90")
        assertEquals("请选择运动等级！", calcToast())
        choose(R.id.rl_select_dj, 2)
        tap(R.id.rl_select_sex)
        // Cancel closes the sex sheet without picking a row, which leaves sex unset.
        ShadowDialog.getLatestDialog().apply { findViewById<View>(R.id.tv_cancel).performClick(); assertTrue(!isShowing) }
        assertEquals("请选择性别！", calcToast())
        assertEquals(View.GONE, root.findViewById<View>(R.id.ll_result).visibility)
    }

    @Test
    fun negativeBodyFatShowsTheErrorDialog() {
        // Same inputs as the first test except the waist, which is 60 instead of 90.
        fill("175", "70", "30", "60")
        choose(R.id.rl_select_sex, 0)
        choose(R.id.rl_select_dj, 2)
        tap(R.id.bt_js)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is DataErrorDialogBL && dialog.isShowing)
        assertEquals(View.GONE, root.findViewById<View>(R.id.ll_result).visibility)
        dialog.findViewById<View>(R.id.bt_sure).performClick()
        assertTrue(!dialog.isShowing)
    }
}

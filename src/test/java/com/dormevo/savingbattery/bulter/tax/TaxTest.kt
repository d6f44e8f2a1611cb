/*
 * Tests the tax calculator tab end to end: salary tax with city rates and special deductions,
 * input checks, and year-end bonus tax across brackets. openTax() builds MainActivity and moves
 * its pager to the tax tab. tap() clicks a control, checks which activity it started, keeps that
 * Intent in request and builds the target. A picker hands its result back through giveBack(),
 * which delivers the result DeviceFinish recorded at the picker's first finish() to main with the
 * stored request, so tap() must precede giveBack() for the same picker. Result screens are checked
 * against worked figures.
 */
package com.dormevo.savingbattery.bulter.tax

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dormevo.savingbattery.bulter.AppTestRunner
import com.dormevo.savingbattery.bulter.R
import com.dormevo.savingbattery.bulter.ui.MainActivity
import com.dormevo.savingbattery.bulter.ui.home.BatteryHomeFragment
import com.dormevo.savingbattery.bulter.ui.tax.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(AppTestRunner::class)
@Config(shadows = [TaxTest.DeviceFinish::class])
class TaxTest {

    /** A device hands the caller the result held at the first finish(); a later finish() is ignored. */
    @Implements(Activity::class)
    class DeviceFinish : ShadowActivity() {
        /**
         * Result code and data as they stood at the first finish(); null until then.
         */
        var sent: Pair<Int, Intent?>? = null

        @Implementation
        override fun finish() {
            // Only the first finish() is kept, so a result set after it cannot replace it.
            if (sent == null) sent = resultCode to resultIntent
            super.finish()
        }
    }

    private lateinit var main: MainActivity
    private lateinit var tax: TaxFragment
    private lateinit var request: Intent
    /**
     * The twelve rate fields, personal then unit for each insurance and the fund; the city choice
     * is expected to fill them in this order.
     */
    private val rates = intArrayOf(R.id.et_personal_pension, R.id.et_unit_pension, R.id.et_personal_treatment,
        R.id.et_unit_treatment, R.id.et_personal_unemployment, R.id.et_unit_unemployment, R.id.et_personal_injury,
        R.id.et_unit_injury, R.id.et_personal_fertility, R.id.et_unit_fertility, R.id.et_personal_provident_fund,
        R.id.et_unit_provident_fund)

    // Also past the 1000 ms in which RelaxRxUtils.doubleClick drops a second tap.
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
    /**
     * Looks up a view in the tax fragment, with the view type inferred at each call.
     */
    private fun <T : View> v(id: Int): T = tax.requireView().findViewById(id)
    private fun texts(a: Activity, vararg ids: Int) = ids.map { a.findViewById<TextView>(it).text.toString() }

    /** The tax tab is page 1 of the home pager; it sets itself up when first shown. */
    private fun openTax() {
        // The idles let setup and then the tab switch settle. The tab fragment is nested in
        // BatteryHomeFragment, and single() fails unless exactly one is found.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        main.findViewById<ViewPager>(R.id.vp_content).currentItem = 1
        idle()
        tax = main.supportFragmentManager.fragments.filterIsInstance<BatteryHomeFragment>()[0].childFragmentManager.fragments
            .filterIsInstance<TaxFragment>().single()
    }

    private fun <A : Activity> tap(id: Int, cls: Class<A>): A {
        v<View>(id).performClick()
        // The Intent is kept in request for giveBack(); the assert fails if nothing or another
        // screen was started.
        request = shadowOf(main).nextStartedActivity
        assertEquals(cls.name, request.component!!.className)
        return Robolectric.buildActivity(cls, request).setup().get().also { idle() }
    }

    private fun giveBack(picker: Activity) {
        // The !! fails the test if the picker never finished.
        val (code, data) = Shadow.extract<DeviceFinish>(picker).sent!!
        shadowOf(main).receiveResult(request, code, data)
        idle()
    }

    /**
     * position counts the list's laid-out children; with ?., a missing row means no click at all
     * rather than an error.
     */
    private fun pickItem(position: Int): SelectItemActivity {
        val items = tap(R.id.tv_select_item, SelectItemActivity::class.java)
        items.findViewById<RecyclerView>(R.id.rcv_special_item).getChildAt(position)?.performClick()
        idle()
        return items
    }

    @Test
    fun salaryTaxEndToEnd() {
        openTax()
        // The rates are cleared first, so the values checked after the city choice must come from
        // it.
        rates.forEach { v<EditText>(it).setText("") }
        val city = tap(R.id.tv_select_location, SelectCityActivity::class.java)
        val list = city.findViewById<ListView>(R.id.listview)
        assertEquals("北京", (list.getChildAt(1) as TextView).text.toString()) // row 0 is the header
        // Clicks position 1 with id 0, as a tap on that row would.
        list.performItemClick(list.getChildAt(1), 1, 0)
        giveBack(city)
        assertEquals("北京", v<TextView>(R.id.tv_select_location).text.toString())
        assertEquals(listOf("8", "20", "2", "10", "0.2", "1", "0", "1", "0", "0.8", "12", "12"),
            rates.map { v<EditText>(it).text.toString() })

        val items = pickItem(0) // 子女教育, 1000
        // Leaving by back press hands the checks back.
        items.onBackPressed()
        giveBack(items)
        assertEquals("1项(1000元)", v<TextView>(R.id.tv_select_item).text.toString())

        v<EditText>(R.id.et_salary).setText("20000")
        // The last two figures are single rates on the base: pension 8% of 20000 is 1600, and
        // unemployment 0.2% is 40.
        val result = tap(R.id.bt_start_1, TaxSalaryResultActivity::class.java)
        // 北京 base 20000 (5360..28221). Personal insurance (8+2+0.2+0+0)% = 2040, fund 12% = 2400.
        // Taxable 20000-2040-2400-1000-5000 = 9560 a month, 114720 a year: 10% - 2520 = 8952, 746.00 a month.
        // Personal total 2040+2400+746 = 5186.00, take-home 20000-5186 = 14814.00.
        // Employer (20+10+1+1+0.8)% = 6560 plus fund 12% = 2400: 8960.00.
        assertEquals(listOf("20000.00", "2040.00", "2400.00", "746.00", "5186.00", "14814.00", "8960.00",
            "1600.00", "40.00"),
            texts(result, R.id.tv_preTaxIncome, R.id.tv_total_personal_social_security,
                R.id.tv_total_personal_provident_fund, R.id.tv_incomeTax, R.id.tv_personal_amount,
                R.id.tv_hand_salary, R.id.tv_unit_amount, R.id.tv_personal_pension, R.id.tv_personal_unemployment))

        // The system recreates the result screen in a new process, where only the Intent is kept.
        TaxSalaryResultActivity::class.java.getDeclaredField("taxBean").apply { isAccessible = true }.set(null, null)
        // After the static field is cleared, the screen has only the same Intent to rebuild its
        // figures from.
        val recreated = Robolectric.buildActivity(TaxSalaryResultActivity::class.java, request).setup().get()
        assertEquals(listOf("20000.00", "746.00"), texts(recreated, R.id.tv_preTaxIncome, R.id.tv_incomeTax))
    }

    @Test
    fun salaryRulesAndPickerRoundTrip() {
        openTax()
        // The empty-salary toast is read right after the click.
        v<View>(R.id.bt_start_1).performClick()
        assertEquals("请输入税前工资！", ShadowToast.getTextOfLatestToast())
        // Each idle waits out the double-tap window so that the next click counts.
        idle()
        // Both 0 and a lone dot count as zero.
        for (salary in listOf("0", ".")) {
            v<EditText>(R.id.et_salary).setText(salary)
            v<View>(R.id.bt_start_1).performClick()
            assertEquals("税前工资不能为0！", ShadowToast.getTextOfLatestToast())
            // No screen is started for a zero salary.
            assertEquals(null, shadowOf(main).nextStartedActivity)
            idle()
        }

        // 5000 is under 北京's insurance minimum 5360 (base 0) but over its fund minimum 2320:
        // fund 12% x 5000 = 600, taxable 5000-600-5000 < 0 so no tax, take-home 4400.
        idle()
        v<EditText>(R.id.et_salary).setText("5000")
        val low = tap(R.id.bt_start_1, TaxSalaryResultActivity::class.java)
        assertEquals(listOf("0.00", "600.00", "0.00", "4400.00"), texts(low, R.id.tv_total_personal_social_security,
            R.id.tv_total_personal_provident_fund, R.id.tv_incomeTax, R.id.tv_hand_salary))

        // Checks made in the picker come back checked when it is opened again.
        val first = pickItem(5) // 赡养老人, 2000
        // Leaving by the back arrow also hands the checks back.
        first.findViewById<View>(R.id.iv_back).performClick()
        giveBack(first)
        assertEquals("1项(2000元)", v<TextView>(R.id.tv_select_item).text.toString())
        val again = pickItem(1) // 继续教育, 400
        val boxes = again.findViewById<RecyclerView>(R.id.rcv_special_item)
        // Row 5 stays checked from the first visit, and row 1 is newly checked.
        assertEquals(listOf(false, true, false, false, false, true),
            (0 until 6).map { boxes.getChildAt(it).findViewById<CheckBox>(R.id.cb_selected).isChecked })
        // A pasted amount that is not a plain number keeps the last one.
        boxes.getChildAt(1).findViewById<EditText>(R.id.et_account).setText("1,000")
        // Since 1,000 is refused, row 1 keeps 400, so the summary is 2 items with 400 + 2000 =
        // 2400.
        again.onBackPressed()
        giveBack(again)
        assertEquals("2项(2400元)", v<TextView>(R.id.tv_select_item).text.toString())
    }

    @Test
    fun yearEndBonusEndToEnd() {
        openTax()
        // The second button moves the inner pager to page 1.
        v<View>(R.id.tax_btn_two).performClick()
        assertEquals(1, v<ViewPager>(R.id.viewPager).currentItem)
        // Each case is checked in order: empty bonus, zero bonus, empty salary, then zero salary.
        // A lone dot counts as zero each time.
        for ((awards, salary, toast) in listOf(Triple("", "", "请输入年终奖！"), Triple("0", "", "年终奖不能为0！"),
                Triple(".", "", "年终奖不能为0！"), Triple("24000", "", "请输入当月工资！"), Triple("24000", "0", "当月工资不能为0！"),
                Triple("24000", ".", "当月工资不能为0！"))) {
            v<EditText>(R.id.et_awards).setText(awards)
            v<EditText>(R.id.et_month_salary).setText(salary)
            v<View>(R.id.bt_start_2).performClick()
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
            idle()
        }
        // The bonus 24000 is still in its field from the last case.
        v<EditText>(R.id.et_month_salary).setText("5000")
        val result = tap(R.id.bt_start_2, TaxAwardsResultActivity::class.java)
        // 24000 / 12 = 2000 a month: the 10% bracket, 24000 x 10% - 105 = 2295, take-home 21705.
        assertEquals(listOf("2295.00", "21705.00", "24000.00"),
            texts(result, R.id.tv_incomeTax, R.id.tv_hand_salary, R.id.tv_preTaxIncome))
    }

    @Test
    fun bonusBrackets() {
        // Builds the result screen straight from string extras and reads its tax field.
        fun tax(awards: String) = texts(Robolectric.buildActivity(TaxAwardsResultActivity::class.java,
            Intent().putExtra("preTaxIncome", awards).putExtra("monthSalary", "5000")).setup().get(),
            R.id.tv_incomeTax)[0]
        // 18000 / 12 = 1500 is still the 3% bracket: 540.
        assertEquals("540.00", tax("18000"))
        // 420006 / 12 = 35000.50 is over 35000: 30% - 2755 = 123246.80.
        assertEquals("123246.80", tax("420006"))
        // 660006 / 12 = 55000.50 is over 55000: 35% - 5505 = 225497.10.
        assertEquals("225497.10", tax("660006"))
    }
}

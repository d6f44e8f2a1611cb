/*
 * Robolectric tests that launch MainActivity the way the launcher does and check what start-up
 * leaves behind: the Koin context, the stored channel and a single ongoing notification that leads
 * back to MainActivity. They also check that tab selection keeps the pager and the three tab icons
 * in step, that the settings icon is throttled, that a double back press exits, and that
 * popAllActivity finishes the tracked screens. Each test gets its own activity from launch(),
 * which drains the main looper so that posted start-up work is done before any assertion.
 */
package com.dormevo.savingbattery.bulter.ui

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.ImageView
import com.dormevo.savingbattery.bulter.AppTestRunner
import com.dormevo.savingbattery.bulter.R
import com.dormevo.savingbattery.bulter.ui.mine.CRMineActivity
import com.dormevo.savingbattery.bulter.util.RelaxMmkvUtil
import com.dormevo.savingbattery.bulter.util.YIActivityUtil
import com.dormevo.savingbattery.bulter.view.NoScrollViewPager
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The app as the launcher starts it, and the shell pieces the home screen rests on. */
@RunWith(AppTestRunner::class)
class MainActivityTest {

    /**
     * A MAIN/LAUNCHER intent gives the activity what a launcher start would give it, and setup()
     * runs create, start and resume before the looper is drained.
     */
    private fun launch(): MainActivity {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        return Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
            .also { ShadowLooper.idleMainLooper() }
    }

    /**
     * Advances Robolectric's main-looper clock by ms and runs the tasks that come due, which is
     * how the test steps through the 1 s settings window.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * The resource ids that the three tab icons' drawables were created from, in tab order, so
     * tests compare ids rather than images.
     */
    private fun icons(a: MainActivity) = listOf(R.id.iv_home_1, R.id.iv_home_2, R.id.iv_home_3)
        .map { shadowOf(a.findViewById<ImageView>(it).drawable).createdFromResId }

    @Test
    fun startShowsTheHomeTabs() {
        val app = RuntimeEnvironment.getApplication()
        val activity = launch()
        assertTrue(GlobalContext.getOrNull() != null)
        assertEquals("official", RelaxMmkvUtil.getString("dst_chl"))
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single() throws unless exactly one notification was posted, so a missing notification or
        // a duplicate fails here.
        val notification = shadowOf(nm).allNotifications.single()
        // Infix and binds tighter than !=, so this tests (flags and FLAG_ONGOING_EVENT) != 0.
        assertTrue(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals(MainActivity::class.java.name,
            shadowOf(notification.contentIntent).savedIntent.component!!.className)

        val tabs = activity.findViewById<TabLayout>(R.id.tab_mode)
        val pager = activity.findViewById<NoScrollViewPager>(R.id.vp_content)
        assertEquals(listOf("电池管理", "个税计算", "健康管理"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        // Only the selected tab's icon takes its selected variant; with tab 1 selected, the
        // expected ids are home normal, mode selected and plain health.
        tabs.getTabAt(1)!!.select()
        ShadowLooper.idleMainLooper()
        assertEquals(1, pager.currentItem)
        assertEquals(listOf(R.mipmap.yx_icon_home_normal, R.mipmap.yx_icon_mode_selected, R.mipmap.icon_home_health),
            icons(activity))
        tabs.getTabAt(2)!!.select()
        ShadowLooper.idleMainLooper()
        assertEquals(2, pager.currentItem)
        assertEquals(listOf(R.mipmap.yx_icon_home_normal, R.mipmap.yx_icon_mode_normal,
            R.mipmap.icon_home_health_selector), icons(activity))
        // Returning to tab 0 checks that the icons of tabs 1 and 2 go back to their unselected
        // ids.
        tabs.getTabAt(0)!!.select()
        ShadowLooper.idleMainLooper()
        assertEquals(0, pager.currentItem)
        assertEquals(listOf(R.mipmap.yx_icon_home_selected, R.mipmap.yx_icon_mode_normal, R.mipmap.icon_home_health),
            icons(activity))
    }

    /** The settings icon opens CRMineActivity; RelaxRxUtils drops a second tap inside its 1 s window. */
    @Test
    fun settingsIconOpensSettingsOncePerWindow() {
        val activity = launch()
        val setting = activity.findViewById<ImageView>(R.id.iv_setting)
        setting.performClick()
        assertEquals(CRMineActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // 900 ms after the first tap is inside the 1 s window, so the next tap is dropped; after a
        // further 200 ms, 1100 ms have passed and a tap starts the screen again.
        idle(900)
        setting.performClick()
        // nextStartedActivity removes the intent it returns, so null means the second tap started
        // nothing new.
        assertNull(shadowOf(activity).nextStartedActivity)
        idle(200)
        setting.performClick()
        assertEquals(CRMineActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    /**
     * MainActivity reads System.currentTimeMillis, which Robolectric leaves on the wall clock here
     * (idleFor does not move it), so the slow pair of presses really waits 2.1 s.
     */
    @Test
    fun backTwiceWithinTwoSecondsLeaves() {
        val activity = launch()
        // Toasts are counted against this baseline, so any toast shown during start-up does not
        // change the expected numbers.
        val shown = ShadowToast.shownToastCount()
        activity.onBackPressed()
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        Thread.sleep(2100)
        // 2100 ms is past the 2 s limit, so this press counts as a new first press: it shows a
        // second toast and does not finish.
        activity.onBackPressed()
        assertEquals(shown + 2, ShadowToast.shownToastCount())
        assertFalse(activity.isFinishing)
        // This press comes right after the previous one, well within 2 s, so the activity finishes
        // and shows no further toast.
        activity.onBackPressed()
        assertEquals(shown + 2, ShadowToast.shownToastCount())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun popAllActivityFinishesEveryTrackedScreen() {
        val main = launch()
        val space = Robolectric.buildActivity(CRManageSpaceActivity::class.java).setup().get()
        // Both screens must have been tracked by YIActivityUtil when they were created for this
        // one call to finish them both.
        YIActivityUtil.getInstance().popAllActivity()
        assertTrue(main.isFinishing)
        assertTrue(space.isFinishing)
    }
}

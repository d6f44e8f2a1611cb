/*
 * Exercises the settings screen and the screens it opens against a local backend served from a
 * JSON file. It covers agreement gating, update checks, feedback, account deregistration and
 * version comparison. serve() writes the config file, starts a CRBackendServer on a free port and
 * stores its address under api_host, so it must run before any screen makes a request; stop()
 * shuts the last server down after each test. tap() clicks a row, idles past the double-tap window
 * and returns the Intent the row started, and tests build the opened screens by hand from that
 * Intent. Replies handled on network threads are awaited with waitFor(), which pumps the main
 * looper until a condition holds.
 */
package com.dormevo.savingbattery.bulter.mine

import android.app.Activity
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.dormevo.savingbattery.backend.CRBackendServer
import com.dormevo.savingbattery.bulter.AppTestRunner
import com.dormevo.savingbattery.bulter.R
import com.dormevo.savingbattery.bulter.bean.CRUpdateBean
import com.dormevo.savingbattery.bulter.config.AgreementPrefs
import com.dormevo.savingbattery.bulter.config.CRACConfig
import com.dormevo.savingbattery.bulter.dlog.CRDeleteUserDialog
import com.dormevo.savingbattery.bulter.dlog.CRNewVersionDialog
import com.dormevo.savingbattery.bulter.dlog.CRUnRegistAccountDialog
import com.dormevo.savingbattery.bulter.ui.MainActivity
import com.dormevo.savingbattery.bulter.ui.home.BatteryHomeFragment
import com.dormevo.savingbattery.bulter.ui.home.CRHomeFragmentNew
import com.dormevo.savingbattery.bulter.ui.mine.CRAboutUsActivity
import com.dormevo.savingbattery.bulter.ui.mine.CRFeedbackActivity
import com.dormevo.savingbattery.bulter.ui.mine.CRMineActivity
import com.dormevo.savingbattery.bulter.ui.web.RelaxWebActivity
import com.dormevo.savingbattery.bulter.util.RelaxAppSizeUtils
import com.dormevo.savingbattery.bulter.util.RelaxMmkvUtil
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(AppTestRunner::class)
class MineTest {

    /**
     * Each serve() writes a new file here, and JUnit deletes the folder after the test.
     */
    @get:Rule val tmp = TemporaryFolder()
    /**
     * Null until the first serve(); each later serve() stops the previous server and replaces it.
     */
    private var server: CRBackendServer? = null
    private lateinit var host: String
    private lateinit var mine: CRMineActivity

    /**
     * Stops the last server started, if any, so its port is freed between tests.
     */
    @After fun stop() { server?.stop() }

    /** (Re)starts the backend with version_message_info at remoteVersion; null: without that key. */
    private fun serve(remoteVersion: String? = null) {
        server?.stop()
        // With a null remoteVersion, org.json's put removes the versionId key instead of storing
        // null. In that case the outer version_message_info key is left out as well.
        val info = JSONObject().put("versionId", remoteVersion).put("versionBody", "修复问题")
            .put("downloadUrl", "http://127.0.0.1/a.apk").put("mustUpdate", false).toString()
        val file = tmp.newFile()
        file.writeText(JSONObject().apply { if (remoteVersion != null)
            // configValue holds the version info as a JSON string, not as a nested object.
            put("version_message_info", JSONObject().put("configValue", info).put("status", 1)) }.toString())
        // Port 0 lets the system pick any free port, which is then read back through port().
        server = CRBackendServer.start(0, file.toPath())
        // The host ends with a slash so that paths such as agreement/user_agreement.html append
        // directly. host is kept for the URL assertions.
        RelaxMmkvUtil.set("api_host", "http://127.0.0.1:${server!!.port()}/".also { host = it })
    }

    /**
     * Advances the main looper's clock by ms and runs whatever falls due; the default of 1100 ms
     * is longer than the screen's double-tap window.
     */
    private fun idle(ms: Long = 1100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Sets the agreement flag before the activity is built; mine is replaced on every call.
     */
    private fun openMine(checked: Boolean) {
        CRACConfig.getInstance().setChecked(checked)
        mine = Robolectric.buildActivity(CRMineActivity::class.java).setup().get()
    }

    /** Taps a row, idles past the double-tap window, returns the Intent it started if any. */
    private fun tap(id: Int) = mine.findViewById<View>(id).performClick().let { idle(); shadowOf(mine).nextStartedActivity }

    /** Answers come back on OkHttp threads: idle the main looper until cond holds, up to 5 s. */
    private fun waitFor(cond: () -> Boolean) {
        // The 5-second limit is measured in wall time because replies come from other threads.
        // Each round therefore idles 50 ms of looper time and also sleeps 50 ms. The final assert
        // fails the test if cond still does not hold.
        val end = System.currentTimeMillis() + 5000
        while (!cond() && System.currentTimeMillis() < end) idle(50).also { Thread.sleep(50) }
        assertTrue(cond())
    }

    @Test
    fun settingsEntriesFollowTheAgreementBox() {
        serve()
        openMine(false)
        assertEquals("V 1.0.0", text(mine, R.id.tv_version))
        // While the box is unchecked, the about row starts nothing and a prompt toast is shown.
        assertNull(tap(R.id.rl_gywm))
        assertEquals("请先勾选同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast())

        val box = mine.findViewById<View>(R.id.iv_check)
        box.performClick()
        // Clicking the box must both select the view and set the shared flag.
        assertTrue(box.isSelected && CRACConfig.getInstance().isChecked)
        // Building the about screen from the returned Intent fails if the row started nothing.
        val about = Robolectric.buildActivity(CRAboutUsActivity::class.java, tap(R.id.rl_gywm)).setup().get()
        assertEquals("V1.0.0", text(about, R.id.tv_version))
        val rows = listOf(Triple(R.id.rl_invite1, "user_agreement", "用户协议"),
            Triple(R.id.rl_ys, "privacy_agreement", "隐私政策"), Triple(R.id.rl_sdk, "sdk_list_agreement", "第三方SDK列表"),
            Triple(R.id.rl_detailed, "detailed_list_agreement", "收集个人信息明示清单"))
        // Each agreement row opens the web screen with its own title and a page under the backend
        // host, for example ${host}agreement/user_agreement.html.
        for ((row, key, title) in rows) {
            val web = Robolectric.buildActivity(RelaxWebActivity::class.java, tap(row)).setup().get()
            assertEquals(title, text(web, R.id.tv_title))
            assertEquals("${host}agreement/$key.html", shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        }

        // Unchecking clears both the view and the flag, after which a row starts no activity.
        box.performClick()
        assertFalse(box.isSelected || CRACConfig.getInstance().isChecked)
        assertNull(tap(R.id.rl_invite1))
    }

    @Test
    fun updateCheck() {
        // 1.0.1 is newer than the app's 1.0.0 shown on the screen, so a dialog carrying the
        // versionBody text is expected.
        serve("1.0.1")
        openMine(true)
        tap(R.id.rl_update1)
        waitFor { ShadowDialog.getLatestDialog() is CRNewVersionDialog }
        assertEquals("修复问题", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_content).text.toString())
        ShadowDialog.getLatestDialog().dismiss()
        // An equal or older remote version, and a key the server lacks, all say the app is up to date.
        for (remote in listOf("1.0.0", "0.9.9", null)) {
            serve(remote)
            // Each round starts a new server and clears old toasts, so waitFor can only match this
            // round's toast.
            ShadowToast.reset()
            tap(R.id.rl_update1)
            waitFor { ShadowToast.getTextOfLatestToast() == "您已是最新版本" }
            // The dialog dismissed above is still the latest one, so "not showing" means no new
            // dialog was opened.
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
        }

        // The home screen shows the same dialog for an update posted to its view model.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Lets the home fragments attach before they are looked up.
        idle()
        // The home fragment sits inside BatteryHomeFragment's child manager; [0] fails if either
        // fragment is missing.
        val home = main.supportFragmentManager.fragments.filterIsInstance<BatteryHomeFragment>()[0]
            .childFragmentManager.fragments.filterIsInstance<CRHomeFragmentNew>()[0]
        // Posting a version equal to 1.0.0 opens no dialog, while 1.1, which is newer, does.
        home.mViewModel.updateLiveData.value = CRUpdateBean("{\"versionId\":\"1.0.0\"}", 1)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        home.mViewModel.updateLiveData.value = CRUpdateBean("{\"versionId\":\"1.1\",\"versionBody\":\"新\"}", 1)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is CRNewVersionDialog && dialog.isShowing)
    }

    @Test
    fun feedback() {
        serve()
        openMine(true)
        // The form is built from the Intent that the feedback row started.
        val form = Robolectric.buildActivity(CRFeedbackActivity::class.java, tap(R.id.rl_yjfk)).setup().get()
        // Fills both fields, clears earlier toasts and submits, so each check reads only this
        // submission's toast.
        fun send(content: String, phone: String) {
            form.findViewById<EditText>(R.id.et_content).setText(content)
            form.findViewById<EditText>(R.id.et_phone).setText(phone)
            ShadowToast.reset()
            form.findViewById<View>(R.id.tv_submit).performClick()
        }
        // The toast is read at once, without waitFor, so blank content is refused on the main
        // thread.
        send("  ", "")
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast())
        // 12345678901 is refused here while 13800138000 is accepted below, so the phone check is
        // not length alone.
        send("电量显示不准", "12345678901")
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast())
        // A control character passes the app's check, but the server's trim() finds the text empty:
        // its error message is shown and the form stays open.
        send("\u0001", "")
        waitFor { ShadowToast.getTextOfLatestToast()?.contains("反馈内容不能为空") == true }
        assertFalse(form.isFinishing)

        // A valid submission finishes the form. The server then holds exactly one feedback,
        // because the control-character text was rejected; it carries the two fields given plus
        // the two further values shown.
        send("电量显示不准", "13800138000")
        waitFor { form.isFinishing }
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(CRBackendServer.Feedback("电量显示不准", "13800138000", "crsdgj", "official")),
            server!!.feedbacks())
    }

    @Test
    fun deregistrationAndRevokingCloseEverything() {
        // Runs deregistration first, then revocation. Each round resets the agreement status and
        // reopens the screen, and a second activity is opened to check that it closes too.
        for (revoke in listOf(false, true)) {
            AgreementPrefs.setAgreementStatus(true)
            openMine(true)
            val other = Robolectric.buildActivity(CRAboutUsActivity::class.java).setup().get()
            if (revoke) {
                // Revoking takes one confirmation, while deregistering takes two, the second in a
                // new dialog.
                tap(R.id.rl_delete_user)
                (ShadowDialog.getLatestDialog() as CRDeleteUserDialog).findViewById<View>(R.id.tv_sure).performClick()
                assertEquals("已撤销协议，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
            } else {
                tap(R.id.rl_account_unregist)
                val first = ShadowDialog.getLatestDialog() as CRUnRegistAccountDialog
                first.findViewById<View>(R.id.tv_sure).performClick()
                val second = ShadowDialog.getLatestDialog() as CRUnRegistAccountDialog
                assertTrue(second !== first && second.isShowing)
                assertEquals("确认注销", second.findViewById<TextView>(R.id.tv_title).text.toString())
                second.findViewById<View>(R.id.tv_sure).performClick()
                assertEquals("已注销，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
            }
            // The exit is due about 3 s after the confirmation. At 2900 ms nothing is finishing
            // and the flag is still set. After a further 200 ms both activities are finishing and
            // both flags are cleared.
            idle(2900)
            assertFalse(mine.isFinishing || !CRACConfig.getInstance().isChecked)
            idle(200)
            assertTrue(mine.isFinishing && other.isFinishing)
            assertFalse(CRACConfig.getInstance().isChecked || AgreementPrefs.getAgreementStatus())
        }
    }

    @Test
    fun versionComparison() {
        // The result is true when the second version is newer, comparing part by part as numbers.
        // 1.10 beats 1.2 since 10 > 2, 1.2.1 beats 1.2 through its extra part, and equal strings
        // are no update.
        assertTrue(RelaxAppSizeUtils.isUpdata("1.2", "1.10"))
        assertTrue(RelaxAppSizeUtils.isUpdata("1.2", "1.2.1"))
        assertFalse(RelaxAppSizeUtils.isUpdata("1.2.1", "1.2"))
        assertFalse(RelaxAppSizeUtils.isUpdata("1.10", "1.9"))
        assertFalse(RelaxAppSizeUtils.isUpdata("1.0.0", "1.0.0"))
    }
}

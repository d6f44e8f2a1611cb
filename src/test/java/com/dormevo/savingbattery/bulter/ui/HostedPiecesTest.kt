/*
 * Robolectric tests for two screens and two dialogs. One test builds the usage screen and checks
 * that its frame animation is already running after setup. The other starts whichever activity the
 * manifest names for managing space, shows each dialog over it, clicks each dialog's buttons,
 * counts the listener calls and checks that the dialog closes.
 */
package com.dormevo.savingbattery.bulter.ui

import android.app.Activity
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.dormevo.savingbattery.bulter.AppTestRunner
import com.dormevo.savingbattery.bulter.R
import com.dormevo.savingbattery.bulter.dlog.CRFirstTipDialog
import com.dormevo.savingbattery.bulter.dlog.CRLocationPermissionDialog
import com.dormevo.savingbattery.bulter.ui.mine.RelaxUsageDialogActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** The pieces the app hosts but starts nowhere itself. */
@RunWith(AppTestRunner::class)
class HostedPiecesTest {

    @Test
    fun usageScreenRunsItsFrameAnimation() {
        val activity = Robolectric.buildActivity(RelaxUsageDialogActivity::class.java).setup().get()
        // The cast throws ClassCastException if the image holds any other kind of drawable, so
        // getting past it already shows that the layout gives a frame animation.
        val anim = activity.findViewById<ImageView>(R.id.iv_usage_anim).drawable as AnimationDrawable
        assertTrue(anim.isRunning)
    }

    @Test
    fun manageSpaceScreenAndItsDialogs() {
        // The system opens the manifest's manageSpaceActivity from the app's storage settings.
        val name = RuntimeEnvironment.getApplication().applicationInfo.manageSpaceActivityName
        // If the manifest sets no manageSpaceActivity, the name is null and Class.forName throws,
        // which fails the test before any assertion.
        val activity = Robolectric.buildActivity(Class.forName(name) as Class<out Activity>).setup().get()
        assertTrue(activity is CRManageSpaceActivity)
        // A content view with children shows that the screen set its layout during setup.
        assertTrue(activity.findViewById<ViewGroup>(android.R.id.content).childCount > 0)

        var dismissed = 0
        val tip = CRFirstTipDialog(activity)
        tip.setDismissListener(object : CRFirstTipDialog.DismissListener {
            override fun onDismiss() { dismissed++ }
        })
        tip.show()
        tip.findViewById<ImageView>(R.id.iv_close).performClick()
        // Runs what the click posted to the main looper, so listener calls have happened before
        // the count is read.
        ShadowLooper.idleMainLooper()
        assertEquals(1, dismissed)
        assertFalse(tip.isShowing)

        // Pairs each button id with how many agree calls it should cause: only tv_sure counts
        // once, and all three must close the dialog.
        for ((id, agrees) in listOf(R.id.tv_sure to 1, R.id.iv_close to 0, R.id.tv_cancel to 0)) {
            var agreed = 0
            // A new dialog for each button, because each click closes the one before it.
            val dialog = CRLocationPermissionDialog(activity)
            dialog.onClickListen = object : CRLocationPermissionDialog.OnClickListen {
                override fun onClickAgree() { agreed++ }
            }
            dialog.show()
            dialog.findViewById<View>(id).performClick()
            ShadowLooper.idleMainLooper()
            assertEquals(agrees, agreed)
            assertFalse(dialog.isShowing)
        }
    }
}

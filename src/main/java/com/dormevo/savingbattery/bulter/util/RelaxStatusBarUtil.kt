package com.dormevo.savingbattery.bulter.util

import android.app.Activity
import android.content.Context
import android.view.View
import com.gyf.immersionbar.ImmersionBar
import java.util.Collections
import java.util.WeakHashMap

object RelaxStatusBarUtil {

    /**
     * Weak keys, so a padded view that has left the UI can still be collected. The set only
     * remembers which views were already padded.
     */
    private val paddedViews: MutableSet<View> = Collections.newSetFromMap(WeakHashMap())

    /**
     * Moves the view's content below the status bar; a fixed-height view grows by the same amount
     * so its content is not squeezed. A view already padded is left alone, so repeated calls do
     * not add the height twice.
     */
    fun setPddingSmart(context: Context, view: View) {
        if (!paddedViews.add(view)) {
            return
        }
        val height = getStatusBarHeight(context)
        val lp = view.layoutParams
        // Only a fixed height grows. MATCH_PARENT (-1) and WRAP_CONTENT (-2) are negative and are
        // left as they are.
        if (lp != null && lp.height > 0) {
            lp.height += height
        }
        view.setPadding(view.paddingLeft, view.paddingTop + height, view.paddingRight, view.paddingBottom)
    }

    // Dark status-bar icons, for light top bars.
    fun darkMode(activity: Activity, dark: Boolean = true) {
        ImmersionBar.with(activity).statusBarDarkFont(dark).init()
    }

    private fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // Gives 0 when the platform has no such dimen, so the view is then left unchanged.
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}

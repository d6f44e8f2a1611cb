/*
 * Click throttling for views: doubleClick allows one run per second, doubleClick2 one per half
 * second.
 */
package com.dormevo.savingbattery.bulter.util

import android.os.SystemClock
import android.view.View

object RelaxRxUtils {

    interface OnEvent {
        fun onEventClick()
    }

    fun doubleClick(view: View, onEvent: OnEvent) {
        throttleClick(view, 1000L, onEvent)
    }

    fun doubleClick2(view: View, onEvent: OnEvent) {
        throttleClick(view, 500L, onEvent)
    }

    // The first tap runs; taps within windowMs after it are dropped.
    private fun throttleClick(view: View, windowMs: Long, onEvent: OnEvent) {
        // Each call captures its own last-run time in the new listener, which replaces any earlier
        // one on the view.
        var last: Long? = null
        view.setOnClickListener {
            val now = SystemClock.uptimeMillis()
            val prev = last
            // For example, with a 1000 ms window, taps at 0, 400 and 1000 ms run at 0 and 1000
            // only.
            if (prev == null || now - prev >= windowMs) {
                last = now
                onEvent.onEventClick()
            }
        }
    }
}

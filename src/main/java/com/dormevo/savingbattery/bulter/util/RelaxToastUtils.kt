/*
 * Shows a toast of the given text through CRMyApplication.CONTEXT, so no Activity is needed; the
 * two methods differ only in duration.
 */
package com.dormevo.savingbattery.bulter.util

import android.widget.Toast
import com.dormevo.savingbattery.bulter.app.CRMyApplication

object RelaxToastUtils {

    fun showLong(msg: String) {
        Toast.makeText(CRMyApplication.CONTEXT, msg, Toast.LENGTH_LONG).show()
    }

    fun showShort(msg: String) {
        Toast.makeText(CRMyApplication.CONTEXT, msg, Toast.LENGTH_SHORT).show()
    }
}

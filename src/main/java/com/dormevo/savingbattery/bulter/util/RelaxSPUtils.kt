/*
 * Boolean get and put over a named SharedPreferences file; each getInstance call wraps that file
 * in a new object.
 */
package com.dormevo.savingbattery.bulter.util

import android.content.Context
import android.content.SharedPreferences
import com.dormevo.savingbattery.bulter.app.CRMyApplication

class RelaxSPUtils private constructor(private val sp: SharedPreferences) {

    fun put(key: String, value: Boolean) {
        // apply writes to disk in the background, while getBoolean sees the new value at once from
        // memory.
        sp.edit().putBoolean(key, value).apply()
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean = sp.getBoolean(key, defValue)

    companion object {
        // Each name is its own SharedPreferences file.
        fun getInstance(name: String): RelaxSPUtils =
            RelaxSPUtils(CRMyApplication.CONTEXT.getSharedPreferences(name, Context.MODE_PRIVATE))
    }
}

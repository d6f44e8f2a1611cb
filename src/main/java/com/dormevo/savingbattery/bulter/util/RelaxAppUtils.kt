/*
 * Reads this app's installed versionName, giving "" when it is null or the lookup throws.
 */
package com.dormevo.savingbattery.bulter.util

import com.dormevo.savingbattery.bulter.app.CRMyApplication

object RelaxAppUtils {

    fun getAppVersionName(): String {
        return try {
            val context = CRMyApplication.CONTEXT
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}

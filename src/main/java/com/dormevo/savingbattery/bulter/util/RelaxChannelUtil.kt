/*
 * Reads the distribution channel name from the app's manifest meta-data; CRFeedbackActivity sends
 * it as the feedback's channelName.
 */
package com.dormevo.savingbattery.bulter.util

import android.content.Context
import android.content.pm.PackageManager

object RelaxChannelUtil {

    // The manifest's "UMENG_CHANNEL" meta-data, or "" when it is absent.
    fun getChannel(context: Context): String {
        // The package lookup can throw NameNotFoundException, which also maps to "".
        return try {
            context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData?.getString("UMENG_CHANNEL") ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }
}

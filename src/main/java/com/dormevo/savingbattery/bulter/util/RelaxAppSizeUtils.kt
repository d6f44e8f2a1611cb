/*
 * Reports whether a dotted remote version is newer than the current one, comparing the parts as
 * integers.
 */
package com.dormevo.savingbattery.bulter.util

class RelaxAppSizeUtils private constructor() {
    companion object {
        fun isUpdata(currentVersion: String?, remoteVersion: String?): Boolean {
            if (currentVersion == null || remoteVersion == null) {
                return false
            }

            val currents =
                currentVersion.split("\\.".toRegex()).toTypedArray()
            val remotes =
                remoteVersion.split("\\.".toRegex()).toTypedArray()

            // Only the remote parts drive the loop, so extra current parts are ignored: current
            // 1.2 against remote 1.2.1 gives true, and current 1.2.1 against remote 1.2 gives
            // false. A non-numeric part throws NumberFormatException.
            for (i in remotes.indices) {
                // a part missing from the current version counts as 0
                val c = if (i < currents.size) currents[i].toInt() else 0;
                val r = remotes[i].toInt();
                if (r > c) {
                    return true
                } else if (r < c) {
                    return false
                }
            }

            return false
        }
    }
}

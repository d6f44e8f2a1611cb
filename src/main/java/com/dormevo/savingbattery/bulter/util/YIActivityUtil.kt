/*
 * Keeps one process-wide list of activities behind getInstance. Each activity is added once, found
 * by exact class, and finished either singly or all together, which also empties the list.
 */
package com.dormevo.savingbattery.bulter.util

import android.app.Activity

class YIActivityUtil private constructor() {

    private val activities = mutableListOf<Activity>()

    fun addActivity(activity: Activity) {
        if (!activities.contains(activity)) {
            activities.add(activity)
        }
    }

    // Stops tracking the activity and finishes it unless it is already finishing or destroyed.
    fun finishActivity(activity: Activity) {
        activities.remove(activity)
        if (!activity.isFinishing && !activity.isDestroyed) {
            activity.finish()
        }
    }

    /**
     * Only an exact runtime-class match counts, so a subclass instance is not returned for its
     * parent's class.
     */
    fun getActivity(cls: Class<*>): Activity? = activities.firstOrNull { it.javaClass == cls }

    fun popAllActivity() {
        // Iterates a copy, so the list can change during the loop without disturbing it.
        activities.toList().forEach {
            if (!it.isFinishing) {
                it.finish()
            }
        }
        activities.clear()
    }

    companion object {
        private val instance = YIActivityUtil()

        fun getInstance(): YIActivityUtil = instance
    }
}

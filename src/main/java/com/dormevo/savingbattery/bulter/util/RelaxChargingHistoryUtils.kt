/*
 * Keeps a stored list of epoch-millisecond timestamps for days when the battery level was 80 or
 * more, and answers whether a given day of the current month is in that list. updateHistory reads
 * the list through getHistorys, adds at most one entry per day and writes it back as JSON under
 * the charging_history_date key. isCharging rereads the same key and matches entries by their
 * yyyyMMdd string in the default time zone.
 */
package com.dormevo.savingbattery.bulter.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

object RelaxChargingHistoryUtils {
    fun updateHistory(current: Long, level: Int) {
        if (level >= 80) {
            val historys = getHistorys()
            val today = historys.filter {
                toFString(current) == toFString(it)
            }
            // Nothing is stored when today already has an entry, so repeated calls on the same day
            // leave the list unchanged.
            if (today.isNullOrEmpty()) {
                if (historys.isNullOrEmpty()) {
                    addHistroy(current, historys)
                } else {
                    // check value ahead , the newest one
                    if (toFString(current, "yyyyMM")
                        == toFString(historys[historys.size - 1], "yyyyMM")
                    ) {
                        // same month
                        addHistroy(current, historys)
                    } else {
                        // not the same month
                        addHistroy(current, mutableListOf<Long>())
                    }
                }
            }
        }
    }

    /**
     * Overwrites the whole stored value with the list serialized to JSON.
     */
    private fun addHistroy(current: Long, list: MutableList<Long>) {
        list.add(current)
        RelaxMmkvUtil.set("charging_history_date", Gson().toJson(list))
    }

    fun getHistorys(): MutableList<Long> {
        val value = RelaxMmkvUtil.getString("charging_history_date")
        if ("" == value || value.isNullOrEmpty()) {
            return mutableListOf<Long>()
        } else {
            val fromJson = Gson().fromJson<Any>(
                value,
                object : TypeToken<MutableList<Long>>() {}.type
            ) as MutableList<Long>
            return if (fromJson.isNullOrEmpty()) {
                mutableListOf<Long>()
            } else {
                fromJson
            }
        }
    }

    fun toFString(current: Long, dateFormat: String = "yyyyMMdd"): String {
        val time = Date()
        time.time = current;
        if ("" == dateFormat.trim { it <= ' ' }) {
            return SimpleDateFormat("yyyyMMdd").format(time)
        } else {
            return SimpleDateFormat(dateFormat).format(time)
        }
    }

    fun toFString(current: Date, dateFormat: String = "yyyyMMdd"): String {
        if ("" == dateFormat.trim { it <= ' ' }) {
            return SimpleDateFormat("yyyyMMdd").format(current)
        } else {
            return SimpleDateFormat(dateFormat).format(current)
        }
    }

    fun isCharging(day: Int): Boolean {
        val calendar: Calendar = Calendar.getInstance()
        // Builds midnight of the given day in the current month and year. The default lenient
        // Calendar rolls an out-of-range day, such as 32, into the next month.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), day)
        val time = GregorianCalendar(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
            .time

        val toFString = toFString(time)
        if (toFString.isEmpty()) {
            return false
        }
        val historys = getHistorys()
        val charges = historys.filter { it ->
            toFString == toFString(it)
        }
        return !charges.isEmpty()
    }
}

/*
 * Thin typed wrappers over the default MMKV instance; each getter returns a fixed default (0,
 * false, "", 0L) when the key is missing.
 */
package com.dormevo.savingbattery.bulter.util

import com.tencent.mmkv.MMKV

object RelaxMmkvUtil {

    fun set(key: String, value: Int) {
        MMKV.defaultMMKV().encode(key, value)
    }

    fun set(key: String, value: Boolean) {
        MMKV.defaultMMKV().encode(key, value)
    }

    fun set(key: String, value: String) {
        MMKV.defaultMMKV().encode(key, value)
    }

    fun set(key: String, value: Long) {
        MMKV.defaultMMKV().encode(key, value)
    }

    /**
     * A stored 0 and a missing key look the same to callers, as do a stored false and a missing
     * key.
     */
    fun getInt(key: String): Int = MMKV.defaultMMKV().decodeInt(key, 0)

    fun getBoolean(key: String): Boolean = MMKV.defaultMMKV().decodeBool(key, false)

    // "" when nothing is stored under the key.
    fun getString(key: String): String? = MMKV.defaultMMKV().decodeString(key, "")

    fun getLong(key: String): Long = MMKV.defaultMMKV().decodeLong(key, 0L)
}

/*
 * Reads the saved theme style id from default MMKV, falling back to AppTheme.
 */
package com.dormevo.savingbattery.bulter.ui2

import com.dormevo.savingbattery.bulter.R
import com.tencent.mmkv.MMKV

//主题
fun getTheme(): Int{
    return MMKV.defaultMMKV().getInt("theme",R.style.AppTheme)
}

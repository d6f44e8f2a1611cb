package com.dormevo.savingbattery.bulter.ui.tax

/**
 * A row of the city (or currency) list: pinyin is the sort key built from the title.
 */
data class CityItem(
    val id: Int,
    val title: String?,
    val pinyin: String,
    val flagIcon: String?,
    val name: String?
)

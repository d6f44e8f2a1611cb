package com.dormevo.savingbattery.bulter.ui.tax

import java.io.Serializable

/**
 * One city of CityData with its default personal/unit rates in percent, passed back from the city
 * picker as a Serializable extra.
 */
data class CityBean(
    val id: Int,
    val title: String,
    val personalPension: String,
    val unitPension: String,
    val personalTreatment: String,
    val unitTreatment: String,
    val personalUnemployment: String,
    val unitUnemployment: String,
    val personalInjury: String,
    val unitInjury: String,
    val personalFertility: String,
    val unitFertility: String,
    val personalProvidentFund: String,
    val unitProvidentFund: String
) : Serializable

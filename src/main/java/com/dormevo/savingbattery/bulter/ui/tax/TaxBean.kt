package com.dormevo.savingbattery.bulter.ui.tax

import java.io.Serializable

/**
 * The salary form as typed: city name, pre-tax income, the monthly special deduction sum, and the
 * personal/unit rates in percent of each insurance and the provident fund (empty when not filled).
 */
data class TaxBean(
    val city: String,
    val preTaxIncome: String,
    val specialItem: Int,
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

/*
 * Clamps a monthly salary to a per-city base for two contributions, looked up by exact city name
 * in two parallel when tables. Both methods follow the same rule: a salary strictly below the
 * city's minimum returns 0.0, a salary at or above the maximum returns that maximum, and anything
 * in between is returned unchanged. The two tables cover the same thirteen city names but carry
 * different bounds, so a city's two bases can differ for the same salary. There is no shared
 * state, and each call depends only on its two arguments.
 */
package com.dormevo.savingbattery.bulter.ui.tax

object CalTaxTools {
    // Social insurance base of the city: zero below its minimum, capped at its maximum
    @JvmStatic
    fun getFiveInsurance(salary: Double, city: String?): Double {
        // The city must equal one of the listed names exactly; null, an empty string or any other
        // spelling reaches else and returns 0.0 rather than an error. The comparisons are plain
        // Doubles, so a NaN salary fails both tests and comes back as NaN, and any negative salary
        // returns 0.0.
        when (city) {
            "北京" -> {
                // For 北京, 5000 is below 5360 and gives 0.0. A salary of 5360 is not below the
                // minimum and gives 5360.0, 12000 passes through as 12000.0, and 30000 is at least
                // 28221 and gives 28221.0.
                return if (salary < 5360) {
                    0.0
                } else if (salary >= 28221) {
                    28221.0
                } else {
                    salary
                }
            }
            "上海" -> {
                // The lower test is a strict less-than, so a salary equal to 5975 is kept. A
                // salary equal to 31014 takes the upper branch, which returns the same number.
                return if (salary < 5975) {
                    0.0
                } else if (salary >= 31014) {
                    31014.0
                } else {
                    salary
                }
            }
            "广州" -> {
                return if (salary < 2100) {
                    0.0
                } else if (salary >= 30876) {
                    30876.0
                } else {
                    salary
                }
            }
            "成都" -> {
                return if (salary < 2193) {
                    0.0
                } else if (salary >= 16445) {
                    16445.0
                } else {
                    salary
                }
            }
            "杭州" -> {
                return if (salary < 3222) {
                    0.0
                } else if (salary >= 17881) {
                    17881.0
                } else {
                    salary
                }
            }
            "南京" -> {
                return if (salary < 3368) {
                    0.0
                } else if (salary >= 19335) {
                    19335.0
                } else {
                    salary
                }
            }
            "福州" -> {
                return if (salary < 1800) {
                    0.0
                } else if (salary >= 17442) {
                    17442.0
                } else {
                    salary
                }
            }
            "天津" -> {
                return if (salary < 3364) {
                    0.0
                } else if (salary >= 18969) {
                    18969.0
                } else {
                    salary
                }
            }
            "西安" -> {
                return if (salary < 3121) {
                    0.0
                } else if (salary >= 19710) {
                    19710.0
                } else {
                    salary
                }
            }
            "太原" -> {
                return if (salary < 3235) {
                    0.0
                } else if (salary >= 16176) {
                    16176.0
                } else {
                    salary
                }
            }
            "济南" -> {
                return if (salary < 3746) {
                    0.0
                } else if (salary >= 18726) {
                    18726.0
                } else {
                    salary
                }
            }
            "长沙" -> {
                return if (salary < 2859) {
                    0.0
                } else if (salary >= 15162) {
                    15162.0
                } else {
                    salary
                }
            }
            "合肥" -> {
                return if (salary < 3017) {
                    0.0
                } else if (salary >= 15085) {
                    15085.0
                } else {
                    salary
                }
            }
            else -> return 0.0
        }
    }

    // Housing provident fund base of the city: zero below its minimum, capped at its maximum
    @JvmStatic
    fun getProvidentFund(salary: Double, city: String?): Double {
        // Applies the same clamp as getFiveInsurance, but each city has its own bounds. For 北京 the
        // minimum here is 2320, against 5360 there, so a 4000 salary gives 4000.0 from this method
        // and 0.0 from getFiveInsurance. A null or unlisted city again returns 0.0.
        when (city) {
            "北京" -> {
                return if (salary < 2320) {
                    0.0
                } else if (salary >= 28221) {
                    28221.0
                } else {
                    salary
                }
            }
            "上海" -> {
                return if (salary < 2480) {
                    0.0
                } else if (salary >= 31014) {
                    31014.0
                } else {
                    salary
                }
            }
            "广州" -> {
                // For 广州 both methods share the 2100 minimum, but the caps differ: 33786 here and
                // 30876 in getFiveInsurance. A 32000 salary therefore gives 32000.0 here and
                // 30876.0 there.
                return if (salary < 2100) {
                    0.0
                } else if (salary >= 33786) {
                    33786.0
                } else {
                    salary
                }
            }
            "成都" -> {
                return if (salary < 1780) {
                    0.0
                } else if (salary >= 25499) {
                    25499.0
                } else {
                    salary
                }
            }
            "杭州" -> {
                return if (salary < 2010) {
                    0.0
                } else if (salary >= 32077) {
                    32077.0
                } else {
                    salary
                }
            }
            "南京" -> {
                return if (salary < 2280) {
                    0.0
                } else if (salary >= 34500) {
                    34500.0
                } else {
                    salary
                }
            }
            "福州" -> {
                return if (salary < 1720) {
                    0.0
                } else if (salary >= 24120) {
                    24120.0
                } else {
                    salary
                }
            }
            "天津" -> {
                return if (salary < 2050) {
                    0.0
                } else if (salary >= 29730) {
                    29730.0
                } else {
                    salary
                }
            }
            "西安" -> {
                return if (salary < 1950) {
                    0.0
                } else if (salary >= 24829) {
                    24829.0
                } else {
                    salary
                }
            }
            "太原" -> {
                return if (salary < 1620) {
                    0.0
                } else if (salary >= 21636) {
                    21636.0
                } else {
                    salary
                }
            }
            "济南" -> return if (salary < 1730) {
                0.0
            } else if (salary >= 27098) {
                27098.0
            } else {
                salary
            }
            "长沙" -> return if (salary < 1700) {
                0.0
            } else if (salary >= 26400) {
                26400.0
            } else {
                salary
            }
            "合肥" -> return if (salary < 1550) {
                0.0
            } else if (salary >= 24207) {
                24207.0
            } else {
                salary
            }
            else -> return 0.0
        }
    }
}

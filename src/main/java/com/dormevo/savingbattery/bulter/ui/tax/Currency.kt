/*
 * Currency rows: code, flag icon and display name, all nullable.
 */
package com.dormevo.savingbattery.bulter.ui.tax

class Currency {

    class DataDTO(
        var currency: String? = null,
        var flagIcon: String? = null,
        var currencyName: String? = null
    )
}

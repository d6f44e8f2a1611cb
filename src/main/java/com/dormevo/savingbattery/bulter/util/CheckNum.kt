package com.dormevo.savingbattery.bulter.util

object CheckNum {
    /**
     * 判断该字符串为数字,包括整数，小数
     *
     * @param str 需要判断的字符串
     * @return isNum
     */
    fun isNumber(str: String): Boolean {
        // Integers pass on their own; "1.5" fails toInt and is accepted only by isDouble, so both
        // checks are needed.
        return isInteger(str) || isDouble(str)
    }

    /**
     * 判断该字符串是否为整数
     *
     * @param str 需要判断的字符串
     * @return isNum
     */
    private fun isInteger(str: String): Boolean {
        var isNum = false
        try {
            str.toInt()
            isNum = true
        } catch (ignored: NumberFormatException) {
        }
        return isNum
    }

    /**
     * 判断该字符串是否为小数
     *
     * @param str 需要判断的字符串
     * @return isNum
     */
    private fun isDouble(str: String): Boolean {
        return try {
            str.toDouble()
            // Parsing alone would accept "1e5" or "NaN"; requiring a dot limits this to written
            // decimals.
            str.contains(".")
        } catch (ignored: NumberFormatException) {
            false
        }
    }
}

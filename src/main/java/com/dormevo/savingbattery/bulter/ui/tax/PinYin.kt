/*
 * Converts Chinese text to lowercase, tone-less pinyin, the form CityItem.pinyin uses as its sort
 * key.
 */
package com.dormevo.savingbattery.bulter.ui.tax

import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination

object PinYin {
    /**
     * One shared format with no tone marks, so readings compare as plain letters.
     */
    private val format = HanyuPinyinOutputFormat().apply {
        caseType = HanyuPinyinCaseType.LOWERCASE
        toneType = HanyuPinyinToneType.WITHOUT_TONE
    }

    /**
     * Each Chinese character becomes its first pinyin reading ("北京" gives "beijing"); other characters
     * are kept as they are, and null gives "".
     */
    fun getPinYin(input: String?): String {
        if (input == null) {
            return ""
        }
        val sb = StringBuilder()
        for (c in input) {
            // A bad format combination is treated like a character with no reading.
            val pinyins = try {
                PinyinHelper.toHanyuPinyinStringArray(c, format)
            } catch (e: BadHanyuPinyinOutputFormatCombination) {
                null
            }
            // Non-Chinese characters give null and are kept as they are; a character with several
            // readings contributes only its first.
            if (pinyins.isNullOrEmpty()) {
                sb.append(c)
            } else {
                sb.append(pinyins[0])
            }
        }
        return sb.toString()
    }
}

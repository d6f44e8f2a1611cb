/*
 * Holds a fixed table of city rows, built once when the object is first used, and turns either
 * that table or a caller's currency list into CityItem rows for a selection list. getCityItems
 * walks cityList in order, so the nth CityItem comes from cityList[n], and the picker relies on
 * that to map a tapped row back to its CityBean. getCurrencyList builds its list from its argument
 * alone and does not read cityList. Every CityItem gets its pinyin field from PinYin.getPinYin,
 * applied to the text the item is built from.
 */
package com.dormevo.savingbattery.bulter.ui.tax

import org.json.JSONException
import java.util.Locale

object CityData {
    /**
     * The list is filled once in init with 21 entries, ids 0 to 20 in list order.
     * SelectCityActivity indexes it by list position, so ids, order and getCityItems have
     * to stay aligned.
     */
    val cityList: ArrayList<CityBean>

    // The first five currencies are listed again at the top with a '#' prefix
    fun getCurrencyList(currencyList: List<Currency.DataDTO>): List<CityItem> {
        // With n currencies the result has n + 5 items. Ids 0 to 4 are the '#' copies of the first
        // five, and ids 5 to n + 4 are every currency in its original order, so the first five
        // appear twice.
        val items = ArrayList<CityItem>()
        try {
            // Indexing 0..4 directly means a list with fewer than five entries throws
            // IndexOutOfBoundsException at the first missing index. That exception is not a
            // JSONException, so the catch below does not take it and it reaches the caller.
            for (i in 0..4) {
                // The shown title is uppercased with the default locale, but the pinyin is taken
                // from the '#' string before uppercasing, so the two can differ in case.
                items.add(
                    CityItem(
                        i,
                        "#" + currencyList[i].currency?.uppercase(Locale.getDefault()),
                        PinYin.getPinYin("#" + currencyList[i].currency),
                        currencyList[i].flagIcon,
                        currencyList[i].currencyName
                    )
                )
            }
            // Ids are shifted by five so they continue after the prefixed copies instead of
            // colliding with ids 0 to 4.
            for (i in currencyList.indices) {
                items.add(
                    CityItem(
                        i + 5,
                        currencyList[i].currency?.uppercase(Locale.getDefault()),
                        PinYin.getPinYin(currencyList[i].currency),
                        currencyList[i].flagIcon,
                        currencyList[i].currencyName
                    )
                )
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // If a JSONException is thrown mid-loop, the items added up to that point are returned as
        // a partial list.
        return items
    }

    /**
     * Produces one CityItem per cityList entry, 21 in total, reusing each bean's id and title. The
     * last two constructor arguments are empty strings in the positions where getCurrencyList
     * passes a flag icon and a currency name.
     */
    fun getCityItems(): List<CityItem> {
        val items = ArrayList<CityItem>()
        try {
            for (bean in cityList) {
                items.add(
                    CityItem(
                        bean.id,
                        bean.title,
                        PinYin.getPinYin(bean.title),
                        "",""
                    )
                )
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return items
    }

    /**
     * Each CityBean row carries a display title and twelve numeric values as strings. The columns
     * follow CityBean's constructor order.
     */
    init {
        // cityList is a val, so this assignment in init is the only one; later code can add to or
        // read the list but cannot replace it.
        cityList = ArrayList()
        // Rows 0 to 7 carry a two-letter prefix, aa to ah, before the city name, and each repeats
        // the values of the plain row with the same name further down, such as 'aa北京' at id 0 and
        // '北京' at id 8. The prefixed titles match none of the names in CalTaxTools, so passing one
        // as the city there yields 0.0.
        cityList.add(
            CityBean(
                0,
                "aa北京",
                "8",
                "20",
                "2",
                "10",
                "0.2",
                "1",
                "0",
                "1",
                "0",
                "0.8",
                "12", "12"
            )
        )
        // Across all 21 rows the third numeric column is always '2', and the seventh and ninth
        // columns are always '0'.
        cityList.add(
            CityBean(
                1,
                "ab上海",
                "8",
                "21",
                "2",
                "11",
                "0.5",
                "1.5",
                "0",
                "0.5",
                "0",
                "1",
                "7", "7"
            )
        )
        cityList.add(
            CityBean(
                2,
                "ac广州",
                "8",
                "12",
                "2",
                "7",
                "0.5",
                "1.5",
                "0",
                "0.5",
                "0",
                "0.85",
                "5", "5"
            )
        )
        cityList.add(
            CityBean(
                3,
                "ad南京",
                "8",
                "20",
                "2",
                "9",
                "1",
                "2",
                "0",
                "0.5",
                "0",
                "0.8",
                "8", "8"
            )
        )
        cityList.add(
            CityBean(
                4,
                "ae天津",
                "8",
                "20",
                "2",
                "10",
                "1",
                "2",
                "0",
                "0.5",
                "0",
                "0.8",
                "11", "11"
            )
        )
        cityList.add(
            CityBean(
                5,
                "af杭州",
                "8",
                "14",
                "2",
                "11.5",
                "1",
                "2",
                "0",
                "0.5",
                "0",
                "0.6",
                "12", "12"
            )
        )
        cityList.add(
            CityBean(
                6,
                "ag长沙",
                "8",
                "20",
                "2",
                "8",
                "1",
                "2",
                "0",
                "0.5",
                "0",
                "0.7",
                "8", "8"
            )
        )
        // The first numeric column is '20' only in the two 成都 rows, ids 7 and 20; every other row
        // has '8' there.
        cityList.add(
            CityBean(
                7,
                "ah成都",
                "20",
                "20",
                "2",
                "7.5",
                "1",
                "2",
                "0",
                "0.6",
                "0",
                "0.6",
                "6", "6"
            )
        )
        // From id 8 onward the titles are the thirteen plain city names, each listed once, and
        // they are the same set CalTaxTools matches.
        cityList.add(
            CityBean(
                8,
                "北京",
                "8",
                "20",
                "2",
                "10",
                "0.2",
                "1",
                "0",
                "1",
                "0",
                "0.8",
                "12", "12"
            )
        )
        cityList.add(
            CityBean(
                9,
                "上海",
                "8",
                "21",
                "2",
                "11",
                "0.5",
                "1.5",
                "0",
                "0.5",
                "0",
                "1",
                "7", "7"
            )
        )
        cityList.add(
            CityBean(
                10,
                "广州",
                "8",
                "12",
                "2",
                "7",
                "0.5",
                "1.5",
                "0",
                "0.5",
                "0",
                "0.85",
                "5", "5"
            )
        )
        cityList.add(
            CityBean(
                11,
                "合肥",
                "8",
                "20",
                "2",
                "8",
                "1",
                "1",
                "0",
                "0.5",
                "0",
                "0.8",
                "5", "5"
            )
        )
        cityList.add(
            CityBean(
                12,
                "南京",
                "8",
                "20",
                "2",
                "9",
                "1",
                "2",
                "0",
                "0.5",
                "0",
                "0.8",
                "8", "8"
            )
        )
        cityList.add(
            CityBean(
                13,
                "天津",
                "8",
                "20",
                "2",
                "10",
                "1",
                "2",
                "0",
                "0.5",
                "0",
                "0.8",
                "11", "11"
            )
        )
        cityList.add(
            CityBean(
                14,
                "杭州",
                "8",
                "14",
                "2",
                "11.5",
                "1",
                "2",
                "0",
                "0.5",
                "0",
                "0.6",
                "12", "12"
            )
        )
        cityList.add(
            CityBean(
                15,
                "西安",
                "8",
                "20",
                "2",
                "7",
                "1",
                "2",
                "0",
                "1",
                "0",
                "0.5",
                "10", "10"
            )
        )
        // 太原 is the only row whose last two columns differ ('10' and '6'); in every other row they
        // are equal.
        cityList.add(
            CityBean(
                16,
                "太原",
                "8",
                "20",
                "2",
                "7",
                "1",
                "2",
                "0",
                "0.6",
                "0",
                "0.5",
                "10", "6"
            )
        )
        cityList.add(
            CityBean(
                17,
                "济南",
                "8",
                "20",
                "2",
                "8",
                "1",
                "2",
                "0",
                "0.5",
                "0",
                "0.8",
                "8", "8"
            )
        )
        cityList.add(
            CityBean(
                18,
                "福州",
                "8",
                "18",
                "2",
                "8",
                "1",
                "1",
                "0",
                "0.5",
                "0",
                "0.7",
                "12", "12"
            )
        )
        cityList.add(
            CityBean(
                19,
                "长沙",
                "8",
                "20",
                "2",
                "8",
                "1",
                "2",
                "0",
                "0.5",
                "0",
                "0.7",
                "8", "8"
            )
        )
        // This is the last row, so the list size is 21. With the header at position 0, the
        // picker's position 21 maps here.
        cityList.add(
            CityBean(
                20,
                "成都",
                "20",
                "20",
                "2",
                "7.5",
                "1",
                "2",
                "0",
                "0.6",
                "0",
                "0.6",
                "6", "6"
            )
        )
    }
}

package com.dormevo.savingbattery.bulter.ui.tax

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.dormevo.savingbattery.bulter.R

/**
 * Shows each city's title in the row layout's tv_name.
 */
class QMCityAdapter(context: Context, private val resource: Int, list: List<CityItem>?) :
    ArrayAdapter<CityItem>(context, resource, list ?: ArrayList()) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // convertView is reused, but every row sets its text, so a reused row never shows a stale
        // title.
        val view = convertView ?: LayoutInflater.from(context).inflate(resource, parent, false)
        // Ids below 8 are the hot cities, titled "aa".."ah" + name to sort first; the prefix is not
        // shown (TaxFragment drops it the same way).
        val item = getItem(position)
        view.findViewById<TextView>(R.id.tv_name).text =
            if (item != null && item.id < 8) item.title?.substring(2) else item?.title
        return view
    }
}

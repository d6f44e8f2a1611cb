/*
 * Lets the user pick a city from CityData and returns the chosen CityBean to the caller with
 * RESULT_OK under the extra key 'CityBean', then closes. The list shows a header view followed by
 * one row per CityData.getCityItems entry, so list positions run one ahead of cityList indices.
 */
package com.dormevo.savingbattery.bulter.ui.tax

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dormevo.savingbattery.bulter.R
import com.dormevo.savingbattery.bulter.ui.base.BaseCRActivity
import com.dormevo.savingbattery.bulter.util.RelaxStatusBarUtil

class SelectCityActivity : BaseCRActivity() {
    /**
     * Filled once in initView and used only to build the adapter.
     */
    var cityItems: List<CityItem>? = null

    override fun initView(savedInstanceState: Bundle?) {
        RelaxStatusBarUtil.setPddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        RelaxStatusBarUtil.darkMode(this, true)
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = "所在地"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        val headerView = LayoutInflater.from(this).inflate(R.layout.item_hot_header, null)
        // The header is added before the adapter is set below, and it takes position 0.
        findViewById<ContactListViewImpl>(R.id.listview).addHeaderView(headerView)
        cityItems = CityData.getCityItems()
        val adapter: QMCityAdapter =
            QMCityAdapter(this@SelectCityActivity, R.layout.city_item, cityItems)
        findViewById<ContactListViewImpl>(R.id.listview).isFastScrollEnabled = true
        findViewById<ContactListViewImpl>(R.id.listview).adapter = adapter
        // The result sends the CityBean itself, not the CityItem shown. This relies on
        // getCityItems keeping cityList order.
        findViewById<ContactListViewImpl>(R.id.listview).onItemClickListener =
            object : AdapterView.OnItemClickListener {
                override fun onItemClick(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Position 0 is the header view
                    if (position == 0) return
                    // Tapping position 1, the first city row, sends cityList[0], titled 'aa北京'.
                    // Position 21 sends cityList[20], '成都'.
                    val intent = Intent()
                    intent.putExtra(
                        "CityBean",
                        CityData.cityList[position - 1]
                    )
                    // Leaving through the back icon calls finish() without setting a result.
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
    }

    override fun initData() {

    }

    override fun setLayoutId(): Int {
        return R.layout.activity_select_city
    }

}

/*
 * Shows charging progress while a charger is connected, with the battery percentage, a level icon,
 * an estimated time to full and a full-charge state. All updates come from two LiveData streams of
 * RelaxBatteryViewModel, observed with this activity as lifecycle owner. A disconnect event ends
 * the screen. The back icon and the back key also end it, and all three exits return result code
 * 401 with an empty Intent. Each change event is also written to the charging history.
 */
package com.dormevo.savingbattery.bulter.ui.home

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.dormevo.savingbattery.bulter.R
import com.dormevo.savingbattery.bulter.bean.CRBatteryChangeEvent
import com.dormevo.savingbattery.bulter.bean.CRBatteryConnectEvent
import com.dormevo.savingbattery.bulter.config.CRACConfig
import com.dormevo.savingbattery.bulter.ui.base.BaseCRActivity
import com.dormevo.savingbattery.bulter.util.RelaxChargingHistoryUtils
import com.dormevo.savingbattery.bulter.util.RelaxMmkvUtil
import com.dormevo.savingbattery.bulter.util.RelaxStatusBarUtil
import com.dormevo.savingbattery.bulter.vm.RelaxBatteryViewModel

class CRChargingPowerActivity : BaseCRActivity() {

    override fun initView(savedInstanceState: Bundle?) {

        // Sets result 401 before finish() so the caller gets the same code as on disconnect or
        // back press.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                setResult(401, Intent())
                finish()
            }
        })
        RelaxStatusBarUtil.setPddingSmart(this, findViewById<RelativeLayout>(R.id.rl_battery))

        // Raises a persistent open count each time initView runs, so a recreated activity counts
        // again.
        RelaxMmkvUtil.set(
            "open_power_charging_count",
            RelaxMmkvUtil.getInt("open_power_charging_count") + 1
        )

        val viewModel = ViewModelProviders.of(this).get(RelaxBatteryViewModel::class.java)
        // Closes the screen once the charger is reported disconnected, so it never stays open
        // while not charging.
        viewModel.batteryConnectLiveData().observe(this, object : Observer<CRBatteryConnectEvent> {
            override fun onChanged(value: CRBatteryConnectEvent) {
                if (!value.isConnected()) {
                    setResult(401, Intent())
                    finish()
                }
            }
        })


        viewModel.batteryChangeLiveData().observe(this, object : Observer<CRBatteryChangeEvent> {
            override fun onChanged(batteryChangeEvent: CRBatteryChangeEvent) {
                val percent = batteryChangeEvent.getPercent()
                findViewById<TextView>(R.id.tv_electricity).text = "${batteryChangeEvent.getPercent()}%"

                // Picks the icon by range, e.g. 20 gives ic_battery_one and 21 gives
                // ic_battery_two; a negative percent matches no branch and leaves the icon
                // unchanged.
                if (percent in 0..4) {
                    findViewById<ImageView>(R.id.iv_electricity).setImageResource(R.mipmap.ic_battery)
                } else if (percent in 5..20) {
                    findViewById<ImageView>(R.id.iv_electricity).setImageResource(R.mipmap.ic_battery_one)
                } else if (percent in 21..50) {
                    findViewById<ImageView>(R.id.iv_electricity).setImageResource(R.mipmap.ic_battery_two)
                } else if (percent in 51..95) {
                    findViewById<ImageView>(R.id.iv_electricity).setImageResource(R.mipmap.ic_battery_three)
                } else if (percent > 95) {
                    findViewById<ImageView>(R.id.iv_electricity).setImageResource(R.mipmap.ic_battery_four)
                }

                if (percent != 100) {
                    // Estimate in hours, assuming ten minutes per remaining percent
                    var time = getTime(1f * (100 - percent) * 10 / 60, 0)
                    var ss = SpannableString(time)
                    // Shrinks the unit text "小时" to 14dp (true means dip units), leaving the
                    // numbers at the layout's size; it relies on getTime always emitting these
                    // characters.
                    ss.setSpan(
                        AbsoluteSizeSpan(14, true),
                        ss.indexOf("小", 0, false),
                        ss.indexOf("时", 0, false) + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // Does the same for the unit text "分钟".
                    ss.setSpan(
                        AbsoluteSizeSpan(14, true),
                        ss.indexOf("分", 0, false),
                        ss.indexOf("钟", 0, false) + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    findViewById<TextView>(R.id.tv_available_time).text = ss
                    findViewById<TextView>(R.id.tv_available_time).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_tip).text = "充电预估"
                } else {
                    // Only exactly 100 counts as full; the estimate view is hidden instead of
                    // showing zero.
                    findViewById<TextView>(R.id.tv_available_time).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_tip).text = "已充满"
                }
                // Records every change event, including the full state, stamped with the current
                // wall-clock time.
                RelaxChargingHistoryUtils.updateHistory(System.currentTimeMillis(), batteryChangeEvent.getPercent())
            }
        })
    }

    override fun initData() {

    }

    override fun setLayoutId(): Int {
        return R.layout.zh_activity_charging_power
    }

    // Formats a number of hours as "X小时Y分钟"; type 1 also stores the hours in the config
    private fun getTime(hours: Float, type: Int): String {
        // toInt() truncates toward zero, so 2.5 hours gives 2 hours, and the remaining 0.5 becomes
        // 30 minutes below.
        val intTime: Int = hours.toInt()
        val min = ((hours - intTime) * 60).toInt()
        // Only type 1 stores the value; the call in this file passes 0.
        if (type == 1) {
            CRACConfig.getInstance().setRemainingHours(hours)
        }
        // abs() strips the sign from both parts, so the string never contains a minus sign.
        return Math.abs(intTime).toString() + "小时" + Math.abs(min) + "分钟"
    }

    override fun onBackPressed() {
        // Sets the result before finish() and before the superclass handles the back press.
        setResult(401, Intent())
        finish()
        super.onBackPressed()
    }



}

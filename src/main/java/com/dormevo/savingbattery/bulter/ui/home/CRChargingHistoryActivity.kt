/*
 * Shows the battery percent with an estimated time to full or time remaining, above a calendar
 * grid of the current month and a count of healthy charging days. Two LiveData streams from
 * RelaxBatteryViewModel drive the top part. Connect events record the charging state and redraw
 * the time text. Change events update the percent and then replay the latest connect event, so the
 * time text follows the percent. The calendar list puts -1 placeholders before the day numbers and
 * fills a seven-column grid.
 */
package com.dormevo.savingbattery.bulter.ui.home

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dormevo.savingbattery.bulter.R
import com.dormevo.savingbattery.bulter.adapter.CRChargingHistoryAdapter
import com.dormevo.savingbattery.bulter.bean.CRBatteryChangeEvent
import com.dormevo.savingbattery.bulter.bean.CRBatteryConnectEvent
import com.dormevo.savingbattery.bulter.ui.base.BaseCRActivity
import com.dormevo.savingbattery.bulter.util.RelaxChargingHistoryUtils
import com.dormevo.savingbattery.bulter.util.RelaxStatusBarUtil
import com.dormevo.savingbattery.bulter.view.BatteryPower2View
import com.dormevo.savingbattery.bulter.vm.RelaxBatteryViewModel
import java.util.Calendar
import java.util.Date
import kotlin.math.abs

class CRChargingHistoryActivity : BaseCRActivity() {

    override fun setLayoutId(): Int {
        return R.layout.zh_activity_charging_history
    }

    override fun initData() {
    }

    /**
     * percent stays -1 until the first battery change event arrives; a connect event before that
     * computes its text from -1, which the change observer then redoes with the real percent.
     */
    private var isConnected = false
    private var percent = -1

    override fun initView(savedInstanceState: Bundle?) {
        val top = findViewById<ConstraintLayout>(R.id.rl_top)
        RelaxStatusBarUtil.setPddingSmart(this, top)
        RelaxStatusBarUtil.darkMode(this)
        // ViewModelProviders.of(this) scopes the view model to this activity, and both observers
        // stop at its lifecycle.
        ViewModelProviders.of(this).get(RelaxBatteryViewModel::class.java).apply {
            val connectObserver = object : Observer<CRBatteryConnectEvent> {
                override fun onChanged(value: CRBatteryConnectEvent) {
                    isConnected = value.isConnected
                    if (isConnected) {
                        if (percent == 100) {
                            findViewById<TextView>(R.id.tv_time).text = "已充满"
                        } else {
                            // Each missing percent counts as ten minutes: at 40% connected, (100 -
                            // 40) * 10 / 60 = 10.0 hours.
                            findViewById<TextView>(R.id.tv_time).text =
                                "预计需要" + getTime((100 - percent) * 10.0f / 60) + "充满"
                        }
                    } else {
                        if (percent == 100) {
                            findViewById<TextView>(R.id.tv_time).text = "已充满"
                        } else {
                            findViewById<TextView>(R.id.tv_time).text =
                                "预计可用" + getTime((percent) * 10.0f / 60)
                        }
                    }
                }
            }
            batteryConnectLiveData().observe(this@CRChargingHistoryActivity, connectObserver)
            batteryChangeLiveData().observe(this@CRChargingHistoryActivity, object : Observer<CRBatteryChangeEvent> {
                override fun onChanged(value: CRBatteryChangeEvent) {
                    // Only a changed percent is redrawn, the time text with it through the connect
                    // observer.
                    if (percent != value.percent) {
                        percent = value.percent
                        // If no connect event has arrived yet, the value is null and the time text
                        // stays unset until the first connect event.
                        batteryConnectLiveData().value?.let(connectObserver::onChanged)
                        findViewById<TextView>(R.id.tv_percent).text = "$percent%"
                        findViewById<BatteryPower2View>(R.id.battery3).setProgress(percent)
                    }
                }
            })
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // Seven columns give one column per weekday.
        findViewById<RecyclerView>(R.id.recycle_view).layoutManager = GridLayoutManager(this, 7)
        val adapter = CRChargingHistoryAdapter()
        findViewById<RecyclerView>(R.id.recycle_view).adapter = adapter
        val calendar = Calendar.getInstance()
        val date = Date()
        calendar.time = date
        // Calendar.MONTH is zero-based, which is why one is added for display.
        val month = calendar[Calendar.MONTH]
        findViewById<TextView>(R.id.tv_month).text =
            "${month + 1}月健康充电${RelaxChargingHistoryUtils.getHistorys().size}天"
        val lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        // lastDay is read before moving to day one, so it is the length of the current month.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH))//设置到本月的第一天

        // 获取某个月第一天是周几
        val firstDay = calendar.get(Calendar.DAY_OF_WEEK)
        val list = arrayListOf<Int>()
        // Adds firstDay - 1 placeholders, because DAY_OF_WEEK is 1 for Sunday; a month starting on
        // Wednesday (4) gets three -1 entries, so the grid starts on Sunday.
        for (i in 0..firstDay - 1) {
            if (i > 0) {
                list.add(-1)
            }
        }
        for (d in 1..lastDay) {
            list.add(d)
        }
        // For example, a 31-day month starting Wednesday gives -1, -1, -1, 1 through 31.
        adapter.setNewInstance(list)
    }

    /**
     * Whole hours are the float truncated toward zero, and minutes come from the fraction times
     * 60. Both are shown as absolute values, so 2.5 gives 2 hours 30 minutes. The -1 start percent
     * while disconnected gives -0.1667, which shows as 0 hours 10 minutes.
     */
    private fun getTime(time: Float): String {
        val hour = time.toInt()
        var minute = (time - hour) * 60
        return "${abs(hour)}小时${abs(minute.toInt())}分钟"
    }

}

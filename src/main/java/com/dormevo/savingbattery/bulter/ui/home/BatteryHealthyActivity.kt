/*
 * Shows a battery health screen fed by two LiveData streams from RelaxBatteryViewModel. Connect
 * events set the charging or discharging labels, and change events set the percent, health rating,
 * charge count, voltage, temperature and current. The two observers share the isConnected and
 * percent fields. The change observer stores the new percent, then replays the latest connect
 * event through the connect observer so the percent label is rebuilt. Both observers are bound to
 * this activity's lifecycle.
 */
package com.dormevo.savingbattery.bulter.ui.home

import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dormevo.savingbattery.bulter.R
import com.dormevo.savingbattery.bulter.bean.CRBatteryChangeEvent
import com.dormevo.savingbattery.bulter.bean.CRBatteryConnectEvent
import com.dormevo.savingbattery.bulter.ui.base.BaseCRActivity
import com.dormevo.savingbattery.bulter.util.RelaxMmkvUtil
import com.dormevo.savingbattery.bulter.util.RelaxStatusBarUtil
import com.dormevo.savingbattery.bulter.vm.RelaxBatteryViewModel
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.imageResource
import kotlin.math.abs

class BatteryHealthyActivity:BaseCRActivity() {

    private var isConnected = false
    /**
     * Last percent from a change event, and -1 until the first one arrives; the connect observer
     * formats whatever value is stored here.
     */
    private var percent = -1
    override fun setLayoutId(): Int {
        return R.layout.zh_activity_battery_healthy
    }

    override fun initView(savedInstanceState: Bundle?) {
        RelaxStatusBarUtil.setPddingSmart(this,findViewById<ConstraintLayout>(R.id.rl_top))
        RelaxStatusBarUtil.darkMode(this)
        val mBatteryViewModel = ViewModelProviders.of(this).get(RelaxBatteryViewModel::class.java)
        val connectObserver = object: Observer<CRBatteryConnectEvent> {
            override fun onChanged(event: CRBatteryConnectEvent) {
                isConnected = event.isConnected
                if (event.isConnected) {
                    // Shows the last stored percent; the change observer calls this again with
                    // each new percent, so a connect event that came first does not leave -1%.
                    findViewById<TextView>(R.id.tv_percent).text = "正在充电：$percent%"
                    findViewById<TextView>(R.id.tv_charging_way).text = "充电中"
                } else {
                    findViewById<TextView>(R.id.tv_percent).text = "正在放电：$percent%"
                    findViewById<TextView>(R.id.tv_charging_way).text = "放电中"
                }
            }
        }
        mBatteryViewModel.batteryConnectLiveData().observe(this, connectObserver)
        mBatteryViewModel.batteryChangeLiveData().observe(this, object: Observer<CRBatteryChangeEvent> {
            override fun onChanged(event: CRBatteryChangeEvent) {
                // Health, voltage, temperature and current refresh only when the percent differs
                // from the stored one. An event at 80 that follows one at 80 returns here and
                // leaves them as last shown.
                if (percent == event.percent) {
                    return
                }else {
                    percent = event.percent
                    // Replays the latest connect event so the percent label shows the new value.
                    // If no connect event has been posted yet, value is null and the label waits
                    // for the first one.
                    mBatteryViewModel.batteryConnectLiveData().value?.let(connectObserver::onChanged)
                }
                // Every status other than GOOD and COLD falls through to the poor branch,
                // including unknown.
                if (event.batteryHealth == BatteryManager.BATTERY_HEALTH_GOOD) {
                    findViewById<TextView>(R.id.tv_health).text = "优秀"
                    findViewById<TextView>(R.id.tv_healthy_state).text = "优秀"
                    findViewById<LinearLayout>(R.id.ll_health).backgroundResource = R.drawable.shape_01c297_gradient_20
                    findViewById<ImageView>(R.id.iv_healthy).imageResource = R.mipmap.iv_battery_healthy_zan
                } else if (event.batteryHealth == BatteryManager.BATTERY_HEALTH_COLD) {
                    findViewById<TextView>(R.id.tv_health).text = "良好"
                    findViewById<TextView>(R.id.tv_healthy_state).text = "良好"
                    findViewById<LinearLayout>(R.id.ll_health).backgroundResource = R.drawable.shape_01c297_gradient_20
                    findViewById<ImageView>(R.id.iv_healthy).imageResource = R.mipmap.iv_battery_healthy_zan
                } else{
                    findViewById<TextView>(R.id.tv_health).text = "较差"
                    findViewById<TextView>(R.id.tv_healthy_state).text = "较差"
                    findViewById<LinearLayout>(R.id.ll_health).backgroundResource = R.drawable.shape_healthy_red
                    findViewById<ImageView>(R.id.iv_healthy).imageResource = R.mipmap.iv_battery_healthy_zan_red
                }
                // The count is read from MMKV under this key on each percent change; this class
                // never writes it.
                findViewById<TextView>(R.id.tv_charging_count).text = "${RelaxMmkvUtil.getInt("open_power_charging_count")}次"
                findViewById<TextView>(R.id.tv_voltage).text = event.batteryVoltage
                findViewById<TextView>(R.id.tv_temp).text = "${event.batteryTem}°C"

                // Fetched on every percent change; the cast allows null, but the !! below throws
                // if no service is returned.
                val mBatteryManager = getSystemService(BATTERY_SERVICE) as BatteryManager?
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val current = mBatteryManager!!.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW)
                    // CURRENT_NOW is in microamperes. Dividing by 1000 truncates toward zero and
                    // abs drops the sign, so -1,234,567 becomes 1234mA and charging and
                    // discharging read alike.
                    findViewById<TextView>(R.id.tv_electricity).text = "${abs(current / 1000)}mA"
                }
            }
        })
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    override fun initData() {
    }
}

/*
 * Shows the result screen after phone cooling, with a back button that closes it. The "type"
 * intent extra, defaulting to 0, chooses the content: 0 hides the tip and shows a fixed
 * nothing-to-optimize message and image, while any other value leaves tv_tem to be filled from the
 * battery view model. Each battery change event then writes a random cooled amount derived from
 * the configured temperature.
 */
package com.dormevo.savingbattery.bulter.ui.phonecool

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.dormevo.savingbattery.bulter.R
import com.dormevo.savingbattery.bulter.bean.CRBatteryChangeEvent
import com.dormevo.savingbattery.bulter.config.CRACConfig
import com.dormevo.savingbattery.bulter.ui.base.BaseCRActivity
import com.dormevo.savingbattery.bulter.util.RelaxStatusBarUtil
import com.dormevo.savingbattery.bulter.vm.RelaxBatteryViewModel

import java.util.Random

/**
 * 降温
 */
class CRPhoneColingFinshActivity : BaseCRActivity() {
    override fun setLayoutId() = R.layout.zh_activity_phone_coling_finish

    override fun initView(savedInstanceState: Bundle?) {
        val rl_top = findViewById<RelativeLayout>(R.id.rl_top)
        RelaxStatusBarUtil.setPddingSmart(this, rl_top)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        if(intent.getIntExtra("type", 0) == 0){
            findViewById<TextView>(R.id.tv_tip).visibility = View.GONE
            findViewById<TextView>(R.id.tv_tem).text = "无可优化项目，稍后再来吧～"
            findViewById<ImageView>(R.id.iv_tip).setImageResource(R.mipmap.iv_coling_finish_one)
        }
        val relaxBatteryViewModel =
            ViewModelProviders.of(this).get(RelaxBatteryViewModel::class.java).apply {
                batteryChangeLiveData().observe(this@CRPhoneColingFinshActivity
                    , object :
                        Observer<CRBatteryChangeEvent> {
                        override fun onChanged(t: CRBatteryChangeEvent) {
                            // The observer fires on every battery event but only overwrites tv_tem
                            // when type is non-zero, so the message set for type 0 stays.
                            if(intent.getIntExtra("type", 0) != 0){
                                // The temperature is truncated to Int: 30 to 40 gives 1 or 2,
                                // above 40 gives 4 or 5, and below 30 gives 0. For example, 41.5
                                // becomes 41 and shows 4 or 5.
                                val random = if (CRACConfig.getInstance().temperature.toInt() >= 30 && CRACConfig.getInstance().temperature.toInt() <= 40) {
                                    Random().nextInt(2) + 1
                                } else if(CRACConfig.getInstance().temperature.toInt() > 40){
                                    Random().nextInt(2) + 4
                                }else{
                                    0
                                }
                            findViewById<TextView>(R.id.tv_tem).text = "成功降温${random}°C"
                        }
                    }
                })
            }
    }

    override fun initData() {

    }
}

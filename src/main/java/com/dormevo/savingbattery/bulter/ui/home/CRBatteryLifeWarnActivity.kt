/*
 * Shows a battery life warning screen with status-bar padding and dark mode on its top bar. The
 * back icon simply closes the screen, and the check button opens BatteryHealthyActivity.
 */
package com.dormevo.savingbattery.bulter.ui.home

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dormevo.savingbattery.bulter.R
import com.dormevo.savingbattery.bulter.ui.base.BaseCRActivity
import com.dormevo.savingbattery.bulter.util.RelaxRxUtils
import com.dormevo.savingbattery.bulter.util.RelaxStatusBarUtil

class CRBatteryLifeWarnActivity : BaseCRActivity() {

    override fun setLayoutId() = R.layout.zh_activity_battery_life_warn

    override fun initData() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        RelaxStatusBarUtil.setPddingSmart(this, findViewById<ConstraintLayout>(R.id.rl_top))
        RelaxStatusBarUtil.darkMode(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        RelaxRxUtils.doubleClick(findViewById<TextView>(R.id.tv_jiance), object : RelaxRxUtils.OnEvent{
            override fun onEventClick() {
                startActivity(Intent(this@CRBatteryLifeWarnActivity,BatteryHealthyActivity::class.java))
                // Finishing right after the start takes this warning off the back stack, so going
                // back from the health screen skips it.
                finish()
            }
        })
    }

    override fun onResume() {
        super.onResume()

    }
}

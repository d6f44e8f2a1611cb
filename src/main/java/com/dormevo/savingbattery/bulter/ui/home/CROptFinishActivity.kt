/*
 * Shows a finish screen with light status bar icons, a back button and two buttons. One leads to
 * the charging history screen and the other to the phone detail screen. Each button runs through
 * withAdThen, and its block starts the next screen with request code 888 and then closes this one.
 */
package com.dormevo.savingbattery.bulter.ui.home

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dormevo.savingbattery.bulter.R
import com.dormevo.savingbattery.bulter.ui.base.BaseCRActivity
import com.dormevo.savingbattery.bulter.ui2.withAdThen
import com.dormevo.savingbattery.bulter.util.RelaxRxUtils
import com.dormevo.savingbattery.bulter.util.RelaxStatusBarUtil
import com.gyf.immersionbar.ImmersionBar

class CROptFinishActivity : BaseCRActivity() {

    override fun initImmersionBar() {
        super.initImmersionBar()
        // statusBarDarkFont(false) gives light status bar icons, applied after the base class
        // setup so that it takes effect over it.
        ImmersionBar.with(this).statusBarDarkFont(false).init()
    }

    override fun initView(savedInstanceState: Bundle?) {
        RelaxStatusBarUtil.setPddingSmart(this, findViewById<RelativeLayout>(R.id.rl_com_title))
        findViewById<ImageView>(R.id.iv_com_back).setOnClickListener {
            finish()
        }
        loadGGN()

        RelaxRxUtils.doubleClick(findViewById<TextView>(R.id.tv_history),
            object : RelaxRxUtils.OnEvent {
                override fun onEventClick() {
                    // The next screen starts and this activity finishes only inside the block
                    // handed to withAdThen.
                    withAdThen(this@CROptFinishActivity) {
                        startActivityForResult(Intent(
                            this@CROptFinishActivity,
                            CRChargingHistoryActivity::class.java
                        ), 888)
                        finish()
                    }

                }
            })

        RelaxRxUtils.doubleClick(findViewById<TextView>(R.id.tv_detail),
            object : RelaxRxUtils.OnEvent {
                override fun onEventClick() {
                    withAdThen(this@CROptFinishActivity) {
                        startActivityForResult(Intent(
                            this@CROptFinishActivity,
                            CRPhoneDetailActivity::class.java
                        ), 888)
                        finish()
                    }
                }
            })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 888 is the one both buttons use, so a return from either screen calls
        // loadGGN again.
        if (requestCode == 888) {
            loadGGN()
        }
    }

    private fun loadGGN() {


    }

    override fun initData() {

    }

    override fun setLayoutId(): Int {
        return R.layout.zh_activity_opt_finish
    }

}

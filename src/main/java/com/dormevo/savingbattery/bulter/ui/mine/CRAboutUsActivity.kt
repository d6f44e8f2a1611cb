/*
 * Shows the About screen. initData pads the top bar for the status bar, switches the status bar to
 * dark mode, and fills in the title and a version line made of "V" directly followed by the app's
 * version name. initView makes the back icon close the activity.
 */
package com.dormevo.savingbattery.bulter.ui.mine

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.dormevo.savingbattery.bulter.R
import com.dormevo.savingbattery.bulter.ui.base.BaseCRActivity
import com.dormevo.savingbattery.bulter.util.RelaxAppUtils
import com.dormevo.savingbattery.bulter.util.RelaxStatusBarUtil

/**
 * 关于我们
 */
class CRAboutUsActivity : BaseCRActivity() {
    override fun setLayoutId(): Int {
        return R.layout.zh_activity_about_us
    }

    override fun initData() {
        RelaxStatusBarUtil.setPddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        RelaxStatusBarUtil.darkMode(this)
        findViewById<TextView>(R.id.tv_title).text = "关于我们"
        findViewById<TextView>(R.id.tv_version).text = "V" + RelaxAppUtils.getAppVersionName()
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }
}

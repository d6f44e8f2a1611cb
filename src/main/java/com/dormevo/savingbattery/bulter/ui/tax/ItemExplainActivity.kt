/*
 * Shows a static screen titled 专项附加扣除说明 from the activity_item_explain layout. It sets status-bar
 * padding and dark mode on entry, and its back icon only finishes the activity.
 */
package com.dormevo.savingbattery.bulter.ui.tax

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dormevo.savingbattery.bulter.R
import com.dormevo.savingbattery.bulter.ui.base.BaseCRActivity
import com.dormevo.savingbattery.bulter.util.RelaxStatusBarUtil

class ItemExplainActivity : BaseCRActivity() {
    override fun initView(savedInstanceState: Bundle?) {
        RelaxStatusBarUtil.setPddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        RelaxStatusBarUtil.darkMode(this, true)
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = "专项附加扣除说明"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    /**
     * Nothing is loaded here; all of the content comes from the layout.
     */
    override fun initData() {

    }

    override fun setLayoutId(): Int {
        return R.layout.activity_item_explain
    }
}

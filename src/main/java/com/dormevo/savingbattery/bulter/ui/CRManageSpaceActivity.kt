/*
 * Screen that only shows its layout: both hooks the base activity calls are empty, so nothing else
 * is set up.
 */
package com.dormevo.savingbattery.bulter.ui

import android.os.Bundle

import com.dormevo.savingbattery.bulter.R
import com.dormevo.savingbattery.bulter.ui.base.BaseCRActivity

class CRManageSpaceActivity : BaseCRActivity() {
    override fun setLayoutId(): Int = R.layout.zh_activity_manage_space

    override fun initData() {

    }

    override fun initView(savedInstanceState: Bundle?) {

    }


}

/*
 * Hosts the home screen. The base activity's onCreate calls initView, which records a load time,
 * creates the battery home fragment once and adds it to the container. Leaving the screen with
 * Back takes two presses within two seconds.
 */
package com.dormevo.savingbattery.bulter.ui

import android.os.Bundle
import android.os.Handler
import android.content.Intent
import android.widget.Toast

import com.dormevo.savingbattery.bulter.R
import com.dormevo.savingbattery.bulter.ui.base.BaseCRActivity
import com.dormevo.savingbattery.bulter.ui.home.BatteryHomeFragment
import com.gyf.immersionbar.ImmersionBar

class MainActivity : BaseCRActivity() {

    override fun setLayoutId(): Int = R.layout.zh_activity_main

    private var homeFragment: BatteryHomeFragment? = null

    override fun initView(savedInstanceState: Bundle?) {
        lodTime = System.currentTimeMillis()
        if (homeFragment == null) {
            homeFragment = BatteryHomeFragment()
        }
        setDefaultFragment()
    }

    public var isbz = false

    public var lodTime = 0L


    private fun setDefaultFragment() {
        // The base activity already set dark status-bar text in initImmersionBar before initView
        // ran, so this later call switches it back to light text.
        ImmersionBar.with(this).statusBarDarkFont(false)
            .init()
        // homeFragment is non-null here because initView set it first.
        supportFragmentManager
            .beginTransaction()
            .add(R.id.fl_container, homeFragment!!)
            .commit()
    }

    override fun initData() {

    }

    private var firstTime: Long = 0

    override fun onBackPressed() {
        val secondTime = System.currentTimeMillis()
        // firstTime starts at 0, so the first press always shows the toast and arms the timer.
        // Presses at 0 and 1500 ms finish the activity. Presses at 0 and 2500 ms show the toast
        // twice.
        if (secondTime - firstTime > 2000) {
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            firstTime = secondTime
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
    }

    public val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

    }

}

/*
 * Plays a timed sequence of battery-saving steps, with a status line naming each one, then opens
 * the completion screen. initView starts an RxJava interval, and its main-thread callback chooses
 * the step from the emitted index. Steps 0 to 2 write system settings, while steps 3 to 5 only
 * store flags through RelaxMmkvUtil. Step 6 calls toOptFinish. The back key is swallowed both here
 * and in dispatchKeyEvent, so it cannot cut the sequence short.
 */
package com.dormevo.savingbattery.bulter.ui.home

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import android.widget.TextView

import com.dormevo.savingbattery.bulter.R
import com.dormevo.savingbattery.bulter.ui.base.BaseCRActivity
import com.dormevo.savingbattery.bulter.util.RelaxMmkvUtil
import com.gyf.immersionbar.ImmersionBar

import java.util.concurrent.TimeUnit

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * 优化电量-动画界面
 */
class CROptimizeBatteryActivity : BaseCRActivity() {
    private var disposable: Disposable? = null
    override fun initImmersionBar() {
        super.initImmersionBar()
        ImmersionBar.with(this)
            .statusBarDarkFont(false)
            .init()
    }

    override fun setLayoutId(): Int {
        return R.layout.zh_activity_optimize_battery
    }

    override fun initData() {
    }

    //定时逐个关闭
    override fun initView(savedInstanceState: Bundle?) {
        // Emits 0 through 6, the first at once and then one every 800 ms, so step 6 arrives about
        // 4.8 s after start; observeOn delivers each value on the main thread, where the TextView
        // and activity calls run.
        disposable = Observable.intervalRange(0, 7, 0, 800, TimeUnit.MILLISECONDS)
            .hide()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(object : Consumer<Long> {
                override fun accept(step: Long) {
                    Log.e("123:", "==$step")
                    when (step) {
                        0L -> {
                            //调整息屏时间
                            findViewById<TextView>(R.id.tv_content).text = "调节息屏时间中…"
                            // 5000 * 3 gives a 15000 ms (15 s) screen-off timeout; writing system
                            // settings requires the app to hold write-settings access.
                            Settings.System.putInt(
                                contentResolver,
                                Settings.System.SCREEN_OFF_TIMEOUT, 5000 * 3
                            )
                        }
                        1L -> {
                            //调节亮度模式
                            findViewById<TextView>(R.id.tv_content).text = "调节亮度模式中…"
                            // Manual mode is set first so that the fixed level written next
                            // applies instead of automatic brightness.
                            Settings.System.putInt(
                                contentResolver,
                                Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
                            )
                            // (255 * 0.25).toInt() truncates 63.75 to 63, about a quarter of the
                            // 0–255 range.
                            Settings.System.putInt(
                                contentResolver,
                                Settings.System.SCREEN_BRIGHTNESS, (255 * 0.25).toInt()
                            )
                            RelaxMmkvUtil.set("light_level", 0)
                        }
                        2L ->{
                            //关闭屏幕旋转
                            findViewById<TextView>(R.id.tv_content).text = "关闭屏幕旋转中…"
                            // 0 turns off automatic rotation.
                            Settings.System.putInt(
                                contentResolver,
                                Settings.System.ACCELEROMETER_ROTATION,
                                0
                            )
                            RelaxMmkvUtil.set("screen_rotation", false)
                        }
                        3L -> {
                            //关闭自动同步
                            findViewById<TextView>(R.id.tv_content).text = "关闭自动同步中…"
                            // Steps 3 to 5 change no system setting; each only shows its message
                            // and stores false under its key.
                            RelaxMmkvUtil.set("synchro", false)
                        }
                        4L -> {
                            //关闭触控震动
                            findViewById<TextView>(R.id.tv_content).text = "关闭触控震动中…"
                            RelaxMmkvUtil.set("shock", false)
                        }
                        5L -> {
                            //关闭蓝牙
                            findViewById<TextView>(R.id.tv_content).text = "关闭蓝牙中…"
                            RelaxMmkvUtil.set("bluetooth", false)
                        }
                        6L -> {
                            // Last value of the range; leaves for the result screen.
                            toOptFinish()
                        }
                    }
                }
            })
            .subscribe()
    }

    /**
     * Empty so that back does nothing while the steps run.
     */
    override fun onBackPressed() {

    }

    /**
     * 优化完成跳转
     */
    private fun toOptFinish() {
        // Prevents a second launch of the result screen once this activity is already finishing.
        if (isFinishing) {
            return
        }
        startActivity(Intent(this, CROptFinishActivity::class.java))
        finish()
    }

    /**
     * Consumes every back key event, both down and up, before super sees it; all other keys are
     * dispatched normally.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else super.dispatchKeyEvent(event)
    }
}

/*
 * Runs a timed phone-cooling screen that picks one of two paths from a stored timestamp. If the
 * last full run was recorded under 30 minutes ago, it shows a cooling animation and moves to the
 * finish screen after 3 seconds. Otherwise it lists up to 24 non-system app icons, then after 2
 * seconds switches to a 14-row CPU checklist. That checklist is ticked off by a 7-second timer,
 * after which the time is stored and the finish screen opens. All of this is driven by chained
 * CountDownTimer callbacks through the single startTimer method.
 */
package com.dormevo.savingbattery.bulter.ui.phonecool

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.dormevo.savingbattery.bulter.R
import com.dormevo.savingbattery.bulter.ui.base.BaseCRActivity
import com.dormevo.savingbattery.bulter.ui2.runOnActivity
import com.dormevo.savingbattery.bulter.util.RelaxMmkvUtil
import com.dormevo.savingbattery.bulter.util.RelaxStatusBarUtil
import com.dormevo.savingbattery.bulter.view.NumberAnimTextView

import java.util.Date

/**
 * 手机降温
 */
class CRPhoneCoolingActivity : BaseCRActivity() {

    /**
     * Icons of non-system apps, filled by getAppList after the list has been passed to mAdapter.
     */
    private val appIcons = mutableListOf<Drawable>()
    private val mAdapter by lazy {
        RelaxAppListAdapter(this)
    }
    /**
     * Holds only the most recently started timer. Each phase replaces it, so onDestroy cancels
     * whichever phase is currently running.
     */
    private var cdTimer : CountDownTimer? = null
    /**
     * Rows of the CPU checklist. scanProces appends 14 rows, and the phase-2 tick marks them
     * complete by index.
     */
    internal var cpus = mutableListOf<RelaxPhoneCpuScanBean>()
    internal val mZHPhohoCpuAdapter by lazy {
        RelaxPhohoCpuAdapter(this)
    }
    override fun initView(savedInstanceState: Bundle?) {
        RelaxStatusBarUtil.setPddingSmart(this,findViewById<RelativeLayout>(R.id.rl_cooling))
        // 1000 * 60 * 30 is 1,800,000 ms, so the window is 30 minutes from the time stored by the
        // phase-2 finish.
        if (Date().time - RelaxMmkvUtil.getLong("start_cooling_time") < 1000 * 60 * 30 ) {
            findViewById<RelativeLayout>(R.id.al_scan).visibility = View.GONE
            findViewById<LottieAnimationView>(R.id.lav_cooling).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_cooling_one).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_cooling_two).visibility = View.VISIBLE
            startTimer(3 * 1000, 1)
        } else {
            findViewById<RelativeLayout>(R.id.al_scan).visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.lav_cooling).visibility = View.GONE
            findViewById<TextView>(R.id.tv_cooling_one).visibility = View.GONE
            findViewById<TextView>(R.id.tv_cooling_two).visibility = View.GONE
            // The scan path chains getAppList, then phase 3, then scanProces, then phase 2, and
            // ends on the finish screen.
            getAppList()
        }


    }

    /**
     * Back presses are swallowed, so the screen is left only through the finish branches of the
     * timers.
     */
    override fun onBackPressed() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here keeps onTick and onFinish from touching views or starting activities
        // after the screen is destroyed.
        cdTimer?.cancel()
    }

    override fun initData() {


    }


    override fun setLayoutId(): Int {
        return R.layout.zh_activity_phone_cooling
    }

    /**
     * 获取应用列表
     */
    private fun getAppList() {
        findViewById<TextView>(R.id.tv_scan_tip).text = "正在扫描中"
        findViewById<RecyclerView>(R.id.ry_app).adapter = mAdapter
        mAdapter.setNewInstance(appIcons)
        // Flags 0 asks for plain package info. Icons are then read from each package's
        // applicationInfo.
        for (packageInfo in packageManager.getInstalledPackages(0)) {
            if ((packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) == 0) {
                // 如果是非系统应用
                val drawable = packageInfo.applicationInfo.loadIcon(packageManager)
                // The size check comes before the add, so the loop stops once 24 icons are held.
                // Each later non-system package still has its icon loaded before the break.
                if (appIcons.size == 24) {
                    break
                }
                appIcons.add(drawable)
                mAdapter.notifyDataSetChanged()
            }


        }
        findViewById<TextView>(R.id.tv_scan_tip).text = "正在清理运行程序"
        findViewById<NumberAnimTextView>(R.id.tV_scan_progress).text = "20%"
        startTimer(2 * 1000, 3)
    }

    /**
     * Called only from the phase-3 finish. It swaps the app list for the checklist and starts the
     * 7-second phase.
     */
    internal fun scanProces() {
        findViewById<TextView>(R.id.tv_scan_tip).text = "手机CPU硬件降温"
        findViewById<RecyclerView>(R.id.ry_app).visibility = View.GONE
        findViewById<RecyclerView>(R.id.ry_phone_cpu).visibility = View.VISIBLE
        // The first row is created already complete, because the tick index starts near 1 rather
        // than 0.
        cpus.add(RelaxPhoneCpuScanBean("正在初始化手机内存控制程序", true))
        cpus.add(RelaxPhoneCpuScanBean("正在进行手机内存检测", false))
        cpus.add(RelaxPhoneCpuScanBean("The program began to work", false))
        cpus.add(RelaxPhoneCpuScanBean("phone menory performance test", false))
        cpus.add(RelaxPhoneCpuScanBean("Memory framents are finishing", false))
        cpus.add(RelaxPhoneCpuScanBean("Adjusting performance", false))
        cpus.add(RelaxPhoneCpuScanBean("Re acquisition memory data", false))
        cpus.add(RelaxPhoneCpuScanBean("正在初始化显示芯片散热程序", false))
        cpus.add(RelaxPhoneCpuScanBean("正在进行显示芯片检测", false))
        cpus.add(RelaxPhoneCpuScanBean("Display chip proofreading", false))
        cpus.add(RelaxPhoneCpuScanBean("Display chip performance test", false))
        cpus.add(RelaxPhoneCpuScanBean("Test are intelligent", false))
        cpus.add(RelaxPhoneCpuScanBean("The intelligent control", false))
        cpus.add(RelaxPhoneCpuScanBean("Re read the display chip data", false))

        findViewById<RecyclerView>(R.id.ry_phone_cpu).adapter = mZHPhohoCpuAdapter
        mZHPhohoCpuAdapter.setNewInstance(cpus)
        startTimer(7 * 1000, 2)
    }

    /**
     * durationMs is the total duration, ticking every 500 ms; phase: 1 = recent-cooling
     * animation, 3 = app scan, 2 = CPU list.
     */
    private fun startTimer(durationMs: Long, phase: Int) {
        // Local to each timer. In phase 2 it rises by 10 for each tick index above 6. If every
        // index from 7 to 13 gets a tick, it reaches 40 at index 7 and 100 at index 13.
        var progress = 30
        cdTimer = object : CountDownTimer(durationMs, 500) {
            override fun onTick(millisUntilFinished: Long) {
                if (phase == 2) {
                    // With a 7000 ms timer and 500 ms interval, millisUntilFinished/500 starts
                    // near 13, so index starts near 1; the first row is added already complete,
                    // and index 14 (under 500 ms left) is skipped by the guard below.
                    var index = 14 - (millisUntilFinished / 500).toInt()
                    if (index < 14) {
                        cpus.get(index).isComplate = true
                        mZHPhohoCpuAdapter.notifyItemChanged(index)
                        findViewById<RecyclerView>(R.id.ry_phone_cpu).smoothScrollToPosition(index)
                        // Indexes 3 and 6 set fixed texts of 25% and 30%. Indexes 1, 2, 4 and 5
                        // leave the progress text unchanged.
                        if (index == 3) {
                            findViewById<NumberAnimTextView>(R.id.tV_scan_progress).text = "25%"
                        } else if (index == 6){
                            findViewById<NumberAnimTextView>(R.id.tV_scan_progress).text = "30%"
                        } else {
                            if (index > 6) {
                                progress += 10
                                findViewById<NumberAnimTextView>(R.id.tV_scan_progress).text = "$progress%"
                            }
                        }
                    }
                }
            }

            override fun onFinish() {
                // Skips the next step if the activity is already closing, so no second screen is
                // launched.
                if (isFinishing) return
                // Phase 3 hands straight to scanProces, which starts a new timer; no activity is
                // opened here.
                if (phase == 3) {
                    scanProces()
                    return
                }
                runOnActivity {
                    if (phase == 2) {
                        // Only the full CPU phase records the cooling time and reports result 301;
                        // the short path (phase == 1) opens the result screen with type 0 and
                        // leaves the stored time unchanged.
                        RelaxMmkvUtil.set("start_cooling_time", System.currentTimeMillis())
                        setResult(301, Intent())
                        startActivity(Intent(this@CRPhoneCoolingActivity,(CRPhoneColingFinshActivity::class.java)).putExtra("type",1))
                        finish()
                    } else if (phase != 2){
                        startActivity(Intent(this@CRPhoneCoolingActivity,(CRPhoneColingFinshActivity::class.java)).putExtra("type",0))
                        finish()
                    }

                }
            }

        }
        cdTimer?.start()
    }


}

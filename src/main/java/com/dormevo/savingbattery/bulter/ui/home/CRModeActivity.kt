/*
 * Lets the user pick one of four power-saving modes, stores the choice, and applies the matching
 * system settings. Tapping a mode row calls showModeDialog, which first passes through
 * checkAndRequestPermission. That method runs the action at once if the app can already write
 * system settings, or parks it in mthen until the write-settings screen returns. Mode 1 opens a
 * custom-mode screen, and its result arrives as request 1002. Modes 2 to 4 are confirmed in a
 * dialog. Every path ends in refreshData, which saves "mode_type" and then calls refreshUI to
 * highlight the selected row.
 */
package com.dormevo.savingbattery.bulter.ui.home

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.dormevo.savingbattery.bulter.R
import com.dormevo.savingbattery.bulter.app.CRMyApplication
import com.dormevo.savingbattery.bulter.dlog.CRModeSwitchDialog
import com.dormevo.savingbattery.bulter.dlog.CRSettingPermissionDialog
import com.dormevo.savingbattery.bulter.ui.base.BaseCRActivity
import com.dormevo.savingbattery.bulter.util.RelaxMmkvUtil
import com.dormevo.savingbattery.bulter.util.RelaxRxUtils
import com.dormevo.savingbattery.bulter.util.RelaxStatusBarUtil
import com.dormevo.savingbattery.bulter.util.RelaxToastUtils

class CRModeActivity : BaseCRActivity() {
    /**
     * Holds the action waiting on the write-settings grant, so onActivityResult can run it after
     * the user comes back from system settings. Each permission check overwrites it, so only the
     * latest request is resumed.
     */
    private var mthen: (() -> Unit)? = null

    override fun initView(savedInstanceState: Bundle?) {
        // Pads the top bar for the status bar and switches the status bar to dark mode before the
        // back button is wired.
        RelaxStatusBarUtil.setPddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        RelaxStatusBarUtil.darkMode(this)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    /**
     * Each mode row passes its own number, 1 to 4, to showModeDialog. The final refreshUI marks
     * the mode saved from an earlier visit.
     */
    override fun initData() {
        RelaxRxUtils.doubleClick(findViewById<LinearLayout>(R.id.ll_mode1), object : RelaxRxUtils.OnEvent {
            override fun onEventClick() {
                showModeDialog(1)
            }
        })
        RelaxRxUtils.doubleClick(findViewById<LinearLayout>(R.id.ll_mode2), object : RelaxRxUtils.OnEvent {
            override fun onEventClick() {
                showModeDialog(2)
            }
        })
        RelaxRxUtils.doubleClick(findViewById<LinearLayout>(R.id.ll_mode3), object : RelaxRxUtils.OnEvent {
            override fun onEventClick() {
                showModeDialog(3)
            }
        })
        RelaxRxUtils.doubleClick(findViewById<LinearLayout>(R.id.ll_mode4), object : RelaxRxUtils.OnEvent {
            override fun onEventClick() {
                showModeDialog(4)
            }
        })
        refreshUI()
    }

    val ss = arrayOf(
        Manifest.permission.WRITE_SETTINGS

    )

    /**
     * If writing system settings is already allowed, the action runs at once. Otherwise a stored
     * "isRefuse" flag decides between a long toast and the explanation dialog. Once the user
     * refuses in that dialog, the flag is saved and the dialog is not shown again; only the toast
     * appears on later taps.
     */
    private fun checkAndRequestPermission(then: (() -> Unit)? = null) {
        this.mthen = then
        val hasAllPermission = Settings.System.canWrite(CRMyApplication.CONTEXT)
        if (hasAllPermission) {
            then?.invoke()
        } else {
            if (RelaxMmkvUtil.getBoolean("isRefuse")) {
                RelaxToastUtils.showLong("请到设置-应用-权限管理中开启修改系统设置权限")
                return
            }
            val dialog = CRSettingPermissionDialog(this)
            dialog.onClickListen = (object : CRSettingPermissionDialog.OnClickListen {
                override fun onClickAgree() {
                    val intent = Intent(
                        Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + packageName)
                    )
                    // Request code 999 is what onActivityResult checks to resume mthen.
                    startActivityForResult(intent, 999)
                }

                override fun onClickRefuse() {
                    RelaxMmkvUtil.set("isRefuse", true)
                }
            })
            dialog.show()

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The grant is checked again instead of trusting resultCode, because the settings screen
        // reports no reliable result. Results for request 1001, from the location screen, match
        // neither branch and are ignored.
        if (requestCode == 999) {
            if (Settings.System.canWrite(CRMyApplication.CONTEXT)) {
                mthen?.invoke()
            } else {
                RelaxToastUtils.showLong("此功能需要开启权限才可使用")
            }
        } else if (requestCode == 1002) {
            // Coming back from the custom-mode screen only records mode 1 and redraws. refreshData
            // has no branch for 1, so no system setting is written here.
            refreshData(1)
        }
    }

    /**
     * Values outside 1 to 4 match no branch and do nothing. Both branches are wrapped in the
     * permission check because the later steps call Settings.System.putInt.
     */
    private fun showModeDialog(type: Int) {
        when (type) {
            1 -> {
                checkAndRequestPermission {
                    startActivityForResult(
                        Intent(
                            this@CRModeActivity,
                            CRModeCustomActivity::class.java
                        ), 1002
                    )
                }
            }

            2, 3, 4 -> {
                checkAndRequestPermission {
                    val dialog = CRModeSwitchDialog(this, type)
                    dialog.onClickListen = (object : CRModeSwitchDialog.OnClickListen {
                        // The dialog's own type argument is forwarded, not the outer one.
                        override fun onClickAgree(type: Int) {
                            refreshData(type)
                        }
                    })
                    dialog.show()
                }
            }
        }
    }

    /**
     * 智能省电逻辑
     */
    fun refreshData(type: Int) {
        // The mode is saved before the branches run, so the refreshUI call at the end shows it
        // even for mode 1, which has no branch.
        RelaxMmkvUtil.set("mode_type", type)
        when (type) {
            2 -> {
                // Modes 2 and 3 turn on automatic brightness; mode 4 switches to manual so the
                // fixed level below takes effect.
                Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
                // Modes 2 and 3 run the same steps except "shock", which mode 2 stores as true and
                // mode 3 as false.
                RelaxMmkvUtil.set("light_level", 4)
                RelaxMmkvUtil.set("shock", true)
                RelaxMmkvUtil.set("synchro", false)
                RelaxMmkvUtil.set("bluetooth", false)
                // Writing 0 turns off auto-rotate, and the saved "screen_rotation" flag mirrors
                // that.
                Settings.System.putInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0)
                RelaxMmkvUtil.set("screen_rotation", false)
                val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
                // The app only opens the location settings screen when GPS is on, leaving the user
                // to switch it off. Its 1001 result is not handled.
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    val intent = Intent()
                    intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
                    startActivityForResult(intent, 1001)
                }
            }

            3 -> {
                Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
                RelaxMmkvUtil.set("light_level", 4)
                RelaxMmkvUtil.set("shock", false)
                RelaxMmkvUtil.set("synchro", false)
                RelaxMmkvUtil.set("bluetooth", false)
                Settings.System.putInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0)
                RelaxMmkvUtil.set("screen_rotation", false)

                val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    val intent = Intent()
                    intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
                    startActivityForResult(intent, 1001)
                }
            }

            4 -> {
                Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
                // Integer division sets brightness to 63 out of 255. This only takes effect
                // because manual mode was set on the line before.
                Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, 255 / 4)
                RelaxMmkvUtil.set("light_level", 0)
                RelaxMmkvUtil.set("shock", false)
                RelaxMmkvUtil.set("synchro", false)
                RelaxMmkvUtil.set("bluetooth", false)
                Settings.System.putInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0)
                RelaxMmkvUtil.set("screen_rotation", false)

                val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    val intent = Intent()
                    intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
                    startActivityForResult(intent, 1001)
                }
            }
        }
        refreshUI()
    }

    /**
     * Each icon is selected only when the saved "mode_type" equals its number, so at most one is
     * highlighted. A stored value outside 1 to 4 leaves all four unselected.
     */
    private fun refreshUI() {
        findViewById<ImageView>(R.id.image_mode1).setSelected(
            RelaxMmkvUtil.getInt("mode_type") == 1
        )
        findViewById<ImageView>(R.id.image_mode2).setSelected(
            RelaxMmkvUtil.getInt("mode_type") == 2
        )
        findViewById<ImageView>(R.id.image_mode3).setSelected(
            RelaxMmkvUtil.getInt("mode_type") == 3
        )
        findViewById<ImageView>(R.id.image_mode4).setSelected(
            RelaxMmkvUtil.getInt("mode_type") == 4
        )
    }

    /**
     * Supplies the layout resource for this screen to the base activity.
     */
    override fun setLayoutId(): Int {
        return R.layout.zh_activity_mode
    }
}

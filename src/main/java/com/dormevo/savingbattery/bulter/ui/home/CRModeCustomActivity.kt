/*
 * Lets the user set screen brightness, vibration, rotation and several other switches from one
 * screen, keeping each choice in RelaxMmkvUtil and writing some of them straight into system
 * settings. initData calls refreshUI, which reads the stored values back into the seek bar and
 * toggle buttons. Each toggle reads its stored boolean, flips it, saves it and mirrors it in the
 * button's selected state. The GPS toggle stores nothing: it opens the system location screen, and
 * both onActivityResult and refreshUI read the live GPS provider state instead.
 */
package com.dormevo.savingbattery.bulter.ui.home

import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.os.Vibrator
import android.provider.Settings
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import com.dormevo.savingbattery.bulter.R
import com.dormevo.savingbattery.bulter.ui.base.BaseCRActivity
import com.dormevo.savingbattery.bulter.util.RelaxMmkvUtil
import com.dormevo.savingbattery.bulter.util.RelaxRxUtils
import com.dormevo.savingbattery.bulter.util.RelaxStatusBarUtil

class CRModeCustomActivity : BaseCRActivity() {

    override fun initView(savedInstanceState: Bundle?) {
        RelaxStatusBarUtil.setPddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        RelaxStatusBarUtil.darkMode(this)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        // The seek bar covers two cases: its top value 255 means automatic brightness, and any
        // other value is a fixed manual brightness. The listener does not check fromUser, so
        // progress set from code also writes these settings.
        findViewById<SeekBar>(R.id.seekbar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only the automatic mode is switched on here, so SCREEN_BRIGHTNESS keeps its last
                // manual value, and the stored level becomes 4.
                if (progress == 255) {
                    RelaxMmkvUtil.set("light_level", 4)
                    Settings.System.putInt(contentResolver,
                        Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);

                } else {
                    Settings.System.putInt(contentResolver,
                        Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    Settings.System.putInt(contentResolver,
                        Settings.System.SCREEN_BRIGHTNESS, progress)

                    // Bands of 64 become levels 0 to 3: progress 0–63 gives 0, 130 gives 2, and
                    // 192–254 gives 3, leaving level 4 for automatic.
                    RelaxMmkvUtil.set("light_level", progress / 64)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })

        RelaxRxUtils.doubleClick2(findViewById<ImageButton>(R.id.iv_check_2),
            object : RelaxRxUtils.OnEvent {
                override fun onEventClick() {
                    // The stored value is the current state, so its negation is both the new
                    // stored value and the button's new selected state.
                    val selected = RelaxMmkvUtil.getBoolean("shock")
                    if (!selected) {
                        // The phone vibrates for 1500 ms only when the switch is being turned on,
                        // as feedback; turning it off is silent.
                        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
                        vibrator.vibrate(1500)
                    }
                    RelaxMmkvUtil.set("shock", !selected)
                    findViewById<ImageButton>(R.id.iv_check_2).isSelected= !selected
                }
            })


        RelaxRxUtils.doubleClick2(findViewById<ImageButton>(R.id.iv_check_3),
            object : RelaxRxUtils.OnEvent {
                override fun onEventClick() {
                    val selected = RelaxMmkvUtil.getBoolean("synchro")
                    RelaxMmkvUtil.set("synchro", !selected)
                    findViewById<ImageButton>(R.id.iv_check_3).isSelected= !selected
                }
            })

        RelaxRxUtils.doubleClick2(findViewById<ImageButton>(R.id.iv_check_4),
            object : RelaxRxUtils.OnEvent {
                override fun onEventClick() {
                    val selected = RelaxMmkvUtil.getBoolean("bluetooth")
                    RelaxMmkvUtil.set("bluetooth", !selected)
                    findViewById<ImageButton>(R.id.iv_check_4).isSelected= !selected
                }
            })

        RelaxRxUtils.doubleClick2(findViewById<ImageButton>(R.id.iv_check_5),
            object : RelaxRxUtils.OnEvent {
                override fun onEventClick() {
                    val selected = RelaxMmkvUtil.getBoolean("screen_rotation")
                    // Unlike the other stored toggles, this one also writes the system auto-rotate
                    // setting: 1 when turning on, 0 when turning off.
                    if(!selected){
                        Settings.System.putInt(contentResolver,
                            Settings.System.ACCELEROMETER_ROTATION, 1);
                    }else{
                        Settings.System.putInt(contentResolver,
                            Settings.System.ACCELEROMETER_ROTATION, 0);
                    }
                    RelaxMmkvUtil.set("screen_rotation", !selected)
                    findViewById<ImageButton>(R.id.iv_check_5).isSelected= !selected
                }
            })

        RelaxRxUtils.doubleClick2(findViewById<ImageButton>(R.id.iv_check_6),
            object : RelaxRxUtils.OnEvent {
                override fun onEventClick() {
                    // Location cannot be switched from here, so the button opens the system
                    // location settings. Request code 1001 lets onActivityResult pick up the
                    // outcome.
                    val intent = Intent()
                    intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
                    startActivityForResult(intent, 1001)
                }
            })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is ignored and the button shows the GPS provider's real state, whatever
        // the user did on the settings screen.
        if (requestCode == 1001){
            val locationManager: LocationManager = getSystemService(LOCATION_SERVICE) as LocationManager
            val gpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            findViewById<ImageButton>(R.id.iv_check_6).isSelected= gpsProviderEnabled
        }
    }

    override fun initData() {
        refreshUI()
    }

    private fun refreshUI() {
        // Level 4 stands for automatic brightness and maps back to 255; other levels map back
        // through the expression below.
        val light = RelaxMmkvUtil.getInt("light_level")
        if (light == 4) {
            findViewById<SeekBar>(R.id.seekbar).progress = 255
        } else {
            // Inverse of the level mapping: level n shows the top of its band, e.g. level 0 gives
            // 63 and level 3 gives 254, as 255 is the auto value; a missing level read as 0 shows 63.
            findViewById<SeekBar>(R.id.seekbar).progress = minOf((light + 1) * 64 - 1, 254)
        }
        // Writes the level just read back into storage, so a value that was never set is saved as
        // whatever getInt returned.
        RelaxMmkvUtil.set("light_level", light)

        findViewById<ImageButton>(R.id.iv_check_2).isSelected= RelaxMmkvUtil.getBoolean("shock")
        findViewById<ImageButton>(R.id.iv_check_3).isSelected= RelaxMmkvUtil.getBoolean("synchro")
        findViewById<ImageButton>(R.id.iv_check_4).isSelected= RelaxMmkvUtil.getBoolean("bluetooth")
        findViewById<ImageButton>(R.id.iv_check_5).isSelected= RelaxMmkvUtil.getBoolean("screen_rotation")

        // GPS is read from LocationManager rather than storage, so the button matches the device
        // each time refreshUI runs.
        val locationManager: LocationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        val gpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        findViewById<ImageButton>(R.id.iv_check_6).isSelected= gpsProviderEnabled
    }

    override fun setLayoutId(): Int {
        return R.layout.zh_activity_mode_custom
    }
}

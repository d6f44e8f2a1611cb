/*
 * Drives a battery home screen that mirrors live charge state, launches the battery tools and
 * toggles a row of device settings. Battery LiveData feeds the percent and connection fields,
 * which refreshUI and reftime read to pick the battery icon and the time estimate. Toggle taps
 * flip flags stored through RelaxMmkvUtil and write system settings only when "synchro" is on;
 * refreshStatus redraws every toggle icon from those flags. Taps that change system settings first
 * pass checkAndRequestPermission, which keeps its callback in mthen so onActivityResult can resume
 * it after request 999. Returns from launched screens use request codes 888, 1001 and 1002 to
 * choose what to refresh.
 */
package com.dormevo.savingbattery.bulter.ui.home

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.os.Vibrator
import android.provider.Settings
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dormevo.savingbattery.bulter.R
import com.dormevo.savingbattery.bulter.app.CRMyApplication
import com.dormevo.savingbattery.bulter.bean.CRBatteryChangeEvent
import com.dormevo.savingbattery.bulter.bean.CRBatteryConnectEvent
import com.dormevo.savingbattery.bulter.bean.CRUpdateBean
import com.dormevo.savingbattery.bulter.bean.CRUpdateInfoBean
import com.dormevo.savingbattery.bulter.dlog.CRNewVersionDialog
import com.dormevo.savingbattery.bulter.dlog.CRSettingPermissionDialog
import com.dormevo.savingbattery.bulter.ui.base.BaseCRVMFragment
import com.dormevo.savingbattery.bulter.ui.phonecool.CRPhoneCoolingActivity
import com.dormevo.savingbattery.bulter.ui2.withPermission
import com.dormevo.savingbattery.bulter.util.RelaxAppSizeUtils
import com.dormevo.savingbattery.bulter.util.RelaxAppUtils
import com.dormevo.savingbattery.bulter.util.RelaxMmkvUtil
import com.dormevo.savingbattery.bulter.util.RelaxRxUtils
import com.dormevo.savingbattery.bulter.util.RelaxToastUtils
import com.dormevo.savingbattery.bulter.vm.RelaxBatteryViewModel
import com.dormevo.savingbattery.bulter.vm.RelaxMainViewModel
import com.google.gson.Gson
import kotlinx.android.synthetic.main.zh_fragment_home_new.*
import org.koin.androidx.viewmodel.ext.android.getViewModel

class CRHomeFragmentNew : BaseCRVMFragment<RelaxMainViewModel>() {
    /**
     * The main view model is obtained through Koin, while the battery view model below comes from
     * ViewModelProviders scoped to this fragment.
     */
    override fun initVM() = getViewModel<RelaxMainViewModel>()

    override fun setLayoutResId() = R.layout.zh_fragment_home_new

    override fun initData() {
    }

    //蓝牙开关
    var bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

    override fun initView() {
        // Both battery observers are bound to this fragment as lifecycle owner and run before the
        // first refreshStatus call at the end of this method.
        var viewModelBattery =
            ViewModelProviders.of(this).get(RelaxBatteryViewModel::class.java)
        viewModelBattery.batteryConnectLiveData().observe(this, object :
            Observer<CRBatteryConnectEvent> {
            override fun onChanged(bean: CRBatteryConnectEvent) {
                // isConnected starts false, so only a real change of state passes. The first
                // false-to-true change only sets isFirstCharg; each later change to connected
                // opens CRChargingPowerActivity.
                if (isConnected != bean.isConnected) {
                    isConnected = bean.isConnected
                    if (bean.isConnected) {
                        if (isFirstCharg) {
                            startActivity(Intent(requireActivity(), CRChargingPowerActivity::class.java))
                        } else {
                            isFirstCharg = true
                        }
                    }
                }
                // reftime runs on every connect event, even an unchanged one, so the estimate text
                // is redrawn each time.
                reftime(bean.isConnected)
            }
        })

        viewModelBattery.batteryChangeLiveData().observe(this, object :
            Observer<CRBatteryChangeEvent> {
            override fun onChanged(bean: CRBatteryChangeEvent) {
                // Skips repeated percents; the field is updated before refreshUI because refreshUI
                // reads the field, not the event.
                if (percent != bean.percent) {
                    percent = bean.percent
                    refreshUI(bean)
                }
            }
        })

        //电池管理
        RelaxRxUtils.doubleClick(rl_dcyj, object : RelaxRxUtils.OnEvent {
            override fun onEventClick() {
                requireActivity().withPermission {
                    // Request 888 makes onActivityResult call loadGGN and refreshStatus when this
                    // screen returns; the next two tools use the same code.
                    startActivityForResult(
                        Intent(requireActivity(), CRBatteryLifeWarnActivity::class.java), 888
                    )
                }
            }
        })
        //温度管理
        RelaxRxUtils.doubleClick(rl_wdgj, object : RelaxRxUtils.OnEvent {
            override fun onEventClick() {
                requireActivity().withPermission {
                    startActivityForResult(
                        Intent(requireActivity(), CRPhoneCoolingActivity::class.java), 888
                    )
                }
            }
        })
        //电池优化
        RelaxRxUtils.doubleClick(rl_dcycjc, object : RelaxRxUtils.OnEvent {
            override fun onEventClick() {
                // Needs both the write-settings check and withPermission; the screen opens only
                // after both pass.
                checkAndRequestPermission {
                    requireActivity().withPermission {
                        startActivityForResult(
                            Intent(requireActivity(), CROptimizeBatteryActivity::class.java),
                            888
                        )
                    }
                }
            }
        })
        //充电历史
        RelaxRxUtils.doubleClick(ll_history, object : RelaxRxUtils.OnEvent {
            override fun onEventClick() {
                startActivity(
                    Intent(
                        requireActivity(),
                        CRChargingHistoryActivity::class.java
                    )
                )
            }
        })
        //手机信息详情
        RelaxRxUtils.doubleClick(ll_detail, object : RelaxRxUtils.OnEvent {
            override fun onEventClick() {
                startActivity(
                    Intent(
                        requireActivity(),
                        CRPhoneDetailActivity::class.java
                    )
                )
            }
        })
        //调节亮度
        RelaxRxUtils.doubleClick2(image_1, object : RelaxRxUtils.OnEvent {
            override fun onEventClick() {
                checkAndRequestPermission {
                    requireActivity().withPermission {
                        // Any manual toggle sets "mode_type" to 0, which marks the settings as no
                        // longer matching the mode set by gotoMode (2).
                        RelaxMmkvUtil.set("mode_type", 0)
                        val light_level = RelaxMmkvUtil.getInt("light_level")
                        // Steps the stored level through 0..4 and wraps 4 back to 0.
                        var tmp_level = if (light_level < 4) light_level + 1 else 0
                        if (RelaxMmkvUtil.getBoolean("synchro")) {
                            // Level 4 means automatic brightness, and it is only applied when
                            // "synchro" is on. With sync off, only the stored level and icon
                            // change.
                            if (tmp_level == 4) {
                                Settings.System.putInt(
                                    requireActivity().contentResolver,
                                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
                                )
                            } else {
                                Settings.System.putInt(
                                    requireActivity().contentResolver,
                                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
                                )
                                // Integer math gives 256 / 4 = 64, so levels 0, 1, 2 and 3 write
                                // 63, 127, 191 and 255.
                                Settings.System.putInt(
                                    requireActivity().contentResolver,
                                    Settings.System.SCREEN_BRIGHTNESS,
                                    256 / 4 * (tmp_level + 1) - 1
                                )
                            }
                        }
                        RelaxMmkvUtil.set("light_level", tmp_level)
                        // The icon's image level tracks the same 0..4 value, so the drawable can
                        // show five states.
                        image_1.setImageLevel(tmp_level)
                    }
                }
            }
        })
        //震动
        RelaxRxUtils.doubleClick2(image_2, object : RelaxRxUtils.OnEvent {
            override fun onEventClick() {
                requireActivity().withPermission {
                    RelaxMmkvUtil.set("mode_type", 0)
                    val shock = RelaxMmkvUtil.getBoolean("shock")
                    // Vibrates for 1500 ms only when the flag goes from off to on, as feedback;
                    // turning it off is silent.
                    if (!shock) {
                        val vibrator: Vibrator =
                            requireContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                        vibrator.vibrate(1500)
                    }
                    RelaxMmkvUtil.set("shock", !shock)
                    image_2.isSelected = RelaxMmkvUtil.getBoolean("shock")
                }
            }
        })
        //同步调节
        RelaxRxUtils.doubleClick2(image_3, object : RelaxRxUtils.OnEvent {
            override fun onEventClick() {
                requireActivity().withPermission {
                    RelaxMmkvUtil.set("mode_type", 0)
                    // The stored "synchro" flag gates whether the brightness, Bluetooth and
                    // rotation handlers touch real device settings.
                    RelaxMmkvUtil.set("synchro", !RelaxMmkvUtil.getBoolean("synchro"))
                    image_3.isSelected = RelaxMmkvUtil.getBoolean("synchro")
                }
            }
        })
        //蓝牙
        RelaxRxUtils.doubleClick2(image_4, object : RelaxRxUtils.OnEvent {
            override fun onEventClick() {
                // This handler skips withPermission and the write-settings check that the other
                // toggles use.
                RelaxMmkvUtil.set("mode_type", 0)
                val bluetooth = RelaxMmkvUtil.getBoolean("bluetooth")
                if (RelaxMmkvUtil.getBoolean("synchro")) {
                    // Any exception from enable or disable is dropped, and the stored flag still
                    // flips below, so the icon can differ from the adapter.
                    try {
                        if (!bluetooth) {
                            if (!bluetoothAdapter.isEnabled) {
                                bluetoothAdapter.enable()
                            }
                        } else {
                            if (bluetoothAdapter.isEnabled) {
                                bluetoothAdapter.disable()
                            }
                        }
                    } catch (err: Exception) {
                    }
                }
                // The flag is flipped from its stored value, not from the adapter's current state.
                RelaxMmkvUtil.set("bluetooth", !bluetooth)

                image_4.isSelected = RelaxMmkvUtil.getBoolean("bluetooth")
            }
        })
        //屏幕旋转
        RelaxRxUtils.doubleClick2(image_5, object : RelaxRxUtils.OnEvent {
            override fun onEventClick() {
                checkAndRequestPermission {
                    requireActivity().withPermission {
                        RelaxMmkvUtil.set("mode_type", 0)
                        val screen_rotation = RelaxMmkvUtil.getBoolean("screen_rotation")
                        if (RelaxMmkvUtil.getBoolean("synchro")) {
                            // 1 allows auto-rotate and 0 locks it. It is only written when sync
                            // is on.
                            if (!screen_rotation) {
                                Settings.System.putInt(
                                    requireContext().getContentResolver(),
                                    Settings.System.ACCELEROMETER_ROTATION,
                                    1
                                );
                            } else {
                                Settings.System.putInt(
                                    requireContext().getContentResolver(),
                                    Settings.System.ACCELEROMETER_ROTATION,
                                    0
                                );
                            }
                        }
                        // The stored flag flips even when sync is off, so it can differ from the
                        // device's rotation setting.
                        RelaxMmkvUtil.set("screen_rotation", !screen_rotation)
                        image_5.isSelected = RelaxMmkvUtil.getBoolean("screen_rotation")
                    }
                }
            }
        })
        //gps
        RelaxRxUtils.doubleClick2(image_6, object : RelaxRxUtils.OnEvent {
            override fun onEventClick() {
                requireActivity().withPermission {
                    RelaxMmkvUtil.set("mode_type", 0)
                    // Location cannot be switched from here, so this only opens the system
                    // location settings; request 1001 re-reads GPS state on return.
                    val intent = Intent()
                    intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
                    startActivityForResult(intent, 1001)
                }
            }
        })

        //省电模式
        RelaxRxUtils.doubleClick2(image_mode, object : RelaxRxUtils.OnEvent {
            override fun onEventClick() {
                requireActivity().withPermission {
                    startActivity(Intent(requireActivity(), CRModeActivity::class.java))
                }
            }
        })

        refreshStatus()

        loadGGN()
    }

    /**
     * 前往模式
     */
    private fun gotoMode() {
        // Applies the whole preset only after the write-settings permission is granted, and ends
        // by setting "mode_type" to 2.
        checkAndRequestPermission {
            //亮度
            Settings.System.putInt(
                requireContext().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
            )
            // Level 4 matches the automatic brightness mode written just above, the same meaning
            // it has in the image_1 handler.
            RelaxMmkvUtil.set("light_level", 4)
            image_1.setImageLevel(RelaxMmkvUtil.getInt("light_level"))
            //震动
            RelaxMmkvUtil.set("shock", true)
            image_2.isSelected = RelaxMmkvUtil.getBoolean("shock")
            //同步调节
            RelaxMmkvUtil.set("synchro", false)
            image_3.isSelected = RelaxMmkvUtil.getBoolean("synchro")
            //蓝牙
            RelaxMmkvUtil.set("bluetooth", false)

            // Only the flag is cleared here; the Bluetooth adapter itself is left as it is.
            image_4.isSelected = RelaxMmkvUtil.getBoolean("bluetooth")

            //屏幕旋转
            Settings.System.putInt(
                requireContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0
            )
            RelaxMmkvUtil.set("screen_rotation", false)
            image_5.isSelected = RelaxMmkvUtil.getBoolean("screen_rotation")
            //gps
            if ((requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager).isProviderEnabled(
                    LocationManager.GPS_PROVIDER
                )
            ) {
                val intent = Intent()
                intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
                startActivityForResult(intent, 1001)
            }
            RelaxMmkvUtil.set("mode_type", 2)
            RelaxToastUtils.showLong("已开启智能省电模式")
        }
    }

    /**
     * Image icons 1 to 5 come from stored flags, but image_6 reads the live GPS provider state,
     * since location is changed outside the app.
     */
    private fun refreshStatus() {
        image_1.setImageLevel(RelaxMmkvUtil.getInt("light_level"))
        image_2.isSelected = RelaxMmkvUtil.getBoolean("shock")
        image_3.isSelected = RelaxMmkvUtil.getBoolean("synchro")
        image_4.isSelected = RelaxMmkvUtil.getBoolean("bluetooth")
        image_5.isSelected = RelaxMmkvUtil.getBoolean("screen_rotation")

        val lm: LocationManager =
            requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
        image_6.isSelected = enabled
    }

    /**
     * Holds the last callback given to checkAndRequestPermission; each call overwrites it, even
     * with null.
     */
    private var mthen: (() -> Unit)? = null

    /**
     * 权限问题判断
     * 成功然后进行
     */
    fun checkAndRequestPermission(then: (() -> Unit)? = null) {
        // Stored before the check so that, if the settings screen opens, onActivityResult can
        // still run the callback on request 999.
        mthen = then
        if (Settings.System.canWrite(CRMyApplication.CONTEXT)) {
            // Runs at once and synchronously when the permission is already held.
            then?.invoke()
        } else {
            // After one refusal the dialog never shows again; only a toast appears, and the
            // callback does not run.
            if (RelaxMmkvUtil.getBoolean("isRefuse")) {
                RelaxToastUtils.showLong("请到设置-应用-权限管理中开启修改系统设置权限")
            } else {
                CRSettingPermissionDialog(requireActivity()).apply {
                    onClickListen = (object : CRSettingPermissionDialog.OnClickListen {
                        override fun onClickAgree() {
                            val intent = Intent(
                                Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse(
                                    "package:" + requireContext().packageName
                                )
                            )
                            // Opens the write-settings page for this package; the outcome is
                            // checked again in onActivityResult.
                            startActivityForResult(intent, 999)
                        }

                        override fun onClickRefuse() {
                            RelaxMmkvUtil.set("isRefuse", true)
                        }

                    })
                    show()
                }
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is ignored on every branch; each one reads the current state from the system
        // instead.
        if (requestCode == 999) {
            //修改系统权限
            if (Settings.System.canWrite(CRMyApplication.CONTEXT)) {
                // Resumes the action that asked for the permission, such as a brightness step,
                // only if the permission is now held.
                mthen?.invoke()
            } else {
                RelaxToastUtils.showLong("此功能需要开启权限才可使用")
            }
        } else if (requestCode == 1001) {
            val lm: LocationManager =
                requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
            image_6.isSelected = enabled
        } else if (requestCode == 1002) {
            refreshStatus()
        } else if (requestCode == 888) {
            // Runs after the screens started with 888 return, because those screens may have
            // changed the stored flags.
            loadGGN()
            refreshStatus()
        }
    }

    /**
     * Public, so other code can also set it; while false, the next connect only arms it instead of
     * opening the charging screen.
     */
    var isFirstCharg = false
    private var isConnected: Boolean = false
    /**
     * -1 means no battery change event has arrived yet; reftime returns early until one does.
     */
    private var percent = -1

    private fun refreshUI(event: CRBatteryChangeEvent) {
        //电量管理器
        val bm =
            requireContext().getSystemService(Context.BATTERY_SERVICE) as BatteryManager?
        var bcl: Long = 0
        var a = 0
        // The current reading is taken only on LOLLIPOP and newer; the icon update below runs on
        // every version.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            bcl =
                bm!!.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW) / 1000
            a = Math.abs(bcl).compareTo(1000)
        }
        //显示
        tv_electricity_top.text = event.percent.toString()
        //状态
        if (percent >= 0 && percent < 5) {
            iv_electricity.setImageResource(R.mipmap.ic_battery)
        } else if (percent >= 5 && percent <= 20) {
            iv_electricity.setImageResource(R.mipmap.ic_battery_one)
        } else if (percent > 20 && percent <= 50) {
            iv_electricity.setImageResource(R.mipmap.ic_battery_two)
        } else if (percent > 50 && percent <= 95) {
            iv_electricity.setImageResource(R.mipmap.ic_battery_three)
        } else if (percent > 95) {
            iv_electricity.setImageResource(R.mipmap.ic_battery_four)
        }
    }

    private fun reftime(connected: Boolean) {

        // Connect events can arrive before the first percent, and estimating from -1 would give
        // nonsense text.
        if (percent == -1) {
            return
        }

        //电量管理器
        val bm =
            requireContext().getSystemService(Context.BATTERY_SERVICE) as BatteryManager?
        var bcl: Long = 0
        var a = 0
        // The estimate text is written only on LOLLIPOP and newer; older devices keep whatever
        // text the layout had.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            bcl =
                bm!!.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW) / 1000
            a = Math.abs(bcl).compareTo(1000)
            if (connected) {
                if (percent == 100) {
                    tv_time.text = "已充满"
                    tv_time1.text = "已充满"
                } else {
                    // Assumes 10 minutes per percent. For example, at 55% there are 45 left × 10 /
                    // 60 = 7.5 h, shown by getTime as 7 hours 30 minutes.
                    tv_time.text =
                        "预计需要${getTime((100 - percent) * 10f / 60)}充满"
                    tv_time1.text = getTime((100 - percent) * 10f / 60)
                }
            } else {
                if (percent == 100) {
                    tv_time.text = "已充满"
                    tv_time1.text = "已充满"
                } else {
                    // For discharge the same rate applies to the remaining percent. For example,
                    // 55 × 10 / 60 ≈ 9.17 h gives 9 hours 9 minutes, because of truncation.
                    tv_time.text = "预计可用${getTime(percent * 10f / 60)}"
                    tv_time1.text = getTime(percent * 10f / 60)
                }
            }
        }
    }

    /**
     * Splits fractional hours into whole hours and truncated minutes. For example, 7.5 gives 7 and
     * 30; abs keeps a negative input from printing minus signs.
     */
    private fun getTime(time: Float): String {
        val hour: Int = time.toInt()
        val last = ((time - hour) * 60).toInt()
        return "${Math.abs(hour)}小时${Math.abs(last)}分钟"
    }

    /**
     * 新版本提示dialog
     */
    private lateinit var versionDialogYJD: CRNewVersionDialog

    /**
     * mViewModel's update LiveData carries the server config; configValue is parsed as JSON into
     * CRUpdateInfoBean on each emission.
     */
    override fun startObserve() {
        mViewModel.updateLiveData.observe(this, object : Observer<CRUpdateBean> {
            override fun onChanged(bean: CRUpdateBean) {
                val updateInfo = Gson().fromJson(bean.configValue, CRUpdateInfoBean::class.java)
                // The dialog shows only for status 1, a parsed bean with a versionId, and when
                // RelaxAppSizeUtils.isUpdata accepts the current version name against it.
                if (bean.status == 1 && updateInfo != null && updateInfo.versionId != null && RelaxAppSizeUtils.isUpdata(
                        RelaxAppUtils.getAppVersionName(),
                        updateInfo.versionId!!
                    )
                ) {
                    // Each qualifying emission builds a new dialog and replaces the field;
                    // mustUpdate is passed through for the dialog to handle.
                    versionDialogYJD = CRNewVersionDialog(requireActivity()
                        ,updateInfo.versionId,updateInfo.versionBody,updateInfo.downloadUrl,updateInfo.mustUpdate
                    ).apply {
                        show()
                    }
                }
            }
        })

    }

    fun loadGGN() {
    }

    /**
     * Called when the fragment is shown or hidden among sibling fragments; settings may change
     * while hidden, so the icons are redrawn when it becomes visible again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if(!hidden){
            refreshStatus()
        }
    }

}

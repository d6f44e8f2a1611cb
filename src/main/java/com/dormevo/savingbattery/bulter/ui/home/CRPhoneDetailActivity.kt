/*
 * Shows a device information screen: battery values pushed by a view model, and model, OS version,
 * RAM, storage, screen size, camera resolution, network type and address, and CPU ABI, each read
 * once in initView. The two battery observers share the percent field, so the charging label
 * always follows the latest percentage. getNetworkState fills the ip and mast fields as a side
 * effect, so it must run before those fields are shown. Camera resolution is read only with the
 * camera permission, and a refusal sets the stored "isCameraRequest" flag so the explanatory
 * dialog is not shown again.
 */
package com.dormevo.savingbattery.bulter.ui.home

import android.Manifest
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Point
import android.hardware.Camera
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.dormevo.savingbattery.bulter.R
import com.dormevo.savingbattery.bulter.bean.CRBatteryChangeEvent
import com.dormevo.savingbattery.bulter.bean.CRBatteryConnectEvent
import com.dormevo.savingbattery.bulter.dlog.CRCameraPermissionDialog
import com.dormevo.savingbattery.bulter.ui.base.BaseCRActivity
import com.dormevo.savingbattery.bulter.util.RelaxMmkvUtil
import com.dormevo.savingbattery.bulter.util.RelaxStatusBarUtil
import com.dormevo.savingbattery.bulter.vm.RelaxBatteryViewModel
import com.gyf.immersionbar.ImmersionBar
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException
import java.text.DecimalFormat
import java.util.Collections

import kotlin.math.sqrt

import io.reactivex.functions.Consumer

/**
 * Every value is read during initView; only the two battery streams update the screen after that.
 */
class CRPhoneDetailActivity: BaseCRActivity() {
    override fun initImmersionBar() {
        super.initImmersionBar()
        // Passing false to statusBarDarkFont keeps the status bar icons light over this screen's
        // header.
        ImmersionBar.with(this@CRPhoneDetailActivity).statusBarDarkFont(false).init()

    }

    /**
     * The value -1 means no battery event has been seen yet, so the first change event whose
     * percent is not -1 always passes the inequality check below.
     */
    private var percent: Int =-1
    private var ip=""
    /**
     * mast is replaced only on WiFi, from the DHCP netmask; on every other path it keeps this
     * starting text.
     */
    private var mast="0.0.0.0"
    private val cameraPermissions = arrayOf(Manifest.permission.CAMERA)
    override fun initView(savedInstanceState: Bundle?) {
        RelaxStatusBarUtil.setPddingSmart(this@CRPhoneDetailActivity,findViewById<RelativeLayout>(R.id.rl_com_title))
        val viewModel = ViewModelProviders.of(this@CRPhoneDetailActivity).get(
            RelaxBatteryViewModel::class.java
        )
        // The observer is kept in a variable so the change observer can call onChanged directly
        // with the current connect value.
        val connectObserver = object : Observer<CRBatteryConnectEvent> {
            override fun onChanged(t: CRBatteryConnectEvent?) {
                // The full/charging split relies on percent, which the change observer updates and
                // then calls this again with, so an event before any change event is redone.
                if (t!!.isConnected){
                    if (percent==100){
                        findViewById<TextView>(R.id.tv_charging_state).text="已充满"
                    }else{
                        findViewById<TextView>(R.id.tv_charging_state).text="充电中"
                    }
                }else{
                    findViewById<TextView>(R.id.tv_charging_state).text="放电中"
                }
            }
        }
        viewModel.batteryConnectLiveData().observe(this@CRPhoneDetailActivity, connectObserver)
        viewModel.batteryChangeLiveData().observe(this@CRPhoneDetailActivity,object : Observer<CRBatteryChangeEvent> {
            override fun onChanged(t: CRBatteryChangeEvent?) {
                // The text fields refresh only when the percentage changes, so a new voltage or
                // temperature at the same percentage is not written.
                if (percent!=t!!.percent){
                    percent=t!!.percent
                    findViewById<TextView>(R.id.tv_voltage).text=t!!.batteryVoltage
                    findViewById<TextView>(R.id.tv_temp).text=t!!.batteryTem.toString()+"°C"
                    findViewById<TextView>(R.id.tv_percent).text=percent.toString()+"%"
                    findViewById<TextView>(R.id.tv_technology).text=t!!.technology
                    // If no connect event has arrived yet, the LiveData value is null and the
                    // label is not touched.
                    viewModel.batteryConnectLiveData().value?.let(connectObserver::onChanged)
                }

            }
        })
        findViewById<ImageView>(R.id.iv_com_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })
        findViewById<TextView>(R.id.tv_model).text=Build.MODEL
        findViewById<TextView>(R.id.tv_system_version).text="Android "+Build.VERSION.RELEASE
        val formate = DecimalFormat("#.0")
        // Free space on the data partition is shown in binary gigabytes: 4,096,000,000 bytes /
        // 1024³ ≈ 3.81, which formats as "3.8".
        val af=formate.format(getAvailableInternalMemorySize()*1.0f/1024/1024/1024)
        findViewById<TextView>(R.id.tv_av_Memory).text="${af}G"
        val tot=getTotalMemory()
        val av=getAvailMemory()
        // The used RAM share is (total − available) / total: with a total of 4,000,000,000 and
        // 1,000,000,000 available this gives "75.0". The total comes from /proc/meminfo and the
        // available amount from ActivityManager.
        val use=formate.format((tot-av)*100.0f/tot)
        findViewById<TextView>(R.id.tv_used_Memory).text="${use}%"
        setScreenSize()
        // If the permission is already granted, the size is read at once. If not, a stored refusal
        // shows "--" without asking, and otherwise the dialog explains the request before any
        // system prompt.
        if (ContextCompat.checkSelfPermission(this@CRPhoneDetailActivity, cameraPermissions[0]) == PackageManager.PERMISSION_GRANTED) {
            setCameraSize()
        }else{
            if (RelaxMmkvUtil.getBoolean("isCameraRequest")){
                setCameraSize(false)
            }else{
                val cameraPermissionDialog = CRCameraPermissionDialog(this@CRPhoneDetailActivity)
                cameraPermissionDialog.setOnClickListen(object : CRCameraPermissionDialog.OnClickListen {
                    override fun onClickAgree() {
                        checkAndRequestPermission()
                    }
                    override fun onClickRefuse() {
                        // Recording the refusal keeps this dialog from appearing on later visits
                        // to the screen.
                        RelaxMmkvUtil.set("isCameraRequest",true)
                        findViewById<TextView>(R.id.tv_camera_size).text="--"
                    }
                })
                cameraPermissionDialog.show()
            }
        }
        // This call must come before the two lines below, because it is what sets ip and mast.
        val networkState = getNetworkState(this@CRPhoneDetailActivity)
        findViewById<TextView>(R.id.tv_network_state).text =networkState
        findViewById<TextView>(R.id.tv_network_ip).text = ip.ifEmpty { "0.0.0.0" }
        findViewById<TextView>(R.id.tv_network_mask).text = mast.ifEmpty { "0.0.0.0" }
        findViewById<TextView>(R.id.tv_cpu).text = getCPUABI()
        findViewById<TextView>(R.id.tv_cpu_count).text = Runtime.getRuntime().availableProcessors().toString()
        // Total RAM is shown in decimal gigabytes with two decimals, unlike storage, which uses
        // 1024³: 3,900,000,000 bytes becomes "3.90G".
        findViewById<TextView>(R.id.tv_used_memory).text = "${DecimalFormat("#.00").format(getTotalMemory()*1.0f/1000000000)}G"
        Log.e("123:","${getTotalMemory()} == ${getAvailableInternalMemorySize()}")
        // Both numbers here describe the data partition, so the free-space figure af is reused
        // next to its total.
        findViewById<TextView>(R.id.tv_av_tot_memory).text = "${af}G可用; ${formate.format(getTotalInternalMemorySize()*1.0f/1024/1024/1024)}G总共"
    }

    /**
     * The property value is matched by substring, and x86 is tested first, so "x86_64" is reported
     * as "x86". Any exception, or a value matching none of the three names, falls back to
     * "armeabi".
     */
    private fun getCPUABI():String{
        var CPU_ABI = "armeabi"
        try {
            val exec = Runtime.getRuntime().exec("getprop ro.product.cpu.abi")
            // Only the first output line is read; the process is destroyed after the reader
            // closes.
            val abi = BufferedReader(InputStreamReader(exec.inputStream)).use { it.readLine() }.also { exec.destroy() }
            if (abi.contains("x86")) {
                return "x86"
            } else if (abi.contains("armeabi-v7a")) {
                return "armeabi-v7a"
            } else if (abi.contains("arm64-v8a")) {
                return "arm64-v8a"
            }
        } catch (e: Exception) {

        }
        return CPU_ABI
    }

    private fun getIpAddressMaskForInterfaces(): String {
        try {
            val en = NetworkInterface.getNetworkInterfaces()
            while (en.hasMoreElements()) {
                val networkInterface = en.nextElement()
                if (networkInterface.isUp || "eth0" == networkInterface.displayName) {
                    for (interfaceAddress in networkInterface.interfaceAddresses) {

                        // 过滤掉IPv6的地址
                        if (interfaceAddress.address is Inet4Address) {
                            return calcMaskByPrefixLength(interfaceAddress.networkPrefixLength.toInt())
                        }
                    }
                }
            }
        } catch (ex: SocketException) {
            ex.printStackTrace()
        }
        return "0.0.0.0"
    }
    private fun calcMaskByPrefixLength(length: Int): String {
        // Shifting -1 left by the host-bit count leaves the top length bits set. For length 24,
        // this gives 0xFFFFFF00.
        var mask = -1 shl 32 - length
        val partsNum = 4
        val bitsOfPart = 8
        val maskParts = arrayOfNulls<Int>(partsNum)
        for (i in 0 until partsNum) {
            val offset = (maskParts.size - 1 - i) * bitsOfPart
            maskParts[i] = mask shr offset and 0xFF
        }
        var parts = ""
        for (i in maskParts.indices) {
            parts += maskParts[i]
            if (i < maskParts.size - 1) {
                parts += "."
            }
        }
        return parts
    }
    /**
     * The result is "WiFi", a generation label from "2G" to "5G", or "无网络". It is "无网络" when no
     * network is available and also when the mobile network type is not listed below.
     */
    private fun getNetworkState(context: Context): String {
        val connManager = context.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager?
        var networkState="无网络"
        //获取ConnectivityManager对象对应的NetworkInfo对象
        val activeNetInfo = connManager!!.activeNetworkInfo
        // WiFi is tested before mobile, so a device connected to both reports WiFi and its WiFi
        // addresses.
        if (activeNetInfo != null && activeNetInfo.isAvailable) {
            val wifiNetworkInfo =
                connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            if (wifiNetworkInfo != null) {
                val state = wifiNetworkInfo.state
                if (null != state) {
                    if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                       // ip
                        val wifiManager=context.getSystemService(WIFI_SERVICE) as WifiManager?
                        val info=wifiManager!!.connectionInfo
                        ip= intToIp(info.ipAddress)
                        mast= intToIp(wifiManager.dhcpInfo.netmask)
                        return "WiFi"
                    }
                }
            }
            // mobile data network
            //获取 MOBILE 连接的信息
            val mobileNetworkInfo =
                connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
            // On mobile data, the mask is left at its previous value. Only the ip is replaced. A
            // device without a cellular radio has no mobile network info.
            if (mobileNetworkInfo?.isConnected == true) {
                ip= getLocalIpAddress()
            }
            val telephonyManager = context.getSystemService(
                Context.TELEPHONY_SERVICE
            ) as TelephonyManager
            // The generation comes from the telephony network type alone, even when the active
            // network is neither WiFi nor mobile.
            val networkType = telephonyManager.networkType
            when (networkType) {
                TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_GPRS -> networkState = "2G"
                TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_EHRPD -> networkState = "3G"
                // 19 is the hidden LTE carrier aggregation network type
                TelephonyManager.NETWORK_TYPE_LTE, 19 -> networkState = "4G"
                TelephonyManager.NETWORK_TYPE_NR -> networkState = "5G"
            }
        }
        return networkState
    }
    /**
     * Returns the first non-loopback IPv4 address across all interfaces in enumeration order. This
     * may not belong to the mobile interface. An empty string means none was found.
     */
    private fun getLocalIpAddress(): String {
        try {
            val list = Collections.list(NetworkInterface.getNetworkInterfaces())
            for (ni in list) {
                val ipAddresses = Collections.list(ni.inetAddresses)
                for (addr in ipAddresses) {
                    if (!addr.isLoopbackAddress && addr is Inet4Address) {
                        return addr.hostAddress
                    }
                }
            }
        } catch (ex: SocketException) {
            //就当无网络处理
        }
        return ""
    }
    private fun intToIp(ip: Int): String {
        return (ip and 0xFF).toString() + "." +
                (ip shr 8 and 0xFF) + "." +
                (ip shr 16 and 0xFF) + "." +
                (ip shr 24 and 0xFF)
    }

    /**
     * With isAgree false, "--" is shown without touching the camera. That is the path taken when
     * an earlier refusal is stored.
     */
    private fun setCameraSize(isAgree:Boolean=true) {
        if (isAgree){
            val number = Camera.getNumberOfCameras()
            var back = 0
            var front = 0
            // Each camera overwrites the value for its facing, so with several back or front
            // cameras the highest index of each facing is shown.
            for (index in 0 until number) {
                val info = Camera.CameraInfo()
                Camera.getCameraInfo(index, info)
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    back = getCameraPixels(index)
                } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    front = getCameraPixels(index)
                }
            }
            // Both facings must report a non-zero size, otherwise "--" is shown. A phone with one
            // camera, or one that could not be opened, shows no size.
            if (back != 0 && front != 0) {
                // getCameraPixels returns units of ten thousand pixels, so dividing by 100 gives
                // megapixels: 1200 becomes "12MP".
                findViewById<TextView>(R.id.tv_camera_size).text = "${back / 100}MP+${front / 100}MP"
            } else {
                findViewById<TextView>(R.id.tv_camera_size).text = "--"
            }
        }else{
            findViewById<TextView>(R.id.tv_camera_size).text = "--"
        }

    }
        /**
         * The largest height and the largest width are taken separately, so they may come from
         * different supported sizes. For 4000×3000 the product is 12,000,000, stored as 1200.
         */
        fun getCameraPixels(cameraId: Int): Int {
            var heightPixels = 0
            var widthPixels = 0
            var size = 0
            // Another app holding the camera makes open throw; that camera counts as no size.
            val camera: Camera = try { Camera.open(cameraId) } catch (e: RuntimeException) { return 0 }
            val parameters = camera.getParameters()
            parameters["camera-id"] = 1
            val pictureSizes: List<Camera.Size>? = parameters.getSupportedPictureSizes()
            if (pictureSizes != null) {
                val heights = IntArray(pictureSizes.size)
                val widths = IntArray(pictureSizes.size)
                val m = pictureSizes.size
                for (n in 0 until m) {
                    val pictureSize = pictureSizes.get(n)
                    heights[n] = pictureSize.height
                    widths[n] = pictureSize.width
                }
                heightPixels = getMaxNumber(heights)
                widthPixels = getMaxNumber(widths)
                size = heightPixels * widthPixels
                //释放Camera
                camera.release()
                // Integer division drops the remainder: 8,294,400 pixels becomes 829.
                size = size / 10000 //为了得到的像素为以万为单位的整数。
            }
            return size
        }

    /**
     * The first element seeds the maximum, so negative values are handled, and an empty array
     * returns 0.
     */
    private fun getMaxNumber(arr: IntArray): Int {
        //获取数组中最大的数
        var max = 0
        for (i in arr.indices) {
            if (i == 0) {
                max = arr[i]
            } else {
                if (arr[i] > max) {
                    max = arr[i]
                }
            }
        }


        return max

    }

    private fun setScreenSize() {
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        val size = Point()
        windowManager.defaultDisplay.getSize(size)
        // The physical width and height in inches are pixels divided by the dots per inch on each
        // axis.
        val x = size.x / dm.xdpi
        val y = size.y / dm.ydpi
        // The diagonal follows from Pythagoras: 1080/400 = 2.7 and 2340/400 = 5.85 give √41.51 ≈
        // 6.44, which is shown as "6.4IN".
        val screenInches = sqrt(x * x.toDouble() + y * y.toDouble()) // 屏幕尺寸
        val formate = DecimalFormat("#.0")
        findViewById<TextView>(R.id.tv_size).text=formate.format(screenInches)+"IN"
        // The resolution is written height first, for example "2340*1080".
        findViewById<TextView>(R.id.tv_wh).text="${size.y}*${size.x}"
    }

    override fun setLayoutId(): Int {
        return R.layout.zh_activity_phone_detail
    }

    override fun initData() {
    }

    fun getCameraPermissions(): Array<String> {
        return cameraPermissions
    }
    /**
     * The Disposable from subscribe is not kept, and the lint warning about the unused result is
     * silenced.
     */
    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
            val rxPermissions = RxPermissions(this@CRPhoneDetailActivity)
            rxPermissions
                    .requestEach(*getCameraPermissions())
                    .subscribe(object : Consumer<Permission> {
                        override fun accept(permission: Permission) {
                            if (permission.granted) {
                                setCameraSize()
                            } else {
                                // A denial sets the same flag as the dialog's refuse button, so
                                // the next visit shows "--" without asking.
                                RelaxMmkvUtil.set("isCameraRequest",true)

                            }

                        }
                    })


    }

    /**
     * 获取剩余内存
     */
    private fun getAvailMemory(): Long {
        // 获取android当前可用内存大小
        val am = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        // availMem is reported in bytes, the same unit that getTotalMemory returns, so the two can
        // be subtracted directly.
        val mi = ActivityManager.MemoryInfo()
        am.getMemoryInfo(mi)
        return mi.availMem
    }

    /**
     * 获得总内存
     */
    private fun getTotalMemory(): Long {
        // The first line has the form "MemTotal:  3809724 kB". Splitting on whitespace puts the
        // number at index 1, and multiplying by 1024 converts it to bytes.
        val memInfoPath = "/proc/meminfo" // 系统内存信息文件
        var firstLine: String
        val fields: Array<String>
        var totalMemory = 0L
        try {
            val fileReader = FileReader(memInfoPath)
            val bufferedReader = BufferedReader(fileReader, 8192)
            firstLine = bufferedReader.readLine() // 读取meminfo第一行，系统总内存大小
            fields = firstLine.split("\\s+".toRegex()).toTypedArray()
            if (fields.size > 1) {
                totalMemory = fields[1].toLong() * 1024 // 获得系统总内存，单位：B
            }
            bufferedReader.close()
        } catch (e: IOException) {
        }

        // An unreadable file leaves the result at 0.
        return totalMemory
    }
    /**
     * Free bytes are the available block count times the block size, both widened to Long before
     * the multiplication.
     */
    fun getAvailableInternalMemorySize(): Long {
        val path: File = Environment.getDataDirectory()
        val stat = StatFs(path.path)
        val blockSize = stat.blockSize.toLong()
        val availableBlocks = stat.availableBlocks.toLong()
        return availableBlocks * blockSize
    }
    /**
     * Uses the same product as the free-space method, with the total block count in place of the
     * available one.
     */
    fun getTotalInternalMemorySize(): Long {
        val path: File = Environment.getDataDirectory()
        val stat = StatFs(path.path)
        val blockSize = stat.blockSize.toLong()
        val totalBlocks = stat.blockCount.toLong()
        return totalBlocks * blockSize
    }

}

/*
 * Drives the phone detail screen under Robolectric and checks the texts it fills in from battery,
 * device, camera and network state. Each test first sets system state through shadows or a sticky
 * broadcast. It then launches the activity with launch(), which drains the main looper so posted
 * work has run before any view is read. The camera tests share addCameras(), which registers two
 * cameras with picture sizes, and answerDialog(), which works the screen's permission dialog and
 * feeds a system grant or denial back through onRequestPermissionsResult. The refusal test resets
 * the stored isCameraRequest flag before each round and expects the screen to set it.
 */
package com.dormevo.savingbattery.bulter.home

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.net.*
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Build
import android.widget.TextView
import com.dormevo.savingbattery.bulter.AppTestRunner
import com.dormevo.savingbattery.bulter.R
import com.dormevo.savingbattery.bulter.dlog.CRCameraPermissionDialog
import com.dormevo.savingbattery.bulter.ui.home.CRPhoneDetailActivity
import com.dormevo.savingbattery.bulter.util.RelaxMmkvUtil
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.*
import java.net.InetAddress

/** The phone detail screen. */
@RunWith(AppTestRunner::class)
class PhoneDetailTest {
    /**
     * The Robolectric application, used both to set system state and as the context of the launch
     * Intent.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs the activity through its full create, start and resume sequence. The main looper is
     * then drained so that anything the screen posts during setup has run before assertions read
     * its views.
     */
    private fun launch(): Activity {
        val activity = Robolectric.buildActivity(CRPhoneDetailActivity::class.java,
            Intent(app, CRPhoneDetailActivity::class.java)).setup().get()
        ShadowLooper.idleMainLooper()
        return activity
    }

    /**
     * Reads a TextView's current text; it throws a null pointer error if id is not in the layout.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** A back camera with 4000x3000 pictures and a front one with 2592x1944. */
    private fun addCameras() {
        // Camera ids follow list order, so the back camera is id 0 and the front camera is id 1.
        // The expected 12MP+5MP matches the first and largest size of each list: 4000x3000 is
        // 12,000,000 pixels, and 2592x1944 is 5,038,848 pixels, shown as 5.
        listOf(Camera.CameraInfo.CAMERA_FACING_BACK to "4000x3000,1920x1080",
            Camera.CameraInfo.CAMERA_FACING_FRONT to "2592x1944,640x480").forEachIndexed { id, (facing, sizes) ->
            ShadowCamera.addCameraInfo(id, Camera.CameraInfo().apply { this.facing = facing })
            // The size list is set on an opened camera, which is released before the screen opens
            // it.
            Camera.open(id).apply { parameters.set("picture-size-values", sizes); release() }
        }
    }

    /** The dialog shown by this screen: taps [button], then answers the system prompt when it comes. */
    private fun Activity.answerDialog(button: Int, systemGrant: Boolean? = null) {
        // The cast fails the test if no dialog was shown or the latest one is of another type.
        val dialog = ShadowDialog.getLatestDialog() as CRCameraPermissionDialog
        assertTrue(dialog.isShowing)
        // The tap can post work, so the looper is drained before the test looks for a permission
        // request.
        dialog.findViewById<TextView>(button).performClick()
        ShadowLooper.idleMainLooper()
        if (systemGrant != null) {
            // This is the last permission request the activity made, and the test expects it to
            // ask for CAMERA alone.
            val request = shadowOf(this).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
            // The grant is recorded on the application before the callback runs, so a permission
            // check made by the screen from then on sees it.
            if (systemGrant) shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
            // The answer is delivered by hand with the request's own code and permissions,
            // standing in for the closing system prompt.
            onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                intArrayOf(if (systemGrant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED))
            ShadowLooper.idleMainLooper()
        }
    }

    @Test
    fun showsPhoneAndBatteryDetails() {
        // The sticky broadcast is sent before launch so it is already there when the screen
        // registers for it. Voltage is in millivolts and temperature in tenths of a degree: 4200
        // is expected as 4.2V, 315 as 31.5°C, and level 100 of scale 100 as 100%.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 100).putExtra(BatteryManager.EXTRA_SCALE, 100)
            .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
            .putExtra(BatteryManager.EXTRA_VOLTAGE, 4200).putExtra(BatteryManager.EXTRA_TEMPERATURE, 315)
            .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"))
        val a = launch()
        assertEquals("已充满", a.text(R.id.tv_charging_state))
        assertEquals("100%", a.text(R.id.tv_percent))
        assertEquals("4.2V", a.text(R.id.tv_voltage))
        assertEquals("31.5°C", a.text(R.id.tv_temp))
        assertEquals("Li-ion", a.text(R.id.tv_technology))
        assertEquals(Build.MODEL, a.text(R.id.tv_model))
        assertEquals("Android " + Build.VERSION.RELEASE, a.text(R.id.tv_system_version))
        // Height comes first in the expected text, so a display 1080 wide and 1920 tall shows as
        // 1920*1080.
        val size = android.graphics.Point().also { a.windowManager.defaultDisplay.getSize(it) }
        assertEquals("${size.y}*${size.x}", a.text(R.id.tv_wh))
        // Only the form is checked: digits, one decimal place, then IN.
        assertTrue(a.text(R.id.tv_size).matches(Regex("\\d*\\.\\dIN")))
        assertEquals(Runtime.getRuntime().availableProcessors().toString(), a.text(R.id.tv_cpu_count))
        assertTrue(a.text(R.id.tv_used_Memory).endsWith("%"))
        // Only the pattern of the available and total memory figures is checked, not the amounts.
        assertTrue(a.text(R.id.tv_av_tot_memory).matches(Regex(".*G可用; .*G总共")))
        // Without the camera permission the screen asks through its dialog.
        assertTrue(ShadowDialog.getLatestDialog() is CRCameraPermissionDialog)
    }

    @Test
    fun cameraGrantedShowsMegapixels() {
        addCameras()
        launch().apply {
            // Confirms in the screen's dialog, then grants in the system prompt.
            answerDialog(R.id.tv_sure, systemGrant = true)
            assertEquals("12MP+5MP", text(R.id.tv_camera_size))
        }
        // Once granted, the sizes show at once and the dialog is not shown again.
        val shown = ShadowDialog.getShownDialogs().size
        // A second launch with the permission kept must show the sizes straight away; comparing
        // the count of shown dialogs before and after proves no new dialog appeared.
        assertEquals("12MP+5MP", launch().text(R.id.tv_camera_size))
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun cameraRefusedShowsDashesAndIsNotAskedAgain() {
        addCameras()
        // Two ways of refusing are tried in turn. The first cancels the screen's dialog, which
        // brings no system prompt. The second confirms the dialog and then denies the system
        // prompt.
        for (refuse in listOf<Activity.() -> Unit>({ answerDialog(R.id.tv_cancel) },
            { answerDialog(R.id.tv_sure, systemGrant = false) })) {
            // The flag is cleared before each round so that both start as a first visit.
            RelaxMmkvUtil.set("isCameraRequest", false)
            launch().refuse()
            assertTrue(RelaxMmkvUtil.getBoolean("isCameraRequest"))
            val shown = ShadowDialog.getShownDialogs().size
            // After a refusal, a new launch shows dashes and adds no dialog.
            assertEquals("--", launch().text(R.id.tv_camera_size))
            assertEquals(shown, ShadowDialog.getShownDialogs().size)
        }
    }

    @Test
    @Config(shadows = [BusyCamera::class])
    fun cameraHeldByAnotherAppShowsDashes() {
        // Camera info is registered without opening any camera, since under BusyCamera every open
        // throws. Because the permission is already granted, no dialog is involved, and the screen
        // is expected to show dashes.
        listOf(Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT).forEachIndexed { id, facing ->
            ShadowCamera.addCameraInfo(id, Camera.CameraInfo().apply { this.facing = facing })
        }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        assertEquals("--", launch().text(R.id.tv_camera_size))
    }

    @Test
    fun wifiShowsIpAndMaskInByteOrder() {
        val wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).apply {
            setActiveNetworkInfo(wifi)
            setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi)
        }
        val wifiManager = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.0.1"))
        shadowOf(wifiManager).setConnectionInfo(info)
        // The netmask uses the same low-byte-first order: 0x00FFFFFF read from the low end gives
        // FF, FF, FF, 00, which shows as 255.255.255.0.
        shadowOf(wifiManager).setDhcpInfo(DhcpInfo().apply { netmask = 0x00FFFFFF })
        // WifiManager reports the IPv4 address as an int with the first octet in the low byte. The
        // octets 192, 168, 0 and 1 are 0xC0, 0xA8, 0x00 and 0x01, which read from the low end make
        // 0x0100A8C0.
        assertEquals(0x0100A8C0, wifiManager.connectionInfo.ipAddress)

        val a = launch()
        assertEquals("WiFi", a.text(R.id.tv_network_state))
        assertEquals("192.168.0.1", a.text(R.id.tv_network_ip))
        assertEquals("255.255.255.0", a.text(R.id.tv_network_mask))

        // Ethernet on a device without a cellular radio: Wi-Fi is down and there is no mobile info.
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED))
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED))
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null)
        // The changed shadow state is checked on a new activity, b; a is not read again.
        val b = launch()
        assertEquals("无网络", b.text(R.id.tv_network_state))
        assertEquals("0.0.0.0", b.text(R.id.tv_network_ip))
    }
}

/*
 * Checks that Glide's default decode format follows the device's low-RAM flag: ARGB_8888 normally
 * and RGB_565 on a low-RAM device. Hardware bitmaps are disallowed in both cases.
 */
package com.dormevo.savingbattery.bulter.app

import android.app.ActivityManager
import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.dormevo.savingbattery.bulter.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Glide takes its default request options (decode format) from WYMyGlideModule. */
@RunWith(AppTestRunner::class)
class GlideModuleTest {

    @Test
    fun decodeFormatFollowsLowRam() {
        val app = RuntimeEnvironment.getApplication()
        // A request's options start from the defaults Glide was set up with.
        fun defaults() = Glide.get(app).let { Glide.with(app).asDrawable().options }
        try {
            // tearDown drops the Glide singleton, so the next Glide.get builds it again and
            // re-reads the module's options.
            Glide.tearDown()
            assertEquals(RequestOptions().format(DecodeFormat.PREFER_ARGB_8888).disallowHardwareConfig().options,
                defaults())
            Glide.tearDown()
            // The device is flagged before the next rebuild, so only the second setup sees low
            // RAM.
            shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setIsLowRamDevice(true)
            assertEquals(RequestOptions().format(DecodeFormat.PREFER_RGB_565).disallowHardwareConfig().options,
                defaults())
        } finally {
            // Leaves no configured Glide behind for later tests.
            Glide.tearDown()
        }
    }
}

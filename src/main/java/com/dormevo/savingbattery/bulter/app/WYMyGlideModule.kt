/*
 * Sets Glide's default request options when Glide starts, picking the bitmap decode format from
 * whether the device reports low RAM. The extension function writes the format and the
 * hardware-bitmap rule into the options and installs them as the builder's defaults.
 */
package com.dormevo.savingbattery.bulter.app

import android.app.ActivityManager
import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions

@GlideModule
class WYMyGlideModule : AppGlideModule()  {
    /**
     * Returning false stops Glide from scanning the manifest for older module declarations.
     */
    override fun isManifestParsingEnabled(): Boolean {
        return false
    }

    override fun applyOptions(
        context: Context,
        builder: GlideBuilder
    ) {
        val options = RequestOptions()
        val activityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        options.applyFormatOptions(
            if (activityManager.isLowRamDevice) DecodeFormat.PREFER_RGB_565 else DecodeFormat.PREFER_ARGB_8888,
            builder
        )
    }


    fun RequestOptions.applyFormatOptions(
        format: DecodeFormat,
        builder: GlideBuilder
    ) {
        this.format(format)
        // Keeps decoded bitmaps out of Bitmap.Config.HARDWARE.
        this.disallowHardwareConfig()
        builder.setDefaultRequestOptions(this)
    }
}

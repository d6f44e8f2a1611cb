/*
 * Update prompt built from a CRUpdateInfoBean's fields, any of which may be null; init fills in
 * the version title and notes and wires the two buttons.
 */
package com.dormevo.savingbattery.bulter.dlog

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.dormevo.savingbattery.bulter.R
import com.dormevo.savingbattery.bulter.ui2.click

/**
 * Offers a new version; "update" opens downloadUrl in a browser. With mustUpdate the dialog has no
 * cancel button and cannot be dismissed by back or outside taps.
 */
class CRNewVersionDialog(
    private val activity: Activity,
    private val versionId: String?,
    private val versionBody: String?,
    private val downloadUrl: String?,
    private val mustUpdate: Boolean?
) : CRBaseDialog(activity) {

    override fun getContentViewId(): Int = R.layout.zh_dialog_new_version

    override fun setEnterAnim(): AnimatorSet? = null

    override fun setExitAnim(): AnimatorSet? = null

    override fun setWidthScale(): Float = 0.8F

    override fun init() {
        // With a null versionId the title ends with the bare V prefix.
        findViewById<TextView>(R.id.tv_version).text = "发现新版本 V" + (versionId ?: "")
        findViewById<TextView>(R.id.tv_content).text = versionBody ?: ""
        findViewById<TextView>(R.id.tv_update).click {
            // With a null or empty URL the update button does nothing, and the dialog stays open
            // in either case.
            if (!downloadUrl.isNullOrEmpty()) {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)))
            }
        }
        val cancel = findViewById<TextView>(R.id.tv_cancel)
        cancel.click { dismiss() }
        // Only an explicit true forces the update; null and false both keep the cancel button and
        // normal dismissal.
        if (mustUpdate == true) {
            cancel.visibility = View.GONE
            setCancelable(false)
        }
    }
}

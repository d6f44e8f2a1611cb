/*
 * Camera-permission explanation dialog on CRBaseDialog: 80% of the screen width, no animations,
 * and init wires both buttons to the optional OnClickListen.
 */
package com.dormevo.savingbattery.bulter.dlog

import android.animation.AnimatorSet
import android.app.Activity
import android.widget.TextView
import com.dormevo.savingbattery.bulter.R
import com.dormevo.savingbattery.bulter.ui2.click

/**
 * Explains why the camera permission is asked; the caller learns the answer through the listener,
 * and both buttons close the dialog afterwards.
 */
class CRCameraPermissionDialog(private val mActivity: Activity) : CRBaseDialog(mActivity) {

    /**
     * Null until setOnClickListen is called; the handlers use ?. so a tap without a listener only
     * closes the dialog.
     */
    private var onClickListen: OnClickListen? = null

    override fun getContentViewId(): Int = R.layout.zh_dialog_camera_permission

    override fun setEnterAnim(): AnimatorSet? = null

    override fun setExitAnim(): AnimatorSet? = null

    override fun setWidthScale(): Float = 0.8F

    override fun init() {
        findViewById<TextView>(R.id.tv_sure).click {
            onClickListen?.onClickAgree()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).click {
            onClickListen?.onClickRefuse()
            dismiss()
        }
    }

    /**
     * May be called before or after show, since the handlers read the field at tap time.
     */
    fun setOnClickListen(onClickListen: OnClickListen) {
        this.onClickListen = onClickListen
    }

    interface OnClickListen {
        fun onClickAgree()
        fun onClickRefuse()
    }
}

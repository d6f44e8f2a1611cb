/*
 * Shows a permission-settings prompt as a dialog at 80% width, with no enter or exit animation,
 * and wires its close, confirm and cancel views in init. Confirm and cancel taps first notify the
 * optional listener in onClickListen and then dismiss. The close icon dismisses without notifying
 * anyone.
 */
package com.dormevo.savingbattery.bulter.dlog

import android.animation.AnimatorSet
import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.dormevo.savingbattery.bulter.R
import com.dormevo.savingbattery.bulter.ui2.click

class CRSettingPermissionDialog(private val mActivity: Activity) :
    CRBaseDialog(mActivity) {

    /**
     * Optional; when it is null, the confirm and cancel taps still dismiss the dialog.
     */
    var onClickListen: OnClickListen? = null

    override fun init() {
        findViewById<ImageView>(R.id.iv_close).click { dismiss() }
        findViewById<TextView>(R.id.tv_sure).click {
            onClickListen?.onClickAgree()
            dismiss()
        }

        findViewById<TextView>(R.id.tv_cancel).click {
            onClickListen?.onClickRefuse()
            dismiss()
        }
    }


    override fun getContentViewId(): Int {
        return R.layout.zh_dialog_setting_permission
    }

    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    override fun setExitAnim(): AnimatorSet? {
        return null
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }

    interface OnClickListen {
        fun onClickAgree()
        fun onClickRefuse()
    }
}

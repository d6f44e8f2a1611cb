/*
 * Offers an agree or decline choice in a dialog at 0.8 width scale with no animations. Sure
 * reports onClickAgree to the optional onClickListen and then closes. The close icon and cancel
 * both close without sending any callback.
 */
package com.dormevo.savingbattery.bulter.dlog

import android.animation.AnimatorSet
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.dormevo.savingbattery.bulter.R
import com.dormevo.savingbattery.bulter.ui2.click

class CRLocationPermissionDialog(private val mContext: Context) : CRBaseDialog(mContext) {
    override fun getContentViewId(): Int = R.layout.zh_dialog_location_permission

    override fun setEnterAnim(): AnimatorSet? = null

    override fun setExitAnim(): AnimatorSet? = null

    override fun setWidthScale(): Float = 0.8F

    override fun init() {
        findViewById<ImageView>(R.id.iv_close).click {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_sure).click {
            // The callback comes before dismiss(). With no listener assigned, sure behaves exactly
            // like cancel.
            onClickListen?.onClickAgree()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).click {
            dismiss()
        }
    }

    /**
     * Callers assign this directly, since this dialog has no setter method.
     */
    var onClickListen: OnClickListen? = null

    interface OnClickListen {
        fun onClickAgree()
    }
}

/*
 * Shows a tip dialog at 0.8 width scale with no animations, and its close icon dismisses it.
 * dismiss() is overridden, so the listener from setDismissListener is told about any call to
 * dismiss(), including the close icon's.
 */
package com.dormevo.savingbattery.bulter.dlog

import android.animation.AnimatorSet
import android.content.Context
import android.widget.ImageView
import com.dormevo.savingbattery.bulter.R

class CRFirstTipDialog(
        mcontext: Context
) : CRBaseDialog(mcontext) {
    override fun getContentViewId(): Int {
        return R.layout.dialog_first_tip
    }

    override fun setEnterAnim(): AnimatorSet? = null

    override fun setExitAnim(): AnimatorSet? = null

    override fun setWidthScale(): Float = 0.8f

    override fun init() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            this.dismiss()
        }
    }

    private var mListener: DismissListener? = null
    fun setDismissListener(listener: DismissListener) {
        this.mListener = listener
    }

    override fun dismiss() {
        // The listener is notified before super.dismiss(), while the dialog is still attached.
        mListener?.onDismiss()
        super.dismiss()
    }

    interface DismissListener {
        fun onDismiss()
    }
}

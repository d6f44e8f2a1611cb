/*
 * Shows a fixed data-error message from dialog_data_error on top of CRBaseDialog, with no enter or
 * exit animation. Its only action, the bt_sure button, closes the dialog.
 */
package com.dormevo.savingbattery.bulter.ui.health

import android.content.Context
import android.animation.AnimatorSet
import android.widget.TextView
import com.dormevo.savingbattery.bulter.dlog.CRBaseDialog
import com.dormevo.savingbattery.bulter.ui2.click
import com.dormevo.savingbattery.bulter.R

class DataErrorDialogBL(context: Context) : CRBaseDialog(context) {

    override fun getContentViewId(): Int {
        return R.layout.dialog_data_error
    }

    override fun init() {
        findViewById<TextView>(R.id.bt_sure).click {
            dismiss()
        }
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
}

/*
 * Confirms a switch to the mode given by mType, shown at 0.8 width scale with no animations. init
 * sets the title and the state of six indicator images from mType. Sure hands the same mType back
 * through onClickListen before closing, and the close icon only closes.
 */
package com.dormevo.savingbattery.bulter.dlog

import android.animation.AnimatorSet
import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.dormevo.savingbattery.bulter.R
import com.dormevo.savingbattery.bulter.ui2.click

class CRModeSwitchDialog(private val mActivity: Activity, private val mType: Int) :
    CRBaseDialog(mActivity) {
    override fun getContentViewId(): Int = R.layout.zh_dialog_mode_switch

    override fun setEnterAnim(): AnimatorSet? = null

    override fun setExitAnim(): AnimatorSet? = null

    override fun setWidthScale(): Float = 0.8F

    override fun init() {
        findViewById<ImageView>(R.id.iv_close).click {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_sure).click {
            // Passes the constructor's mType back unchanged, so the caller learns which mode was
            // confirmed.
            onClickListen?.onClickAgree(mType)
            dismiss()
        }
        // Only 2, 3 and 4 are handled. Any other value leaves the title and images as the layout
        // defines them, though sure still reports that value.
        when (mType) {
            2 -> {
                findViewById<TextView>(R.id.tv_title).text = "智能省电模式"
                // setImageLevel selects a drawable level on image_1: 4 for types 2 and 3, and 0
                // for type 4.
                findViewById<ImageView>(R.id.image_1).setImageLevel(4)
                // Type 2 is the only case that selects image_2. All three cases deselect images 3
                // to 6.
                findViewById<ImageView>(R.id.image_2).isSelected = true
                findViewById<ImageView>(R.id.image_3).isSelected = false
                findViewById<ImageView>(R.id.image_4).isSelected = false
                findViewById<ImageView>(R.id.image_5).isSelected = false
                findViewById<ImageView>(R.id.image_6).isSelected = false
            }
            3 -> {
                findViewById<TextView>(R.id.tv_title).text = "超长待机模式"
                findViewById<ImageView>(R.id.image_1).setImageLevel(4)
                findViewById<ImageView>(R.id.image_2).isSelected = false
                findViewById<ImageView>(R.id.image_3).isSelected = false
                findViewById<ImageView>(R.id.image_4).isSelected = false
                findViewById<ImageView>(R.id.image_5).isSelected = false
                findViewById<ImageView>(R.id.image_6).isSelected = false
            }
            4 -> {
                findViewById<TextView>(R.id.tv_title).text = "睡眠模式"
                findViewById<ImageView>(R.id.image_1).setImageLevel(0)
                findViewById<ImageView>(R.id.image_2).isSelected = false
                findViewById<ImageView>(R.id.image_3).isSelected = false
                findViewById<ImageView>(R.id.image_4).isSelected = false
                findViewById<ImageView>(R.id.image_5).isSelected = false
                findViewById<ImageView>(R.id.image_6).isSelected = false
            }
        }
    }

    /**
     * This stays null until a caller assigns it, and sure then only dismisses.
     */
    var onClickListen: OnClickListen? = null

    interface OnClickListen {
        fun onClickAgree(mode: Int)
    }
}

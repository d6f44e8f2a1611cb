/*
 * Shows an account-deregistration confirmation dialog whose text depends on the step passed in.
 * Step 1 replaces the title, the confirm label and the content, while any other step replaces only
 * the content. Confirm notifies the optional listener, set directly or through setSurekListen, and
 * then dismisses; cancel only dismisses.
 */
package com.dormevo.savingbattery.bulter.dlog

import android.animation.AnimatorSet
import android.app.Activity
import android.text.Html
import android.widget.TextView
import com.dormevo.savingbattery.bulter.R
import com.dormevo.savingbattery.bulter.ui2.click

class CRUnRegistAccountDialog(private val mActivity: Activity, private var step: Int) :
    CRBaseDialog(mActivity) {

    var onClickListen: OnClickListen? = null

    override fun init() {
        // Any value other than 1, such as 0 or 2, takes the else branch and keeps the title and
        // button text from the layout.
        if (step == 1) {
            findViewById<TextView>(R.id.tv_title).text = "确认注销"
            findViewById<TextView>(R.id.tv_sure).text = "确认"
            // Html.fromHtml turns the font tag into a red span over part of the warning, so only
            // that phrase is highlighted.
            findViewById<TextView>(R.id.tv_content).text =
                Html.fromHtml("我们将<font color=\"#FF3E3E\">彻底删除你的相关信息，</font>一旦删除将不可恢复，请确认是否注销")
        } else {
            findViewById<TextView>(R.id.tv_content).text =
                Html.fromHtml("注销账号是<font color=\"#FF3E3E\">不可恢复的操作，</font>操作之前请确认与账号相关的服务均可进行妥善处理")
        }

        findViewById<TextView>(R.id.tv_sure).click {
            onClickListen?.onClickAgree()
            dismiss()
        }

        findViewById<TextView>(R.id.tv_cancel).click {
            dismiss()
        }
    }

    fun setSurekListen(onClickListen: OnClickListen){
        this.onClickListen = onClickListen
    }

    override fun getContentViewId(): Int {
        return R.layout.zh_dialog_unregist_account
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
    }
}

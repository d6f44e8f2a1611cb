/*
 * Feedback screen. initView wires the title bar and the submit button, and initData binds the view
 * model's result. submit validates the form before passing a CRFeedbackBean to
 * RelaxFeedbackViewModel.feedback, whose outcome comes back through feedbackLiveData as a
 * CRResultData.
 */
package com.dormevo.savingbattery.bulter.ui.mine

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.dormevo.savingbattery.bulter.R
import com.dormevo.savingbattery.bulter.bean.CRFeedbackBean
import com.dormevo.savingbattery.bulter.bean.base.CRResultData
import com.dormevo.savingbattery.bulter.ui.base.BaseCRActivity
import com.dormevo.savingbattery.bulter.ui2.click
import com.dormevo.savingbattery.bulter.ui2.isValidMobile
import com.dormevo.savingbattery.bulter.util.RelaxChannelUtil
import com.dormevo.savingbattery.bulter.util.RelaxStatusBarUtil
import com.dormevo.savingbattery.bulter.util.RelaxToastUtils
import com.dormevo.savingbattery.bulter.vm.RelaxFeedbackViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * 意见反馈: content is required, the phone is optional but must be valid when given.
 */
class CRFeedbackActivity : BaseCRActivity() {

    /**
     * Assigned in initData; submit relies on it already being set.
     */
    private lateinit var viewModel: RelaxFeedbackViewModel

    override fun setLayoutId(): Int = R.layout.zh_activity_feedback

    override fun initView(savedInstanceState: Bundle?) {
        RelaxStatusBarUtil.setPddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title).text = "意见反馈"
        findViewById<TextView>(R.id.tv_submit).click { submit() }
    }

    override fun initData() {
        viewModel = getViewModel<RelaxFeedbackViewModel>()
        // Observed with this activity as owner, so results stop arriving once it is destroyed.
        viewModel.feedbackLiveData.observe(this, Observer { result ->
            when (result) {
                is CRResultData.Success -> {
                    // On success the user is thanked and the screen closes; on error it stays open
                    // with the message, so the form can be sent again.
                    RelaxToastUtils.showShort("感谢您的反馈")
                    finish()
                }
                is CRResultData.Error -> RelaxToastUtils.showShort("提交失败: " + result.exception.message)
            }
        })
    }

    private fun submit() {
        // Both fields are trimmed, so input of only spaces counts as empty.
        val content = findViewById<EditText>(R.id.et_content).text.toString().trim()
        val phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        if (content.isEmpty()) {
            RelaxToastUtils.showShort("请输入反馈内容")
            return
        }
        // Only a non-empty phone is checked, so leaving it blank still submits.
        if (phone.isNotEmpty() && !isValidMobile(phone)) {
            RelaxToastUtils.showShort("请输入正确的手机号")
            return
        }
        // appSource keeps its default, and the channel comes from the manifest meta-data, which is
        // "" when absent.
        viewModel.feedback(CRFeedbackBean(content, phone, channelName = RelaxChannelUtil.getChannel(this)))
    }
}

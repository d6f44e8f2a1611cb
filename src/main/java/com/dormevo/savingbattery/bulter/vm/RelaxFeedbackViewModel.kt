/*
 * Passes a feedback bean to the repository inside launchUI and stores the returned result in
 * feedbackLiveData for the screen to observe.
 */
package com.dormevo.savingbattery.bulter.vm

import androidx.lifecycle.MutableLiveData
import com.dormevo.savingbattery.bulter.bean.CRFeedbackBean
import com.dormevo.savingbattery.bulter.bean.base.CRResultData
import com.dormevo.savingbattery.bulter.repository.CRFeedbackRepository
import com.dormevo.savingbattery.bulter.vm.base.RelaxBaseViewModel

class RelaxFeedbackViewModel(private val repository: CRFeedbackRepository) : RelaxBaseViewModel() {

    val feedbackLiveData = MutableLiveData<CRResultData<String>>()

    /**
     * Sends the feedback; the result (Success or Error) is posted to feedbackLiveData.
     */
    fun feedback(bean: CRFeedbackBean) {
        launchUI {
            // Setting value rather than posting requires this block to run on the main thread.
            feedbackLiveData.value = repository.feedback(bean)
        }
    }
}

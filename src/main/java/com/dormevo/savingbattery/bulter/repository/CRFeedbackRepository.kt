/*
 * Forwards a feedback submission to the injected data source and returns its result wrapper
 * unchanged, suspending until that call finishes.
 */
package com.dormevo.savingbattery.bulter.repository

import com.dormevo.savingbattery.bulter.bean.CRFeedbackBean
import com.dormevo.savingbattery.bulter.bean.base.CRResultData
import com.dormevo.savingbattery.bulter.core.repository.FeedbackDataSource

class CRFeedbackRepository(
    private val feedbackZHRemoteDataSource: FeedbackDataSource
) {

    suspend fun feedback(bean: CRFeedbackBean): CRResultData<String> {
        return feedbackZHRemoteDataSource.feedback(bean)
    }
}

/*
 * Sends a feedback bean to the remote service and turns the reply into a Success or Error result.
 * The public feedback method runs the request inside safeApiCall.
 */
package com.dormevo.savingbattery.bulter.core.repository

import com.dormevo.savingbattery.bulter.apix.CRRetrofitClient
import com.dormevo.savingbattery.bulter.bean.CRFeedbackBean
import com.dormevo.savingbattery.bulter.bean.base.CRResultData
import com.dormevo.savingbattery.bulter.util.safeApiCall
import java.io.IOException

class FeedbackDataSource {

    suspend fun feedback(bean: CRFeedbackBean): CRResultData<String> = safeApiCall {
        requestFeedback(bean)
    }

    private suspend fun requestFeedback(bean: CRFeedbackBean): CRResultData<String> {
        // A new client is built on every call.
        val service = CRRetrofitClient(2).getService()
        val result = service.getFeedResult(bean)
        // Only code 200 counts as success, and any other code becomes an Error carrying the server
        // message.
        return if (result.code == 200){
            CRResultData.Success(result.data)
        }else{
            CRResultData.Error(IOException("Failed to get feedback" + result.message))
        }
    }
}

/*
 * Retrofit interface for the backend calls; CRRetrofitClient creates it against apiHost(), and
 * both methods are suspend, so callers run them inside a coroutine.
 */
package com.dormevo.savingbattery.bulter.apix

import com.dormevo.savingbattery.bulter.bean.CRFeedbackBean
import com.dormevo.savingbattery.bulter.bean.CRUpdateBean
import com.dormevo.savingbattery.bulter.bean.CRUpdateRequest
import com.dormevo.savingbattery.bulter.bean.base.CRBaseResponse
import retrofit2.http.Body
import retrofit2.http.POST

interface CRApiService {

    @POST("config/get")
    suspend fun getUpdate(@Body request: CRUpdateRequest): CRBaseResponse<CRUpdateBean>

    @POST("feedback/submit")
    suspend fun getFeedResult(@Body bean: CRFeedbackBean): CRBaseResponse<String>
}

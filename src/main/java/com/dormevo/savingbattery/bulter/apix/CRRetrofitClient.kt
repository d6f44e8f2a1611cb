package com.dormevo.savingbattery.bulter.apix

import com.dormevo.savingbattery.bulter.R
import com.dormevo.savingbattery.bulter.app.CRMyApplication
import com.dormevo.savingbattery.bulter.ui2.CookieHolder
import com.dormevo.savingbattery.bulter.util.RelaxMmkvUtil
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * The backend base URL, ending in "/": the "api_host" setting when set, else R.string.api_host.
 */
fun apiHost(): String {
    val host = RelaxMmkvUtil.getString("api_host")
    // An empty stored value counts as unset, since getString gives "" for a missing key.
    return if (!host.isNullOrEmpty()) host else CRMyApplication.CONTEXT.getString(R.string.api_host)
}

/**
 * type is the caller's client kind; every kind talks to the same backend.
 */
class CRRetrofitClient(type: Int) {

    fun getService(): CRApiService {
        // A new client and Retrofit are built on every call, so a changed api_host applies to the
        // next call. Retrofit rejects a base URL whose path does not end in "/".
        val client = OkHttpClient.Builder()
            .cookieJar(CookieHolder.getCookieJar())
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build()
        return Retrofit.Builder()
            .baseUrl(apiHost())
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(CRApiService::class.java)
    }
}

/*
 * Wraps suspend API calls so that thrown exceptions become error results, and checks whether the
 * device has an active network with a usable transport.
 */
package com.dormevo.savingbattery.bulter.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.dormevo.savingbattery.bulter.app.CRMyApplication
import com.dormevo.savingbattery.bulter.bean.base.CRResultData
import kotlinx.coroutines.CancellationException

/**
 * Any Exception from the call, including network failures, becomes an Error result instead of
 * propagating; cancellation, and Errors like OutOfMemoryError, still escape.
 */
suspend inline fun <T> safeApiCall(call: suspend () -> CRResultData<T>): CRResultData<T> = try {
    call.invoke()
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    CRResultData.Error(e)
}


/**
 * On API 23 and above it inspects the active network's capabilities, and older versions fall back
 * to the NetworkInfo type. A missing ConnectivityManager or no active network gives false.
 */
inline fun isInternetAvailable(): Boolean {
    val connectivityManager =
        CRMyApplication.CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (connectivityManager == null) return false
        val networkCapabilities =
            connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        // Only Wi-Fi, cellular or Ethernet transports count, so a network with some other
        // transport alone, such as Bluetooth, returns false.
        return if (networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true ||
            networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true
            || networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true
        ) {
            true
        } else {
            false
        }
    } else {
        if (connectivityManager == null) return false
        val info = connectivityManager.activeNetworkInfo
        // Ethernet is not checked on this path, so only Wi-Fi and mobile networks return true.
        return if (info != null && (info.type == ConnectivityManager.TYPE_WIFI || info.type == ConnectivityManager.TYPE_MOBILE)) {
            true
        } else {
            false
        }
    }
}

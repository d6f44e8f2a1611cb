/*
 * Call outcome: Success holds the data, Error the caught exception.
 */
package com.dormevo.savingbattery.bulter.bean.base

sealed class CRResultData<out R> {
    data class Success<out T>(val data: T) : CRResultData<T>()
    data class Error(val exception: Exception) : CRResultData<Nothing>()
}

package com.dormevo.savingbattery.bulter.bean.base

/**
 * The backend's envelope: {"code": 200, "message": "ok", "data": ...}. Gson fills data with null
 * when the backend sends none, so callers check the code (and data) before use.
 */
data class CRBaseResponse<T>(val code: Int, val message: String?, val data: T)

package com.dormevo.savingbattery.bulter.bean

/**
 * One config entry: configValue is a JSON string (for version_message_info a CRUpdateInfoBean),
 * status 1 means the entry is on.
 */
data class CRUpdateBean(val configValue: String?, val status: Int)

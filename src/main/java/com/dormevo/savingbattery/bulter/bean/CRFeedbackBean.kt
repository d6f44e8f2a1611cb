package com.dormevo.savingbattery.bulter.bean

/**
 * Body of POST feedback/submit; phone may be empty.
 */
data class CRFeedbackBean(
    val content: String,
    val phone: String,
    val appSource: String = "crsdgj",
    val channelName: String? = null
)

/*
 * Stores a feedback data source as a private constructor property and exposes no methods.
 */
package com.dormevo.savingbattery.bulter.repository

import com.dormevo.savingbattery.bulter.core.repository.FeedbackDataSource

class SplashZHRepository (
    private val splashZHRemoteDataSource: FeedbackDataSource,
)

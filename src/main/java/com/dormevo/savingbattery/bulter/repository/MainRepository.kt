/*
 * Keeps a feedback data source as a private property and declares no methods.
 */
package com.dormevo.savingbattery.bulter.repository

import com.dormevo.savingbattery.bulter.core.repository.FeedbackDataSource

class MainRepository(private val mainDatasource: FeedbackDataSource)

/*
 * Splash view model that only holds its repository and inherits launchUI.
 */
package com.dormevo.savingbattery.bulter.vm

import com.dormevo.savingbattery.bulter.repository.SplashZHRepository
import com.dormevo.savingbattery.bulter.vm.base.RelaxBaseViewModel

class RelaxSplashViewModel(private val splashRepository: SplashZHRepository) : RelaxBaseViewModel()

/*
 * Wires the app's Koin dependency graph: view models come from Koin's viewModel factory, and the
 * data source and repositories are shared singletons, with each get() filling a constructor
 * argument by type.
 */
@file:JvmName("AppModules")

package com.dormevo.savingbattery.bulter.app

import com.dormevo.savingbattery.bulter.repository.CRFeedbackRepository
import com.dormevo.savingbattery.bulter.repository.MainRepository
import com.dormevo.savingbattery.bulter.repository.SplashZHRepository
import com.dormevo.savingbattery.bulter.core.repository.FeedbackDataSource
import com.dormevo.savingbattery.bulter.vm.RelaxFeedbackViewModel
import com.dormevo.savingbattery.bulter.vm.RelaxMainViewModel
import com.dormevo.savingbattery.bulter.vm.RelaxSplashViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

private val viewModelModule = module {
    // get() resolves its argument from any loaded module; an unregistered type fails only when the
    // view model is first created.
    viewModel { RelaxFeedbackViewModel(get()) }
    viewModel { RelaxSplashViewModel(get()) }
    viewModel { RelaxMainViewModel(get()) }
}

private val serviceModule = module {
    // single keeps one instance, created lazily on first request.
    single { FeedbackDataSource() }
    single { CRFeedbackRepository(get()) }

    single { SplashZHRepository(get()) }
    single { MainRepository(get()) }
}

/**
 * Both modules must be loaded together, because view models depend on serviceModule definitions.
 */
val modules = listOf(
    viewModelModule,
    serviceModule
)

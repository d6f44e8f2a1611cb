/*
 * Base view model giving subclasses a shortcut for coroutines bound to its lifetime.
 */
package com.dormevo.savingbattery.bulter.vm.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.LifecycleObserver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class RelaxBaseViewModel : ViewModel(), LifecycleObserver {
    /**
     * Runs block in viewModelScope, which is cancelled on clear; the returned Job allows earlier
     * cancel.
     */
    fun launchUI(block: suspend CoroutineScope.() -> Unit): Job {
        return viewModelScope.launch { block() }
    }
}

package com.dormevo.savingbattery.bulter.ui.base

import android.os.Bundle
import android.view.View
import com.dormevo.savingbattery.bulter.vm.base.RelaxBaseViewModel

/**
 * Subclasses supply the view model through initVM and register observers in startObserve; both run
 * once per fragment instance.
 */
abstract class BaseCRVMFragment<VM : RelaxBaseViewModel> : BaseCRFragment() {

    /**
     * Not set until onViewCreated, so reading it earlier throws.
     */
    lateinit var mViewModel: VM

    abstract fun initVM(): VM

    open fun startObserve() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Once per fragment: the observers are bound to the fragment, so a recreated view must
        // not add them again. Runs before BaseCRFragment's first-visible initView.
        if (!this::mViewModel.isInitialized) {
            mViewModel = initVM()
            startObserve()
        }
    }
}

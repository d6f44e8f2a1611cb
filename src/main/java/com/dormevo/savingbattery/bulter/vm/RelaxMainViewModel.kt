/*
 * View model holding the main repository and a LiveData of CRUpdateBean for observers.
 */
package com.dormevo.savingbattery.bulter.vm

import androidx.lifecycle.MutableLiveData
import com.dormevo.savingbattery.bulter.bean.CRUpdateBean
import com.dormevo.savingbattery.bulter.repository.MainRepository
import com.dormevo.savingbattery.bulter.vm.base.RelaxBaseViewModel

class RelaxMainViewModel(private val ZHMainRepository: MainRepository) : RelaxBaseViewModel() {

    /**
     * Starts with no value, so observers receive nothing until something sets one.
     */
    val updateLiveData = MutableLiveData<CRUpdateBean>()
}

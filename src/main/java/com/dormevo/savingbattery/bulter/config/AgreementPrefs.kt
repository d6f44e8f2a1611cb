/*
 * Saves and reads a boolean agreement flag under key agreement_status in the app_config
 * preferences store; it reads false until first set.
 */
package com.dormevo.savingbattery.bulter.config

import com.dormevo.savingbattery.bulter.util.RelaxSPUtils

object AgreementPrefs {

    fun setAgreementStatus(value: Boolean) {
        RelaxSPUtils.getInstance("app_config").put("agreement_status", value)
    }

    fun getAgreementStatus():Boolean {
        return RelaxSPUtils.getInstance("app_config").getBoolean("agreement_status", false)
    }


}

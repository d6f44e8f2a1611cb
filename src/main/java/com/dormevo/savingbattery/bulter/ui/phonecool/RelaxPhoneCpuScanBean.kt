/*
 * Holds one scan row's text and whether that step has finished; both fields are mutable.
 */
package com.dormevo.savingbattery.bulter.ui.phonecool

data class RelaxPhoneCpuScanBean(var content: String, var isComplate: Boolean)

/*
 * Registers one receiver for battery-changed and power connect/disconnect broadcasts when created,
 * and unregisters it in onCleared. Each battery-changed intent becomes a new change event carrying
 * percent, health, voltage text, temperature and technology. The same intent stores the
 * temperature in CRACConfig and posts a connect event from its plug state. Plug and unplug
 * broadcasts post only connect events.
 */
package com.dormevo.savingbattery.bulter.vm

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dormevo.savingbattery.bulter.bean.CRBatteryChangeEvent
import com.dormevo.savingbattery.bulter.bean.CRBatteryConnectEvent
import com.dormevo.savingbattery.bulter.config.CRACConfig

/**
 * Listens to the battery broadcasts while alive. The sticky ACTION_BATTERY_CHANGED intent arrives right
 * after registration, so both LiveData hold a value soon after the view model is created.
 */
class RelaxBatteryViewModel(application: Application) : AndroidViewModel(application) {

    private val connectLiveData = MutableLiveData<CRBatteryConnectEvent>()
    private val changeLiveData = MutableLiveData<CRBatteryChangeEvent>()

    /**
     * A receiver registered without a handler gets onReceive on the main thread, which setting
     * LiveData.value requires.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_BATTERY_CHANGED -> onBatteryChanged(intent)
                Intent.ACTION_POWER_CONNECTED -> postConnect(true)
                Intent.ACTION_POWER_DISCONNECTED -> postConnect(false)
            }
        }
    }

    init {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_BATTERY_CHANGED)
        filter.addAction(Intent.ACTION_POWER_CONNECTED)
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED)
        application.registerReceiver(receiver, filter)
    }

    fun batteryConnectLiveData(): LiveData<CRBatteryConnectEvent> = connectLiveData

    fun batteryChangeLiveData(): LiveData<CRBatteryChangeEvent> = changeLiveData

    private fun onBatteryChanged(intent: Intent) {
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
        var scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
        // Guards the division below against a zero or negative scale.
        if (scale <= 0) {
            scale = 100
        }
        // Temperature comes in tenths of a degree (315 is 31.5°C), voltage in millivolts (4200 is 4.2V).
        val temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0
        val voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0)
        CRACConfig.getInstance().setTemperature(temperature)

        val event = CRBatteryChangeEvent()
        // Integer division: level 76 of scale 100 gives 76, level 45 of scale 50 gives 90, and any
        // fraction is dropped.
        event.percent = level * 100 / scale
        event.batteryHealth =
            intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN)
        event.batteryVoltage = "${voltage / 1000.0}V"
        event.batteryTem = temperature
        event.technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY) ?: ""
        changeLiveData.value = event
        // A nonzero plug type counts as connected, so the connect LiveData is filled from the
        // sticky state even before any plug or unplug broadcast arrives.
        postConnect(intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0)
    }

    private fun postConnect(connected: Boolean) {
        val event = CRBatteryConnectEvent()
        event.isConnected = connected
        connectLiveData.value = event
    }

    override fun onCleared() {
        super.onCleared()
        // Without this, the application context would keep the receiver registered, and the
        // receiver holds this view model.
        getApplication<Application>().unregisterReceiver(receiver)
    }
}

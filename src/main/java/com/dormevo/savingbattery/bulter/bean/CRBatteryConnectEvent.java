package com.dormevo.savingbattery.bulter.bean;

/**
 * Whether a charger is plugged in.
 */
public class CRBatteryConnectEvent {
    /**
     * Defaults to false, so an event built without the setter reads as unplugged.
     */
    private boolean connected;

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}

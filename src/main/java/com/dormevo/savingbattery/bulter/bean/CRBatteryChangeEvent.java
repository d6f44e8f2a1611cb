package com.dormevo.savingbattery.bulter.bean;

/**
 * One battery reading: percent 0-100, health as a BatteryManager.BATTERY_HEALTH_* code, voltage as text
 * such as "4.2V", temperature in degrees Celsius and the battery technology.
 */
public class CRBatteryChangeEvent {
    /**
     * This plain bean does no range checks, so producers must keep percent within 0-100 and health
     * a valid BATTERY_HEALTH_* code.
     */
    private int percent;
    private int batteryHealth;
    /**
     * Kept as display text, so callers that need a number must parse it and strip the unit suffix.
     */
    private String batteryVoltage;
    private double batteryTem;
    private String technology;

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getBatteryHealth() {
        return batteryHealth;
    }

    public void setBatteryHealth(int batteryHealth) {
        this.batteryHealth = batteryHealth;
    }

    public String getBatteryVoltage() {
        return batteryVoltage;
    }

    public void setBatteryVoltage(String batteryVoltage) {
        this.batteryVoltage = batteryVoltage;
    }

    public double getBatteryTem() {
        return batteryTem;
    }

    public void setBatteryTem(double batteryTem) {
        this.batteryTem = batteryTem;
    }

    public String getTechnology() {
        return technology;
    }

    public void setTechnology(String technology) {
        this.technology = technology;
    }
}

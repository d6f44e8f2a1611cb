package com.dormevo.savingbattery.bulter.config;

import com.tencent.mmkv.MMKV;

/**
 * App settings kept in MMKV: the agreement box of the settings screen, the last battery temperature
 * (written by the battery view model, read by the cooling screens) and the last remaining-time estimate.
 */
public class CRACConfig {
    private static final String KEY_CHECKED = "ac_config_checked";
    private static final String KEY_TEMPERATURE = "ac_config_temperature";
    private static final String KEY_REMAINING_HOURS = "ac_config_remaining_hours";

    /**
     * volatile makes the double-checked locking publish a fully built instance to other threads.
     */
    private static volatile CRACConfig instance;

    private CRACConfig() {
    }

    public static CRACConfig getInstance() {
        if (instance == null) {
            synchronized (CRACConfig.class) {
                if (instance == null) {
                    instance = new CRACConfig();
                }
            }
        }
        return instance;
    }

    /**
     * false until the box is first checked, so checkAgreement blocks its actions on a fresh
     * install.
     */
    public boolean isChecked() {
        return MMKV.defaultMMKV().decodeBool(KEY_CHECKED, false);
    }

    public void setChecked(boolean checked) {
        MMKV.defaultMMKV().encode(KEY_CHECKED, checked);
    }

    /**
     * Stored as a float, so precision beyond float is lost; reads give 0 until a temperature is
     * saved.
     */
    public double getTemperature() {
        return MMKV.defaultMMKV().decodeFloat(KEY_TEMPERATURE, 0f);
    }

    public void setTemperature(double temperature) {
        MMKV.defaultMMKV().encode(KEY_TEMPERATURE, (float) temperature);
    }

    public void setRemainingHours(float remainingHours) {
        MMKV.defaultMMKV().encode(KEY_REMAINING_HOURS, remainingHours);
    }
}

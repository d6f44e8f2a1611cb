package com.dormevo.savingbattery.bulter.bean;

/**
 * Body of POST config/get: which app, which channel, and which config key is asked for.
 */
public class CRUpdateRequest {
    /**
     * All three stay null until set, and Gson leaves null fields out of the JSON body by default,
     * so unset values are not sent.
     */
    private String appSource;
    private String channelName;
    private String configKey;

    public String getAppSource() {
        return appSource;
    }

    public void setAppSource(String appSource) {
        this.appSource = appSource;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getConfigKey() {
        return configKey;
    }

    public void setConfigKey(String configKey) {
        this.configKey = configKey;
    }
}

/*
 * Holds the wrapper's settings, filled from JSON by Gson: game identity, orientation, and the
 * server URLs for item lists, subscription checks and purchase reports.
 */
package com.teldelin.plugins.wrapper;

import com.google.gson.Gson;

/**
 * Zapak wrapper configuration data, parsed from JSON.
 */
public class ZapakWrapperConfigData {

    public String subscriptionId = "subscription_test";
    public String gameId;
    public String gameOrientation;
    public String subscriptionDetailsFileUrl;
    public String subscriptionCheckUrl;
    public String subscriptionSendUrl;
    public boolean isDebug = false;

    /**
     * Returns null for null or empty input. JSON keys absent from the input leave the field
     * defaults.
     */
    public static ZapakWrapperConfigData parseJson(String json) {
        ZapakWrapperConfigData configData = null;

        if (json != null && !json.isEmpty()) {
            Gson gson = new Gson();
            configData = gson.fromJson(json, ZapakWrapperConfigData.class);
        }
        return configData;
    }

}

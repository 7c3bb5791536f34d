/*
 * Holds descriptive device details (app, firmware and OS versions, manufacturer, model and current
 * operating mode) and converts them to and from JSON with Gson under the SerializedName keys.
 */
package com.lannotia.enrollment.devinfo;

import app.logging.Logger;

import com.google.gson.GsonBuilder;

import com.google.gson.annotations.SerializedName;

public class Device$Information {
    @SerializedName("AppVersion")
    public String appVersion;

    @SerializedName("CurrentOperatingMode")
    public int currentOperatingMode;

    @SerializedName("FirmwareVersion")
    public String firmwareVersion;

    @SerializedName("Manufacturer")
    public String manufacturer;

    @SerializedName("Model")
    public String model;

    @SerializedName("OSVersion")
    public String oSVersion;

    @SerializedName("OS")
    public String os;

    /**
     * Logs and returns null when parsing fails. A key absent from the JSON leaves its String field
     * null and currentOperatingMode 0.
     */
    public static Device$Information deserialize(final String json) {
        Device$Information information = null;
        try {
            information = new GsonBuilder().create().fromJson(json, Device$Information.class);
        } catch (final Exception exception) {
            Logger.logException(exception);
            return information;
        }
        return information;
    }

    public String serialize() {
        return new GsonBuilder().create().toJson(this, this.getClass());
    }
}

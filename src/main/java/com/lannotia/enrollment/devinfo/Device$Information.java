package com.lannotia.enrollment.devinfo;

import app.logging.Logger;

import json.GsonBuilder;

import annotations.FieldKey;

/**
 * Device description; every string stays null and currentOperatingMode stays 0 until set or
 * parsed.
 */
public class Device$Information {
    @FieldKey("AppVersion")
    public String appVersion;

    @FieldKey("CurrentOperatingMode")
    public int currentOperatingMode;

    @FieldKey("FirmwareVersion")
    public String firmwareVersion;

    @FieldKey("Manufacturer")
    public String manufacturer;

    @FieldKey("Model")
    public String model;

    @FieldKey("OSVersion")
    public String oSVersion;

    @FieldKey("OS")
    public String os;

    /**
     * Returns null when parsing throws, after logging the exception; callers must check for null.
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

    /**
     * Serializes by the runtime class, so fields added in a subclass are written too.
     */
    public String serialize() {
        return new GsonBuilder().create().toJson(this, this.getClass());
    }
}

/*
 * Holds a device's capability report (a features number, a reachability string, and nested tool
 * and auth-mode lists) and converts it to and from JSON with Gson. The SerializedName values are
 * the JSON keys.
 */
package com.lannotia.enrollment.devinfo;

import app.logging.Logger;

import com.google.gson.GsonBuilder;

import com.google.gson.annotations.SerializedName;

public class Device$Capabilities {
    @SerializedName("Features")
    public long features;

    @SerializedName("SupportedReachability")
    public String supportedReachability;

    @SerializedName("SupportedTools")
    public Device$SupportedTools supportedTools = new Device$SupportedTools();

    @SerializedName("SupportedAuthModes")
    public Device$SupportedAuthModes supportedAuthModes;

    /**
     * Gson builds the object through this no-argument constructor, so sections missing from the
     * JSON keep these empty instances instead of being null.
     */
    public Device$Capabilities() {
        this.supportedAuthModes = new Device$SupportedAuthModes();
    }

    /**
     * Returns null when Gson throws on malformed input; the exception is logged and not rethrown.
     */
    public static Device$Capabilities deserialize(final String json) {
        Device$Capabilities capabilities = null;
        try {
            capabilities = new GsonBuilder().create().fromJson(json, Device$Capabilities.class);
        } catch (final Exception exception) {
            Logger.logException(exception);
            return capabilities;
        }
        return capabilities;
    }

    /**
     * Passing the runtime class lets a subclass's extra fields be written too.
     */
    public String serialize() {
        return new GsonBuilder().create().toJson(this, this.getClass());
    }
}

/*
 * JSON wrapper whose single AuthModes key holds an integer array.
 */
package com.lannotia.enrollment.devinfo;

import com.google.gson.annotations.SerializedName;

public class Device$SupportedAuthModes {
    @SerializedName("AuthModes")
    public int[] authModes;
}

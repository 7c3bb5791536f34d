/*
 * JSON wrapper whose single Tools key holds an integer array.
 */
package com.lannotia.enrollment.devinfo;

import com.google.gson.annotations.SerializedName;

public class Device$SupportedTools {
    @SerializedName("Tools")
    public int[] tools;
}

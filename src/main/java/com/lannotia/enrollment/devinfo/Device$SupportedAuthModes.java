package com.lannotia.enrollment.devinfo;

import annotations.FieldKey;

/**
 * authModes stays null until assigned; null differs from an empty array.
 */
public class Device$SupportedAuthModes {
    @FieldKey("AuthModes")
    public int[] authModes;
}

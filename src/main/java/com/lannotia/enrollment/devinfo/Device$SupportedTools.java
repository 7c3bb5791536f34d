package com.lannotia.enrollment.devinfo;

import annotations.FieldKey;

/**
 * tools stays null until assigned; null differs from an empty array.
 */
public class Device$SupportedTools {
    @FieldKey("Tools")
    public int[] tools;
}

/*
 * Builds a display name for the device from the brand and model, joined by one space.
 */
package com.galvonex.utils;

import android.os.Build;

public final class DeviceModel {
    public static String getDeviceModelName() {
        StringBuilder sb = new StringBuilder();
        sb.append(Build.BRAND);
        sb.append(" ").append(Build.MODEL);
        return sb.toString();
    }
}

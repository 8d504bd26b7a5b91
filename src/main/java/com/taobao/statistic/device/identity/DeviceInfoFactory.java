/*
 * Builds a new DeviceInfo on each call from the platform's Build.MODEL and Build.VERSION.RELEASE
 * values.
 */
package com.taobao.statistic.device.identity;

import android.content.Context;
import android.os.Build;

/**
 * 设备信息工厂
 */
public final class DeviceInfoFactory {
    public static com.ut.device.DeviceInfo create(Context context) {
        return new com.ut.device.DeviceInfo(Build.MODEL, Build.VERSION.RELEASE);
    }
}

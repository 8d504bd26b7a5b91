/*
 * Parameters for the detail query named by METHOD: an app id, a version number and a tvSensor
 * code. The constructor derives tvSensor from the installed version code of one package and a
 * sensor SDK version taken from system properties. The persist property is read first, then the ro
 * one.
 */
package com.yz.tv.appstore.net.detail;

import com.yz.tv.appstore.ASApplication;
import com.yz.tv.appstore.status.InstalledAppCache;
import com.yz.tv.appstore.net.BaseRequest;
import com.yz.tv.appstore.vo.InstalledAppInfo;
import com.yz.tv.util.StringUtils;

/**
 * 获取appdetail请求请求
 * 
 * 
 */
public final class CrackedAppDetailRequest extends BaseRequest {

    private static final long serialVersionUID = 7177075203124442563L;

    public static final String METHOD = "queryCrackedAppDetail";

    private String appId;

    private String versionNum;

    private String tvSensor;

    /**
     * 构造函数获取传感器情况
     */
    public CrackedAppDetailRequest() {
        // Both stay 0 when the package isn't installed or no property value can be parsed.
        int versionCode = 0;
        float sensorSdkVersion = 0;
        final InstalledAppInfo app = InstalledAppCache.getInstance().getApp("com.nibiru.play");
        if (app != null) {
            versionCode = app.getVersionCode();
        }
        
        final String persistVersion = ASApplication.getSystemProperty("persist.aliyun.sensorsdkversion");
        // The ro property is read only when the persist one is empty. A non-empty persist value
        // that fails to parse leaves 0 and does not fall back to ro.
        if (!StringUtils.isEmpty(persistVersion)) {
            try {
                sensorSdkVersion = Float.parseFloat(persistVersion);
            } catch (Exception e) {
            }
        } else {
            final String roVersion = ASApplication.getSystemProperty("ro.aliyun.sensorsdkversion");
            if (!StringUtils.isEmpty(roVersion)) {
                try {
                    sensorSdkVersion = Float.parseFloat(roVersion);
                } catch (Exception e) {
                }
            }
        }

        // The SDK version is split at 2.0 and the package version code at 83. Below 2.0 with 83 or
        // more gives "-1", below 2.0 with less gives "1", 2.0 or more with less gives "2", and
        // both at or above give "3". For example, nothing found means 0 and 0, which gives "1".
        if (sensorSdkVersion < 2.0 && versionCode >= 83) {
            tvSensor = "-1";
        } else if (sensorSdkVersion < 2.0 && versionCode < 83) {
            tvSensor = "1";
        } else if (sensorSdkVersion >= 2.0 && versionCode < 83) {
            tvSensor = "2";
        } else if (sensorSdkVersion >= 2.0 && versionCode >= 83) {
            tvSensor = "3";
        }
    }
    @Override
    public String getCacheKey() {
        // Unset fields print as "null". For example, app id 42 with no version gives
        // "queryCrackedAppDetail_42_null".
        return METHOD + "_" + this.appId + "_" + this.versionNum;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    @Override
    public String getMethod() {
        return METHOD;
    }
}

/*
 * Envelope sent with each request, holding an id, a method name and the typed params. Its
 * SystemInfo is filled in when the wrapper is built, from the application's DeviceInfo and the
 * device locale.
 */
package com.yz.tv.appstore.net;

import com.yz.tv.appstore.ASApplication;
import com.yz.tv.appstore.system.DeviceInfo;

import java.util.Locale;

public final class RequestWrapper<T extends BaseRequest> implements Model {

    private static final long serialVersionUID = -4132156686488413463L;

    private int id;

    private String method;

    private SystemInfo system;

    private T params;

    public RequestWrapper() {
        // Reads application-wide DeviceInfo, so ASApplication must already be set up.
        DeviceInfo info = ASApplication.getInstance().getDeviceInfo();
        system = new SystemInfo();
        system.setImei(DeviceInfo.getDeviceId());
        // The product id is the fixed string "5".
        system.setProductId("5");
        system.setProductVer(info.getVersionCode());
        system.setProductVerName(info.getVersionName());
        system.setNetWorkType(info.getNetworkName());

        // Locale.CHINA, CHINESE and PRC share the language code "zh". So zh with country CN
        // becomes "cn", zh with TRADITIONAL_CHINESE's country TW becomes "tw", and any other pair
        // keeps its plain language code, e.g. en_US gives "en".
        String strLang = DeviceInfo.getLocale().getLanguage();
        final String strCountry = DeviceInfo.getLocale().getCountry();

        if ((Locale.CHINA.getCountry()).equals(strCountry)) {
            if (Locale.CHINA.getLanguage().equals(strLang) || Locale.CHINESE.getLanguage().equals(strLang) || Locale.PRC.getLanguage().equals(strLang))
                strLang = "cn";
        } else if ((Locale.TRADITIONAL_CHINESE.getCountry()).equals(strCountry)) {
            if (Locale.CHINA.getLanguage().equals(strLang) || Locale.CHINESE.getLanguage().equals(strLang) || Locale.PRC.getLanguage().equals(strLang))
                strLang = "tw";
        }

        system.setLang(strLang);
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setParams(T params) {
        this.params = params;
    }

    public void setMethod(String method) {
        this.method = method;
    }
    
}

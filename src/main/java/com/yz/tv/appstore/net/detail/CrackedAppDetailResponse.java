/*
 * Detail record for one app, filled from the parsed server body. Only some fields have getters.
 * The URL getters pass the stored value through StringUtils.normalizeUrl and write the result
 * back, so later reads return the normalized text. AppDetailLoader reads the result code,
 * identity, name, freeness, category, logo and type to cache them on success.
 */
package com.yz.tv.appstore.net.detail;

import com.yz.tv.appstore.net.BaseResponse;
import com.yz.tv.util.StringUtils;

public final class CrackedAppDetailResponse extends BaseResponse {

    private static final long serialVersionUID = 7571726184733501330L;

    private String appID;

    private String uniqIdentity;

    private String appType;

    private String catCode;

    private String catName;

    private String appName;

    private String encodeAppName;

    private String shortName;

    private String miniLogoAddr;

    private String editorRecommend;

    private String verCode;

    private String redPackets;

    private String appVer;

    private String newFeature;

    private String apkUrl;

    private String size;

    private String downloadTimes;

    private String price;

    private String discount;

    private String discountType;
    
    private String discountEndDate;
    
    private String discountStartDate;
    
    /**
     * isFreeApp works out freeness from appType, not from this field.
     */
    @SuppressWarnings("unused")
    private Boolean isFree;

    private String downloadTimesLevel;

    private long isNormal;

    private String type;

    private String source;

    private String lable;

    private String grade;

    private String permission;

    private String logoAddr;

    private String originalLogoAddr;

    private String bigLogoAddr;

    private String mediumLogoAddr;

    private String appIntro;

    private String developer;

    private String appDetailIcon;

    /** 应用介绍 */
    private String appDesc;

    private String commentTimes;

    private String appVerTime;

    private String buyKey;

    /** 开发者信息 */
    private String developerInfo;
    
    private String currentPrice;

    private String currentStatus;
    
    private String isInstalled;
    

    public String getBuyKey() {
        // The getter has a side effect. It stores the normalized value back, so each call
        // normalizes text that is already normalized.
        buyKey = StringUtils.normalizeUrl(buyKey);
        return buyKey;
    }

    public String getCatCode() {
        return catCode;
    }

    public String getCatName() {
        return catName;
    }
    
    public String getAppDetailIcon() {
        appDetailIcon = StringUtils.normalizeUrl(appDetailIcon);
        return appDetailIcon;
    }

    public String getAppType() {
        return appType;
    }

    /**
     * Returns the text "true" only when appType is "1". Null or any other type gives "false", and
     * this string is what saveAppName receives.
     */
    public String isFreeApp() {
        return ("1".equals(appType)) ? "true" : "false";
    }

    /**
     * The field is spelled appID, while the getter is getAppId.
     */
    public String getAppId() {
        return this.appID;
    }

    public String getAppName() {
        return appName;
    }

    public String getLogoAddr() {
        logoAddr =  StringUtils.normalizeUrl(logoAddr);
        return logoAddr;
    }

    public String getDeveloper() {
        return developer;
    }

    public String getSize() {
        return size;
    }

    public String getAppIntro() {
        return appIntro;
    }

    public String getAppVer() {
        return appVer;
    }

    public String getAppVerTime() {
        return appVerTime;
    }

    public String getDownloadTimesLevel() {
        return downloadTimesLevel;
    }

    public String getUniqIdentity() {
        return uniqIdentity;
    }

    public String getApkUrl() {
        apkUrl = StringUtils.normalizeUrl(apkUrl);
        return apkUrl;
    }
}

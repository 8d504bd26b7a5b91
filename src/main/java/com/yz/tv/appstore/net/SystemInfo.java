/*
 * Serializable holder for the device and client fields that RequestWrapper's constructor sets:
 * device id, product id, version code and name, language code and network name. Only setters are
 * shown, so the values are read by whatever serializes the object.
 */
package com.yz.tv.appstore.net;

import java.io.Serializable;

public final class SystemInfo implements Serializable {

    private static final long serialVersionUID = 5749699434708086774L;

    private String imei;

    private String productId;

    private String productVer;

    private String productVerName;

    private String lang;

    private String netWorkType;

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductVer(String productVer) {
        this.productVer = productVer;
    }

    public void setProductVerName(String productVerName) {
        this.productVerName = productVerName;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setNetWorkType(String netWorkType) {
        this.netWorkType = netWorkType;
    }

  
}

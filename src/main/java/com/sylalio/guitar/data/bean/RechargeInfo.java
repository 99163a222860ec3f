/*
 * Request body for the "recharge" endpoint; Gson uses the field names as the JSON keys.
 */
package com.sylalio.guitar.data.bean;

public class RechargeInfo {
    private String deviceId;
    private String rechargePrice;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setRechargePrice(String rechargePrice) {
        this.rechargePrice = rechargePrice;
    }
}

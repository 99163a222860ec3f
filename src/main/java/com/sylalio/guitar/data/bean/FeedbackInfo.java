/*
 * Request body for the "feedback" endpoint; Gson uses the field names as the JSON keys.
 */
package com.sylalio.guitar.data.bean;

public class FeedbackInfo {
    private String deviceId;
    private String contentValue;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setContentValue(String contentValue) {
        this.contentValue = contentValue;
    }
}

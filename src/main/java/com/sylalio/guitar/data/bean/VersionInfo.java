/*
 * Version record decoded from the "version" reply, cached in Preferences and passed to
 * UpgradeManager.
 */
package com.sylalio.guitar.data.bean;

/**
 * 版本信息，versionType 为 2 时强制升级
 */
public class VersionInfo {
    private int versionCode;
    private String versionValue;
    private String versionUrl;
    private int versionType;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionValue() {
        return versionValue;
    }

    public String getVersionUrl() {
        return versionUrl;
    }

    public int getVersionType() {
        return versionType;
    }
}

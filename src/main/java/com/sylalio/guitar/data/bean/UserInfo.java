/*
 * User record decoded from the "user" reply, saved to AppPrefs and sent back whole by
 * updateUserInfo.
 */
package com.sylalio.guitar.data.bean;

/**
 * 用户信息，服务器按设备ID保存
 */
public class UserInfo {
    private String deviceId;
    private int userScore;
    private boolean vip;

    public String getDeviceId() {
        return deviceId;
    }

    public int getUserScore() {
        return userScore;
    }

    /**
     * Changes the local copy only; the server learns the new score through updateUserInfo.
     */
    public void setUserScore(int userScore) {
        this.userScore = userScore;
    }

    public boolean isVip() {
        return vip;
    }
}

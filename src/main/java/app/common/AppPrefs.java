/*
 * Reads and writes app state through the Preferences singleton: a user profile stored as Gson
 * JSON, plus separate device id, score, base address and first-launch entries. saveUserInfo fans
 * one profile out into three keys, so getDeviceId and getScore read the copies it writes, not the
 * JSON.
 */
package app.common;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.sylalio.guitar.data.bean.UserInfo;

public class AppPrefs {

    /**
     * 保存用户信息
     * @param userInfo {@link UserInfo}
     */
    public static void saveUserInfo(UserInfo userInfo) {
        // A null profile leaves every stored key unchanged.
        if (userInfo == null) {
            return;
        }
        saveDeviceId(userInfo.getDeviceId());
        Preferences.getInstance().putString("userInfo", new Gson().toJson(userInfo));
        saveScore(userInfo.getUserScore());
    }

    public static UserInfo getUserInfo() {
        String str = Preferences.getInstance().getString("userInfo");
        // Nothing stored, whether null or an empty string, yields null rather than an empty
        // profile.
        if (TextUtils.isEmpty(str)) {
            return null;
        }

        return new Gson().fromJson(str, UserInfo.class);
    }

    public static int getScore() {
        return Preferences.getInstance().getInt("score");
    }


    public static String getCdnId() {
        String id = Preferences.getInstance().getString("cdnId");
        // A missing or empty entry falls back to the fixed default address.
        if (TextUtils.isEmpty(id)) {
            return "http://cdn.example/";
        }
        return id;
    }

    public static void saveCdnId(String id) {
        Preferences.getInstance().putString("cdnId", id);
    }

    /**
     * 设备系统ID
     */
    public static String getDeviceId() {
        String id = Preferences.getInstance().getString("deviceId");
        // Without a stored id a freshly generated one is returned, but this method does not store
        // it; it persists only after saveDeviceId writes it.
        if (TextUtils.isEmpty(id)) {
            return AppUtil.generateDeviceId();
        }
        return id;
    }

    public static void saveDeviceId(String id) {
        Preferences.getInstance().putString("deviceId", id);
    }

    /**
     * 获取是否首次使用软件
     */
    public static boolean isFirstLaunch() {
        // Defaults to true until setFirstLaunch stores a value.
        return Preferences.getInstance().getBoolean("SYSTEM_FRIST_APP_KEY", true);
    }

    public static void setFirstLaunch(boolean b) {
        Preferences.getInstance().putBoolean("SYSTEM_FRIST_APP_KEY", b);
    }

    public static void saveScore(int score) {
        Preferences.getInstance().putInt("score", score);
    }

    public static boolean isScoreUnavailable() {
        int score = getScore();
        // Only the two values -1 and -2 count as unavailable; any other stored score, including 0,
        // does not.
        return score == -1 || score == -2;
    }
}

/*
 * Stores settings and cached server data in one private SharedPreferences file named
 * "systemConfig", with typed getters and setters plus Gson helpers that keep lists and objects as
 * JSON strings. Every put commits synchronously and returns whether the write succeeded.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylalio.guitar.app.MyApp;
import com.sylalio.guitar.data.bean.GuitarInfo;
import com.sylalio.guitar.data.bean.RechargeScoreConfig;
import com.sylalio.guitar.data.bean.VersionInfo;
import com.sylalio.guitar.data.bean.VideoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地存储工具类
 */
public class Preferences {
    public String prefsName;

    private Preferences(String fileName) {
        this.prefsName = fileName;
    }

    /**
     * Instances carry only the file name, so a new one per call is cheap and all of them see the
     * same stored data.
     */
    public static Preferences getInstance() {
        return new Preferences("systemConfig");
    }

    /**
     * Stores the current wall-clock time in milliseconds for a later isWithinInterval check on the
     * same key.
     */
    public void markTime(String key) {
        putLong(key, System.currentTimeMillis());
    }

    // 距上次记录的时间是否仍小于 interval
    public boolean isWithinInterval(String key, long interval) {
        // A key never marked reads as -1, so the gap is about the current epoch time and the
        // result is false for any ordinary interval.
        long lastTime = getLong(key);
        long gap = System.currentTimeMillis() - lastTime;
        return gap < interval;
    }

    public void savePixelList(String name, int index, List<int[]> pixels) {
        // Null or empty lists are not written, which leaves any earlier value under the key in
        // place; the other save methods follow the same rule.
        if (pixels == null || pixels.size() == 0) {
            return;
        }
        String json = new Gson().toJson(pixels);
        // The key is the name with the index appended; for example "chord" and 3 give "chord3".
        putString(name + index, json);
    }

    public List<int[]> getPixelList(String name, int index) {
        List<int[]> pixels = new ArrayList<>();
        String json = getString(name + index);
        if (TextUtils.isEmpty(json)) {
            return pixels;
        }
        // Gson restores each int[] from its JSON array, so [[12,40],[30,40]] comes back as two
        // points.
        pixels = new Gson().fromJson(json, new TypeToken<List<int[]>>() {
        }.getType());
        return pixels;
    }

    public void saveImgPixels(List<int[]> imgPixels) {
        if (imgPixels == null || imgPixels.size() == 0) {
            return;
        }
        String json = new Gson().toJson(imgPixels);
        putString("guitar_img_pixel", json);
    }

    public List<int[]> getImgPixels() {
        List<int[]> imgPixels = new ArrayList<>();
        // Uses one fixed key, separate from the indexed keys that getPixelList reads.
        String json = getString("guitar_img_pixel");
        if (TextUtils.isEmpty(json)) {
            return imgPixels;
        }
        imgPixels = new Gson().fromJson(json, new TypeToken<List<int[]>>() {
        }.getType());
        return imgPixels;
    }

    public void saveGuitarInfoList(List<GuitarInfo> data) {
        if (data == null || data.size() == 0) {
            return;
        }
        String json = new Gson().toJson(data);
        putString("guitar_info_list", json);
    }

    public List<GuitarInfo> getGuitarInfoList() {
        List<GuitarInfo> data = new ArrayList<>();
        // A missing key falls back to null, which TextUtils.isEmpty treats like an empty string,
        // so an empty list is returned.
        String json = getString("guitar_info_list", null);
        if (TextUtils.isEmpty(json)) {
            return data;
        }
        data = new Gson().fromJson(json, new TypeToken<List<GuitarInfo>>() {
        }.getType());
        return data;
    }

    public void saveVideoList(List<VideoInfo> data) {
        if (data == null || data.size() == 0) {
            return;
        }
        String json = new Gson().toJson(data);
        putString("video_list", json);
    }

    public List<VideoInfo> getVideoList() {
        List<VideoInfo> data = new ArrayList<>();
        String json = getString("video_list", null);
        if (TextUtils.isEmpty(json)) {
            return data;
        }
        data = new Gson().fromJson(json, new TypeToken<List<VideoInfo>>() {
        }.getType());
        return data;
    }

    public void saveRechargeScoreList(List<RechargeScoreConfig> data) {
        if (data == null || data.size() == 0) {
            return;
        }
        String json = new Gson().toJson(data);
        putString("pay_score_info_list", json);
    }

    public List<RechargeScoreConfig> getRechargeScoreList() {
        List<RechargeScoreConfig> data = new ArrayList<>();
        String json = getString("pay_score_info_list", null);
        if (TextUtils.isEmpty(json)) {
            return data;
        }
        data = new Gson().fromJson(json, new TypeToken<List<RechargeScoreConfig>>() {
        }.getType());
        return data;
    }

    public void saveVersionInfo(VersionInfo data) {
        if (data == null) {
            return;
        }
        String json = new Gson().toJson(data);
        putString("version_info", json);
    }

    public VersionInfo getVersionInfo() {
        String json = getString("version_info", null);
        if (TextUtils.isEmpty(json)) {
            // Unlike the list getters, which return an empty list, an absent version entry yields
            // null, so callers must check for it.
            return null;
        }
        VersionInfo data = new Gson().fromJson(json, new TypeToken<VersionInfo>() {
        }.getType());
        return data;
    }


    public String getString(String name) {
        // Absent string keys read as null.
        return getString(name, null);
    }

    public long getLong(String name) {
        // Absent long keys read as -1, which isWithinInterval relies on.
        return getLong(name, -1);
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        // Each call fetches the preferences by name from the application context instead of
        // holding a reference.
        SharedPreferences preferences = MyApp.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return preferences.getBoolean(name, defaultValue);
    }

    public boolean putBoolean(String name, boolean value) {
        SharedPreferences.Editor editor = MyApp.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putBoolean(name, value);
        // commit writes synchronously on the calling thread and returns false when the write
        // fails.
        return editor.commit();
    }

    public int getInt(String name, int defaultValue) {
        SharedPreferences preferences = MyApp.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return preferences.getInt(name, defaultValue);
    }

    public int getInt(String name) {
        // Absent int keys read as -1 through this overload.
        return getInt(name, -1);
    }

    public boolean putInt(String name, int value) {
        SharedPreferences.Editor editor = MyApp.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putInt(name, value);
        return editor.commit();
    }

    public String getString(String name, String defaultValue) {
        SharedPreferences preferences = MyApp.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return preferences.getString(name, defaultValue);
    }

    public boolean putString(String name, String value) {
        SharedPreferences.Editor editor = MyApp.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putString(name, value);
        // A null value removes the key, since SharedPreferences treats it like remove.
        return editor.commit();
    }

    public long getLong(String name, long defaultValue) {
        SharedPreferences preferences = MyApp.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return preferences.getLong(name, defaultValue);
    }

    public boolean putLong(String name, long value) {
        SharedPreferences.Editor editor = MyApp.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putLong(name, value);
        return editor.commit();
    }
}

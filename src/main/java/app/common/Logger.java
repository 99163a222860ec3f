/*
 * Writes info-level log lines under one fixed tag, only when the release flag is off.
 */
package app.common;

import android.util.Log;

import com.sylalio.guitar.app.MyApp;

/**
 * 全局Log日志工具
 */
public class Logger {
    public static void log(String log) {
        if (!MyApp.IS_RELEASE)
            Log.i("$$--BasisApp--$$", log);
    }
}

/*
 * Static Android helpers for five jobs: reading the device's ANDROID_ID, formatting a millisecond
 * time, checking for a live network, copying text to the clipboard, and launching or detecting
 * another installed app. Every method except generateDeviceId takes the caller's Context;
 * generateDeviceId reads MyApp's static context instead, so it works only after MyApp.onCreate has
 * run.
 */
package app.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.sylalio.guitar.app.MyApp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 常用工具方法
 */
public class AppUtil {

    /**
     * 系统的设备ID（ANDROID_ID），同一设备每次相同
     */
    public static String generateDeviceId() {
        // Goes through MyApp.getContext(), which is null until the Application's onCreate has
        // stored it.
        return Settings.Secure.getString(MyApp.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 毫秒时间戳格式化为 yyyy-MM-dd HH:mm:ss
     */
    public static String formatTimestamp(long time) {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe; with
        // default locale and time zone, 0 gives "1970-01-01 00:00:00" only on a UTC device.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives a null info, which counts as offline.
        return info != null && info.isConnected();
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is null; only the plain text matters.
        manager.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    public static void launchApp(Context context, String packageName) {
        // This is null when the package is not installed or has no launcher activity, so the user
        // gets a toast instead of a crash.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            Toaster.showToast("无法打开应用");
            return;
        }
        // NEW_TASK lets a non-Activity context, such as the application context, start the
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

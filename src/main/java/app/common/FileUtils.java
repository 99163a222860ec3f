/*
 * Creates folders and files under the app's storage root, which getStoragePath takes from the
 * first external files directory when external storage is mounted or not removable, and from the
 * internal files directory otherwise. createDir builds each folder segment of a slash-separated
 * path, then hands the whole path to createFile.
 */
package app.common;

import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.sylalio.guitar.app.MyApp;

import java.io.File;
import java.io.IOException;

public class FileUtils {
    public static File createDir(String filePath) {
        String path = getStoragePath();
        StringBuilder sb = new StringBuilder(path);
        String[] dirs = filePath.split("/");
        for (String dir : dirs) {
            // For "/Guitar", split gives an empty segment and then "Guitar", creating root +
            // "//Guitar"; segments containing a dot are treated as the file name and not made into
            // folders.
            if (dirs.length >= 1 && !dir.contains(".")) {
                sb.append(File.separator);
                sb.append(dir);
                File file = new File(sb.toString());
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
        }
        return createFile(filePath);
    }

    public static File createFile(String filePath) {
        // A path without a dot counts as a folder and yields null, so createDir("/Guitar") returns
        // null; filePath is appended directly to the root and needs a leading slash.
        if (filePath.indexOf(".") == -1) {
            return null;
        }
        String path = getStoragePath() + filePath;
        File file = new File(path);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    public static String getStoragePath() {
        File appCacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            File[] dirs = ContextCompat.getExternalFilesDirs(MyApp.getContext(), null);
            if (dirs != null && dirs.length > 0) {
                appCacheDir = dirs[0];
            } else {
                return "";
            }
        } else {
            try {
                appCacheDir = MyApp.getContext().getFilesDir();
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
        // Returning "" when no directory is found makes callers' paths relative.
        if (appCacheDir == null) {
            return "";
        }
        return appCacheDir.toString();
    }

    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}

/*
 * Keeps an in-memory list of guitar-sheet names behind a lazily created singleton and persists it
 * as a JSON string array both in preferences and in Guitar/guitar.json under the storage root.
 * loadGuitarList prefers the preferences copy and falls back to the file, while saveGuitarList
 * writes both. getInstance must run before the other methods because it creates the list, and
 * release resets both statics so the next getInstance starts empty.
 */
package app.common;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GuitarListCache {

    public static GuitarListCache instance;
    public static List<String> guitarNames;

    private GuitarListCache() {
    }

    public static GuitarListCache getInstance() {
        if (instance == null) {
            synchronized (GuitarListCache.class) {
                if (instance == null) {
                    instance = new GuitarListCache();
                    guitarNames = new ArrayList<>();
                }
            }
        }
        return instance;
    }

    public void addGuitar(String name) {
        // Duplicates are detected with equals, so the list keeps insertion order without repeats.
        if (!guitarNames.contains(name)) {
            guitarNames.add(name);
        }
    }

    public List<String> loadGuitarList() {
        String guitars = Preferences.getInstance().getString("local_guitar_list");
        if (TextUtils.isEmpty(guitars)) {
            FileUtils.createDir("/Guitar");
            File file = new File(FileUtils.getStoragePath() + "/Guitar/guitar.json");
            if (file.exists()) {
                StringBuilder sb = new StringBuilder();
                try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Lines are joined without separators, which leaves JSON content valid.
                        sb.append(line);
                    }
                    guitars = sb.toString();
                } catch (IOException e) {
                }
            }

        }
        // When neither source has data, or reading the file failed, the current in-memory list is
        // returned unchanged; otherwise it is replaced by a newly parsed list.
        if (!TextUtils.isEmpty(guitars)) {
            guitarNames = new Gson().fromJson(guitars, new TypeToken<List<String>>() {
            }.getType());
        }
        return guitarNames;
    }

    public void release() {
        guitarNames.clear();
        guitarNames = null;
        instance = null;
    }

    public void saveGuitarList() {
        // An empty list is not saved, so both stored copies keep their previous contents.
        if (guitarNames.size() == 0) {
            return;
        }
        String guitars = new Gson().toJson(guitarNames);
        Preferences.getInstance().putString("local_guitar_list", guitars);
        //保存到本地文件
        FileUtils.createDir("/Guitar");
        File file = new File(FileUtils.getStoragePath() + "/Guitar/guitar.json");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            FileWriter writer = new FileWriter(file);
            BufferedWriter bufferedWriter = new BufferedWriter(writer);
            bufferedWriter.write(guitars);
            bufferedWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}

/*
 * Checks the app's preference storage from an empty start: no user or version info, a first
 * launch, and a device id that stays the same across reads until saved user info supplies its own.
 * User info and version info round-trip from JSON parsed with Gson, and the user's score can also
 * be read back through AppPrefs. Pixel lists are stored under both an image name and a number, so
 * a lookup with another number finds an empty list rather than the saved points.
 */
package app.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.sylalio.guitar.data.bean.UserInfo;
import com.sylalio.guitar.data.bean.VersionInfo;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void keepsAndGivesBackUserPixelsAndVersion() {
        assertNull(AppPrefs.getUserInfo());
        assertNull(Preferences.getInstance().getVersionInfo());
        assertTrue(AppPrefs.isFirstLaunch());
        String deviceId = AppPrefs.getDeviceId();
        assertEquals(deviceId, AppPrefs.getDeviceId());

        AppPrefs.saveUserInfo(new Gson().fromJson("{\"deviceId\":\"d1\",\"userScore\":12,\"vip\":true}", UserInfo.class));
        UserInfo user = AppPrefs.getUserInfo();
        assertEquals("d1", user.getDeviceId());
        assertTrue(user.isVip());
        assertEquals(12, AppPrefs.getScore());
        assertEquals("d1", AppPrefs.getDeviceId());

        Preferences.getInstance().savePixelList("tab.png", 3, Arrays.asList(new int[]{1, 2}, new int[]{3, 4}));
        List<int[]> pixels = Preferences.getInstance().getPixelList("tab.png", 3);
        assertArrayEquals(new int[]{3, 4}, pixels.get(1));
        assertTrue(Preferences.getInstance().getPixelList("tab.png", 4).isEmpty());

        Preferences.getInstance().saveVersionInfo(new Gson().fromJson("{\"versionCode\":7,\"versionType\":2}", VersionInfo.class));
        assertEquals(7, Preferences.getInstance().getVersionInfo().getVersionCode());
    }
}

/*
 * Robolectric tests for what the app writes to device storage: a file download from the local test
 * server, audio recording through a started service, and the tab-name list saved to a file. The
 * download helper blocks until the downloader's listener has filled the shared result pair. The
 * first slot holds the URL or "failed", and the second holds the file path or the error message.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sylalio.guitar.TestServer;
import com.sylalio.guitar.util.record.AudioRecorder;
import com.sylalio.guitar.util.record.RecordingService;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Recording, download and the local tab list: what the app keeps on the device. */
@RunWith(RobolectricTestRunner.class)
public class LocalFilesTest {
    /**
     * Written from the listener callbacks; download waits until result[0] is non-null.
     */
    private final String[] result = new String[2];

    private void download(String url, String folder) throws Exception {
        Downloader downloader = new Downloader();
        downloader.setListener(new Downloader.DownloadListener() {
            @Override
            public void onDownloaded(String url, File file) {
                result[0] = url;
                result[1] = file.getPath();
            }

            @Override
            public void onDownloadFailed(String message) {
                result[0] = "failed";
                result[1] = message;
            }
        });
        downloader.download(url, folder, "upgrade.apk");
        TestServer.waitUntil(() -> result[0] != null);
    }

    @Test
    public void downloadWritesTheFileAndAMissingOneFails() throws Exception {
        TestServer.start();
        try {
            String folder = FileUtils.getStoragePath() + "/";
            String url = "http://127.0.0.1:8090/files/guitar-2.apk";
            download(url, folder);
            assertEquals(url, result[0]);
            // The downloaded bytes must equal those of the file the server serves from its data
            // folder, not merely exist.
            assertTrue(Arrays.equals(Files.readAllBytes(new File("stubs/server/data/files/guitar-2.apk").toPath()),
                    Files.readAllBytes(new File(result[1]).toPath())));

            // Cleared so that the second wait ends on the new callback instead of on the first
            // download's result.
            result[0] = null;
            download("http://127.0.0.1:8090/files/missing.apk", folder);
            assertEquals("failed", result[0]);
        } finally {
            TestServer.stop();
        }
    }

    @Test
    public void recorderStartsTheServiceOnceAndStopsItLeavingTheFile() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AudioRecorder recorder = new AudioRecorder("练习", activity);
        recorder.start();
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(RecordingService.class.getName(), started.getComponent().getClassName());
        String path = started.getStringExtra("PATH");
        // The file name is the title given to the recorder, followed by a number in parentheses
        // and placed under Guitar/Records, and the file already exists when the service is
        // started.
        assertTrue(path, path.matches(".*/Guitar/Records/练习\\(\\d+\\)\\.mp3"));
        assertTrue(new File(path).exists());

        // A second start while recording starts no service and only shows the already-recording
        // toast.
        recorder.start();
        assertNull(shadowOf(activity).getNextStartedService());
        assertEquals("当前正在录制音频", ShadowToast.getTextOfLatestToast());

        // Runs the service through create, one start command and destroy, using the very intent
        // the recorder sent.
        Robolectric.buildService(RecordingService.class, started).create().startCommand(0, 1).destroy();
        recorder.stop();
        assertNotNull(shadowOf(activity).getNextStoppedService());
        // A second stop sends no further stop request, and only the one recorded file is left in
        // the folder.
        recorder.stop();
        assertNull(shadowOf(activity).getNextStoppedService());
        assertTrue(new File(FileUtils.getStoragePath() + "/Guitar/Records/").list().length == 1);
    }

    @Test
    public void tabListKeepsNamesUniqueAndComesBackFromTheFile() {
        GuitarListCache cache = GuitarListCache.getInstance();
        cache.addGuitar("童年");
        cache.addGuitar("小星星");
        // Adding a name that is already in the list is ignored, so the reloaded list has two
        // entries in the order they were first added.
        cache.addGuitar("童年");
        cache.saveGuitarList();
        cache.release();
        // With the stored preference copy cleared after release, the list loaded next is expected
        // to come back from the guitar.json file checked below.
        Preferences.getInstance().putString("local_guitar_list", null);

        assertEquals(Arrays.asList("童年", "小星星"), GuitarListCache.getInstance().loadGuitarList());
        assertTrue(new File(FileUtils.getStoragePath() + "/Guitar/guitar.json").exists());
    }
}

/*
 * Opens each secondary screen from the running app's main screen and checks it through its views,
 * dialogs, clipboard, started intents and stored settings. The text and view helpers look up ids
 * in whichever fragment is shown at the moment of the call, so they only work while a screen is
 * open. The metronome test sends whole touch sequences through the window, so the speed, note and
 * beat strips handle them as they would a user's touches. The recordings test creates files in the
 * records folder before opening its screen.
 */
package app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.common.AudioPlayer;
import app.common.FileUtils;
import app.common.Preferences;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.RecordDetailDialog;

import com.kzing.kzing.q27.R;
import com.sylalio.guitar.AppTestBase;
import com.sylalio.guitar.TestServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The screens opened from the main screen: about, about us, metronome, recordings, tuning. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTestBase {

    private String text(int id) {
        return ((TextView) shownFragment().getView().findViewById(id)).getText().toString();
    }

    private View view(int id) {
        return shownFragment().getView().findViewById(id);
    }

    @Test
    public void aboutShowsTheSavePathAndTheAgreementDialog() throws Exception {
        open(R.id.aboutBtn);
        assertEquals("吉他谱保存路径：/Guitar/Images/", text(R.id.saveText));
        view(R.id.userAgreementText).performClick();
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.private_info),
                ((TextView) dialog.findViewById(R.id.dialogMessageTv)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel).getVisibility());
    }

    @Test
    public void aboutUsCopiesTheContactLine() throws Exception {
        open(R.id.aboutUsBtn);
        view(R.id.editText).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(activity.getString(R.string.about_us_info), clipboard.getPrimaryClip().getItemAt(0).getText());
        assertEquals("联系方式已经复制", ShadowToast.getTextOfLatestToast());
    }

    /** A touch on the strip as a user makes it: through the window, so the strip must take it. */
    private void touch(View strip, float fromX, float fromY, float toX, float toY, long millis) {
        // Coordinates are given relative to the strip and shifted by the strip's window position,
        // because the decor view dispatches events in window coordinates.
        int[] at = new int[2];
        strip.getLocationInWindow(at);
        View root = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        // Sends down, one move halfway through the duration, then up at the end point; equal start
        // and end points make a tap.
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + fromX, at[1] + fromY, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + millis / 2, MotionEvent.ACTION_MOVE, at[0] + toX, at[1] + toY, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, at[0] + toX, at[1] + toY, 0));
    }

    @Test
    public void metronomeTicksAndItsStripsChangeSpeedNoteAndBeatsWithinBounds() throws Exception {
        MetronomeFragment metronome = open(R.id.metronomeBtn);
        assertEquals("速度80", text(R.id.speedTv));
        String before = text(R.id.currTotalTv);
        // currTotalTv changes only once the metronome ticks, so the wait shows that playback
        // started; the second click stops it.
        view(R.id.controlBtn).performClick();
        TestServer.waitUntil(() -> !text(R.id.currTotalTv).equals(before));
        assertTrue(text(R.id.currTotalTv), text(R.id.currTotalTv).startsWith("4/4  速度80  第"));
        view(R.id.controlBtn).performClick();

        View top = view(R.id.topLayout);
        // A 60-pixel drag to the right on the top strip raises the speed by one, from 80 to 81.
        touch(top, 100, 20, 160, 20, 500);
        assertEquals("速度81", text(R.id.speedTv));
        // Forty-five taps at the strip's left edge push the speed down to its lower bound; it
        // stops at 40 and the too-slow toast shows.
        for (int i = 0; i < 45; i++) {
            touch(top, 5, 20, 5, 20, 100);
        }
        assertEquals("速度40", text(R.id.speedTv));
        assertEquals("不能再慢了", ShadowToast.getTextOfLatestToast());

        View left = view(R.id.leftLayout);
        // Four upward drags of 60 pixels on the left strip step the note value until it reads 16.
        for (int i = 0; i < 4; i++) {
            touch(left, 20, 150, 20, 90, 500);
        }
        assertEquals("音符\n16", text(R.id.noteTv));

        // A tap at the top of the right strip raises the beat count from 4 to 5, which also gives
        // the beat radio group a fifth button.
        touch(view(R.id.rightLayout), 20, 5, 20, 5, 100);
        assertEquals("拍数\n5", text(R.id.noteNumTv));
        assertEquals(5, ((RadioGroup) view(R.id.radioGroup)).getChildCount());

        RadioGroup presets = (RadioGroup) view(R.id.usedRadioGroup);
        // The second preset sets speed 90 and 3 beats together.
        presets.check(presets.getChildAt(1).getId());
        assertEquals("速度90", text(R.id.speedTv));
        assertEquals("拍数\n3", text(R.id.noteNumTv));
        RadioGroup sounds = (RadioGroup) view(R.id.soundRadioGroup);
        sounds.check(sounds.getChildAt(3).getId());

        // Leaving the screen saves the speed, the preset (stored as 2 for the second button) and
        // sound index 3, and reopening reads the saved speed back.
        activity.onBackPressed();
        TestServer.waitUntil(() -> shownFragment() == null);
        Preferences settings = Preferences.getInstance();
        assertEquals(90, settings.getInt("speed"));
        assertEquals(2, settings.getInt("knob"));
        assertEquals(3, settings.getInt("sound"));
        // the sound pool is released with its screen: PlayerBase's state 0 is released
        assertEquals(0, (int) ReflectionHelpers.getField(ReflectionHelpers.getField(metronome, "soundPool"), "mState"));
        open(R.id.metronomeBtn);
        assertEquals("速度90", text(R.id.speedTv));
    }

    /**
     * Creates an empty file in the records folder and asserts that the file did not already exist.
     */
    private File record(String name) throws Exception {
        File file = new File(FileUtils.getStoragePath() + "/Guitar/Records/" + name);
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        return file;
    }

    @Test
    public void recordingsAreListedWithTheirDatesAndOneIsDeletedAfterConfirming() throws Exception {
        // Fixed to UTC so that the times formatted from the millisecond stamps in the file names
        // match the expected strings on any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        record("晴天(1700000000000).mp3");
        record("夜曲(1700003600000).mp3");
        // .nomedia is not a recording and must not show up, which is why the list waits for
        // exactly two rows.
        record(".nomedia");
        open(R.id.recorderBtn);
        RecyclerView list = (RecyclerView) view(R.id.recycleView);
        TestServer.waitUntil(() -> list.getChildCount() == 2);
        assertEquals(View.GONE, view(R.id.noDataLayout).getVisibility());
        String[] names = new String[2];
        for (int i = 0; i < 2; i++) {
            // Drops the first two characters of each row's name, and the names are sorted because
            // the test does not check the list order.
            names[i] = ((TextView) list.getChildAt(i).findViewById(R.id.recordName)).getText().toString().substring(2);
        }
        Arrays.sort(names);
        assertEquals("[夜曲(23-11-14 23:13:20), 晴天(23-11-14 22:13:20)]", Arrays.toString(names));

        View row = list.getChildAt(0);
        // The delete button's tag holds the file path, kept here to check that the file is gone
        // after confirming.
        File shown = new File(row.findViewById(R.id.deleteRecord).getTag().toString());
        row.findViewById(R.id.deleteRecord).performClick();
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.confirm).performClick();
        TestServer.waitUntil(() -> list.getChildCount() == 1);
        assertFalse(shown.exists());

        // Sharing starts a chooser that wraps an ACTION_SEND, with the file given as a content URI
        // under the app's FileProvider authority.
        list.getChildAt(0).findViewById(R.id.shareRecord).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.shareBtn).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.kzing.kzing.q27.provider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        String path = list.getChildAt(0).findViewById(R.id.clickBtn).getTag().toString();
        // The shadow media player needs media info registered for the path, here 3000 ms long,
        // before the detail dialog can load it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        list.getChildAt(0).findViewById(R.id.clickBtn).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail instanceof RecordDetailDialog);
        // Reads the dialog's private player field by reflection so the test can watch playback.
        Field field = RecordDetailDialog.class.getDeclaredField("player");
        field.setAccessible(true);
        AudioPlayer player = (AudioPlayer) field.get(detail);
        detail.findViewById(R.id.playBtn).performClick();
        TestServer.waitUntil(player::isPlaying);
        detail.dismiss();
        // Dismissing the dialog must release the player, which then reports null.
        TestServer.waitUntil(() -> player.getPlayer() == null);
    }

    @Test
    public void recordingsShowTheEmptyViewWithNone() throws Exception {
        open(R.id.recorderBtn);
        // With no files in the records folder, the empty view is shown.
        assertEquals(View.VISIBLE, view(R.id.noDataLayout).getVisibility());
    }

    @Test
    public void tuningOffersTheDownloadOrOpensAnInstalledTuner() throws Exception {
        open(R.id.tuningBtn);
        // Without the tuner app installed, the button offers the store and opens a market details
        // link.
        assertEquals("去应用市场下载", text(R.id.installBtn));
        view(R.id.installBtn).performClick();
        assertEquals("market://details?id=com.ovelin.guitartuna",
                shadowOf(activity).getNextStartedActivity().getData().toString());
        activity.onBackPressed();
        TestServer.waitUntil(() -> shownFragment() == null);

        PackageInfo tuner = new PackageInfo();
        tuner.packageName = "com.ovelin.guitartuna";
        // Registering the package with the shadow package manager switches the button to opening
        // the installed tuner.
        shadowOf(activity.getPackageManager()).installPackage(tuner);
        open(R.id.tuningBtn);
        assertEquals("已经安装，直接打开...", text(R.id.installBtn));
    }
}

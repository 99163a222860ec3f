package com.sylalio.guitar.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;

import app.common.AppPrefs;
import app.common.BackEvent;
import app.ui.fragment.AboutFragment;
import app.ui.fragment.AboutUsFragment;
import app.ui.fragment.FeedbackFragment;
import app.ui.fragment.MetronomeFragment;
import app.ui.fragment.RechargeFragment;
import app.ui.fragment.RecorderFragment;
import app.ui.fragment.TuningFragment;

import com.kzing.kzing.q27.R;
import com.sylalio.guitar.AppTestBase;
import com.sylalio.guitar.TestServer;

import java.io.FileOutputStream;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The start: the main screen with the server's user, tabs and version, and each screen from its button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestBase {

    @Test
    public void startsWithTheServersTabsUserAndVersion() throws Exception {
        ListView list = activity.findViewById(R.id.guitarListView);
        assertEquals("童年", list.getItemAtPosition(0));
        assertEquals("小星星", list.getItemAtPosition(1));
        assertEquals(0, AppPrefs.getUserInfo().getUserScore());
        assertEquals(1, new java.io.File(TestServer.store, "users").list().length);
        TestServer.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AppPrefs.getCdnId().startsWith("http://127.0.0.1:"));

        Bitmap bitmap = drawn(activity);
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void eachButtonOpensItsScreenAndBackEventReturns() throws Exception {
        int[] buttons = {R.id.aboutBtn, R.id.aboutUsBtn, R.id.feedbackBtn, R.id.metronomeBtn,
                R.id.rechargeBtn, R.id.recorderBtn, R.id.tuningBtn};
        Class<?>[] screens = {AboutFragment.class, AboutUsFragment.class, FeedbackFragment.class,
                MetronomeFragment.class, RechargeFragment.class, RecorderFragment.class, TuningFragment.class};
        View container = activity.findViewById(R.id.fragmentContainer);
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(screens[i], open(buttons[i]).getClass());
            assertEquals(View.VISIBLE, container.getVisibility());
            EventBus.getDefault().post(new BackEvent());
            TestServer.waitUntil(() -> shownFragment() == null);
            assertEquals(View.GONE, container.getVisibility());
        }
    }
}

package com.sylalio.guitar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ListView;

import app.common.AppPrefs;

import com.bumptech.glide.Glide;
import com.kzing.kzing.q27.R;
import com.sylalio.guitar.view.activity.MainActivity;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The app started as a user starts it: the stand-in server up, MainActivity loaded from it. */
public abstract class AppTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startApp() throws Exception {
        // library singletons outlive a test's app and its storage folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Glide.tearDown();
        TestServer.start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        final ListView list = activity.findViewById(R.id.guitarListView);
        TestServer.waitUntil(() -> list.getCount() == 2 && AppPrefs.getUserInfo() != null);
    }

    @After
    public void stopApp() {
        controller.destroy();
        TestServer.stop();
    }

    /** The activity's window drawn as the screen shows it. */
    protected static Bitmap drawn(Activity shown) {
        View root = shown.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    protected Fragment shownFragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** Taps the main screen's button and returns the screen it opened. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T open(int buttonId) throws InterruptedException {
        activity.findViewById(buttonId).performClick();
        TestServer.waitUntil(() -> shownFragment() != null && shownFragment().getView() != null);
        return (T) shownFragment();
    }
}

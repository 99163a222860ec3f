package com.sylalio.guitar.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;

import app.common.Preferences;

import com.kzing.kzing.q27.R;
import com.sylalio.guitar.AppTestBase;
import com.sylalio.guitar.TestServer;
import com.sylalio.guitar.weight.ImageGuitarScrollView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** A tab opened from the main screen, a sheet longer than the screen: loaded from the CDN, scrolled through its marker points. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h240dp")
public class GuitarScrollActivityTest extends AppTestBase {
    private GuitarScrollActivity scroll;
    private ImageGuitarScrollView scrollView;

    /** Where the middle of the marker found at point is drawn in the window, by where the tab's image is drawn. */
    private int[] drawnAt(int[] point) {
        int[] image = new int[2];
        ((ViewGroup) scrollView.getChildAt(0)).getChildAt(0).getLocationInWindow(image);
        return new int[]{image[0] + point[0] + 2, image[1] + point[1] + 2};
    }

    private static boolean on(Bitmap screen, int[] at, int color) {
        return at[0] >= 0 && at[1] >= 0 && at[0] < screen.getWidth() && at[1] < screen.getHeight()
                && screen.getPixel(at[0], at[1]) == color;
    }

    @Test
    public void scrollsThroughTheMarkersAndStartsAgainFromAPickedOne() throws Exception {
        ListView list = activity.findViewById(R.id.guitarListView);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        scroll = Robolectric.buildActivity(GuitarScrollActivity.class, intent).setup().get();
        View loading = scroll.findViewById(R.id.loadGuitarView);
        assertEquals(View.VISIBLE, loading.getVisibility());
        TestServer.waitUntil(() -> loading.getVisibility() == View.GONE);

        List<int[]> points = Preferences.getInstance().getPixelList("truetab1.png", 1);
        // tab1.png: three rows of two red squares down the sheet, found row by row, left to right
        assertEquals(6, points.size());
        for (int i = 0; i < 6; i++) {
            assertEquals(points.get(i - i % 2)[1], points.get(i)[1]);
            assertTrue(i % 2 == 0 || points.get(i)[0] > points.get(i - 1)[0]);
        }
        assertTrue(points.get(4)[1] > points.get(2)[1] && points.get(2)[1] > points.get(0)[1]);

        scrollView = scroll.findViewById(R.id.guitarScrollView);
        int[] deepest = new int[1];
        Set<Integer> circled = new HashSet<>();
        TestServer.waitUntil(() -> {
            scrollView.computeScroll(); // a frame: smooth scrolls move on when the screen draws
            deepest[0] = Math.max(deepest[0], scrollView.getScrollY());
            Bitmap shown = drawn(scroll);
            for (int i = 0; i < points.size(); i++) {
                int[] at = drawnAt(points.get(i));
                // the circle (radius 24) around a marker that is drawn there
                if (on(shown, at, Color.RED) && on(shown, new int[]{at[0] - 2 + 24, at[1] - 2}, Color.BLUE)) {
                    circled.add(i);
                }
            }
            return "已弹到结尾".equals(ShadowToast.getTextOfLatestToast());
        });
        assertTrue(deepest[0] > points.get(4)[1] - 240);
        assertEquals(6, circled.size());
        TestServer.waitUntil(() -> {
            scrollView.computeScroll();
            return scrollView.getScrollY() == 0;
        });

        // a long press on the last marker, where it is drawn
        ShadowToast.reset();
        int[] point = points.get(5);
        scrollView.smoothScrollTo(0, point[1] - 120);
        TestServer.waitUntil(() -> {
            scrollView.computeScroll();
            return scrollView.getScrollY() == point[1] - 120;
        });
        int[] at = drawnAt(point);
        assertTrue(on(drawn(scroll), at, Color.RED));
        int[] view = new int[2];
        scrollView.getLocationInWindow(view);
        float x = at[0] - view[0], y = at[1] - view[1];
        long down = SystemClock.uptimeMillis();
        scrollView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        TestServer.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        WindowManager.LayoutParams shownAt = (WindowManager.LayoutParams) menu.getContentView().getRootView().getLayoutParams();
        assertTrue(Math.abs(shownAt.x - at[0]) <= 6 && Math.abs(shownAt.y - at[1]) <= 6);
        scrollView.dispatchTouchEvent(MotionEvent.obtain(down, down + 1200, MotionEvent.ACTION_UP, x, y, 0));
        long picked = SystemClock.uptimeMillis();
        menu.getContentView().findViewById(R.id.startHereTv).performClick();
        TestServer.waitUntil(() -> "已弹到结尾".equals(ShadowToast.getTextOfLatestToast()));
        // from the last point one beat is left, where the whole tab takes six
        assertTrue(SystemClock.uptimeMillis() - picked < 4000);
    }
}

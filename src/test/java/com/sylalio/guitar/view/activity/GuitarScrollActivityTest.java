package com.sylalio.guitar.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import app.common.DensityUtil;
import app.common.Preferences;

import com.kzing.kzing.q27.R;
import com.sylalio.guitar.AppTestBase;
import com.sylalio.guitar.TestServer;
import com.sylalio.guitar.weight.ImageGuitarScrollView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** A tab opened from the main screen, on a screen lower than the tab: loaded from the CDN, scrolled through its marker points. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h240dp")
public class GuitarScrollActivityTest extends AppTestBase {

    @Test
    public void scrollsThroughTheMarkersAndStartsAgainFromAPickedOne() throws Exception {
        ListView list = activity.findViewById(R.id.guitarListView);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        GuitarScrollActivity scroll = Robolectric.buildActivity(GuitarScrollActivity.class, intent).setup().get();
        View loading = scroll.findViewById(R.id.loadGuitarView);
        assertEquals(View.VISIBLE, loading.getVisibility());
        TestServer.waitUntil(() -> loading.getVisibility() == View.GONE);

        List<int[]> points = Preferences.getInstance().getPixelList("truetab1.png", 1);
        // tab1.png: two rows of three red squares, found row by row, left to right
        assertEquals(6, points.size());
        for (int i = 0; i < 6; i++) {
            assertEquals(points.get(i - i % 3)[1], points.get(i)[1]);
            assertTrue(i % 3 == 0 || points.get(i)[0] > points.get(i - 1)[0]);
        }
        assertTrue(points.get(3)[1] > points.get(0)[1]);

        ImageGuitarScrollView scrollView = scroll.findViewById(R.id.guitarScrollView);
        int[] deepest = new int[1];
        TestServer.waitUntil(() -> {
            scrollView.computeScroll(); // a frame: smooth scrolls move on when the screen draws
            deepest[0] = Math.max(deepest[0], scrollView.getScrollY());
            return "已弹到结尾".equals(ShadowToast.getTextOfLatestToast());
        });
        assertTrue(deepest[0] > 0);
        TestServer.waitUntil(() -> {
            scrollView.computeScroll();
            return scrollView.getScrollY() == 0;
        });

        ShadowToast.reset();
        int[] point = points.get(5);
        long down = SystemClock.uptimeMillis();
        float x = point[0] + DensityUtil.dp2px(scroll, 56);
        scrollView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, point[1], 0));
        TestServer.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        scrollView.dispatchTouchEvent(MotionEvent.obtain(down, down + 1200, MotionEvent.ACTION_UP, x, point[1], 0));
        long picked = SystemClock.uptimeMillis();
        menu.getContentView().findViewById(R.id.startHereTv).performClick();
        TestServer.waitUntil(() -> "已弹到结尾".equals(ShadowToast.getTextOfLatestToast()));
        // from the last point one beat is left, where the whole tab takes six
        assertTrue(SystemClock.uptimeMillis() - picked < 4000);
    }
}

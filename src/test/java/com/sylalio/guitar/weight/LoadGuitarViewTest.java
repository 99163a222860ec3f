package com.sylalio.guitar.weight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.common.Preferences;

import com.kzing.kzing.q27.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoadGuitarViewTest {

    @Test
    public void tracesTheOutlineOfTheLoadingPicture() {
        new LoadGuitarView(RuntimeEnvironment.getApplication(), null);
        Bitmap picture = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.mipmap.icon_load_anim);
        List<int[]> points = Preferences.getInstance().getImgPixels();
        assertTrue(points.size() > picture.getWidth() / 2);
        for (int[] point : points) {
            assertEquals(0, picture.getPixel(point[0], point[1]) & 0xFFFFFF);
        }
        // top outline left to right, then the bottom one back
        assertTrue(points.get(0)[0] < points.get(points.size() / 4)[0]);
        assertTrue(points.get(points.size() - 1)[0] < points.get(points.size() * 3 / 4)[0]);
    }
}

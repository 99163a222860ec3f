package com.sylalio.guitar.glide;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;

import app.common.FileUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.sylalio.guitar.TestServer;
import com.sylalio.guitar.util.x5webview.X5WebView;
import com.tencent.smtt.sdk.WebSettings;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlideAndWebViewTest {

    @Test
    public void imagesLoadThroughTheAppsModuleAndRequestManager() throws Exception {
        Glide.tearDown();
        TestServer.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            ImageView imageView = new ImageView(activity);
            activity.setContentView(imageView);
            String url = "http://127.0.0.1:8090/files/tab2.png";
            GlideImageLoader.loadImage(activity, imageView, url);
            TestServer.waitUntil(() -> imageView.getDrawable() != null);

            assertTrue(Glide.with(activity) instanceof GlideRequestManager);
            assertTrue(Glide.get(activity).getRegistry().getModelLoaders(new GlideUrl(url)).get(0) instanceof OkHttpUrlLoader);
            File cache = new File(FileUtils.getStoragePath() + "/Guitar/Cache/CacheImg");
            TestServer.waitUntil(() -> cache.list() != null && cache.list().length > 1);
        } finally {
            TestServer.stop();
        }
    }

    @Test
    public void webViewFromALayoutTakesTheAppsSettings() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        X5WebView webView = new X5WebView(activity, Robolectric.buildAttributeSet().build());
        WebSettings settings = webView.getSettings();
        assertNotNull(settings);
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertTrue(settings.getUseWideViewPort());
    }
}

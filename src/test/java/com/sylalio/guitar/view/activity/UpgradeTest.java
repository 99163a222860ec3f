package com.sylalio.guitar.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import app.common.UpgradeManager;

import com.google.gson.Gson;
import com.kzing.kzing.q27.R;
import com.sylalio.guitar.AppTestBase;
import com.sylalio.guitar.TestServer;
import com.sylalio.guitar.data.bean.VersionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest extends AppTestBase {

    @Test
    public void aNewerVersionIsDownloadedAndInstalled() throws Exception {
        TestServer.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // shown whole: the dialog's layout is no wider than its window's content
        ViewGroup content = dialog.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0).getWidth() <= content.getWidth());
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        dialog.findViewById(R.id.confirm).performClick();
        TestServer.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.kzing.kzing.q27.provider", install.getData().getAuthority());
    }

    @Test
    public void aForcedVersionCannotBeCancelled() {
        VersionInfo forced = new Gson().fromJson("{\"versionCode\":3,\"versionValue\":\"必须升级\",\"versionType\":2}", VersionInfo.class);
        new UpgradeManager(activity).showUpgradeDialog(forced);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.closeBtn).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
    }
}

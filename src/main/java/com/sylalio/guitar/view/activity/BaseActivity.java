/*
 * Base activity that sends every onActivityResult to one callback set by the caller. RESULT_OK
 * goes to onResultOk; every other result code goes to onResultCanceled. With no callback set,
 * results are ignored after the superclass handling.
 */
package com.sylalio.guitar.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

/**
 * 所有Activity的基类：把 onActivityResult 交给设置的回调
 */
public class BaseActivity extends FragmentActivity {
    /**
     * Holds one callback at a time: setting a new one replaces the old, and null turns forwarding
     * off.
     */
    private ActivityResultCallback activityResultCallback;

    public interface ActivityResultCallback {
        void onResultOk(int requestCode);

        void onResultCanceled(int requestCode);
    }

    public void setActivityResultCallback(ActivityResultCallback callback) {
        this.activityResultCallback = callback;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Called first so that fragments still receive results meant for them.
        super.onActivityResult(requestCode, resultCode, data);
        if (activityResultCallback == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            activityResultCallback.onResultOk(requestCode);
        } else {
            // Any result code other than RESULT_OK lands here, including custom codes.
            activityResultCallback.onResultCanceled(requestCode);
        }
    }
}

/*
 * Application subclass that keeps the application context in a static field. Code that has no
 * Context of its own gets it from here.
 */
package com.sylalio.guitar.app;

import android.app.Application;
import android.content.Context;

public class MyApp extends Application {
    /**
     * Logger writes nothing when this is true.
     */
    public static final boolean IS_RELEASE = false;

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this line runs, getContext returns null, so static initialisers that call it must
        // not run before Application.onCreate.
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}

/*
 * Stand-in for the Umeng push SDK's PushAgent (stubs/, see README). Push is a server commanding
 * devices, and the served SDK does not load on the JVM, so this only notes the app start that
 * BaseUiActivity reports.
 */
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {
    private static PushAgent instance;

    private final Context context;

    private PushAgent(Context context) {
        this.context = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context.getApplicationContext());
        }
        return instance;
    }

    public void onAppStart() {
        Log.i("PushAgent", "app start: " + context.getPackageName());
    }
}

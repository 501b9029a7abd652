package com.gl.home.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gl.backend.StubBackend;
import com.gl.meitu.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Drives the app as its user does: the backend stand-in from stubs/ on loopback, the activity that
 * the manifest names as launcher, and the main looper run until what is awaited shows.
 */
public final class AppDriver {
    private static final File CATALOGUE = new File("stubs/catalogue.tsv");
    private static StubBackend backend;

    /** Starts the backend stand-in once per JVM and points meitu.baseUrl at it. */
    public static synchronized void startBackend() throws IOException {
        if (System.getProperty("meitu.baseUrl") == null) {
            backend = StubBackend.start(0, CATALOGUE);
            System.setProperty("meitu.baseUrl", backend.getBaseUrl());
        }
    }

    /** The URL the backend stand-in gives picture n of a tab. */
    public static String picture(int tab, int n) {
        return System.getProperty("meitu.baseUrl") + "pictures/" + tab + "/" + n + ".png";
    }

    /** Runs the action with nothing listening at the backend's address. */
    public static void withBackendDown(Callable<?> action) throws Exception {
        int port = backend.getPort();
        backend.stop();
        try {
            action.call();
        } finally {
            backend = StubBackend.start(port, CATALOGUE);
        }
    }

    /** Runs the main looper until the condition holds, for 10 s at most. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Builds the manifest's launcher activity, as the phone's home screen starts it. */
    public static ActivityController<? extends Activity> launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent);
    }

    /** Launches the app and waits for its tabs. */
    public static ActivityController<? extends Activity> homeController() throws Exception {
        startBackend();
        ActivityController<? extends Activity> controller = launch().setup();
        waitFor(() -> !titles(controller.get()).isEmpty());
        return controller;
    }

    public static MainActivity home() throws Exception {
        return (MainActivity) homeController().get();
    }

    public static List<TextView> titles(Activity activity) {
        LinearLayout bar = activity.findViewById(R.id.table_button_text);
        List<TextView> titles = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            titles.add((TextView) bar.getChildAt(i));
        }
        return titles;
    }

    public static ViewPager pager(Activity activity) {
        return activity.findViewById(R.id.table_page);
    }

    /** The page of tab i, as the pager's adapter hands it on. */
    public static Fragment page(Activity activity, int i) {
        return (Fragment) pager(activity).getAdapter().instantiateItem(pager(activity), i);
    }
}

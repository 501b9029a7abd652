/*
 * Checks app start-up under Robolectric. Before any activity runs, the application must have set
 * its channel and initialised the image loader. Launching must show the loading dialog. A full
 * lifecycle that ends in destroy must clear the view references held by the activity and by the
 * first tab's page.
 */
package com.gl.home.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.gl.meitu.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsAndLauncherShowsProgress() throws Exception {
        assertNotNull(MyApplication.channel);
        assertTrue(ImageLoader.getInstance().isInited());

        AppDriver.startBackend();
        // Only create() is run and the looper is not idled, so the dialog is read while the tab
        // request is still pending.
        AppDriver.launch().create();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("美图加载中", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // Lets the tab request finish here, so that no later test meets this dialog.
        AppDriver.waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void lifecycleReportsAndUnbindsViews() throws Exception {
        ActivityController<? extends Activity> controller = AppDriver.homeController();
        MainActivity activity = (MainActivity) controller.get();
        MainPagerFragment page = (MainPagerFragment) AppDriver.page(activity, 0);
        // Waits until the page has pictures, so its grid and refresh layout exist before the
        // lifecycle ends.
        AppDriver.waitFor(() -> page.adapter.getBasicItemCount() > 0);
        // The lifecycle steps run in their real order; after destroy, each of these three fields
        // is expected to be null.
        controller.pause().stop().destroy();
        assertNull(activity.tabView);
        assertNull(page.recyclerView);
        assertNull(page.swipeRefreshLayout);
    }
}

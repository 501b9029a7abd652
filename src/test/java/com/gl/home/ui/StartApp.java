/*
 * A command-line entry point that starts the stub backend, prints its base URL, and then runs the
 * nested Phone test with JUnit so that Robolectric hosts the app. Phone launches the app and waits
 * until the first tab's grid has cells and every visible cell has a drawable. It then prints the
 * tab titles with the selected one in brackets, each picture's placeholder colour and URL, and the
 * latest toast. The process exits with 0 only when the run succeeded.
 */
package com.gl.home.ui;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gl.meitu.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command: the backend stand-in from stubs/, then the app from the activity
 * that its manifest names as launcher, under Robolectric (which stands for the phone), until the
 * home tabs and the first tab's pictures show; then it prints what the screen shows.
 */
public class StartApp {

    public static void main(String[] args) throws Exception {
        // Starting the backend here sets meitu.baseUrl for the JVM. AppDriver.startBackend inside
        // Phone then finds the property set and does not start a second backend.
        AppDriver.startBackend();
        System.out.println("backend stand-in: " + System.getProperty("meitu.baseUrl"));
        Result result = new JUnitCore().run(Phone.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Phone {
        @Test
        public void run() throws Exception {
            MainActivity activity = AppDriver.home();
            MainPagerFragment page = (MainPagerFragment) AppDriver.page(activity, 0);
            RecyclerView grid = page.recyclerView;
            // The child count is checked first, because loaded is true for a grid with no cells.
            AppDriver.waitFor(() -> grid.getChildCount() > 0 && loaded(grid));

            StringBuilder screen = new StringBuilder("== screen ==\ntabs:");
            int selected = activity.getResources().getColor(R.color.tab_txt_p);
            for (TextView title : AppDriver.titles(activity)) {
                // The selected title is found by its text colour, the same colour the home tests
                // check after a tap.
                boolean isSelected = title.getCurrentTextColor() == selected;
                screen.append(isSelected ? " [" : " ").append(title.getText()).append(isSelected ? "]" : "");
            }
            List<com.base.core.MeiTu> items = page.adapter.meiTus;
            screen.append("\ngrid: ").append(items.size()).append(" pictures, ")
                    .append(grid.getChildCount()).append(" cells on screen\n");
            for (int i = 0; i < items.size(); i++) {
                // Masking with 0xFFFFFF drops the alpha byte, so the colour 0xFFEF9A9A prints as
                // #EF9A9A.
                screen.append(String.format("  cell %d: #%06X %s%n", i + 1,
                        items.get(i).getColor() & 0xFFFFFF, items.get(i).getUrl()));
            }
            CharSequence toast = ShadowToast.getTextOfLatestToast();
            screen.append("toast: ").append(toast == null ? "none" : toast);
            System.out.println(screen);
        }

        /** Every cell on screen has its picture. */
        private static boolean loaded(RecyclerView grid) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                // Each cell is the ImageView itself; a null drawable means its picture has not
                // arrived yet.
                if (((ImageView) grid.getChildAt(i)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        }
    }
}

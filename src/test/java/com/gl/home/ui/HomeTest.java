/*
 * Checks the home screen that MainActivity and its tab view build. The tests cover one title per
 * catalogue tab plus the about tab, behaviour when the backend is unreachable, title taps that
 * move the pager and recolour titles and the slide bar, the about page text, exiting with two back
 * presses, and adding or removing pages after the tabs are set up. Titles are read as the TextView
 * children of the title bar, so their order is the tab order.
 */
package com.gl.home.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.about.ui.AboutFragment;
import com.gl.meitu.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static List<String> titleTexts(MainActivity activity) {
        List<String> texts = new ArrayList<>();
        for (TextView title : AppDriver.titles(activity)) {
            texts.add(title.getText().toString());
        }
        return texts;
    }

    @Test
    public void homeShowsOneTabPerCatalogueTabPlusAbout() throws Exception {
        MainActivity activity = AppDriver.home();
        // The latest dialog is the loading one. home() has already waited for titles, so by now it
        // must be dismissed.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("美图加载中", ((TextView) progress.findViewById(R.id.message)).getText().toString());
        assertFalse(progress.isShowing());
        assertEquals(List.of("美女", "风景", "壁纸", "关于我们"), titleTexts(activity));
        assertEquals(4, AppDriver.pager(activity).getAdapter().getCount());
    }

    @Test
    public void failingBackendDismissesProgressAndLeavesTabsEmpty() throws Exception {
        AppDriver.startBackend();
        // The launch runs while nothing listens, so the tab request fails. The dialog must still
        // close, and no titles or pager adapter may appear. addOnePage on that empty tab view must
        // still add a title.
        AppDriver.withBackendDown(() -> {
            MainActivity activity = (MainActivity) AppDriver.launch().setup().get();
            Dialog progress = ShadowDialog.getLatestDialog();
            AppDriver.waitFor(() -> !progress.isShowing());
            assertTrue(titleTexts(activity).isEmpty());
            assertEquals(null, AppDriver.pager(activity).getAdapter());
            activity.tabView.addOnePage(new AboutFragment(), "更多");
            assertEquals(List.of("更多"), titleTexts(activity));
            return null;
        });
    }

    @Test
    public void tappingTitleShowsItsPageAndColoursTitles() throws Exception {
        MainActivity activity = AppDriver.home();
        int selected = activity.getResources().getColor(R.color.tab_txt_p);
        int normal = activity.getResources().getColor(R.color.tab_txt_n);
        List<TextView> titles = AppDriver.titles(activity);
        // The first title is already coloured as selected before any tap.
        assertEquals(selected, titles.get(0).getCurrentTextColor());

        titles.get(1).performClick();
        // Waits until the pager marks page 1 as visible to the user; page 0 must then have lost
        // that hint.
        AppDriver.waitFor(() -> AppDriver.page(activity, 1).getUserVisibleHint());
        assertEquals(1, AppDriver.pager(activity).getCurrentItem());
        assertFalse(AppDriver.page(activity, 0).getUserVisibleHint());
        // One second lets the pager's scroll animation finish. No frame is drawn, so computeScroll
        // is called by hand to settle the pager on its final offset. The slide's left margin must
        // then equal the selected title's left edge.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppDriver.pager(activity).computeScroll(); // as the next frame's draw does
        View slide = activity.findViewById(R.id.table_slide);
        assertEquals(titles.get(1).getLeft(), ((ViewGroup.MarginLayoutParams) slide.getLayoutParams()).leftMargin);
        for (int i = 0; i < titles.size(); i++) {
            assertEquals(i == 1 ? selected : normal, titles.get(i).getCurrentTextColor());
        }
    }

    @Test
    public void aboutPageShowsAppNameAndVersion() throws Exception {
        MainActivity activity = AppDriver.home();
        AppDriver.titles(activity).get(3).performClick();
        AboutFragment about = (AboutFragment) AppDriver.page(activity, 3);
        AppDriver.waitFor(() -> about.getView() != null);
        // The app name string and the build's version name, joined by a space.
        assertEquals("美图 1.0", ((TextView) about.getView()).getText().toString());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        MainActivity activity = AppDriver.home();
        // The first back press only shows the hint toast. The second press, made at once and so
        // well within two seconds, finishes the activity.
        activity.onBackPressed();
        assertEquals("再按一次退出美图", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pagesAddedOrRemovedAfterAddAllChangeTitlesAndPages() throws Exception {
        MainActivity activity = AppDriver.home();
        int[] selected = {-1};
        // Records the position the tab view reports when a tab is selected.
        activity.tabView.setOnTabPagerChangeListener(position -> selected[0] = position);
        AboutFragment more = new AboutFragment();
        activity.tabView.addOnePage(more, "更多");
        assertEquals(List.of("美女", "风景", "壁纸", "关于我们", "更多"), titleTexts(activity));
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) AppDriver.pager(activity).getAdapter();
        assertEquals(5, adapter.getCount());
        AppDriver.titles(activity).get(4).performClick();
        AppDriver.waitFor(() -> more.getView() != null);
        assertEquals(4, selected[0]);

        // The added page is removed first, then the first catalogue tab. The indices shift after
        // each removal, so the about tab moves from 3 to 2.
        activity.tabView.RemoveOnePage(4);
        activity.tabView.RemoveOnePage(0);
        AppDriver.titles(activity).get(2).performClick();
        AppDriver.waitFor(() -> AppDriver.pager(activity).getCurrentItem() == 2);
        assertEquals(List.of("风景", "壁纸", "关于我们"), titleTexts(activity));
        assertEquals(3, adapter.getCount());
        // The adapter hands back the about page at index 2, so its fragments follow the removals.
        assertTrue(adapter.getItem(2) instanceof AboutFragment);
    }
}

/*
 * Exercises the first tab's picture grid against the stub backend. The tests cover the first load
 * of ten pictures in a two-column staggered grid with spacing and placeholder colours,
 * pull-to-refresh replacing the list, paging when the grid is scrolled to its end, the empty-tab
 * view, and opening the viewer on a tap. Each test reaches the page through AppDriver, which
 * launches the app and runs the main looper until the awaited state shows.
 */
package com.gl.home.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.base.core.MeiTu;
import com.robot.image.ShowImageActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GridTest {

    /** The first tab's page once its first pictures show. */
    private static MainPagerFragment firstPage() throws Exception {
        MainPagerFragment page = (MainPagerFragment) AppDriver.page(AppDriver.home(), 0);
        // The adapter is checked for null first, because the page may not have built it yet on the
        // first looper passes.
        AppDriver.waitFor(() -> page.adapter != null && page.adapter.getBasicItemCount() > 0);
        return page;
    }

    private static List<String> urls(MainPagerFragment page) {
        List<String> urls = new ArrayList<>();
        for (MeiTu meiTu : page.adapter.meiTus) {
            urls.add(meiTu.getUrl());
        }
        return urls;
    }

    /** Moves the grid back a little, flings it to its end and lets the scroll settle there. */
    private static void scrollToBottom(MainPagerFragment page) {
        // Stepping back 50 px first means the fling that follows always moves the grid, even when
        // the grid already sits at its end, so the scroll listener gets an event to react to.
        page.recyclerView.scrollBy(0, -50);
        page.recyclerView.smoothScrollToPosition(page.adapter.getBasicItemCount() - 1);
        // Five seconds of looper time lets every frame of the smooth scroll's animation run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void firstLoadShowsTenPicturesInTwoColumns() throws Exception {
        MainPagerFragment page = firstPage();
        List<String> urls = urls(page);
        assertEquals(10, urls.size());
        assertEquals(AppDriver.picture(1, 0), urls.get(0));
        assertEquals(AppDriver.picture(1, 9), urls.get(9));
        assertEquals(2, ((StaggeredGridLayoutManager) page.recyclerView.getLayoutManager()).getSpanCount());
        assertTrue(page.recyclerView.getItemDecorationAt(0) instanceof SpaceItemDecoration);
        // Each pair of neighbouring items must have different placeholder colours.
        for (int i = 1; i < urls.size(); i++) {
            assertNotEquals(page.adapter.meiTus.get(i - 1).getColor(), page.adapter.meiTus.get(i).getColor());
        }
        ImageView cell = (ImageView) page.recyclerView.getChildAt(0);
        // The first cell must then receive its drawable from the image loader, which fetches the
        // picture from the stub over loopback.
        AppDriver.waitFor(() -> cell.getDrawable() != null);
    }

    @Test
    public void refreshReloadsFromStartAndReplacesList() throws Exception {
        MainPagerFragment page = firstPage();
        MeiTu first = page.adapter.meiTus.get(0);
        // The spinner is set as a swipe gesture would set it, and onRefresh is called directly;
        // the wait ends once the page clears the spinner.
        page.swipeRefreshLayout.setRefreshing(true);
        page.onRefresh();
        AppDriver.waitFor(() -> !page.swipeRefreshLayout.isRefreshing());
        assertEquals(10, page.adapter.getBasicItemCount());
        // A new object at position 0 with the same first URL shows that the list was replaced from
        // the start, not kept or appended to.
        assertNotSame(first, page.adapter.meiTus.get(0));
        assertEquals(AppDriver.picture(1, 0), page.adapter.meiTus.get(0).getUrl());
    }

    @Test
    public void loadMoreAppendsPagesUntilEmpty() throws Exception {
        MainPagerFragment page = firstPage();
        // The first scroll to the end runs while the backend is down. The failed load must clear
        // loadingMore and leave skipCount at 0, so the later scrolls request the same page again.
        AppDriver.withBackendDown(() -> {
            scrollToBottom(page);
            AppDriver.waitFor(() -> !page.loadingMore);
            return null;
        });
        assertEquals(0, page.skipCount);
        List<String> inserted = new ArrayList<>();
        // The observer is registered after the failed load, so it records only successful appends.
        // "10+10" means one range notification: ten items inserted at position 10.
        page.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart + "+" + itemCount);
            }
        });
        scrollToBottom(page);
        AppDriver.waitFor(() -> page.adapter.getBasicItemCount() == 20);
        assertEquals(List.of("10+10"), inserted);
        assertEquals(AppDriver.picture(1, 10), page.adapter.meiTus.get(10).getUrl());
        scrollToBottom(page);
        // The stub's first tab holds 25 pictures, so the third load adds only five: 10, 10, then
        // 5.
        AppDriver.waitFor(() -> page.adapter.getBasicItemCount() == 25);
        assertEquals(AppDriver.picture(1, 24), page.adapter.meiTus.get(24).getUrl());

        scrollToBottom(page);
        // A fourth load gets nothing back. The toast shows, the count stays at 25, and skipCount
        // stays at 20, the offset of the last page that returned pictures.
        AppDriver.waitFor(() -> "没有数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(25, page.adapter.getBasicItemCount());
        assertEquals(20, page.skipCount);
    }

    @Test
    public void emptyTabShowsNoDataView() throws Exception {
        MainActivity activity = AppDriver.home();
        // Index 2 is the third catalogue tab, which the stub serves with no pictures.
        AppDriver.titles(activity).get(2).performClick();
        MainPagerFragment page = (MainPagerFragment) AppDriver.page(activity, 2);
        AppDriver.waitFor(() -> page.noDataView != null);
        assertEquals(View.VISIBLE, page.noDataView.getVisibility());
        assertEquals(View.GONE, page.recyclerView.getVisibility());
    }

    @Test
    public void tappingCellOpensViewerAtThatPicture() throws Exception {
        MainPagerFragment page = firstPage();
        RecyclerView.ViewHolder third = page.recyclerView.findViewHolderForAdapterPosition(2);
        third.itemView.performClick();
        // The intent must carry every picture with its 1-based suffix, and position 2, which is
        // the tapped holder's adapter position.
        Intent intent = shadowOf(page.getActivity()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(ShowImageActivity.class.getName(), intent.getComponent().getClassName());
        ArrayList<String> images = intent.getStringArrayListExtra(ShowImageActivity.KEY_IMAGES);
        assertEquals(10, images.size());
        assertEquals(AppDriver.picture(1, 0) + "@1-10", images.get(0));
        assertEquals(AppDriver.picture(1, 2) + "@3-10", images.get(2));
        assertEquals(2, intent.getIntExtra(ShowImageActivity.KEY_POSITION, -1));
    }
}

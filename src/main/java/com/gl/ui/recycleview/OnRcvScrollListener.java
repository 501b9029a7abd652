/*
 * Detects when a RecyclerView has been scrolled to its last item and then calls the overridable
 * onBottom hook. onScrolled works out the layout manager type once, caches it, and on every scroll
 * records the highest visible adapter position. onScrollStateChanged compares that cached position
 * with the item count when scrolling settles. The two callbacks share lastVisiblePosition, so the
 * bottom check only sees positions from an earlier onScrolled call.
 */
package com.gl.ui.recycleview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public class OnRcvScrollListener extends RecyclerView.OnScrollListener implements OnBottomListener
{
    /**
     * Stays null until the first onScrolled call resolves it from the layout manager. Once set, it
     * is never detected again, so a value assigned beforehand skips the instanceof checks.
     */
    protected LAYOUT_MANAGER_TYPE layoutManagerType;

    /**
     * Highest adapter position seen as visible in the latest onScrolled call. It stays 0 until one
     * has happened, so the bottom check compares against that starting value.
     */
    private int lastVisiblePosition;
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    /**
     * 注意这里使用getSimpleName方法
     */
    private String className = this.getClass().getSimpleName();

    /**
     * Reused output buffer for the staggered grid, with one slot per span, allocated on first use
     * with the span count of that moment.
     */
    private int[] lastStaggeredPositions;

    public enum LAYOUT_MANAGER_TYPE
    {
        LINEAR, GRID, STAGGERED_GRID
    }

    public OnRcvScrollListener()
    {
        super();
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy)
    {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        if (layoutManagerType == null)
        {
            if (layoutManager instanceof LinearLayoutManager)
            {
                layoutManagerType = LAYOUT_MANAGER_TYPE.LINEAR;
            }
            else if (layoutManager instanceof GridLayoutManager)
            {
                layoutManagerType = LAYOUT_MANAGER_TYPE.GRID;
            }
            else if (layoutManager instanceof StaggeredGridLayoutManager)
            {
                layoutManagerType = LAYOUT_MANAGER_TYPE.STAGGERED_GRID;
            }
            else
            {
                // Any other layout manager fails on the first scroll, because the switch below
                // needs one of the three types to compute a position.
                throw new RuntimeException("Unsupported LayoutManager used. " +
                        "Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
            }
        }

        switch (layoutManagerType)
        {
            case LINEAR:
                lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                break;
            case GRID:
                lastVisiblePosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                break;
            case STAGGERED_GRID:
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                if (lastStaggeredPositions == null)
                {
                    lastStaggeredPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                }
                staggeredGridLayoutManager.findLastVisibleItemPositions(lastStaggeredPositions);
                // Each span reports its own last visible item, and the largest is taken as the
                // list's last visible position; spans at [7, 9, 8] give 9.
                lastVisiblePosition = findMaxPosition(lastStaggeredPositions);
                break;
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState)
    {
        super.onScrollStateChanged(recyclerView, newState);
        scrollState = newState;

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();

        // Fires only when scrolling has stopped, at least one child view is attached and the last
        // visible position reaches the final index. With 20 items, a last position of 19 triggers
        // onBottom while 18 does not; an empty list has no child views, so it does not trigger.
        if (visibleItemCount > 0 && scrollState == RecyclerView.SCROLL_STATE_IDLE
                && lastVisiblePosition >= totalItemCount - 1)
        {
            onBottom();
        }
    }

    /**
     * Empty by default, for subclasses to override. It runs again each time scrolling settles
     * while the last item remains visible.
     */
    @Override
    public void onBottom()
    {

    }

    /**
     * Linear scan for the largest entry, seeded with the first element, so the array needs at
     * least one slot.
     */
    private int findMaxPosition(int[] positions)
    {
        int max = positions[0];
        for (int value : positions)
        {
            max = value > max ? value : max;
        }
        return max;
    }
}

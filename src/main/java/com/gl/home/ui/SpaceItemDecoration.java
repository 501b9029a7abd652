/*
 * Adds spacing on the top, left and right of each grid item except the one at layout position 0,
 * which gets no offset; no item gets bottom spacing.
 */
package com.gl.home.ui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public SpaceItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildLayoutPosition(view);
        if (pos != 0) {
            outRect.top = spacing;
            outRect.right = spacing;
            outRect.left = spacing;
        }
    }
}

/*
 * Feeds MeiTu items into a RecyclerView with no header or footer. Each row is inflated from
 * main_pager_item and bound by a MainPagerHolder, and all holders share one set of image display
 * options. appendItems adds to the end of meiTus and clearItems empties it, and the item count and
 * bindings read that same list.
 */
package com.gl.home.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.base.core.MeiTu;
import com.gl.meitu.R;
import com.gl.ui.HeaderRecyclerViewAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MainPagerAdapter extends HeaderRecyclerViewAdapter {
    public List<MeiTu> meiTus = new ArrayList<>();
    private DisplayImageOptions displayOptions;

    public MainPagerAdapter(Context context) {
        // Images are cached in memory and on disk, decoded as RGB_565, and drawn with corners
        // rounded by 3 dp in pixels: density 2.0 gives 6, and 1.5 gives 4.5, cut to 4 by the cast.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer((int) (3 * context.getResources()
                        .getDisplayMetrics().density)))
                .build();
    }

    /**
     * New items go after the existing ones. For example, 5 held plus 3 appended gives insertPos 5
     * and size 8, an inserted range of (5, 3), then a changed range of (5, 3).
     */
    public void appendItems(Collection<MeiTu> items) {
        int insertPos = meiTus.size();
        meiTus.addAll(items);
        notifyItemRangeInserted(insertPos, meiTus.size() - insertPos);
        // The changed range is skipped only when exactly one item was appended; for an empty
        // collection it is sent with a count of 0.
        if (insertPos != meiTus.size() - 1) {
            notifyItemRangeChanged(insertPos, meiTus.size() - insertPos);
        }
    }

    public void clearItems() {
        meiTus.clear();
        notifyDataSetChanged();
    }

    @Override
    public boolean hasHeader() {
        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // Stable ids are turned on whatever value the caller passes.
        super.setHasStableIds(true);
    }

    @Override
    public void onBindHeaderView(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public boolean hasFooter() {
        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindFooterView(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_pager_item, parent, false);
        // Each holder gets the adapter itself along with the shared options.
        return new MainPagerHolder(view, displayOptions, this);
    }

    @Override
    public void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {
        ((MainPagerHolder) holder).bind(meiTus.get(position));
    }

    @Override
    public int getBasicItemCount() {
        return meiTus.size();
    }

    @Override
    public int getBasicItemType(int position) {
        // Every basic item reports this same view type, so all rows share one holder kind.
        return 147;
    }
}
